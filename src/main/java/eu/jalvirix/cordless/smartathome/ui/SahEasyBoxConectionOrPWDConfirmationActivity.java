/*
 * Confirmation screen whose title, comment and single visible button depend on the TYPE extra.
 * Type 999 confirms a connection to the stored SSID, and types 1000 and 1001 confirm a password
 * change. For 1000 and 1001 the button finishes the activity with that type as the result code.
 * For 999 the button requests the default-password status through this activity's handler and
 * shows a progress dialog. Message 503 then finishes with result 999 when its object is true, or
 * 1002 when it is false. Static fields expose the most recently created instance and whether the
 * screen is resumed.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahEasyBoxConectionOrPWDConfirmationActivity extends FragmentActivity implements View.OnClickListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {
    private static boolean resumed = false;

    private static final String TAG = SahEasyBoxConectionOrPWDConfirmationActivity.class.getSimpleName();

    /**
     * Holds the most recently created instance and is assigned in onCreate.
     */
    public static FragmentActivity instance = null;

    private SaHTextView commentText;
    private SaHTextView firstButtonView = null;
    private SaHTextView secondButtonView = null;
    private SaHTextView titleText = null;

    private SahFragmentProgressDialogSwipe progressDialog = null;

    /**
     * Stays -1 until onCreate reads the TYPE extra, and every text, visibility and click decision
     * branches on it.
     */
    private int type = -1;

    private VoxClient voxClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SahLog.debug(TAG, "onCreateView");
        setContentView(R.layout.easybox_pwd_connection_confirmation_layout);
        //Orientation settings - phones only portrait
        if (!this.getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        voxClient = VoxClient.getInstance();
        instance = this;

        titleText = new Util().setupActionBar(this);

        // A missing extra gives -1. Like any unknown type, it leaves the title, comment and buttons
        // as in the layout. Read before initViews, which shows the buttons of the type.
        type = getIntent().getIntExtra("TYPE", -1);
        initViews();
        // For 999, a null SSID leaves the layout's comment text in place and only logs an error.
        if (type == 999) {
            titleText.setText(getString(R.string.easybox_connection_confirmation));
            String ssid = new VoxPreferences(this).getVoxSsid();
            if (ssid != null) {
                SahLog.debug(TAG, "connected to ssid = " + ssid);
                commentText.setText(getString(R.string.easybox_connection_confirmation_comment) + " " + ssid);
            } else {
                SahLog.e(TAG, "connected to ssid null !?");
            }
        } else if (type == 1000) {
            titleText.setText(getString(R.string.easybox_connection_pwd_changedconfirmation));
            // Type 1000 uses the same string for the title and the comment.
            commentText.setText(getString(R.string.easybox_connection_pwd_changedconfirmation));
        } else if (type == 1001) {
            titleText.setText(getString(R.string.easybox_connection_pwd_changedconfirmation));
            commentText.setText(getString(R.string.easybox_connection_pwd_changed1) + "\n" + getString(R.string.easybox_connection_pwd_changed2));
        }
    }

    @Override
    public void onBackPressed() {
        SahLog.debug(TAG, "back pressed");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setPaused();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firstButton:
            case R.id.secondButton:
                // Type 999 (second button) starts a default-password check and waits for message 503.
                // Types 1000 and 1001 (first button) return their own type as the result at once.
                if (type == 999) {
                    cancelConnection();
                    showProgressDialog(false);
                } else if (type == 1000) {
                    setActivityResult(1000);
                    finish();
                } else if (type == 1001) {
                    setActivityResult(1001);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on the
     * main looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Boolean pass = null;
            switch (msg.what) {
                case 503:
                    // Only a 503 that carries an object finishes the screen. An empty 503 or any
                    // other message code changes nothing.
                    if (msg.obj != null) {
                        pass = (Boolean) msg.obj;
                        dismissProgressDialog();
                        if (pass) {
                            setActivityResult(999);
                            finish();
                        } else {
                            setActivityResult(1002);
                            finish();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Requests the default-password status, which is answered as message 503 on the handler.
     * Without a client, it posts an empty 503 itself.
     */
    private void cancelConnection() {
        if (voxClient != null) {
            voxClient.requestDefaultPasswordStatusForConfirmation(handler);
        } else {
            handler.sendEmptyMessage(503);
        }
    }

    // SETTERS AND GETTERS

    public static boolean isScreenResumed() {
        return resumed;
    }

    public static void setResumed() {
        resumed = true;
    }

    public static void setPaused() {
        resumed = false;
    }

    /**
     * The result code is the raw number, and no data intent is attached.
     */
    private void setActivityResult(int res) {
        SahLog.debug(TAG, "setActivityResult res= " + res);
        this.setResult(res);
    }

    // UTILITY METHODS

    private void initViews() {
        this.commentText = (SaHTextView) this.findViewById(R.id.imageViewComment);
        this.firstButtonView = (SaHTextView) this.findViewById(R.id.firstButton);
        this.secondButtonView = (SaHTextView) this.findViewById(R.id.secondButton);
        updateButtonVisibility();
        this.firstButtonView.setOnClickListener(this);
        this.secondButtonView.setOnClickListener(this);
    }

    /**
     * Type 999 shows only the second button, while 1000 and 1001 show only the first with the
     * start label. Other types keep the layout's visibility.
     */
    private void updateButtonVisibility() {
        if (type == 999) {
            this.secondButtonView.setVisibility(View.VISIBLE);
            this.firstButtonView.setVisibility(View.GONE);
        } else if (type == 1000 || type == 1001) {
            this.secondButtonView.setVisibility(View.GONE);
            this.firstButtonView.setVisibility(View.VISIBLE);
            this.firstButtonView.setText(this.getString(R.string.easybox_start));
        }
    }

    /**
     * The null check stops a repeated click from stacking a second dialog. This activity is
     * registered to be told when the dialog is cancelled.
     */
    private void showProgressDialog(boolean cancelable) {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
            progressDialog.setOnCancelListener(this);
            progressDialog.show(getSupportFragmentManager(), "CONFIRM_TAG");
        }
    }

    public void dismissProgressDialog() {
        SahLog.debug(TAG, "--------------- dismissDialog");
        FragmentManager fm = getSupportFragmentManager();
        if (this != null) {
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("CONFIRM_TAG");
            if (fragment != null) {
                fragment.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Called through the listener set in showProgressDialog, and the body takes no action.
     */
    @Override
    public void onCanceled() {

    }

}
