package eu.jalvirix.cordless.ui.swipe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.interfaces.ActionBarUpdateRequest;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnBaseFragmentShownListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnRequestActionBarUpdateListener;
import eu.jalvirix.cordless.ui.swipe.utils.SharedPrefsImplementation;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.ui.swipe.widgets.TopSlidingLayout;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;

/**
 * Base abstract class to use as root for all the swipe based fragments
 *
 */
public abstract class SwipePageFragment extends Fragment implements ActionBarUpdateRequest, OnActionBtnUserInteractionListener, OnOptionsMenuActionListener {
    private final static String logTag = SwipePageFragment.class.getSimpleName();
    /**
     * The open state of the top container is saved under this key in onSaveInstanceState and read
     * back under it in onCreateView, so both sides must keep using the same key.
     */
    private static String openStateKey = "top_container_open";
    /**
     * Callback called when the Notification Area is opened or closed
     */
    public interface OnNotificationAreaSlideListener extends TopSlidingLayout.OnSlideListener {
        public void onNotificationAreaOpened(SwipePageFragment root);

        public void onNotificationAreaClosed(SwipePageFragment root);
    }

    private Activity attachedActivity = null;
    private TopSlidingLayout slidingLayout;
    private FrameLayout bottomContainer;
    private ListStickyHeaderPlugin stickyHeaderPlugin;
    private TextView sectionTitleView;

    private boolean slideOpened;
    private boolean notificationAreaEnabled;
    private boolean loadingShown;
    private LoadingView loadingView;
    private OnNotificationAreaSlideListener slideListener;
    private SharedPrefsImplementation sharedPrefs;
    private OnRequestActionBarUpdateListener actionBarListener;
    private OnBaseFragmentShownListener baseFragmentShownListener;
    private boolean hasBaseFragmentListener;
    private boolean viewDestroyed;
    private boolean resumed;

    /**
     * @return true if this page has an open notification area
     */
    public boolean isSlideOpened() {
        return slideOpened;
    }

    /**
     * Checks if notification area is open
     *
     * @return true if open
     */
    public boolean isNotificationAreaOpen() {
        // The sliding layout is set up for a notification area only when the area is enabled.
        // Otherwise this answers false without asking the layout.
        if (notificationAreaEnabled)
            return slidingLayout.isTopContainerOpen();
        else
            return false;
    }

