/*
 * Shows a splash layout with a spinning progress dialog and a background picked for tablet
 * landscape, tablet or phone. Each onResume posts a one-second delayed task that replaces the
 * content of R.id.container with FragmentStart and then dismisses the dialog. onPause cancels the
 * pending task, so the full second starts again on the next resume. onDestroyView also dismisses
 * the dialog in case the switch never ran. A configuration change handled by the activity picks
 * the background again in place.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.LogSipUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.Util;

public class SplashscreenFragment extends Fragment {

    private Activity activity;
    /**
     * Shown in onCreateView and dismissed by the delayed switch or by onDestroyView, whichever
     * comes first.
     */
    private MyProgressDialogTransparent progressDialog = null;
    /**
     * Holds the pending switch so onPause can cancel it.
     */
    private Handler waitLoop = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.splashscreen, container, false);
        SaHTextView vodafoneTextView = (SaHTextView) v.findViewById(R.id.vodafoneText);
        SaHTextView stationTextView = (SaHTextView) v.findViewById(R.id.stationText);

        vodafoneTextView.setVisibility(View.GONE);
        stationTextView.setVisibility(View.GONE);

        // Tablet landscape is checked first, then any tablet, and phones get the remaining
        // drawable.
        if (getResources().getBoolean(R.bool.isTabletLandscape)) {
            Util.scaleBackgroundImage(activity, v, R.drawable.splesh_rhombus_background_horiz);
        } else {
            if (getResources().getBoolean(R.bool.isTablet)) {
                Util.scaleBackgroundImage(activity, v, R.drawable.splesh_rhombus_background_vert);
            } else {
                Util.scaleBackgroundImage(activity, v, R.drawable.splesh_rhombus_drawable);
            }
        }

        View beta = v.findViewById(R.id.betaText);
        beta.setVisibility(View.GONE);

        // Shown right away, before the view is attached, and left up until the switch to
        // FragmentStart.
        progressDialog = new MyProgressDialogTransparent(activity, R.drawable.spiningwheel_big);
        progressDialog.show();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created on the main thread in onResume, so the runnable also runs there.
        waitLoop = new Handler();
        waitLoop.postDelayed(new Runnable() {
            public void run() {
                try {
                    // This is a framework fragment, so it uses the activity's framework
                    // FragmentManager rather than the support one.
                    FragmentManager fm = activity.getFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.container, new FragmentStart(), FragmentStart.TAG);
                    ft.commit();

                    // The dialog is dismissed only after the commit; if the commit throws, the
                    // dialog stays until onDestroyView.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Failures are only logged by message, and the splash screen stays in place.
                    LogSipUtils.logInfo("SplashscreenFragment", e.getMessage());
                }

            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waitLoop != null) {
            // A null token removes every callback and message, so pausing within the second stops
            // the switch.
            waitLoop.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Covers the case where the view is destroyed before the delayed switch dismissed the
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only when the activity handles configuration changes itself, so the view is kept
        // and only its background is swapped.
        updateBackground();
    }

    /**
     * Same three-way choice as onCreateView, but it finds the views through the activity and also
     * sets the image of R.id.background before scaling R.id.splashscreen_layout.
     */
    private void updateBackground() {
        if (getResources().getBoolean(R.bool.isTabletLandscape)) {
            ImageView background = (ImageView) activity.findViewById(R.id.background);
            background.setImageResource(R.drawable.splesh_rhombus_background_horiz);
            Util.scaleBackgroundImage(activity, activity.findViewById(R.id.splashscreen_layout), R.drawable.splesh_rhombus_background_horiz);
        } else {
            if (getResources().getBoolean(R.bool.isTablet)) {
                ImageView background = (ImageView) activity.findViewById(R.id.background);
                background.setImageResource(R.drawable.splesh_rhombus_background_vert);
                Util.scaleBackgroundImage(activity, activity.findViewById(R.id.splashscreen_layout), R.drawable.splesh_rhombus_background_vert);
            } else {
                ImageView background = (ImageView) activity.findViewById(R.id.background);
                background.setImageResource(R.drawable.splesh_rhombus_drawable);
                Util.scaleBackgroundImage(activity, activity.findViewById(R.id.splashscreen_layout), R.drawable.splesh_rhombus_drawable);
            }
        }
    }
}
