/*
 * Runs a guest Wi-Fi settings screen that shows a password section, a duration picker, or both, as
 * chosen by its arguments. applyChanges sends the typed or stored key through VoxClient, or
 * switches guest Wi-Fi on during first setup, with messageHandler as the reply target. A 421 or
 * 423 message either leaves the screen or, when the duration picker is shown, continues into
 * applyExpiration. applyExpiration puts the expiry on the 2.4 GHz guest interface first, and the
 * handler then repeats it on 5 GHz before going back. The steps share limitPeriod, expireTime,
 * guestExpireDates, responseCount, requestThread and one progress dialog tagged "DIALOG".
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahCiscoWlan;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiGuestFragmentSwipe;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * Guest wifi protection
 */
public class SahWifiGuestProtectionSettingsFragmentSwipe extends BaseFragment implements View.OnClickListener {

    /**
     * Fragment tag for the no-connection alert, used by both applyChanges and applyExpiration when
     * the app is not connected.
     */
    private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";
    private SaHEditText passwordEditText;
    private ImageView clearButton;

    private RelativeLayout noLimitLayout;
    private RelativeLayout hour1Layout;
    private RelativeLayout hours2Layout;
    private RelativeLayout hours4Layout;
    private RelativeLayout unlimitedLayout;

    private SaHTextView noLimitText;
    private SaHTextView hour1Text;
    private SaHTextView hours2Text;
    private SaHTextView hours4Text;
    private SaHTextView hoursUnlimitedText;


    /**
     * Label colours read in initViews only when the duration picker is shown; selectLimit paints
     * every label normal and then paints the chosen one selected.
     */
    private int textColorNormal;
    private int textColorSelected;

    private VoxClient voxClient = null;
    private VoxPreferences voxPreferences;

    private SahWiFiGuestFragmentSwipe.OnSahWiFiGuestFragmentListener listener;

    private String guestWifiKey;
    private boolean guestWifiProtected;
    private boolean showGuestPassword; // show password section
    private boolean showDuration; // show guest wifi duration
    private boolean firstSetup;
    /**
     * Chosen duration value; -1 means none chosen yet, and onCreateView turns it into 0 (no limit)
     * before the first selectLimit call.
     */
    private int limitPeriod = -1;

    private Activity activity;

    private SahFragmentProgressDialogSwipe progressDialog;

