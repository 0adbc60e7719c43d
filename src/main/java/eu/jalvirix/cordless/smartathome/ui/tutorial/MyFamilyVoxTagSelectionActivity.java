/*
 * Lets the user pick one of three customer tags, sends the choice to the server on a request
 * thread and, once the server confirms, stores the tag and asks the vox client to apply the
 * matching vox tag. A tap goes through onClick, which shows the spinner and starts the request.
 * The request result (message 451) and the audio-search result (message 423) both come back to the
 * one Handler. That Handler drives the spinner, the retry counter and the activity result. An
 * error dialog that cannot be shown while the activity's state is saved is kept in
 * pendingErrorType and shown again from onResume.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.Activity;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilyVoxTagSelectionActivity extends FragmentActivity implements
        View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

    private static final String logTag = MyFamilyVoxTagSelectionActivity.class.getSimpleName();

    // Layouts
    private LinearLayout generalLayout, familyLayout, businessLayout;

    // Vox and Shared Preferences
    private VoxPreferences voxPreferences;

    /**
     * Application's ActionBar title
     */
    private SaHTextView actionBarTitle;

    /**
     * ActionBar view for hamburguer menu
     **/
    private View navigationView;

    /**
     * Holds the most recent request thread; each accepted tap replaces it with a new one.
     */
    private Thread requestThread;
    /**
     * Set to this in onCreate; the Handler and the dialog helpers use it for the fragment manager,
     * setResult and finish.
     */
    private FragmentActivity hostActivity;

    // Vox
    private VoxClient voxClient;

    // Progress Dialog
    private SahFragmentProgressDialogSwipe progressDialog = null;

    // Retry Count
    private int retryCount = 0;

    // Pending error to show
    private int pendingErrorType = -1;

    // Dialog Ids
    private final static int GENERIC_ERROR_FRAG_DIALOG_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_family_vox_tag_selection_layout);

        // initViews must come after setContentView because it looks the layouts up by id, and
        // setClickListeners needs those fields already filled.
        initViews();
        setClickListeners();

        // Save host activity
        hostActivity = this;

        // Vox and Shared Preferences
        voxPreferences = new VoxPreferences(this);

        // Vox Client
        voxClient = VoxClient.getInstance();
    }

    /**
     * All three layouts share this activity as listener, and onClick tells them apart by view id.
     */
    private void setClickListeners()
    {
        generalLayout.setOnClickListener(this);
        familyLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Each layout id maps to the tag string sent to the server. Any other id leaves choosenTag
        // null, so no request is sent.
        String choosenTag = null;
        switch (v.getId())
        {
            case R.id.cus_type_1_layout:
                choosenTag = "general";
                break;
            case R.id.cus_type_2_layout:
                choosenTag = "family";
                break;
            case R.id.cus_type_3_layout:
                choosenTag = "business";
                break;
            default:
                SahLog.error(logTag, "Invalid FamilyTag Selected! - selected tag is set to default, an empty string");
                break;
        }

        // Every accepted tap starts a new request thread after showing the non-voice spinner. Its
        // result arrives on customerTagSelectionHandler as message 451.
        if (choosenTag != null)
        {
            // Show progress spinner
            showProgressDialog(false);

            // Call setMyFamilyVoxTag
            requestThread = SahRequestsClient.getInstance().newSetMyFamilyVoxTagThread(
                    customerTagSelectionHandler,
                    hostActivity,
                    choosenTag);
            CordlessApplication.getInstance().addThread(requestThread);
            requestThread.start();
        }
    }

    /**
     * Built in a field initializer with no explicit Looper, so it binds to the thread that creates
     * the activity, the main thread. handleMessage therefore runs there, whichever thread posts to
     * it.
     */
    private Handler customerTagSelectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            WebServiceResponse serverResponse;
            JSONObject jsonObj;
            switch (msg.what)
            {

                // Result of the set family tag request
                case 451:
                    // For 451, the message object is cast to WebServiceResponse. The JSON body is
                    // only read on status 200 and 409.
                    serverResponse = (WebServiceResponse) msg.obj;
                    jsonObj = serverResponse.getJsonObj();

                    // Hide progress spinner
                    dismissProgressDialog();

                    // On status 200, the tag echoed by the server is stored. If the body has no
                    // "tag", the JSONException is logged and an empty string is stored, which
                    // applyVoxTag maps to the guest vox tag.
                    if (serverResponse.getStatus() == 200)
                    {
                        String customerTag = "";
                        // Update CustomerTag (shared preference)
                        try {
                            customerTag = jsonObj.getString("tag");
                        } catch (JSONException e) {
                            SahLog.error(logTag, e.getMessage());
                        }

                        voxPreferences.setMyFamilyVoxTag(customerTag);

                        // Reset retry tentatives
                        retryCount = 0;

                        // Upon locally updating the customer tag, call start audio
                        // search for tag
                        applyVoxTag();

                        // Save change
                        hostActivity.setResult(Activity.RESULT_OK);
                    }
                    else if (serverResponse.getStatus() == 409)
                    {
                        // Status 409 also stores the tag from the body, but finishes at once,
                        // without setting a result and without applying the vox tag.
                        String customerTag = "";
                        // Update CustomerTag (shared preference)
                        try {
                            customerTag = jsonObj.getString("tag");
                        } catch (JSONException e) {
                            SahLog.error(logTag, e.getMessage());
                        }

                        voxPreferences.setMyFamilyVoxTag(customerTag);
                        hostActivity.finish();
                    }
                    else if (serverResponse.getStatus() == 401
                            ||
                            serverResponse.getStatus() == 405
                            ||
                            serverResponse.getStatus() == 500
                            ||
                            serverResponse.getStatus() == 503)
                    {
                        // These four statuses get a one-button generic error dialog. Its id
                        // GENERIC_ERROR_FRAG_DIALOG_ID makes onCustomDialogButtonClicked finish
                        // the activity when the button is pressed.
                        SahCustomFragmentDialogSwipe sahCusFragDialog = SahCustomFragmentDialogSwipe.newInstance(
                                SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
                                GENERIC_ERROR_FRAG_DIALOG_ID,
                                null,
                                null,
                                R.string.app_name,
                                R.string.my_family_vox_tag_selection_generic_error, R.string.ok, 0, 0);
                        // The fragment manager throws IllegalStateException once the activity's
                        // state has been saved. The dialog id is then kept in pendingErrorType so
                        // that onResume can show it.
                        try {
                            sahCusFragDialog.show(hostActivity
                                    .getSupportFragmentManager(), "set_family_tag_error");
                        } catch (IllegalStateException e) {
                            SahLog.warnWithThrowable(logTag, "Not possible to show the dialog", e);
                            pendingErrorType = GENERIC_ERROR_FRAG_DIALOG_ID;
                        }
                    }
                    else
                    {
                        // Any other status gets the same generic error, differing only in using
                        // label_ok as the button text.
                        SahCustomFragmentDialogSwipe sahCusFragDialog = SahCustomFragmentDialogSwipe.newInstance(
                                SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
                                GENERIC_ERROR_FRAG_DIALOG_ID,
                                null,
                                null,
                                R.string.app_name,
                                R.string.my_family_vox_tag_selection_generic_error, R.string.label_ok,
                                0, 0);

                        try {
                            sahCusFragDialog.show(hostActivity
                                    .getSupportFragmentManager(), "set_family_tag_error");
                        } catch (IllegalStateException e) {
                            SahLog.warnWithThrowable(logTag, "Not possible to show the dialog", e);
                            pendingErrorType = GENERIC_ERROR_FRAG_DIALOG_ID;
                        }
                    }
                    break;

                // Result of the audio search start
                case 423:
                    // Hide progress spinner
                    dismissProgressDialog();

                    // A null object counts as a failed start. applyVoxTag sends exactly that when
                    // there is no vox client.
                    boolean status;
                    if (msg.obj != null) {
                        status = (Boolean) msg.obj;
                    } else {
                        status = false;
                    }

                    if (status)
                    {
                        // Audio Matcher started OK. Save change
                        hostActivity.setResult(Activity.RESULT_OK);
                        // RESULT_OK is set again before finishing, so the caller sees success even
                        // if no 200 result preceded this path.
                        hostActivity.finish();
                    }
                    else
                    {
                        // Failures call applyVoxTag again while retryCount is below 3: one first
                        // attempt plus three retries, four tries in all. If the third retry also
                        // fails, the spinner stays dismissed and the activity stays open with no
                        // further message.
                        if (retryCount < 3)
                        {
                            // Retry audio matcher (up to 3 times)
                            retryCount++;
                            applyVoxTag();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Closes the activity when the generic error dialog returns a result. Those dialogs are built
     * with GENERIC_ERROR_FRAG_DIALOG_ID as their dialog id.
     */
    @Override
    public void onCustomDialogButtonClicked(int requestCode, int buttonId, Bundle dataBundle)
    {
        // Other request codes are ignored. No result is set here, so the caller gets whatever
        // result was set before, or the default cancelled one.
        switch (requestCode)
        {
            case GENERIC_ERROR_FRAG_DIALOG_ID:
                hostActivity.finish();
                break;
        }
    }

    /**
     * Apply voxTag based on the current preferences
     */
    private void applyVoxTag()
    {
        // Get vox tag and start audio matcher
        String voxTag;
        // The stored tag picks one of three fixed vox tags. "family" and "business" each get their
        // own; anything else, including "general", an empty string or a null preference, gets the
        // guest tag, since TextUtils.equals accepts nulls.
        if (TextUtils.equals("family",
                voxPreferences.getMyFamilyVoxTag()))
        {
            voxTag = "Vodafone-Family";
        }
        else if (TextUtils.equals("business",
                voxPreferences.getMyFamilyVoxTag()))
        {
            voxTag = "Vodafone-Business";
        }
        else
        {
            voxTag = "Vodafone-Guest";
        }

        // Both handler paths dismiss the spinner and null the field before getting here, so each
        // attempt creates a fresh voice-recognition spinner.
        showProgressDialog(true);

        if (voxClient != null)
        {
            // The same handler is handed to the vox client, so its reply is handled alongside the
            // request results.
            voxClient.setGuestWifiSettings(customerTagSelectionHandler, voxTag, null, false);
        }
        else
        {
            // Without a vox client, an empty 423 is posted, which the handler treats as a failed
            // start; it counts against the retry limit like any other failure.
            customerTagSelectionHandler.sendEmptyMessage(423);
        }
    }

    /**
     * Initializes the ActionBar and the different views
     */
    private void initViews()
    {
        // Screen layouts
        generalLayout = (LinearLayout) findViewById(R.id.cus_type_1_layout);
        familyLayout = (LinearLayout) findViewById(R.id.cus_type_2_layout);
        businessLayout = (LinearLayout) findViewById(R.id.cus_type_3_layout);

        // getActionBar returns null when the theme has no action bar; all the custom title setup
        // below is then skipped.
        ActionBar acBar = getActionBar();
        if (acBar != null)
        {
            acBar.setDisplayShowHomeEnabled(false);
            acBar.setDisplayShowCustomEnabled(true);
            acBar.setDisplayShowTitleEnabled(false);
            acBar.setDisplayUseLogoEnabled(true);
            acBar.setCustomView(R.layout.sah_action_bar_view);

            // Customized view
            View customNav = acBar.getCustomView();

            // Hide navigation button
            navigationView = customNav.findViewById(R.id.actionbar_navigation);
            // INVISIBLE keeps the space of the navigation button and the separator, whereas the
            // drawer icon below is set GONE and gives its space up.
            navigationView.setVisibility(View.INVISIBLE);

            // Hide vertical separator
            View sepView = customNav.findViewById(R.id.verticalSeperatorHours);
            sepView.setVisibility(View.INVISIBLE);

            // Hide action bar side menu icon
            View viewMenu = customNav.findViewById(R.id.ic_drawer);
            viewMenu.setVisibility(View.GONE);

            acBar.setCustomView(customNav);

            // Title
            actionBarTitle = (SaHTextView) customNav
                    .findViewById(R.id.actionbar_textView);
            // The title view is looked up inside the custom view and may be missing, so it is only
            // set when found.
            if (actionBarTitle != null)
            {
                actionBarTitle.setText(R.string.my_family_vox_tag_selection_title);
            }
        }

    }

    /**
     * Shows again an error that could not be shown while state was saved. pendingErrorType is
     * reset to -1 even if this second show also fails, so a pending error is tried at most once
     * more.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // There was an error while the activity was shut down. Show it again.
        switch (pendingErrorType)
        {
            case GENERIC_ERROR_FRAG_DIALOG_ID:
                SahCustomFragmentDialogSwipe sahCusFragDialog = SahCustomFragmentDialogSwipe.newInstance(
                        SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
                        GENERIC_ERROR_FRAG_DIALOG_ID, null,
                        null,
                        R.string.app_name,
                        R.string.my_family_vox_tag_selection_generic_error, R.string.label_ok, 0,
                        0);

                try {
                    sahCusFragDialog.show(hostActivity
                            .getSupportFragmentManager(), "set_family_tag_error");
                } catch (IllegalStateException e) {
                    SahLog.warnWithThrowable(logTag, "Not possible to show the dialog again", e);
                }
                break;
        }
        pendingErrorType = -1;
    }

    /**
     * Does nothing while progressDialog is non-null, so repeated calls never stack spinners;
     * dismissProgressDialog clears the field to allow the next one. Both branches end up passing
     * the same value as isVoiceRecognition.
     */
    private void showProgressDialog(boolean isVoiceRecognition)
    {
        SahLog.debug(logTag, "--------------- showProgressDialog");
        if (progressDialog == null)
        {
            if (isVoiceRecognition)
            {
                progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(isVoiceRecognition);
            }
            else
            {
                progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(false); // To avoid
                                                                                    // SearchDialog
                // use the simple
                // progressDialog
            }

            // Make sure the progress spinner does not cancel
            progressDialog.setOnCancelListener(null);

            // A failed show is only logged, and the field stays set. Later calls therefore do not
            // retry until dismissProgressDialog runs.
            try {
                progressDialog.show(hostActivity
                        .getSupportFragmentManager(), "PROGRESS_DIALOG_CUSTOMER_TYPE_SELECTION");
            } catch (Exception e) {
                SahLog.warnWithThrowable(logTag, "Not possible to show progress dialog", e);
            }

        }
    }

    private void dismissProgressDialog()
    {
        SahLog.debug(logTag, "--------------- dismissDialog");
        // The spinner is found by its fragment tag rather than through the field, so an instance
        // restored by the fragment manager is dismissed as well. The field is cleared even when no
        // fragment is found.
        Fragment prev = hostActivity.getSupportFragmentManager().findFragmentByTag(
                "PROGRESS_DIALOG_CUSTOMER_TYPE_SELECTION");
        if (prev != null)
        {
            ((DialogFragment) prev).dismiss();
        }
        progressDialog = null;
    }

}
