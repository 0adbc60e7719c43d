/*
 * Lets the user answer an unlock request for a device. Tapping an hour option or the reject option
 * opens a PIN dialog, and the entered value starts a chain of SahRequestsClient background
 * threads. onPinEntered first makes sure keys exist (token thread) and that the user is registered
 * (local flag, else a server check), and only then starts PIN validation. Each thread reports to
 * the one Handler, whose message code picks the next step. A validated PIN sends an unlock for the
 * chosen hours or a rejection, and success shows a toast and closes the activity. Thread
 * references and the device name are static, so they outlast a recreated instance.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialog;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialog;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialog;
import eu.jalvirix.cordless.utils.SahLog;

/**
 * Activity used to allow or reject a SaH unlock request for a device
 */

public class SahPushNotificationActivity extends Activity implements SahFragmentProgressDialog.OnSahFragmentProgressDialogCanceled,
        SahCustomFragmentDialogSwipe.OnPushNotificationActivityOkPinListener {

    /**
     * Bound in bindHourButtons. The six hour views and the reject view share one click listener,
     * which records which view was tapped.
     */
    private SaHTextView unlockTextView;
    private SaHTextView oneHourButton;
    private SaHTextView twoHoursButton;
    private SaHTextView threeHoursButton;
    private SaHTextView fourHoursButton;
    private SaHTextView fiveHoursButton;
    private SaHTextView sixHoursButton;
    private SaHTextView dontAllowButton;

    /**
     * Fragment tags. The PIN and retry tags let dismissPinDialog find the PIN dialog when
     * customDialog is null, and validationTag marks the progress dialog that dismissDialog looks
     * up.
     */
    private String pinDialogTag = "INPUT_PIN_DIALOG_TAG";
    private String validationTag = "VALIDATION_PIN_TAG";
    private String retryPinDialogTag = "RETRY_PIN_DIALOG_TAG";

    /**
     * Most recent PIN or retry dialog shown; it is reassigned on every show.
     */
    private SahCustomFragmentDialog customDialog;
    /**
     * Non-null means a progress dialog was shown and not yet cleared. showProgressDialog does
     * nothing while it is set, so dismissDialog or onCanceled must clear it before a new one can
     * appear. onPinEntered also reads it to tell whether a background step was started.
     */
    private SahFragmentProgressDialog progressDialog;
    /**
     * Static, so a recreated instance can still remove or interrupt a thread started by the
     * previous one. Each is set to null once its result message is handled.
     */
    private static Thread registerThread = null;
    private static Thread unlockThread = null;
    private static Thread rejectUnlockThread = null;
    private static Thread retrieveKeyThread = null;
    private static Thread checkRegistrationThread = null;

    /**
     * Value passed to onPinEntered. It is kept so the validation thread can be started later from
     * the handler, once the key or registration step completes.
     */
    private String deviceId;
    /**
     * Static and reset to false at the start of every onPinEntered call, so a value left by
     * an earlier request is never reused.
     */
    private static boolean registered = false;

    /**
     * View id of the last tapped option, -1 until one is tapped. The handler maps it to hours
     * after validation succeeds.
     */
    private int selectedViewId = -1;
    /**
     * Static and read from the intent only on a fresh start, so after recreation the previous
     * value stays. It also keeps its current value when the extras are missing.
     */
    private static String deviceName = "";

    private SaHTextView unlockText;
    private SahGenericFragmentDialog genericDialog;
    /**
     * Same object as this; it is used inside the anonymous Handler, where this refers to the
     * handler.
     */
    private SahPushNotificationActivity activityInstance;

    /**
     * Toast texts loaded in onCreate and used by showStatusToast and showOkToastAndFinish.
     */
    private String expiredOrHandledMessage = "";
    private String errorMessage = "";
    private String handledMessage = "";
    private SaHTextView actionBarText;

    private UnlockOptionClickListener clickListener = new UnlockOptionClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SahLog.debug("SahPushNotifAct", "onCreate");
        setContentView(R.layout.sah_safe_networks_unlock);

        //orientation
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Phones are locked to portrait. On tablets the orientation is reset to unspecified
            // only when some other value was requested.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Must run after setContentView, since it looks up views in the inflated layout.
        bindHourButtons();

        activityInstance = this;

        unlockText = (SaHTextView) findViewById(R.id.unlock_text);

        // Extras are read only on a fresh launch; the static deviceName carries across recreation.
        if (savedInstanceState == null) {
            try {
                deviceName = this.getIntent().getExtras().getString("device");
            } catch (NullPointerException e) {
                SahLog.debug("SahPushNotifAct", "onCreate npe nella get extras");
            }
        }

        expiredOrHandledMessage = getResources().getString(R.string.token_expired_or_request_handled);
        errorMessage = getResources().getString(R.string.generic_push_notification_error);
        handledMessage = getResources().getString(R.string.request_handled);

        setupActionBar();
        // Needs unlockText and deviceName, both set above.
        showDeviceName();

    }

    /**
     * 404 shows the expired-or-already-handled text; every other status shows the generic error.
     */
    protected void showStatusToast(Integer status) {
        switch (status) {
            case 404:
                Toast.makeText(SahPushNotificationActivity.this, expiredOrHandledMessage, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(SahPushNotificationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    protected void showOkToastAndFinish() {
        SahLog.debug("SahPushNotifAct", "showOKToastAndFinishActivity");
        Toast.makeText(SahPushNotificationActivity.this, handledMessage, Toast.LENGTH_LONG).show();

        // Called from handleMessage on the UI thread, so this Handler posts there. The activity
        // finishes 3500 ms later, after the toast has started showing.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                SahLog.debug("SahPushNotifAct", "finish");
                SahPushNotificationActivity.this.finish();
            }
        }, 3500);
    }

    private void showDeviceName() {
        String text = unlockText.getText().toString();
        if (text != null) {
            // Prepends the device name and a space to the layout text, e.g. deviceName "Tablet"
            // and text "asks to unlock" give "Tablet asks to unlock".
            String textMexActivity = deviceName.concat(" " + text);
            unlockText.setText(textMexActivity);
        }
    }

    private void setupActionBar() {

        SahLog.debug("SahPushNotifAct", "setActionBar");
        // The stock title and home icon are hidden and replaced by a custom view, with its
        // navigation icon and hours separator hidden.
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = li.inflate(R.layout.sah_action_bar_view, null);
        ImageButton navigationIcon = (ImageButton) customActionBarView.findViewById(R.id.actionbar_navigation_icon);
        navigationIcon.setVisibility(View.GONE);

        actionBarText = (SaHTextView) customActionBarView
                .findViewById(R.id.actionbar_textView);
        actionBarText.setText(getResources().getString(R.string.safe_network_safe_network_label));

        customActionBarView.findViewById(R.id.verticalSeperatorHours).setVisibility(View.GONE);
        actionBar.setCustomView(customActionBarView);
    }

    @Override
    public void onPinEntered(String id) {
        // Three paths follow. With keys stored and the local flag true, no progress dialog is
        // shown and validation starts in the final block. With keys stored but the flag false, the
        // server check starts. With no keys, the token thread starts. The last two paths show the
        // progress dialog, which makes the final block skip validation, so the handler starts it
        // after 408 or 410.
        deviceId = id;
        //reset registration data
        registered = false;

        //check if keys already present
        if (SahRequestsClient.getPrivKey(CordlessApplication.getInstance()) != null
                && SahRequestsClient.getPubKey(CordlessApplication.getInstance()) != null) {
            SahLog.debug("SahPushNotifAct", "key already present");

            //verify if user is registered
            registered = SahRequestsClient.getRegStatus(this);
            // A true local flag is taken as is. When it is false the server is still asked, and
            // case 410 of the handler continues the flow.
            if (registered) {
                SahLog.debug("SahPushNotifAct", "user registered");
                registered = true;
            } else {
                showProgressDialog(true);
                SahLog.debug("SahPushNotifAct", "user not registered. check on the server anyway");
                checkRegistrationThread = SahRequestsClient.getInstance().newRegStatusThread(handler);
                CordlessApplication.getInstance().addThread(checkRegistrationThread);
                checkRegistrationThread.start();
            }
        } else {
            // No key pair is stored, so it is fetched first; case 408 then checks registration and
            // continues.
            SahLog.debug("SahPushNotifAct", "retrieve key");
            showProgressDialog(true);
            retrieveKeyThread = SahRequestsClient.getInstance().newTokenThread(handler, CordlessApplication.getInstance());
            CordlessApplication.getInstance().addThread(retrieveKeyThread);
            retrieveKeyThread.start();
        }

        // Null only on the path where keys and registration were already present, because every
        // other path called showProgressDialog. Example: keys stored and getRegStatus true means
        // validation starts here; keys missing means progressDialog is set and this block is
        // skipped.
        if (progressDialog == null) {
            showProgressDialog(true);
            registerThread = SahRequestsClient.getInstance().newPinValidationThread(handler, deviceId);
            CordlessApplication.getInstance().addThread(SahPushNotificationActivity.registerThread);
            registerThread.start();
            // The PIN dialog is looked up by tag when customDialog was lost on recreation.
            dismissPinDialog();
        }
    }

    /**
     * Public entry point that only shows the PIN input dialog.
     */
    public void requestPin() {
        showInputPinDialog();
    }

    /**
     * Created during construction on the main thread, so results from the worker threads are
     * handled on the UI thread. msg.what names the step (418 PIN validation, 433 unlock, 434
     * reject, 408 key fetch, 410 registration check) and msg.obj holds a WebServiceResponse.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Closes the progress dialog on every result. The field itself is cleared only by
            // dismissDialog, which case 418 calls first so that showProgressDialog can show a new
            // dialog for the unlock or reject request.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                case 418:
                    SahLog.debug("SahPushNotifAct", "MSG_PIN_VALIDATION");

                    dismissDialog();

                    // The finished validation thread is unregistered before the status is read.
                    CordlessApplication.getInstance().removeThread(registerThread);
                    registerThread = null;

                    WebServiceResponse validationResp = (WebServiceResponse) msg.obj;
                    if (validationResp.getStatus() == 201) {

                        SahLog.debug("SahPushNotifAct", "MSG_PIN_VALIDATION  = OK");

                        // Records when the PIN was last validated.
                        SahRequestsClient.setPinValidationTime(CordlessApplication.getInstance());

                        // Maps the tapped option to hours: ids 1 to 6 give 1 to 6, reject gives
                        // -1, and anything else (including -1 when nothing was tapped) gives 0 and
                        // sends nothing. Example: howmanyhours3 gives 3, so the unlock thread is
                        // started with 3 hours.
                        int hours = 0;
                        switch (selectedViewId) {

                            case R.id.howmanyhours1:
                                SahLog.debug("SahPushNotifAct", "onClick 1 hour");
                                hours = 1;
                                break;
                            case R.id.howmanyhours2:
                                SahLog.debug("SahPushNotifAct", "onClick 2 hour");
                                hours = 2;
                                break;
                            case R.id.howmanyhours3:
                                SahLog.debug("SahPushNotifAct", "onClick 3 hour");
                                hours = 3;
                                break;
                            case R.id.howmanyhours4:
                                SahLog.debug("SahPushNotifAct", "onClick 4 hour");
                                hours = 4;
                                break;
                            case R.id.howmanyhours5:
                                SahLog.debug("SahPushNotifAct", "onClick 5 hour");
                                hours = 5;
                                break;
                            case R.id.howmanyhours6:
                                SahLog.debug("SahPushNotifAct", "onClick 6 hour");
                                hours = 6;
                                break;
                            case R.id.dontallow:
                                SahLog.debug("SahPushNotifAct", "onClick dontallow");
                                hours = -1;
                                break;
                            default:
                                hours = 0;
                                SahLog.debug("SahPushNotifAct", "onClick not handled");
                        }
                        // Both requests use the token id held by CordlessApplication for this
                        // unlock. Their results come back as 434 and 433.
                        if(hours == -1){
                            showProgressDialog(true);
                            rejectUnlockThread = SahRequestsClient.getInstance().newUnlockRejectThread(handler, CordlessApplication.getInstance().getTokenIdForUnlock());
                            CordlessApplication.getInstance().addThread(rejectUnlockThread);
                            rejectUnlockThread.start();
                        } else if(hours > 0) {
                            showProgressDialog(true);
                            unlockThread = SahRequestsClient.getInstance().newUnlockAuthThread(handler, CordlessApplication.getInstance().getTokenIdForUnlock(), hours);
                            CordlessApplication.getInstance().addThread(unlockThread);
                            unlockThread.start();
                        }

                    } else if (validationResp.getStatus() == 432) {

                        SahLog.debug("SahPushNotifAct", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialog.newInstance(6, "", "");
                        genericDialog.setContext(activityInstance);
                        genericDialog.show(getFragmentManager(), "TAG");

                    } else {

                        SahLog.debug("SahPushNotifAct", "MSG_PIN_VALIDATION  = KO");

                        // Any other status re-prompts for the PIN and shows the toast for that
                        // status (404 or generic).
                        showRetryPinDialog();
                        showStatusToast(validationResp.getStatus());
                    }

                    break;
                // Unlock result: 200 shows a toast and closes the activity, while anything else
                // shows a status toast and leaves it open.
                case 433:
                    CordlessApplication.getInstance().removeThread(unlockThread);
                    unlockThread = null;

                    WebServiceResponse reqResponse = (WebServiceResponse) msg.obj;
                    if (reqResponse.getStatus() == 200) {

                        SahLog.debug("SahPushNotifAct", "MSG_NEW_REMOTE_UNLOCK OK");

                        showOkToastAndFinish();
                    } else {
                        SahLog.debug("SahPushNotifAct", "MSG_NEW_REMOTE_UNLOCK KO");
                        showStatusToast(reqResponse.getStatus());
                    }
                    break;
                // Reject result, handled the same way as 433.
                case 434:
                    CordlessApplication.getInstance().removeThread(rejectUnlockThread);
                    rejectUnlockThread = null;

                    WebServiceResponse rejectResponse = (WebServiceResponse) msg.obj;
                    if (rejectResponse.getStatus() == 200) {

                        SahLog.debug("SahPushNotifAct", "MSG_NEW_REMOTE_UNLOCK_REJECT OK");
                        showOkToastAndFinish();
                    } else {
                        SahLog.debug("SahPushNotifAct", "MSG_NEW_REMOTE_UNLOCK_REJECT KO");
                        showStatusToast(rejectResponse.getStatus());
                    }
                    break;
                // Key fetch result. On 201 the stored registration flag decides between starting
                // PIN validation here and asking the server.
                case 408:
                    CordlessApplication.getInstance().removeThread(retrieveKeyThread);
                    retrieveKeyThread = null;

                    WebServiceResponse keyResp = (WebServiceResponse) msg.obj;
                    if (keyResp.getStatus() == 201) {
                        SahLog.debug("SahPushNotifAct", "MSG_GET_TOKEN OK");

                        // Registration is read from local storage after the key arrives. True
                        // starts validation here; false asks the server and continues in case 410.
                        registered = SahRequestsClient.getRegStatus(SahPushNotificationActivity.this);
                        if (registered) {
                            SahLog.debug("SahPushNotifAct", "user registered");

                            registerThread = SahRequestsClient.getInstance().newPinValidationThread(handler, deviceId);
                            CordlessApplication.getInstance().addThread(SahPushNotificationActivity.registerThread);
                            registerThread.start();
                            dismissPinDialog();
                        } else {
                            SahLog.debug("SahPushNotifAct", "user not registered. check on the server anyway");

                            checkRegistrationThread = SahRequestsClient.getInstance().newRegStatusThread(handler);
                            CordlessApplication.getInstance().addThread(checkRegistrationThread);
                            checkRegistrationThread.start();
                        }
                    } else if (keyResp.getStatus() == 432) {
                        SahLog.debug("SahPushNotifAct", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialog.newInstance(6, "", "");
                        genericDialog.setContext(activityInstance);
                        genericDialog.show(getFragmentManager(), "TAG");
                        dismissDialog();
                    } else {
                        SahLog.debug("SahPushNotifAct", "MSG_GET_TOKEN KO");

                        dismissDialog();
                        showStatusToast(keyResp.getStatus());
                    }

                    break;
                // Registration check result, whose object is a Boolean. True starts PIN
                // validation; false ends the flow with no further request. dismissDialog runs on
                // every outcome.
                case 410:
                    CordlessApplication.getInstance().removeThread(checkRegistrationThread);
                    checkRegistrationThread = null;

                    WebServiceResponse statusResp = (WebServiceResponse) msg.obj;

                    if (statusResp.getStatus() == 201) {
                        registered = ((Boolean) statusResp.getObject()).booleanValue();

                        SahLog.debug("SahPushNotifAct", "MSG_GET_REG_STATUS = " + registered);

                        if (registered) {
                            registerThread = SahRequestsClient.getInstance().newPinValidationThread(handler, deviceId);
                            CordlessApplication.getInstance().addThread(SahPushNotificationActivity.registerThread);
                            registerThread.start();
                            dismissPinDialog();
                        }

                    } else if (statusResp.getStatus() == 432) {
                        SahLog.debug("SahPushNotifAct", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialog.newInstance(6, "", "");
                        genericDialog.setContext(activityInstance);
                        genericDialog.show(getFragmentManager(), "TAG");
                    } else {
                        SahLog.debug("SahPushNotifAct", "MSG_GET_REG_STATUS ERROR = " + statusResp.getStatus());
                        showStatusToast(statusResp.getStatus());
                    }
                    dismissDialog();
                    break;
            }

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.push_notification_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel closes the screen without sending an unlock or reject request.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_push_activity_cancel:
                SahLog.debug("PUSH_NOTIFICATION", "cancel pressed");
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void bindHourButtons() {
        unlockTextView = (SaHTextView) findViewById(R.id.unlock_text);
        oneHourButton = (SaHTextView) findViewById(R.id.howmanyhours1);
        twoHoursButton = (SaHTextView) findViewById(R.id.howmanyhours2);
        threeHoursButton = (SaHTextView) findViewById(R.id.howmanyhours3);
        fourHoursButton = (SaHTextView) findViewById(R.id.howmanyhours4);
        fiveHoursButton = (SaHTextView) findViewById(R.id.howmanyhours5);
        sixHoursButton = (SaHTextView) findViewById(R.id.howmanyhours6);
        dontAllowButton = (SaHTextView) findViewById(R.id.dontallow);
        oneHourButton.setOnClickListener(clickListener);
        twoHoursButton.setOnClickListener(clickListener);
        threeHoursButton.setOnClickListener(clickListener);
        fourHoursButton.setOnClickListener(clickListener);
        fiveHoursButton.setOnClickListener(clickListener);
        sixHoursButton.setOnClickListener(clickListener);
        dontAllowButton.setOnClickListener(clickListener);
    }

    /**
     * Built as not cancelable and shown under pinDialogTag, so dismissPinDialog can find it by tag
     * when the reference is gone.
     */
    private void showInputPinDialog() {
        customDialog = SahCustomFragmentDialog.newInstanceWithCancelable(38, Boolean.valueOf(false));
        customDialog.show(getFragmentManager(), pinDialogTag);
    }

    /**
     * Same dialog kind as above but variant 40, shown under the retry tag.
     */
    private void showRetryPinDialog() {
        customDialog = SahCustomFragmentDialog.newInstanceWithCancelable(40, Boolean.valueOf(false));
        customDialog.show(getFragmentManager(), retryPinDialogTag);
    }

    /**
     * Only one progress dialog at a time: a call while progressDialog is set does nothing. The
     * activity is its cancel listener, so cancelling reaches onCanceled.
     */
    private void showProgressDialog(boolean option) {
        SahLog.debug("SahPushNotifAct", "--------------- showProgressDialog");
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialog.newInstanceWithCancelable(option);
            progressDialog.setOnCancelListener(this);
            progressDialog.show(getFragmentManager(), validationTag);
        }
    }

    /**
     * Finds the progress dialog by tag rather than through the field, so it also closes one
     * restored after recreation. The field is cleared either way.
     */
    public void dismissDialog() {
        SahLog.debug("SahPushNotifAct", "--------------- dismissDialog");
        Fragment fragment = getFragmentManager().findFragmentByTag(validationTag);

        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
        }
        progressDialog = null;
    }

    /**
     * Uses the held reference first. When it is null, as after recreation, it falls back to the
     * fragment tags, trying the PIN tag first and then the retry tag.
     */
    private void dismissPinDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
            return;
        }
        Fragment pinFragment = getFragmentManager().findFragmentByTag(pinDialogTag);
        if (pinFragment == null) {
            pinFragment = getFragmentManager().findFragmentByTag(retryPinDialogTag);
        }
        if (pinFragment != null) {
            ((DialogFragment) pinFragment).dismiss();
        }
    }

    /**
     * Records the tapped view id for the handler. Every listed id falls through to the reject
     * case, so all seven open the PIN dialog.
     */
    private class UnlockOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();

            switch (selectedViewId) {

                case R.id.howmanyhours1:
                    SahLog.debug("SahPushNotifAct", "onClick 1 hour");
                case R.id.howmanyhours2:
                    SahLog.debug("SahPushNotifAct", "onClick 2 hour");
                case R.id.howmanyhours3:
                    SahLog.debug("SahPushNotifAct", "onClick 3 hour");
                case R.id.howmanyhours4:
                    SahLog.debug("SahPushNotifAct", "onClick 4 hour");
                case R.id.howmanyhours5:
                    SahLog.debug("SahPushNotifAct", "onClick 5 hour");
                case R.id.howmanyhours6:
                    SahLog.debug("SahPushNotifAct", "onClick 6 hour");
                case R.id.dontallow:
                    SahLog.debug("SahPushNotifAct", "onClick dontallow");
                    showInputPinDialog();
                    break;
                default:
                    SahLog.debug("SahPushNotifAct", "onClick not handled");
            }
        }
    }

    /**
     * Runs when the progress dialog is cancelled. It interrupts and unregisters the key,
     * registration and PIN validation threads, then clears progressDialog so a new one can be
     * shown.
     */
    @Override
    public void onCanceled() {
        if (registerThread != null) {
            registerThread.interrupt();
            CordlessApplication.getInstance().removeThread(registerThread);
            registerThread = null;
        }
        if (retrieveKeyThread != null) {
            retrieveKeyThread.interrupt();
            CordlessApplication.getInstance().removeThread(retrieveKeyThread);
            retrieveKeyThread = null;
        }
        if (checkRegistrationThread != null) {
            checkRegistrationThread.interrupt();
            CordlessApplication.getInstance().removeThread(checkRegistrationThread);
            checkRegistrationThread = null;
        }
        progressDialog = null;
    }
}