    /**
     * The one request in flight; it is registered with CordlessApplication while running and
     * removed when its 441 reply arrives or the fragment is destroyed.
     */
    private Thread requestThread = null;
    /**
     * Expiry string sent to the 5 GHz interface; the 2.4 GHz request uses guestExpireDates, which
     * starts with this same value.
     */
    private String expireTime;
    private String[] guestExpireDates;
    /**
     * Number of 441 replies counted since applyExpiration reset it; it tells the handler whether
     * the reply came from the 2.4 GHz request (1) or the 5 GHz request (2).
     */
    private int responseCount = 0;
    private SahCustomAlertDialogSwipe alertDialog = null;
    /**
     * Receives all replies on the main thread, so the UI and dialogs can be touched directly here.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            SahLog.debug("GuestWifiProtecSettings", " message received!");

            // Message codes are compared as bare numbers; 441 is the expiration reply, while 421
            // and 423 end the password or status step.
            switch (msg.what) {
                case 441:
                    SahLog.debug("GuestWifiProtecSettings",
                            "MSG_CISCO_PUT_EXPIRATION");
                    CordlessApplication.getInstance().removeThread(
                            requestThread);
                    requestThread = null;
                    // Counts every 441 reply since the last reset in applyExpiration. A retried
                    // 403 is taken off again in its branch.
                    responseCount++;
                    if (msg.obj != null) {
                        WebServiceResponse response = (WebServiceResponse) msg.obj;
                        // Status 201 is the only success; the first success chains the 5 GHz
                        // request, and the second resets the count and leaves the screen.
                        if (response.getStatus() == 201) {
                            SahLog.debug("GuestWifiProtecSettings",
                                    "MSG_CISCO_PUT_EXPIRATION OK");
                            if (responseCount == 1) {
                                SahLog.debug("GuestWifiProtecSettings",
                                        "MSG_CISCO_PUT_EXPIRATION OK Set also the 5Ghz channels");
                                // The 5 GHz interface is addressed as "lanDevIdx_wlanIdx" and
                                // always gets a one-element array holding expireTime.
                                requestThread = SahRequestsClient
                                        .getInstance()
                                        .newPutExpirationThread(
                                                messageHandler,
                                                VoxDynamicObject
                                                        .getInstance()
                                                        .getWiFiGuest_5Ghz()
                                                        .getLanDevIdx()
                                                        + "_"
                                                        + VoxDynamicObject
                                                        .getInstance()
                                                        .getWiFiGuest_5Ghz()
                                                        .getWlanIdx(),
                                                new String[]{expireTime});
                                CordlessApplication.getInstance().addThread(
                                        requestThread);
                                requestThread.start();
                            } else {
                                SahLog.debug("GuestWifiProtecSettings",
                                        "MSG_CISCO_PUT_EXPIRATION OK onBackPressed");
                                responseCount = 0;
                                dismissDialog();
                                activity.onBackPressed();
                            }
                        } else if (response.getStatus() == 403) {
                            SahLog.error("GuestWifiProtecSettings",
                                    "MSG_CISCO_PUT_EXPIRATION 403 RETRY");
                            // The same band is asked again; its reply is counted again.
                            responseCount--;
                            // Worked case: a 403 on the first reply drops the count from 1 to 0,
                            // so 2.4 GHz is asked again with guestExpireDates; a 403 on the second
                            // reply drops it from 2 to 1, so 5 GHz is asked again with expireTime.
                            requestThread = SahRequestsClient
                                    .getInstance()
                                    .newPutExpirationThread(
                                            messageHandler,
                                            responseCount == 0
                                                    ? VoxDynamicObject.getInstance()
                                                    .getWiFiGuest2_4Ghz().getLanDevIdx()
                                                    + "_"
                                                    + VoxDynamicObject.getInstance()
                                                    .getWiFiGuest2_4Ghz().getWlanIdx()
                                                    : VoxDynamicObject.getInstance()
                                                    .getWiFiGuest_5Ghz()
                                                    .getLanDevIdx()
                                                    + "_"
                                                    + VoxDynamicObject
                                                    .getInstance()
                                                    .getWiFiGuest_5Ghz()
                                                    .getWlanIdx(),
                                            responseCount == 0 ? guestExpireDates
                                                    : new String[]{expireTime});
                            CordlessApplication.getInstance().addThread(
                                    requestThread);
                            requestThread.start();
                        } else {
                            // Any status other than 201 or 403 ends the flow with an error toast;
                            // the screen stays open so the user can try again.
                            SahLog.debug("GuestWifiProtecSettings",
                                    "serviceResponse = null");
                            Toast.makeText(
                                    activity,
                                    getString(R.string.error),
                                    Toast.LENGTH_SHORT).show();
                            dismissDialog();
                        }
                    }
                    break;


                // Both codes end the key or status step the same way; applyChanges also posts them
                // itself when voxClient is null.
                case 421:
                case 423:

                    // With no duration picker there is nothing left to send, so the screen closes;
                    // otherwise the expiry step starts, and it shows its own progress dialog only
                    // if none is open.
                    if (!showDuration) {
                        dismissDialog();
                        activity.onBackPressed();
                        SahLog.debug("GuestWifiProtecSettings", "onBackPressed");
                    } else {
                        SahLog.debug(
                                "GuestWifiProtecSettings",
                                "finished setting password, continue to set guest wifi expiration");
                        applyExpiration();
                    }
                    break;
                default:
                    SahLog.debug("GuestWifiProtecSettings", "ERROR");
                    break;
            }
        }
    };

    /**
     * Builds the fragment for the normal flows; firstSetup stays false because these arguments
     * never carry it.
     */
    public static SahWifiGuestProtectionSettingsFragmentSwipe newInstance(
            String key, boolean protectd, boolean showGuestPassword,
            boolean showDuration) {
        SahWifiGuestProtectionSettingsFragmentSwipe fragment = new SahWifiGuestProtectionSettingsFragmentSwipe();
        // Arguments are read back in onCreate, so they are in place before any view is built.
        fragment.setArguments(createArguments(key, protectd, showGuestPassword,
                showDuration));
        return fragment;
    }

