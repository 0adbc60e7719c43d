/*
 * Pairing screen that shows a device image and help text chosen by the application's Vox model
 * and, for model 3, by the stored Vox color. Back presses are ignored. The screen finishes itself
 * when a local broadcast with the kill-pairing action arrives. That receiver is registered in
 * onResume and removed in onPause, so the broadcast is acted on only while the screen is in the
 * foreground. onCreate sets the layout and looks up the views before updateImageAndText runs,
 * because that method writes into those views.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class AcceptCertificate extends Activity {
    private final String TAG = "AcceptCertificate";
    private ImageView pairingImage;
    private SaHTextView helpText;
    private VoxPreferences voxPreferences;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets (isTablet resource true) keep any
        // orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.accept_certificate_layout);
        voxPreferences = new VoxPreferences(this);
        // The shared manager is kept so that onResume and onPause register and unregister against
        // the same instance.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
        findViews();
        updateImageAndText();
    }


    private void findViews() {
        pairingImage = (ImageView) findViewById(R.id.Pairingimage);
        helpText = (SaHTextView) findViewById(R.id.helptext);
    }

    private void updateImageAndText() {
        // Models other than 2 and 3 match no case, so the image and text stay as the layout
        // defines them.
        switch (CordlessApplication.getInstance().getVoxModel()) {
            case 2:
                pairingImage.setImageDrawable(getResources().getDrawable(R.drawable.vox1_5_pairing));
                helpText.setText(R.string.tutorial_press_button_vox3);
                break;
            case 3:
                try {
                    // Color 0 selects the white image, and any other value selects the black one.
                    if (voxPreferences.getVoxColor() == 0) {
                        pairingImage.setImageResource(R.drawable.vox2_5_pairing_white);
                    } else {
                        pairingImage.setImageResource(R.drawable.vox2_5_pairing_black);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SahLog.e(TAG, "Probably not enough memory to change image\n" + e.getMessage());
                }

                helpText.setText(R.string.tutorial_press_button_vox3);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored on this screen
    }

    /**
     * Finishes the activity when the kill-pairing action arrives, and the action comparison
     * ignores case.
     */
    private BroadcastReceiver killPairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("eu.jalvirix.cordless.KILL_PAIRING_ACTIVITY")) {
                finish();
            }
        }
    };

    @Override
    protected void onPause() {
        // Any exception from unregistering is dropped so that super.onPause is still reached.
        try {
            localBroadcastManager.unregisterReceiver(killPairingReceiver);
        } catch (Exception e) {
            // failures while unregistering are ignored
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // The receiver is registered again on every resume to pair with the unregister in
            // onPause.
            localBroadcastManager.registerReceiver(killPairingReceiver, new IntentFilter("eu.jalvirix.cordless.KILL_PAIRING_ACTIVITY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
