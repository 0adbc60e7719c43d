/*
 * Hosts a ViewPager of SwipePageFragment pages, plus tab views and a central buttons container
 * that shifts down by wifiAreaHeight when the selected page's notification area is open.
 * Subclasses supply the pages, tab ids, button layout, page count and sub-section index. Selection
 * from a tab click, the pager, an attached indicator or the first global layout runs through
 * pageChangeListener into onPageSelected. That method closes the old page's slide, opens the new
 * one, positions the central buttons and informs the host activity. selectedPosition is the state
 * most methods read; it stays -1 until the first selection unless restored.
 */
package eu.jalvirix.cordless.ui.swipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.SwipePagerCallbacks;
import eu.jalvirix.cordless.ui.swipe.widgets.TopSlidingLayout;
import eu.jalvirix.cordless.widgets.LabelImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeMainFragment extends Fragment implements
        ViewTreeObserver.OnGlobalLayoutListener, Animation.AnimationListener,
        SwipePageFragment.OnNotificationAreaSlideListener, SwipePagerCallbacks {

    protected abstract List<SwipePageFragment> createPages();

    protected abstract int[] getTabIds();

    protected abstract int getCentralButtonsLayoutRes();

    protected abstract int getSubSectionIndex();

    public abstract int getNumberOfPages();

    /**
     * Created once. If it already exists when the view is recreated, only the slide listener is
     * rebound on the pages.
     */
    private SwipePageAdapter pageAdapter;

    private OnSwipeFragmentInteractionListener interactionListener;

    private ViewPager viewPager;

    private FrameLayout centralButtonsContainer;

    /**
     * Layout params of the central container. The margin helpers edit them in place and then
     * request a layout.
     */
    private ViewGroup.MarginLayoutParams centralButtonsParams;

    private ViewGroup contentView;

    private List<View> tabViews;

    /**
     * Distance in pixels the central buttons move down while a notification area is open; read
     * from resources in onAttach.
     */
    private int wifiAreaHeight;

    private int numberOfPages;

    /**
     * True until the first selection after creation; false when the fragment is restored from
     * saved state.
     */
    private boolean initialLoad = true;

    /**
     * -1 means no page is selected yet, and most page lookups check for >= 0 first.
     */
    private int selectedPosition = -1;

    /**
     * Page to open on first load; 0 leaves the pager on its own first page.
     */
    private int startPage = 0;

    private boolean pendingRefresh;

    private TranslateAnimation slideUpAnimation, slideDownAnimation;

    private ScreenReceiver screenReceiver;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // A restored instance does not reopen the start page and reuses the saved tab position
        // instead.
        if (savedInstanceState != null) {
            initialLoad = false;
            selectedPosition = savedInstanceState.getInt("sSelectedPosition"); //$NON-NLS-1$
        }
        numberOfPages = getNumberOfPages();

        if (pageAdapter == null) {
            // getPages delegates to createPages, which the adapter calls only when the child
            // fragment manager holds no swipe pages yet.
            pageAdapter = new SwipePageAdapter(getChildFragmentManager(), this) {

                @Override
                public int getNumberOfItems() {
                    return numberOfPages;
                }

                @Override
                public List<SwipePageFragment> getPages() {
                    return createPages();
                }
            };
        }
        else {
            pageAdapter.setNotificationAreaSlideListener(this);
        }

        contentView = (ViewGroup) inflater.inflate(R.layout.swipe_main_section_layout,
                container, false);

        // Removed again on its first callback, so selectInitialPage runs once per created view.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        viewPager = (ViewPager) contentView.findViewById(R.id.pager);

        centralButtonsContainer = (FrameLayout) contentView.findViewById(R.id.centralButtonsContainer);

        if (centralButtonsContainer != null) {
            centralButtonsParams = (ViewGroup.MarginLayoutParams) centralButtonsContainer.getLayoutParams();
            final int resLayout = getCentralButtonsLayoutRes();
            // A layout resource of 0 or below hides the container instead of inflating buttons.
            if (resLayout > 0) {
                inflater.inflate(resLayout, centralButtonsContainer, true);
            }
            else {
                centralButtonsContainer.setVisibility(View.GONE);
            }
        }

        viewPager.setAdapter(pageAdapter);

        // The page index used is startPage when it is 0 or more, so startPage 2 reads page 2. The
        // buttons are reset to a zero margin when that page has no notification area or its slide
        // is enabled; otherwise the layout's margins stay.
        if (initialLoad) {
            final SwipePageFragment fragment = (SwipePageFragment) pageAdapter.getItem(
                        startPage >= 0 ? startPage : selectedPosition);
            if (!fragment.isNotificationAreaAvailable()
                    || (fragment.isNotificationAreaAvailable() && fragment.isNotificationAreaSlideEnabled())) {
                resetCentralButtons();
            }
        }
        else {
            final SwipePageFragment fragment = (SwipePageFragment) pageAdapter.getItem(selectedPosition);
            if (!fragment.isNotificationAreaAvailable()
                    || (fragment.isNotificationAreaAvailable() && fragment.isNotificationAreaSlideEnabled())) {
                resetCentralButtons();
            }
        }

        // With no pages, no listener is set. The offscreen limit keeps every other page alive; for
        // example, 4 pages keep 3 offscreen.
        if (numberOfPages > 0) {
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
        viewPager.setOffscreenPageLimit(getNumberOfPages() - 1);

        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id is looked up inside the central buttons container, so every id must exist there.
        // A null array means there are no tabs.
        int[] ids = getTabIds();
        if (ids == null) {
            ids = new int[0];
        }
        tabViews = new ArrayList<View>(ids.length);

        for (final int id : ids) {
            final View tabView = centralButtonsContainer.findViewById(id);
            tabView.setOnClickListener(tabClickListener);
            tabViews.add(tabView);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Read here because getResources needs the fragment to be attached.
        wifiAreaHeight = (int) getResources()
                .getDimension(R.dimen.wifi_area_h);
        try {
            interactionListener = (OnSwipeFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSwipeFragmentInteractionListener interface"); //$NON-NLS-1$
        }

        // Gives the activity this fragment as SwipePagerCallbacks, so slide offsets and animations
        // reach the central buttons.
        if (interactionListener != null) {
            interactionListener.setSwipePagerCallBackListener(this);
        }

        // Listen for the screen being turned on
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenReceiver();
        // Registered here and unregistered in onDetach(). The two must stay paired, or unregisterReceiver
        // throws IllegalArgumentException.
        activity.registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // refresh the selected page if a refresh is pending
        if (pendingRefresh) {
            // A swipe that started but has not ended when onStart() runs leaves the flag set. The
            // selected page is reopened only if isVisible() holds.
            pendingRefresh = false;
            if (isVisible()) {
                selectCurrentPage();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (centralButtonsContainer != null) {
            // A top of 0 means the buttons sit without the notification offset.
            final boolean isTopAlignRuleRemoved = centralButtonsContainer.getTop() == 0;
            outState.putBoolean("central_button_pos", isTopAlignRuleRemoved); //$NON-NLS-1$
            outState.putInt("sSelectedPosition", selectedPosition); // number of tab //$NON-NLS-1$
        }
    }

    @Override
    public void onStop() {
        // Closes the current page's slide before stopping. A later selection or a screen-on
        // broadcast opens it again.
        deselectCurrentPage();
        super.onStop();
    }

    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(screenReceiver);

        interactionListener = null;
        super.onDetach();
    }

    /**
     * With animate set, slides the buttons toward the position that matches the selected page:
     * down when its area is open, otherwise up. Buttons already within touch slop of the target
     * are snapped there without animation; for example, with a height of 60 and a slop of 8, a top
     * of 55 snaps to 60. Without animate, the margins are set directly. Nothing happens before a
     * page is selected.
     */
    protected void animateCentralButtons(final boolean animate) {
        if (selectedPosition >= 0) {
            final SwipePageFragment fragment = (SwipePageFragment) pageAdapter.getItem(selectedPosition);
            if (animate) {
                final int top = centralButtonsContainer.getTop();
                TranslateAnimation animation;
                if (fragment.isNotificationAreaAvailable() && fragment.isNotificationAreaOpen()) {
                    if (Math.abs(top - wifiAreaHeight) < TopSlidingLayout.touchSlop) {
                        if (top != wifiAreaHeight) {
                            offsetCentralButtons();
                        }
                        return;
                    }

                    if (slideDownAnimation == null) {
                        // Built once and reused. onAnimationEnd then sets the final margins,
                        // because a TranslateAnimation moves only the drawing, not the layout.
                        slideDownAnimation = new TranslateAnimation(0, 0, 0, wifiAreaHeight);
                        slideDownAnimation.setAnimationListener(this);
                        slideDownAnimation.setDuration(100);
                    }
                    animation = slideDownAnimation;
                }
                else {
                    if (Math.abs(top) < TopSlidingLayout.touchSlop) {
                        if (top != 0)
                            resetCentralButtons();
                        return;
                    }
                    if (slideUpAnimation == null) {
                        slideUpAnimation = new TranslateAnimation(0, 0, 0, -wifiAreaHeight);
                        slideUpAnimation.setAnimationListener(this);
                        slideUpAnimation.setDuration(100);
                    }
                    animation = slideUpAnimation;
                }
                centralButtonsContainer.startAnimation(animation);
            }
            else {
                updateCentralButtons(fragment);
            }
        }
    }

    /**
     * Select first page.
     * Is called from {@link #onGlobalLayout()}
     */
    protected void selectInitialPage() {
        // On first load, a nonzero start page is opened without smooth scrolling and the pager's
        // listener handles the selection. Otherwise, a pager already on page 0 fires no selection
        // event, so the listener is called directly.
        if (initialLoad) {
            initialLoad = false;
            if (startPage != 0) {
                goToPage(startPage, false);
                return;
            }
        }

        // trigger the page selection for page 0 manually
        if (numberOfPages > 0 && viewPager.getCurrentItem() == 0)
            pageChangeListener.onPageSelected(0);
    }

    protected SwipePageAdapter getPageAdapter() {
        return pageAdapter;
    }

    public Fragment getPageAt(final int position) {
        return pageAdapter.getItem(position);
    }

    /**
     * Null when the adapter has not been created yet.
     */
    public Fragment getPageByTag(final String tag) {
        return pageAdapter != null ? pageAdapter.findPageByTag(tag) : null;
    }

    public Fragment getSelectedPage() {
        return selectedPosition >= 0 ? pageAdapter.getItem(selectedPosition) : null;
    }

    /**
     * The old page is deselected only on a real change, so reselecting the same page reopens its
     * slide without closing it first. The host then gets the page as its options-menu listener,
     * and also as the action button listener when it implements that interface; otherwise the
     * action listener is cleared.
     */
    private void onPageSelected(final int position) {
        if (selectedPosition != position) {
            deselectCurrentPage();
        }

        selectedPosition = position;
        final SwipePageFragment fragment = (SwipePageFragment) pageAdapter.getItem(selectedPosition);
        animateCentralButtons(true);

        selectCurrentPage();

        if (interactionListener != null) {
            interactionListener.onSubSectionSelected(fragment, fragment.getTitle(),
                    getSubSectionIndex(), fragment.getMenuResId());
            if (fragment instanceof OnActionBtnUserInteractionListener) {
                interactionListener.setOnActionMenuButtonListener(
                        (OnActionBtnUserInteractionListener) fragment);
            }
            else {
                interactionListener.setOnActionMenuButtonListener(null);
            }
        }
    }

    /**
     * closeSlide and openSlide act on the page at selectedPosition, so they must run before and
     * after it changes.
     */
    private void deselectCurrentPage() {
        if (selectedPosition >= 0) {
            ((SwipePageFragment) pageAdapter.getItem(selectedPosition)).closeSlide();
        }
    }

    private void selectCurrentPage() {
        if (selectedPosition >= 0) {
            ((SwipePageFragment) pageAdapter.getItem(selectedPosition)).openSlide();
        }
    }

    public void setCurrentPage(final int position) {
        goToPage(position, true);
    }

    /**
     * Clamps out-of-range pages. With 3 pages, -1 becomes 0 and 5 becomes 2.
     */
    public void goToPage(final int page, final boolean smoothScroll) {
        int position = page;
        if (position < 0) {// in case of accidental value
            position = 0;
        }
        else if (position >= numberOfPages) {// in case of accidental value
            position = numberOfPages - 1;
        }

        viewPager.setCurrentItem(position, smoothScroll);
    }

    public void setStartPage(final int position) {
        startPage = position;
    }

    /**
     * A zero top margin puts the buttons at their base position.
     */
    private void resetCentralButtons() {
        centralButtonsParams.setMargins(0, 0, 0, 0);
        centralButtonsContainer.requestLayout();
    }

    private void offsetCentralButtons() {
        centralButtonsParams.setMargins(0, wifiAreaHeight, 0, 0);
        centralButtonsContainer.requestLayout();
    }

    private void updateCentralButtons(final SwipePageFragment fragment) {
        if (fragment.isNotificationAreaAvailable() && fragment.isNotificationAreaOpen()) {
            offsetCentralButtons();
        }
        else {
            resetCentralButtons();
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(final int position) { }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }

        @Override
        public void onPageSelected(final int position) {
            // Every tab is cleared before the tab at the page's index is marked. Tab order must
            // match page order, and when any tabs exist there must be one for every page.
            for (final View view : tabViews) {
                view.setSelected(false);
                if (view instanceof LabelImageView) {
                    ((LabelImageView) view).setActiveLabelState(false);
                }
            }

            if (tabViews.size() > 0) {
                final View selectedTab = tabViews.get(position);
                selectedTab.setSelected(true);
                if (selectedTab instanceof LabelImageView) {
                    ((LabelImageView) selectedTab).setActiveLabelState(true);
                }
            }

            // Calls the outer fragment's onPageSelected, not this listener's method.
            SwipeMainFragment.this.onPageSelected(position);
        }
    };

    protected void attachIndicator(final CirclePageIndicator circleIndicator, final int margin) {
        // The indicator is handed the same page listener and is overlaid on the content with the
        // given top margin.
        circleIndicator.setOnPageChangeListener(pageChangeListener);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, 0);
        circleIndicator.setLayoutParams(params);
        contentView.addView(circleIndicator);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Tabs are matched by view id; the page index is the tab's position in tabViews.
            final int clickedViewId = view.getId();
            for (int i = 0; i < tabViews.size(); i++) {
                final View v = tabViews.get(i);
                if (clickedViewId == v.getId()) {
                    setCurrentPage(i);
                }
            }
        }
    };

    /**
     * Expects the matching tab to be a LabelImageView. It does nothing before onViewCreated has
     * built the tab list.
     */
    protected void setTabLabel(final int id, final int resId) {
        if (tabViews != null) {
            for (final View view : tabViews) {
                if (view.getId() == id) {
                    ((LabelImageView) view).setLabelText(getString(resId));
                    break;
                }
            }
        }
        }

    // ----------------------- OnNotificationAreaSlideListener ----------------------- //

    @Override
    public void onPageSwipeStart() {
        // Paired with onPageSwipeEnd. A flag still set when onStart() runs triggers the reopen there.
        pendingRefresh = true;
    }

    /**
     * Clearing the flag here means onStart does not reopen the page.
     */
    @Override
    public void onPageSwipeEnd() {
        pendingRefresh = false;
    }

    @Override
    public void onNotificationAreaOpened(final SwipePageFragment openedItem) {
        // Only the selected page affects the buttons. Opening its area resets them to a zero
        // margin, and closing it offsets them by wifiAreaHeight.
        if (selectedPosition >= 0) {
            if (pageAdapter.getItem(selectedPosition).equals(openedItem)) {
                resetCentralButtons();
            }
        }
    }

    @Override
    public void onNotificationAreaClosed(final SwipePageFragment closedItem) {
        if (selectedPosition >= 0) {
            if (pageAdapter.getItem(selectedPosition).equals(closedItem)) {
                offsetCentralButtons();
            }
        }
    }

    // ---------------------------------------------------------------------------- //

    // ----------------------- SwipePagerCallbacks ----------------------- //

    @Override
    public void onSlideOffset(final int offset) {
        // Moves the container by the given pixels without touching its margins; the next layout
        // pass puts it back at its margin position.
        centralButtonsContainer.offsetTopAndBottom(offset);
    }

    @Override
    public void onSlideAnimation(final TranslateAnimation animation) {
        // Animations from outside also end in onAnimationEnd, which sets the final margins.
        animation.setAnimationListener(this);
        centralButtonsContainer.startAnimation(animation);
    }

    // ---------------------------------------------------------------------- //

    // ----------------------- AnimationListener ----------------------- //

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Once an animation ends, the margins follow whether the selected page's area is open.
        centralButtonsContainer.clearAnimation();
        if (((SwipePageFragment) pageAdapter.getItem(selectedPosition))
                .isNotificationAreaOpen()) {
            offsetCentralButtons();
        }
        else {
            resetCentralButtons();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) { }

    @Override
    public void onAnimationStart(final Animation animation) {
        // If the buttons already sit at the offset, the slide-down is cancelled and finished at
        // once so it does not push them further down.
        if (animation.equals(slideDownAnimation) && centralButtonsContainer.getTop() == wifiAreaHeight) {
            animation.cancel();
            onAnimationEnd(animation);
        }
    }

    // ---------------------------------------------------------------------- //

    @Override
    public void onGlobalLayout() {
        // Removed first so later layouts do not select a page again.
        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        selectInitialPage();
    }

    /**
     * Refreshes the selected page when the screen is turned on.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Reopens the selected page's slide after the screen turns on, matching the close done
            // in onStop.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                selectCurrentPage();
            }
        }
    }

    public interface OnSubSectionSelectedListener {
        /**
         * Gives the host the selected page as its options-menu listener, together with the title,
         * sub-section index and menu resource.
         */
        void onSubSectionSelected(OnOptionsMenuActionListener fragment, String title, int sectionNr, int resId);
    }

    public interface OnSwipeFragmentInteractionListener extends OnSubSectionSelectedListener {
        void setOnActionMenuButtonListener(OnActionBtnUserInteractionListener listener);
        void setSwipePagerCallBackListener(SwipePagerCallbacks listener);
    }
}