    /**
     * Same as newInstance, plus the first-setup flag. It enables the no-password switch-on path in
     * applyChanges.
     */
    public static SahWifiGuestProtectionSettingsFragmentSwipe newSetupInstance(
            boolean firstSetup, String key, boolean protectd,
            boolean showGuestPassword, boolean showDuration) {

        SahWifiGuestProtectionSettingsFragmentSwipe fragment = new SahWifiGuestProtectionSettingsFragmentSwipe();

        Bundle args = createArguments(key, protectd, showGuestPassword, showDuration);
        // Read in onCreate; when it is true, applyChanges can switch guest Wi-Fi on with no
        // password.
        args.putBoolean("eu.jalvirix.cordless.ui.GUEST_WIFI_FIRST_SETUP",
                firstSetup);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Packs the screen options into a Bundle; the key entry is left out when null, so onCreate
     * reads it back as null.
     */
    public static Bundle createArguments(String key, boolean protectd,
                                         boolean showGuestPassword, boolean showDuration) {

        Bundle args = new Bundle();
        if (key != null) {
            args.putString("eu.jalvirix.cordless.ui.GUESTWIFIKEY", key);
        }
        args.putBoolean("eu.jalvirix.cordless.ui.GUESTWIFI_PROTECTED",
                protectd);
        args.putBoolean("eu.jalvirix.cordless.ui.SHOW_DURATION",
                showDuration);
        args.putBoolean("eu.jalvirix.cordless.ui.SHOW_GUEST_PASSWORD",
                showGuestPassword);
        return args;
    }

    @Override
    public void onClick(View v) {
        // Duration rows pass the values 0, 2, 4, 12 and 999 to selectLimit; the rows are clickable
        // only when bindClickListeners ran with showDuration set.
        switch (v.getId()) {
            case R.id.clear:
                SahLog.debug("GuestWifiProtecSettings", "onClick clear");
                passwordEditText.setText("");
                break;

            case R.id.no_limit_layout:
                selectLimit(0);
                break;

            case R.id.hour1_limit_layout:
                selectLimit(2);
                break;

            case R.id.hours2_limit_layout:
                selectLimit(4);
                break;

            case R.id.hours4_limit_layout:
                selectLimit(12);
                break;

            case R.id.hours_unlimited_limit_layout:
                selectLimit(999);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // guestWifiProtected and firstSetup come only from the arguments; the other flags may
        // later be replaced by the saved state in onCreateView.
        Bundle data = getArguments();
        if (data != null) {
            firstSetup = data.getBoolean("eu.jalvirix.cordless.ui.GUEST_WIFI_FIRST_SETUP", false);
            guestWifiKey = data.getString("eu.jalvirix.cordless.ui.GUESTWIFIKEY", null);
            guestWifiProtected = data.getBoolean("eu.jalvirix.cordless.ui.GUESTWIFI_PROTECTED", false);
            showDuration = data.getBoolean("eu.jalvirix.cordless.ui.SHOW_DURATION", false);
            showGuestPassword = data.getBoolean("eu.jalvirix.cordless.ui.SHOW_GUEST_PASSWORD", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // The host activity must implement the guest Wi-Fi listener, or this cast throws
        // ClassCastException; isActionButtonEnabled relies on it.
        listener = (SahWiFiGuestFragmentSwipe.OnSahWiFiGuestFragmentListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.sah_guest_wifi_protectionsetting_layout,
                container, false);

        SahLog.debug("GuestWifiProtecSettings", "onCreateView");
        // Saved state wins over the arguments for the key, both flags and the chosen duration, so
        // a recreated screen keeps the user's selection.
        if (savedInstanceState != null) {
            guestWifiKey = savedInstanceState
                    .getString("eu.jalvirix.cordless.ui.GUESTWIFIKEY", null);
            showDuration = savedInstanceState.getBoolean(
                    "eu.jalvirix.cordless.ui.SHOW_DURATION", false);
            showGuestPassword = savedInstanceState.getBoolean(
                    "eu.jalvirix.cordless.ui.SHOW_GUEST_PASSWORD", false);
            limitPeriod = savedInstanceState.getInt(
                    "eu.jalvirix.cordless.ui.LIMIT_PERIOD",
                    -1);
        }

        // initViews must run before the key is filled in and before selectLimit, because both use
        // views it looks up.
        initViews(rootView);

        if (guestWifiKey != null) {
            // The stored key is pre-filled and shown masked as a password.
            passwordEditText.setText(guestWifiKey);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // selectLimit needs the duration views, which exist only on this branch, so it is only
        // called here.
        if (showDuration) {
            if (!showGuestPassword) {
                // When only the duration picker is shown, the section title is hidden even though
                // initViews has just set its text.
                View titleLayout = rootView.findViewById(R.id.section_title);
                titleLayout.setVisibility(View.GONE);
            }
            // With nothing chosen or saved, the no-limit row is preselected, so applyExpiration
            // always has a limit from 0 upward.
            if (limitPeriod == -1) {
                limitPeriod = 0;
            }
            selectLimit(limitPeriod);
            requestThread = null;
        }

        voxClient = VoxClient.getInstance();
        // voxPreferences is created only here, so getTitle must not be called before the view
        // exists.
        voxPreferences = new VoxPreferences(activity);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        messageHandler.removeCallbacks(null);
        // dismissDialog uses dismissAllowingStateLoss, so closing the progress dialog here still
        // works while state is being saved.
        dismissDialog();

        outState.putString("eu.jalvirix.cordless.ui.GUESTWIFIKEY", guestWifiKey);
        outState.putBoolean("eu.jalvirix.cordless.ui.SHOW_DURATION", showDuration);
        outState.putBoolean("eu.jalvirix.cordless.ui.SHOW_GUEST_PASSWORD", showGuestPassword);
        // Saves the options restored in onCreateView; guestWifiProtected and firstSetup are not
        // saved because onCreate reads them from the arguments again.
        outState.putInt("eu.jalvirix.cordless.ui.LIMIT_PERIOD", limitPeriod);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Stops a pending request and drops queued replies, so the handler never acts on a
        // detached fragment or a closed activity.
        if (requestThread != null) {
            CordlessApplication.getInstance().removeThread(requestThread);
            requestThread.interrupt();
        }
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void bindClickListeners() {
        // Listeners are bound only on views that initViews looked up; in the other modes those
        // fields stay null.
        if (showGuestPassword) {
            clearButton.setOnClickListener(this);
        }

        if (showDuration) {
            noLimitLayout.setOnClickListener(this);
            hour1Layout.setOnClickListener(this);
            hours2Layout.setOnClickListener(this);
            hours4Layout.setOnClickListener(this);
            unlimitedLayout.setOnClickListener(this);

        }
    }

    private void initViews(View rootView) {

        // The password fields are set only in password mode; in the other modes they stay null,
        // which is why hideKeyboard checks for null.
        if (showGuestPassword) {
            passwordEditText = (SaHEditText) rootView.findViewById(R.id.password_text);
            clearButton = (ImageView) rootView.findViewById(R.id.clear);
        } else {
            View passwordSection = rootView.findViewById(R.id.changePwdSection);
            passwordSection.setVisibility(View.GONE);
        }

        SaHTextView sectionTitle = (SaHTextView) rootView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.guest_wifi_protection_title_section);

        if (showDuration) {

            // A ViewStub can be inflated only once, so the duration rows must be looked up on the
            // inflated view, not on rootView.
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.duration_stub);
            View inflated = stub.inflate();

            textColorNormal = activity.getResources().getColor(R.color.contact_name);
            textColorSelected = activity.getResources().getColor(R.color.wifi_info_color);

            noLimitText = (SaHTextView) inflated.findViewById(R.id.no_limit_text);
            hour1Text = (SaHTextView) inflated.findViewById(R.id.hour1_limit_text);

            hours2Text = (SaHTextView) inflated.findViewById(R.id.hours2_limit_text);
            hours4Text = (SaHTextView) inflated.findViewById(R.id.hours4_limit_text);
            hoursUnlimitedText = (SaHTextView) inflated.findViewById(R.id.hours_unlimited_limit_txt);

            noLimitLayout = (RelativeLayout) inflated.findViewById(R.id.no_limit_layout);
            hour1Layout = (RelativeLayout) inflated.findViewById(R.id.hour1_limit_layout);

            hours2Layout = (RelativeLayout) inflated.findViewById(R.id.hours2_limit_layout);
            hours4Layout = (RelativeLayout) inflated.findViewById(R.id.hours4_limit_layout);
            unlimitedLayout = (RelativeLayout) inflated.findViewById(R.id.hours_unlimited_limit_layout);

            // The unlimited row is hidden, so a user cannot pick it.
            noLimitLayout.setVisibility(View.VISIBLE);
            unlimitedLayout.setVisibility(View.GONE);

            noLimitText.setText(getResources().getString(R.string.guest_wifi_duration_no_limit));

            // The row labels match the values onClick passes: the first row sends 2, the second 4
            // and the third 12.
            hour1Text.setText(R.string.my_network_boost_2hours);

            hours2Text.setText(R.string.my_network_boost_4hours);
            hours4Text.setText(R.string.my_network_boost_12hours);
        }

        bindClickListeners();
    }

    /**
     * Builds the expiration time string for the selected limit, or an empty string for no limit.
     */
    private String buildExpireTime() {
        SahLog.debug("GuestWifiProtecSettings", "Adding " + limitPeriod + " hours!");
        // The no-limit value 0 becomes an empty string; any other value is passed to
        // DateTimeUtils.getExpirationTimeString.
        if (limitPeriod == 0) {
            return "";
        }
        return DateTimeUtils.getExpirationTimeString(limitPeriod);
    }

    public String getPasswordText() {
        // Needs the password section: passwordEditText is set only when showGuestPassword is true.
        return passwordEditText.getText().toString();
    }

    public void hideKeyboard() {
        if (passwordEditText != null) {
            // Hides the soft keyboard through the edit text's window token before the edit dialog
            // is shown.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }
    }

    private void selectLimit(int timeLimitSelected) {

        // Sets the stored value even when no label matches, so 999 is saved with every label left
        // in the normal colour.
        limitPeriod = timeLimitSelected;

        noLimitText.setTextColor(textColorNormal);
        hour1Text.setTextColor(textColorNormal);
        hours2Text.setTextColor(textColorNormal);
        hours4Text.setTextColor(textColorNormal);
        hoursUnlimitedText.setTextColor(textColorNormal);
        SahLog.debug("GuestWifiProtecSettings", "setHoursSelected UK");
        switch (timeLimitSelected) {
            case 2:
                SahLog.debug("GuestWifiProtecSettings", "setHoursSelected HOUR_FIRST_ROW_LIMIT_UK");
                hour1Text.setTextColor(textColorSelected);
                break;
            case 4:
                SahLog.debug("GuestWifiProtecSettings", "setHoursSelected HOURS_SECOND_ROW_LIMIT_UK");
                hours2Text.setTextColor(textColorSelected);
                break;
            case 12:
                SahLog.debug("GuestWifiProtecSettings", "setHoursSelected HOURS_THIRD_ROW_LIMIT_UK");
                hours4Text.setTextColor(textColorSelected);
                break;
            case 0:
                SahLog.debug("GuestWifiProtecSettings", "setHoursSelected NO_LIMIT");
                noLimitText.setTextColor(textColorSelected);
                break;
            default:
                break;
        }
    }

    private void applyExpiration() {
        // Check if the app is connected to the devices' network if have
        // setup.
        if (CordlessApplication.getInstance().isAppConnected()) {

            showProgressDialog();

            responseCount = 0;

            expireTime = buildExpireTime();
            SahLog.debug("GuestWifiProtecSettings", "setExpiratio nexpireTime = " + expireTime);
            requestThread = null;

            // A null from DateTimeUtils stops the flow with an error toast before any request is
            // built.
            if (expireTime == null) {
                SahLog.error("GuestWifiProtecSettings", "expire time is null, limitSelected = " + limitPeriod);
                Toast.makeText(activity,
                        getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
                dismissDialog();
            } else {
                String[] expireDates = null;
                // When SahCiscoWlan.hasExpireTime() is true, the 2.4 GHz array holds only the
                // expiry; otherwise a second entry holds the current time from DateTimeUtils.
                if (SahCiscoWlan.hasExpireTime()) {
                    expireDates = new String[1];
                } else {

                    expireDates = new String[2];
                    expireDates[1] = DateTimeUtils.getExpirationNowTimeString();
                }

                expireDates[0] = expireTime;
                // Kept so that a 403 retry on 2.4 GHz resends exactly the same array.
                guestExpireDates = expireDates;

                // The 2.4 GHz interface always goes first; its 201 reply is what starts the 5 GHz
                // request in the handler.
                requestThread = SahRequestsClient.getInstance()
                        .newPutExpirationThread(
                                messageHandler,
                                VoxDynamicObject.getInstance()
                                        .getWiFiGuest2_4Ghz()
                                        .getLanDevIdx()
                                        + "_"
                                        + VoxDynamicObject.getInstance()
                                        .getWiFiGuest2_4Ghz().getWlanIdx(),
                                expireDates);
                CordlessApplication.getInstance().addThread(requestThread);
                requestThread.start();
            }
        } else {
            // The alert fragment is created once and reused on every later failure to connect.
            if (alertDialog == null) {
                alertDialog = SahCustomAlertDialogSwipe
                        .newInstance(R.string.wifi_cannot_modify_no_connection);
            }
            alertDialog.show(getFragmentManager(), noConnectionTag);
        }
    }

    public void applyChanges() {
        SahLog.debug("GuestWifiProtecSettings", "setPassword");

        String pwdTxt = getPasswordText();
        // logic for setting when the default option for turning on guest wifi
        // is to send guest wifi == true, without user typing pwd
        if ((!TextUtils.isEmpty(pwdTxt) || guestWifiProtected)) {
            // Check if the app is connected to the devices' network if have
            // setup.
            if (CordlessApplication.getInstance().isAppConnected()) {
                showProgressDialog();
                SahLog.debug("GuestWifiProtecSettings",
                        "true == CordlessApplication.getInstance().isAppConnected() ");

                if (voxClient != null) {
                    SahLog.debug("GuestWifiProtecSettings", "setGuestWifiKey ");
                    // The enable flag is true only when the user typed a key. Example: empty text
                    // on an already protected network sends the stored guestWifiKey with the flag
                    // false.
                    boolean enableFlag = (!TextUtils.isEmpty(pwdTxt));

                    String keyString = (!enableFlag) ? guestWifiKey : pwdTxt;

                    voxClient.setGuestWifiKey(messageHandler,
                            keyString, enableFlag);
                } else {
                    // With no client, a 423 is posted so the flow continues as if the key had been
                    // set.
                    messageHandler
                            .sendEmptyMessage(423);
                }

            } else {
                if (alertDialog == null) {
                    alertDialog = SahCustomAlertDialogSwipe
                            .newInstance(R.string.wifi_cannot_modify_no_connection);
                }
                alertDialog.show(getFragmentManager(), noConnectionTag);
            }
        } else {
            // First setup with no password switches guest Wi-Fi on; with no client, a 421 is
            // posted instead so the flow still reaches the handler.
            if (firstSetup) {
                showProgressDialog();
                // TURN ON DEFAULT GUEST WIFI!!!!
                SahLog.debug("GuestWifiProtecSettings", "turn on guest wifi");
                if (voxClient != null) {
                    voxClient.setGuestWifiStatus(messageHandler, "true", null);
                } else {
                    messageHandler.sendEmptyMessage(421);
                }
            } else {
                // go back
                SahLog.debug("GuestWifiProtecSettings",
                        "User set empty password and guest WiFi is already unprotected -> go back");
                // Nothing to send: the field is empty and the network is not protected, so the
                // screen just closes.
                activity.onBackPressed();
            }
        }
    }

    public void dismissDialog() {
        if (activity != null) {
            SahLog.debug("GuestWifiProtecSettings", "--------------- dismissDialog");
            // The dialog is found by its "DIALOG" tag, so a spinner shown before recreation can
            // still be closed after the field was lost.
            Fragment prev = ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(
                            "DIALOG");
            if (prev != null) {
                ((DialogFragment) prev)
                        .dismissAllowingStateLoss();

            }
            // Clearing the field lets showProgressDialog open a new spinner on the next request.
            progressDialog = null;
        }
    }

    /**
     * Shows the single progress spinner.
     */
    private void showProgressDialog() {

        SahLog.debug("GuestWifiProtecSettings", "--------------- showProgressDialog");
        // Showing the spinner only when none is tracked stops a second one stacking when
        // applyChanges hands off to applyExpiration.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe
                    .newInstance();
            progressDialog.show(((FragmentActivity) activity)
                    .getSupportFragmentManager(), "DIALOG");
        }
    }

    @Override
    public boolean isActionButtonEnabled() {
        /* ACTION BUTTON TAPPED */

        if ( showGuestPassword ){
            SahLog.debug("GuestWifiProtecSettings", "onActionBarMenuBtnClicked");

            hideKeyboard();

            listener.showEditWifiDialog(getPasswordText(), false);
            return true;
        }
        else return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /* MENU ITEM TAPPED */
        if ( item.getItemId() == R.id.menu_item_save ){
            SahLog.debug("GuestWifiProtecSettings", "onMenuItemClicked save");
            applyExpiration();
            return true;
        }

        // Every other item is also reported as handled, so it never reaches other handlers.
        return true;
    }

    @Override
    public String getTitle() {
        // With both sections shown, the setup title depends on the stored tag, compared without
        // case ("family" or "business"), with a generic title for any other tag.
        if ( showGuestPassword && showDuration ) {
            return voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family") ? getString(R.string.guest_wifi_setup_title_family) :
                    voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business") ? getString(R.string.guest_wifi_setup_title_business) :
                            getString(R.string.guest_wifi_setup);
        } else {
            return showGuestPassword ? getString(R.string.wifi_section_guest_wifi_protection) :
                getString(R.string.wifi_section_wifi_guest_duration_title);
        }
    }

    @Override
    public int getActionBarMenuBtnType() {
        // Returns 2 when the password section is shown and 1 otherwise.
        return showGuestPassword ? 2 : 1;
    }

    @Override
    public int getMenuResId() {
        // Only the duration-only mode gets a menu, which holds the save item; 0 is returned for
        // every other mode.
        if ( !showGuestPassword && showDuration ) {
            return R.menu.in_wifi_guest_duration;
        }
        else return 0;
    }

}
