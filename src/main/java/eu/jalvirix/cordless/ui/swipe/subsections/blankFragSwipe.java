/*
 * Provides a placeholder swipe page titled "Loading" that shows a LoadingView while it is resumed,
 * and offers no action button, section title, menu item handling or notification area. onAttach
 * keeps the host activity to build the loading view, onCreateView keeps the root layout as its
 * container, and onResume and onPause add and remove the loading view.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.utils.SahLog;

public class blankFragSwipe extends SwipePageFragment {

    public static final String TAG = blankFragSwipe.class.getSimpleName();
    /**
     * Created on the first show and reused; it sits in the container only while the page is
     * resumed.
     */
    private LoadingView loadingView;
    private FragmentActivity hostActivity;
    private LinearLayout container;


    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public String getSectionTitle() {
        return null;
    }



    @Override
    public void onSlideOpen() {
    }

    @Override
    public void onSlideClose() {

    }

    @Override
    public boolean isSlideOpened() {
        return super.isSlideOpened();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.blank_fragment_layout;
    }

    @Override
    public String getTitle() {
        return "Loading";
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public Fragment createNotificationAreaFragment(Fragment pBaseSectionFragment) {
        return null;
    }

    @Override
    public boolean isNotificationAreaAvailable() {
        return false;
    }

    @Override
    public boolean isNotificationAreaSlideEnabled() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, and it serves as the context for the LoadingView.
        hostActivity = (FragmentActivity) activity;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }


    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View lRetView = super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        // The view from the base class must be a LinearLayout for this cast, and it is the parent
        // the loading view is added to.
        container = (LinearLayout) lRetView;

        return lRetView;
    }


    @Override
    public void onResume() {
        super.onResume();
        showLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
    }

    @Override
    protected void showLoading() {
        try {

            // The parent check keeps a second resume from adding the same view again, which
            // addView rejects for a view that already has a parent.
            if (loadingView == null) {
                loadingView = new LoadingView(hostActivity);
            }
            if (loadingView.getParent() == null) {
                container.addView(loadingView);
            }
        } catch (NullPointerException lNull) {
            SahLog.error("SwipeMainFragment", "npe " + lNull.getMessage());

        }
    }

    @Override
    protected void hideLoading() {
        // Removes the view only when it is shown, so a pause before it was ever added does
        // nothing.
        if (loadingView != null && loadingView.getParent() != null) {
            container.removeView(loadingView);
        }
    }
}
