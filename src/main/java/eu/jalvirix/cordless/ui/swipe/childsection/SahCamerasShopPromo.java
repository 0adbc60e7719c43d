/*
 * Shows a promotional screen for camera shopping with a cancel area and a go-to-shop area.
 * Attaching requires the host to be a FragmentActivity that implements HomeCameraLoaderListener.
 * The click handler acts only on the cancel area: it sets SahHomeCameraLoader's static showWizard
 * flag and then tells the listener that cameras are ready.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraLoader;

public class SahCamerasShopPromo extends BaseFragment implements View.OnClickListener {

    private LinearLayout cancelLayout;
    private LinearLayout goToShopLayout;

    private FragmentActivity activity;
    private SahHomeCameraLoader.HomeCameraLoaderListener homeCameraListener;

    /**
     * Returns a drawable resource id as the subsection index.
     */
    @Override
    protected int getSubSectionIndex() {
        return R.drawable.homecame;
    }

    @Override
    public String getTitle() {
        return getString(R.string.main_menu_home_camera_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sah_camera_shop_promo_layout, container, false);

        bindViews(rootView);

        setClickListeners();

        return rootView;
    }

    private void bindViews(View l) {
        cancelLayout = (LinearLayout) l.findViewById(R.id.wpsCameraWizardCancelLayout);
        goToShopLayout = (LinearLayout) l.findViewById(R.id.wpsCameraWizardGoToShopLayout);
    }

    private void setClickListeners() {
        // The null checks let a layout that lacks either area inflate without failing.
        if (cancelLayout != null) {
            cancelLayout.setOnClickListener(this);
        }

        if (goToShopLayout != null) {
            goToShopLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // This cast runs before the try block, so a host that is not a FragmentActivity fails here
        // with the platform's own ClassCastException message.
        this.activity = (FragmentActivity) activity;
        try {
            this.homeCameraListener = (SahHomeCameraLoader.HomeCameraLoaderListener) this.activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.wpsCameraWizardCancelLayout:
                // The static flag is set before the callback, so the listener already sees
                // showWizard as true when onCamerasReady runs.
                SahHomeCameraLoader.showWizard = true;
                homeCameraListener.onCamerasReady();
                break;
        }
    }

}
