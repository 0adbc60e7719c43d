/*
 * Reports a retained support-library fragment and its action bar state to the hosting activity.
 * onAttach keeps the activity and casts it to both listener interfaces, so every host must
 * implement them. onResume, and a visible user hint, then pass the title, button type, menu
 * resource and sub-section index to the shown listener. The request methods forward single pieces
 * of that state to the action bar listener. One sticky header plugin is kept per fragment and
 * moved into whatever container attachStickyHeader is given.
 */
package eu.jalvirix.cordless.ui.swipe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.ui.swipe.interfaces.ActionBarUpdateRequest;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnBaseFragmentShownListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnRequestActionBarUpdateListener;

public abstract class BaseFragment extends Fragment implements ActionBarUpdateRequest,
                                                               OnActionBtnUserInteractionListener, OnOptionsMenuActionListener {

    /**
     * The host activity as the shown listener. It gets this fragment's title, button type, menu
     * resource and sub-section index each time the fragment resumes or becomes visible to the
     * user.
     */
    private OnBaseFragmentShownListener shownListener;

    /**
     * The same host activity seen as the action bar listener; it is only called behind the
     * isDetached/isAdded check.
     */
    private OnRequestActionBarUpdateListener actionBarListener;

    /**
     * Cleared in onDetach, so the next access after a new attach builds a fresh plugin.
     */
    private ListStickyHeaderPlugin stickyHeaderPlugin;

    /**
     * Kept so the sticky header plugin can be created lazily with the host as its context.
     */
    private Activity activity = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        try {
            this.activity = activity;
            // Both casts run inside the try, so a host missing either interface fails at attach
            // time with the rethrown ClassCastException rather than at the first callback.
            shownListener = (OnBaseFragmentShownListener) activity;
            actionBarListener = (OnRequestActionBarUpdateListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener.");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stickyHeaderPlugin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is passed twice: once as the shown fragment and once as the options-menu
        // action listener.
        shownListener.onBaseFragmentShown(this, getTitle(),
                getActionBarMenuBtnType(), getMenuResId(), this, getSubSectionIndex());
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fragment can be resumed without being the page the user sees. This hint is a second
        // point that reports it as shown, with the same arguments as onResume; a false hint
        // reports nothing.
        if (isVisibleToUser) {
            shownListener.onBaseFragmentShown(this, getTitle(), getActionBarMenuBtnType(), getMenuResId(), this,
                    getSubSectionIndex());
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu) {
        // empty implementation
    }

    /**
     * Default sub-section 0; subclasses override it to report another index.
     */
    protected int getSubSectionIndex() {
        return 0;
    }

    public void requestActionBarRefresh() {
        // Every request* method reaches the activity only when !isDetached() && isAdded(). Otherwise the request
        // is dropped without notice.
        if (!isDetached() && isAdded()) {
            actionBarListener.onActionBarRefreshed();
        }
    }

    public void requestActionBarHide() {
        if (!isDetached() && isAdded()) {
            actionBarListener.onActionBarReset();
        }
    }

    public void requestActionBarFull() {
        if (!isDetached() && isAdded()) {
            actionBarListener.onActionBarUpdateRequested(getActionBarMenuBtnType(), getMenuResId(), getTitle());
        }
    }

    public void requestActionBarMenuType() {
        if (!isDetached() && isAdded()) {
            actionBarListener.onActionBarIconChanged(getActionBarMenuBtnType());
        }
    }

    public void requestActionBarMenuResId() {
        if (!isDetached() && isAdded()) {
            actionBarListener.onActionBarMenuChanged(getMenuResId());
        }
    }

    public void requestActionBarTitle() {
        if (!isDetached() && isAdded()) {
            actionBarListener.onActionBarTitleChanged(getTitle());
        }
    }

    @Override
    public boolean canHandleActionButton() {
        // By default this fragment accepts action button handling; subclasses may return false to
        // decline it.
        return true;
    }

    public ListStickyHeaderPlugin getListStickyHeaderPlugin() {
        // Created lazily with the stored activity, which is null until onAttach(Activity) has run.
        if (stickyHeaderPlugin == null) {
            stickyHeaderPlugin = new ListStickyHeaderPlugin(activity);
        }
        return stickyHeaderPlugin;
    }

    /**
     * Reuses one plugin view across containers, since a view can have only one parent. A plugin
     * already in a parent is removed and reset, clearing its registered headers and the shown
     * header, before it is added here. The list's scroll listener becomes the plugin, replacing
     * any listener set before.
     */
    public void attachStickyHeader(final FrameLayout container, final ListView listView) {
        if (stickyHeaderPlugin == null) {
            // When no plugin exists yet it is built from the container's context, not from the
            // stored activity used by getListStickyHeaderPlugin.
            stickyHeaderPlugin = new ListStickyHeaderPlugin(container.getContext());
        }
        else if (stickyHeaderPlugin.getParent() != null) {
            ((ViewGroup) stickyHeaderPlugin.getParent()).removeView(stickyHeaderPlugin);
            stickyHeaderPlugin.reset();
        }
        container.addView(stickyHeaderPlugin);
        listView.setOnScrollListener(stickyHeaderPlugin);
    }
}