    /**
     * Opens the notification area if enabled in the client
     */
    protected void openSlide() {
        // Repeated calls do nothing, and so do calls made after onDestroyView until onCreateView
        // runs again. onSlideOpen runs here only while resumed. Before that, onResume calls it,
        // because slideOpened stays set.
        if (!slideOpened && !viewDestroyed) {
            slideOpened = true;
            if (resumed)
                onSlideOpen();
            // Any exception while attaching the listener is printed and ignored, for example when
            // no layout has been created yet. slideOpened stays true even then.
            try {
                slidingLayout.setOnSlideListener(slideListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the notification area if i enabled in the client
     */
    protected void closeSlide() {
        // onSlideClose runs whether or not the page is resumed. The slide listener is detached so
        // the layout stops reporting to it.
        if (slideOpened) {
            slideOpened = false;
            onSlideClose();
            slidingLayout.setOnSlideListener(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            attachedActivity = activity;
            // The hosting activity must implement OnRequestActionBarUpdateListener. Otherwise
            // attaching fails with a ClassCastException naming the activity. All the notify and
            // request methods below use this listener.
            actionBarListener = (OnRequestActionBarUpdateListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement missing listener.");
        }
        // The base onAttach runs only after the cast has succeeded.
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        attachedActivity = getActivity();
        // The layout is inflated without attaching it, because the fragment returns it as its root
        // view.
        slidingLayout = (TopSlidingLayout) inflater.inflate(R.layout.swipe_page_layout, container, false);
        bottomContainer = (FrameLayout) slidingLayout.findViewById(R.id.bottom_container);
        int bottomContentId = getContentLayoutResId();
        // For an id of zero or below, the error is logged and the bottom container stays empty.
        // The page is still built.
        if (bottomContentId <= 0) {
            SahLog.error(logTag, "Invalid resource id for bottom content layout");
        } else {
            inflater.inflate(bottomContentId, bottomContainer, true);
        }
        // The answer is cached. isNotificationAreaOpen, openNotificationArea,
        // closeNotificationArea and onSaveInstanceState all check this flag instead of asking
        // again.
        notificationAreaEnabled = isNotificationAreaAvailable();
        if (notificationAreaEnabled) {

            // attach the wifi section inside the layout
            Fragment notifyFragment = getChildFragmentManager().findFragmentByTag("notification_area_fragment");
            // When a fragment comes back for this tag, it is only passed to
            // createNotificationAreaFragment to be configured. The transaction chain below runs
            // only when none came back, so the tag is not used twice.
            boolean existed = notifyFragment != null ? true:false;
            notifyFragment = createNotificationAreaFragment(notifyFragment);
            if (!existed) {
                getChildFragmentManager().beginTransaction().add(R.id.notification_area_container, notifyFragment, "notification_area_fragment")
                        .commit();
            }

            slidingLayout.setTopViewToSlide(
                    slidingLayout.findViewById(R.id.slidingContent),
                    (int) getResources().getDimension(R.dimen.wifi_area_h), isNotificationAreaSlideEnabled());
            if (slideListener != null)
                slidingLayout.setOnSlideListener(slideListener);

            // Saved state wins over the default, and the default wins over hidden.
            if (savedInstanceState != null && savedInstanceState.getBoolean(openStateKey, false)) {
                slidingLayout.showTopView();
            } else if (isNotificationAreaOpenByDefault())
                slidingLayout.showTopView();
            else
                slidingLayout.hideTopView();

            // With sliding disabled, the top view is always shown, overriding the saved or default
            // state chosen above.
            if (!isNotificationAreaSlideEnabled()) {
                slidingLayout.setNotificationAreaSlideEnabled(false);
                slidingLayout.showTopView();
            }
        } else {
            // When the area is unavailable, only its container is hidden. Nothing else on the
            // sliding layout is configured.
            slidingLayout.findViewById(R.id.notification_area_container).setVisibility(View.GONE);
        }
        sectionTitleView = (TextView) slidingLayout.findViewById(R.id.section_title_textView);
        if (hasBaseFragmentListener)
            slidingLayout.findViewById(R.id.dummyCentralButtonContainer).setVisibility(View.GONE);
        return slidingLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize screen title. if this return null the title is not initialized in this method
        String title = getSectionTitle();
        // A null title hides the title row and its separator instead of setting text.
        if (title != null)
            sectionTitleView.setText(title);
        else
            onEditRequested();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // With a base fragment listener, onSlideOpen runs on every resume, even if openSlide was
        // never called.
        if (slideOpened || hasBaseFragmentListener)
            onSlideOpen();
        // The slide listener is attached again here because onDestroyView may have cleared it. It
        // may therefore be set to null.
        if (slidingLayout != null)
            slidingLayout.setOnSlideListener(slideListener);
        // Each resume reports this page, its title, button type and menu resource to the listener.
        if (hasBaseFragmentListener && baseFragmentShownListener != null)
            baseFragmentShownListener.onBaseFragmentShown(this, getTitle(), getActionBarMenuBtnType(), getMenuResId(), this, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // closeSlide runs while resumed is still true, so every pause ends an open slide.
        // Subclasses must call openSlide again after resuming.
        closeSlide();
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        attachedActivity = null;
        // This blocks openSlide until onCreateView clears it again.
        viewDestroyed = true;
        slideListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is saved only when the area is enabled, matching onCreateView, which reads it
        // only in that case.
        if (notificationAreaEnabled)
            outState.putBoolean(openStateKey, slidingLayout.isTopContainerOpen());
    }

    /**
     * Returns the title for the pen of this section
     *
     * @return the title or null to ask for editing the pen
     */
    public abstract String getSectionTitle();

    public void setOnBaseFragmentShownListener(OnBaseFragmentShownListener listener) {
        baseFragmentShownListener = listener;
        hasBaseFragmentListener = true;
        // The instance, including the listener and the flag, is kept across activity recreation.
        // The flag is never cleared, even when a null listener is passed.
        setRetainInstance(true);
    }


////////////////////////          UTILITIES             /////////////////////////////////////////////////


    /**
     * Gets a handle to the {@link SharedPrefsImplementation}
     *
     * @return the shared prefs implementation
     */
    protected SharedPrefsImplementation getSharedPrefs() {
        // The instance is created once from the activity stored in onAttach and reused afterwards.
        if (sharedPrefs == null)
            sharedPrefs = new SharedPrefsImplementation(attachedActivity);
        return sharedPrefs;
    }

    /**
     * Resets the title section in order to enable editing mode
     */
    private void onEditRequested() {
        slidingLayout.findViewById(R.id.section_title_layout).setVisibility(View.GONE);
        slidingLayout.findViewById(R.id.sectionTitleBottomSeparator).setVisibility(View.GONE);
    }

    /**
     * Programmatically opens the Notification Area
     */
    public void openNotificationArea() {
        if (notificationAreaEnabled) {
            slidingLayout.hideTopView();
            if (slideListener != null)
                slideListener.onNotificationAreaOpened(this);
        }
    }

    /**
     * Programmatically closes the Notification Area
     */
    public void closeNotificationArea() {
        if (notificationAreaEnabled) {
            // On close, the listener is told before the layout changes. On open, it is told after.
            if (slideListener != null)
                slideListener.onNotificationAreaClosed(this);
            slidingLayout.showTopView();
        }
    }

    /**
     * Returns the sticky header handler for this child section
     *
     * @return the sticky  plugin
     */
    public ListStickyHeaderPlugin getListStickyHeaderPlugin() {
        // The same lazily created instance is reused by attachSlidingList.
        if (stickyHeaderPlugin == null)
            stickyHeaderPlugin = new ListStickyHeaderPlugin(getActivity());
        return stickyHeaderPlugin;
    }

    /**
     * Enables/Disables the notification area slide
     *
     * @param value if true enable the slide
     */
    public void setEnableNotificationAreaSlide(boolean value) {
        slidingLayout.setNotificationAreaSlideEnabled(value);
    }

    /**
     * Sets the inner ListView to use in a page with a visible notification area with slide support.
     *
     * @param list the inner list view
     */
    public void setListViewForSlidableNotificationArea(ListView list) {
        attachSlidingList(list, false);
    }

    /**
     * Sets the inner ListView to use in a page with a visible notification area with slide support.
     *
     * @param list           the inner list view
     * @param needSectionBar if true include a section bar (usually the one used for indexable lists)
     */
    public void attachSlidingList(ListView list, boolean needSectionBar) {
        attachSlidingList(list, needSectionBar, null);
    }

    /**
     * Sets the inner ListView to use in a page with a visible notification area with slide support.
     *
     * @param list           the inner list view
     * @param needSectionBar if true include a section bar (usually the one used for indexable lists)
     * @param mImageLoader   the image loader handed to the section bar
     */
    public void attachSlidingList(ListView list, boolean needSectionBar, ContactImageLoader mImageLoader) {
        slidingLayout.setTopViewToSlide(list, slidingLayout.findViewById(R.id.slidingContent), (int) getResources().getDimension(R.dimen.wifi_area_h), isNotificationAreaSlideEnabled());
        if (needSectionBar) {
            if (stickyHeaderPlugin == null) {
                stickyHeaderPlugin = new ListStickyHeaderPlugin(getActivity());
            } else {
                // A View can have only one parent, and addView throws for a child that already has
                // one. So the plugin is reset and detached from its previous container first.
                if (stickyHeaderPlugin.getParent() != null) {
                    stickyHeaderPlugin.reset();
                    ((ViewGroup) stickyHeaderPlugin.getParent()).removeView(stickyHeaderPlugin);
                }
            }
            // FrameLayout draws children in the order they were added, so the plugin is drawn over
            // the page content.
            bottomContainer.addView(stickyHeaderPlugin);
            stickyHeaderPlugin.setContactImageLoader(mImageLoader);
            slidingLayout.setOnSlidingLayoutListScrollListener(stickyHeaderPlugin);
        }
    }

    /**
     * Sets the listener to get notified when the Notification Area opens/close
     *
     * @param slideListener the slide listener
     */
    protected void setSlideListener(OnNotificationAreaSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * @return false by default
     */
    protected boolean isNotificationAreaOpenByDefault() {
        return false;
    }

    /**
     * @return true if the notification area will be slide-able
     */
    public abstract boolean isNotificationAreaSlideEnabled();

    /**
     * @return true if the notification area is available for the child view
     */
    public abstract boolean isNotificationAreaAvailable();

    /**
     * Method called when the slide is opened.
     */
    public abstract void onSlideOpen();

    /**
     * Method called when the slide is closed.
     */
    public abstract void onSlideClose();

    /**
     * Creates the {@link android.support.v4.app.Fragment} containing the content of the notification area or configures the oe passed
     *
     * @param fragment the fragment instance or null if the root fragment was not created yet
     * @return the {@link android.support.v4.app.Fragment} or null
     */
    public abstract Fragment createNotificationAreaFragment(Fragment fragment);

    /**
     * Gets the layout id from which to inflate the content of this page
     *
     * @return the layout resource id to inflate
     */
    public abstract int getContentLayoutResId();

    /**
     * @return the tag of this page fragment
     */
    public abstract String getFragmentTag();

    /**
     * Show the loading indicator
     */
    protected void showLoading() {
        try {
            // Only one loading view exists at a time. While it is shown, further calls do nothing.
            if (loadingView == null) {
                loadingView = new LoadingView(slidingLayout.getContext());
                if (loadingView.getParent() == null) {
                    loadingShown = true;
                    slidingLayout.addView(loadingView);
                }
            }
        } catch (NullPointerException e) {
            SahLog.error(logTag, "npe " + e.getMessage());
        }
    }

    /**
     * Hides the loading indicator
     */
    protected void hideLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            loadingShown = false;
            slidingLayout.removeView(loadingView);
            // Clearing the reference lets the next showLoading create a fresh view.
            loadingView = null;
        }
    }

    /**
     * Checks if the loading screen is shown
     *
     * @return true if shown
     */
    protected boolean isLoadingShown() {
        return loadingShown;
    }

    /**
     * @see #onOptionsItemSelected(android.view.MenuItem) )
     */
    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // to be implemented by subclasses
    }

    ////////////////////////////////////////     ACTION BAR  HANDLING    ////////////////////////////////////////////////////////////////////

    /**
     * Notifies the Action Bar was shown (call me when you need - ONLY IF ACTION BAR LISTENER !)
     */
    public void notifyActionBarShown() {
        // This needs the listener set in onAttach, so it must be called while attached.
        actionBarListener.onActionBarRefreshed();
    }

    /**
     * Notifies the Action Bar was hidden (call me when you need - ONLY IF ACTION BAR LISTENER !)
     */
    public void notifyActionBarHidden() {
        actionBarListener.onActionBarReset();
    }

    /**
     * method called when you want to ask menu button update. This will result in a call to {@link #getActionBarMenuBtnType()},
     * to get actual menubutton type.
     */
    public void requestActionBarButton() {
        actionBarListener.onActionBarIconChanged(getActionBarMenuBtnType());
    }

    /**
     * method called when you want to ask menu icon update. This will result in a call to {@link #getMenuResId()},
     * to get actual menu icon resource id.
     */
    public void requestActionBarMenu() {
        actionBarListener.onActionBarMenuChanged(getMenuResId());
    }

    /**
     * return true if associated base fragment listener can go on,
     * see eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener for details
     */
    @Override
    public boolean canHandleActionButton() {
        return true;
    }


    private boolean closing = false;

    public void setIsClosing(boolean isClosing) {
        closing = isClosing;
    }

    public boolean getIsClosing() {
        return closing;
    }

}
