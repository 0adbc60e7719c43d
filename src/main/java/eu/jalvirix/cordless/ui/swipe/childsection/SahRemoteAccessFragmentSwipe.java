/*
 * Settings screen that turns remote access on or off and chooses between Wi-Fi only (type 1) and
 * Wi-Fi plus mobile data (type 2). The switch and the two option rows only change fields in memory
 * and redraw through setupRemoteUi. Nothing is stored until saveSettings runs from the save menu
 * item. Each setting keeps a current and a previous value, and saveSettings compares the two to
 * decide whether to broadcast a go-offline or start-authentication intent inside the app. A
 * Handler applies read and write results of the remote status to the same fields, and the bundle
 * keeps both pairs across recreation.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * Implements the progress dialog's cancel callback so that cancelling the dialog also stops the
 * client's worker (see onCanceled).
 */
public class SahRemoteAccessFragmentSwipe extends BaseFragment implements View.OnClickListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    private Switch remoteAccessSwitch;
    private LinearLayout optionsContainer;
    private LinearLayout wifiOnlyLayout;
    private LinearLayout wifiMobileLayout;
    private ImageView wifiOnlyCheckImage;
    private ImageView wifiMobileCheckImage;

    private VoxClient voxClient = null;
    private SahFragmentProgressDialogSwipe progressDialog;
    private VoxPreferences voxPreferences = null;

    /**
     * Value shown on the switch. saveSettings compares it with prevRemoteAccessEnabled, the last
     * committed or server-read value, to detect a toggle.
     */
    private boolean remoteAccessEnabled;
    private boolean prevRemoteAccessEnabled;
    private boolean hasPendingChange;
    /**
     * 1 means Wi-Fi only and 2 means Wi-Fi and mobile, as set by onClick. prevNetworkType keeps
     * the value loaded at start so saveSettings can tell that the type changed.
     */
    private int networkConnectionType;
    private int prevNetworkType;
    /**
     * Set in onAttach and used as the Context for toasts, preferences and broadcasts.
     */
    private FragmentActivity hostActivity;

    /**
     * Remember to save Settings before exiting.
     */
    public void saveSettings() {
        // Both preferences are written before any decision is made, so the stored values match the
        // screen even when no intent is sent.
        CordlessApplication cordlessApplication = CordlessApplication.getInstance();
        voxPreferences.setNetwConnection(networkConnectionType);
        voxPreferences.setRemoteAccessEnabledLocal(remoteAccessSwitch.isChecked());
        // When the on/off value differs from the committed one, only this branch runs. A
        // network-type change made at the same time is seen only through isNetworkAllowed.
        if (prevRemoteAccessEnabled != remoteAccessEnabled) {
            // Example: the switch was on and the user turns it off, so prev is true and current is
            // false. Go-offline is broadcast only if the application reports a pending connection
            // status; otherwise nothing is sent.
            if (!remoteAccessEnabled && cordlessApplication.isConnectionStatusPending()) {
                //GO OFFLINE (user disabled remote access)
                SahLog.info("SahRemoteAccessFragment", "GO OFFLINE (1)");
                goOffline();
            } else if (remoteAccessEnabled && !cordlessApplication.isAppConnected() && isNetworkAllowed(hostActivity, networkConnectionType)) {
                // START AUTHENTICATION (user enabled remote access and still not connected)
                SahLog.info("SahRemoteAccessFragment", "START AUTHENTICATION (1)");
                // Turning remote access on authenticates only when the app is not connected and
                // the active network fits the chosen type. For example, mobile data with type 1
                // fails isNetworkAllowed and nothing is sent.
                startAuthentication();
            }
        } else {
            // With no toggle, only a changed network type while enabled matters. If remote access
            // is disabled or the type is unchanged, nothing is sent.
            if (remoteAccessEnabled && networkConnectionType != prevNetworkType) {
                //network preference changed
                switch (networkConnectionType) {
                    case 1: // WiFi only
                        // Switching to Wi-Fi only sends go-offline whenever both connection checks
                        // are true. The kind of network currently in use is not examined here.
                        if (CordlessApplication.getInstance().isAppConnected() && CordlessApplication.getInstance().isConnected()) {
                            // GO OFFLINE (user switched network connection type to WIFI_ONLY and it's connected (we need to disconnect) )
                            SahLog.info("SahRemoteAccessFragment", "GO OFFLINE (2)");
                            goOffline();
                        }
                        break;

                    case 2: // WiFi and mobile
                        // Switching to Wi-Fi and mobile connects when the app is not connected and
                        // Util reports internet access. It uses that check rather than
                        // isNetworkAllowed.
                        if (!CordlessApplication.getInstance().isAppConnected() && Util.isInternetAvailable(hostActivity)) {
                            // START AUTHENTICATION (user switched network connection type to WIFI/MOBILE, Internet is available and he's not connected (we need to connect) )
                            SahLog.info("SahRemoteAccessFragment", "START AUTHENTICATION (2)");
                            startAuthentication();
                        }
                        break;
                }
            }
        }

    }

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that creates the
     * fragment, and its messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Status read: the server value replaces both the current and the previous on/off
                // values, so no toggle is pending afterwards. The value is then stored locally and
                // acted on.
                case 461: { // remote access status read
                    dismissDialog();
                    if (msg.obj != null) {
                        VoxClient.RemoteAccessResponseObject response = (VoxClient.RemoteAccessResponseObject) msg.obj;
                        SahLog.info("SahRemoteAccessFragment", "Result: " + response.code);
                        if (response.message != null) {
                            SahLog.info("SahRemoteAccessFragment", "Status: " + response.message);
                            // Any message other than ACTIVE (case ignored), for example INACTIVE,
                            // counts as disabled.
                            remoteAccessEnabled = response.message.equalsIgnoreCase("ACTIVE");
                            prevRemoteAccessEnabled = remoteAccessEnabled;
                            hasPendingChange = prevRemoteAccessEnabled != voxPreferences.isLegacyFlag();
                            voxPreferences.setRemoteAccessEnabledLocal(remoteAccessEnabled);
                            syncRemoteAccessState();
                        }
                        // Codes 1, 3, 99 and 100 each log and show the same reading-error toast.
                        // Any other code, such as 0, shows nothing.
                        if (response.code != null) {
                            switch (response.code.intValue()) {
                                case 1:  //Syntax Error
                                    SahLog.error("SahRemoteAccessFragment", "Syntax error on request or Check Code failed");
                                    Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_reading), Toast.LENGTH_LONG).show();
                                    break;
                                case 3: //Link Account not found
                                    SahLog.error("SahRemoteAccessFragment", "Link Account not found");
                                    Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_reading), Toast.LENGTH_LONG).show();
                                    break;
                                case 99: //Timeout Error
                                    SahLog.error("SahRemoteAccessFragment", "Timeout on request processing");
                                    Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_reading), Toast.LENGTH_LONG).show();
                                    break;
                                case 100: //System Error
                                    SahLog.error("SahRemoteAccessFragment", "System error on request processing");
                                    Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_reading), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    } else {
                        // General Error
                        Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_reading), Toast.LENGTH_LONG).show();
                    }
                    // Runs after every read outcome, including errors, so the switch and options
                    // are redrawn from the fields each time.
                    setupRemoteUi();
                }
                break;

                // Status written: only code 0 commits the value, storing it and moving prev to the
                // switch state so a later saveSettings sees no toggle. Errors leave prev
                // unchanged, and unlike 461 the view is not redrawn here.
                case 462: { // remote access status written
                    dismissDialog();
                    VoxClient.RemoteAccessResponseObject response = null;
                    if (msg.obj != null) {
                        response = (VoxClient.RemoteAccessResponseObject) msg.obj;
                    }
                    // Checking msg.obj first keeps response.code from being read on null. A null
                    // object and a null code both fall to the general writing-error toast.
                    if (msg.obj != null && response.code != null) {
                        SahLog.info("SahRemoteAccessFragment", "Result: " + response.code);
                        switch (response.code.intValue()) {

                            case 0:  //Operation OK
                                voxPreferences.setRemoteAccessEnabledLocal(remoteAccessEnabled);
                                prevRemoteAccessEnabled = remoteAccessSwitch.isChecked();
                                syncRemoteAccessState();
                                break;
                            case 1:  //Syntax Error
                                SahLog.error("SahRemoteAccessFragment", "Syntax error on request or Check Code failed");
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_writing), Toast.LENGTH_LONG).show();
                                break;
                            case 3: //Link Account not found
                                SahLog.error("SahRemoteAccessFragment", "Link Account not found");
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_writing), Toast.LENGTH_LONG).show();
                                break;
                            case 99: //Timeout Error
                                SahLog.error("SahRemoteAccessFragment", "Timeout on request processing");
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_writing), Toast.LENGTH_LONG).show();
                                break;
                            case 100: //System Error
                                SahLog.error("SahRemoteAccessFragment", "System error on request processing");
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_writing), Toast.LENGTH_LONG).show();
                                break;
                        }
                    } else {
                        // General Error
                        Toast.makeText(hostActivity, hostActivity.getString(R.string.authentication_remote_not_available_writing), Toast.LENGTH_LONG).show();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Choosing a row only changes the in-memory type and redraws the check marks; the
        // preference is written by saveSettings. A view with another id leaves the type unchanged
        // but still redraws.
        switch (v.getId()) {
            case R.id.wifi_only_layout:
                networkConnectionType = 1;
                break;
            case R.id.wifi_mobile_layout:
                networkConnectionType = 2;
                break;
        }

        setupRemoteUi();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws if the host is not a FragmentActivity. The field must be set here
        // because the fragment manager, preferences and broadcasts all use it later.
        hostActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(null);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The four values are read back in onCreateView when the bundle is non-null, so the keys
        // must match there.
        outState.putBoolean("IS_REMOTE_ACCESS_ENABLED_TAG", remoteAccessEnabled);
        outState.putBoolean("PREV_IS_REMOTE_ACCESS_ENABLED_TAG", prevRemoteAccessEnabled);

        outState.putInt("NETWORK_CONNECTION_TYPE_TAG", networkConnectionType);
        outState.putInt("PREV_NETWORK_CONNECTION_TYPE_TAG", prevNetworkType);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sah_remote_access_layout, container, false);
        bindViews(view);
        setupListeners();

        // onAttach runs before onCreateView, so hostActivity is already set when the preferences
        // are built on it.
        voxClient = VoxClient.getInstance();
        voxPreferences = new VoxPreferences(hostActivity);

        // On a fresh start only the network type comes from preferences. The on/off values are
        // loaded in onViewCreated, which runs after this method.
        if (savedInstanceState == null) {
            networkConnectionType = voxPreferences.getNetwConnection();
            prevNetworkType = networkConnectionType;
        } else {
            remoteAccessEnabled = savedInstanceState.getBoolean("IS_REMOTE_ACCESS_ENABLED_TAG");
            prevRemoteAccessEnabled = savedInstanceState.getBoolean("PREV_IS_REMOTE_ACCESS_ENABLED_TAG");

            networkConnectionType = savedInstanceState.getInt("NETWORK_CONNECTION_TYPE_TAG");
            prevNetworkType = savedInstanceState.getInt("PREV_NETWORK_CONNECTION_TYPE_TAG");

        }
        hasPendingChange = voxPreferences.isLegacyFlag();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh start the stored flag sets the on/off value; values restored from the
        // bundle are kept. The matching previous value means no toggle is pending.
        if (savedInstanceState == null) {
            remoteAccessEnabled = voxPreferences.isLegacyFlag();

            prevRemoteAccessEnabled = remoteAccessEnabled;
            // On a fresh start the stored value is also acted on at once, which may broadcast
            // go-offline or start-authentication.
            syncRemoteAccessState();
        }
        remoteAccessSwitch.setChecked(remoteAccessEnabled);
        setupRemoteUi();
    }

    /**
     * sets up UI elements according to the current remote access state and network preference
     */
    private void setupRemoteUi() {
        SahLog.info("SahRemoteAccessFragment", "setupRemoteUi");
        remoteAccessSwitch.setChecked(remoteAccessEnabled);
        optionsContainer.setVisibility(remoteAccessEnabled ? View.VISIBLE : View.GONE);
        // Check marks are updated only while remote access is enabled. When it is disabled, the
        // whole options container is gone, so stale mark visibility is never seen. A type other
        // than 1 or 2 hides both marks.
        if (remoteAccessEnabled) {
            wifiOnlyCheckImage.setVisibility(networkConnectionType == 1 ? View.VISIBLE : View.GONE);
            wifiMobileCheckImage.setVisibility(networkConnectionType == 2 ? View.VISIBLE : View.GONE);
        }
    }

    private void setupListeners() {
        // Each view is null-checked because findViewById returns null when the layout lacks that
        // id.
        if (remoteAccessSwitch != null) {
            // Returning true consumes every touch, so the Switch never toggles itself. On finger
            // up the fragment inverts the shown state (checked true gives remoteAccessEnabled
            // false), and setupRemoteUi applies it to the switch and options.
            remoteAccessSwitch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            boolean prevStatus = remoteAccessSwitch.isChecked();
                            remoteAccessEnabled = !prevStatus;
                            // The previous value stays at the last committed state, so two taps
                            // back to the starting value leave no toggle for saveSettings.
                            SahLog.info("SahRemoteAccessFragment", "onTouch switch");
                            setupRemoteUi();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
        if (wifiOnlyLayout != null) {
            wifiOnlyLayout.setOnClickListener(this);
        }
        if (wifiMobileLayout != null) {
            wifiMobileLayout.setOnClickListener(this);
        }

    }

    private void bindViews(View view) {
        // The casts assume the layout's view types; a mismatch throws ClassCastException here.
        remoteAccessSwitch = (Switch) view.findViewById(R.id.switch1);
        optionsContainer = (LinearLayout) view.findViewById(R.id.options_container_layout);
        wifiOnlyLayout = (LinearLayout) view.findViewById(R.id.wifi_only_layout);
        wifiMobileLayout = (LinearLayout) view.findViewById(R.id.wifi_mobile_layout);
        wifiOnlyCheckImage = (ImageView) view.findViewById(R.id.wifi_only_check_img);
        wifiMobileCheckImage = (ImageView) view.findViewById(R.id.wifi_mobile_check_img);
    }

    private boolean isNetworkAllowed(Context ctx, int connectionMode) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo anInfo = connectivityManager.getActiveNetworkInfo();
        // True only for a connected active network that is Wi-Fi, or mobile when connectionMode is
        // 2. For example, mobile with mode 1, or no active network, gives false.
        return anInfo != null && anInfo.isConnected() && (anInfo.getType() == ConnectivityManager.TYPE_WIFI || (anInfo.getType() == ConnectivityManager.TYPE_MOBILE && connectionMode == 2));
    }

    private void syncRemoteAccessState() {
        // Applies the same rules as the toggle branch of saveSettings to the current value without
        // comparing it with the previous one. It may therefore send an intent even when nothing
        // changed.
        if (!remoteAccessEnabled && CordlessApplication.getInstance().isConnectionStatusPending()) {
            SahLog.info("SahRemoteAccessFragment", "GO OFFLINE (1)");
            goOffline();
        } else if (remoteAccessEnabled && !CordlessApplication.getInstance().isAppConnected() && isNetworkAllowed(hostActivity, networkConnectionType)) {
            SahLog.info("SahRemoteAccessFragment", "START AUTHENTICATION (1)");
            startAuthentication();
        }
    }

    private void startAuthentication() {
        Intent authIntent = new Intent("eu.jalvirix.cordless.startauthentication");
        // setPackage limits delivery to receivers in this app's own package.
        authIntent.setPackage(hostActivity.getPackageName());
        // Broadcast the Intent.
        hostActivity.sendBroadcast(authIntent);
    }

    private void goOffline() {
        // Same package-limited broadcast as startAuthentication, but with the go-offline action.
        final Intent broadcastIntent = new Intent("eu.jalvirix.cordless.gooffline");
        broadcastIntent.setPackage(hostActivity.getPackageName());
        hostActivity.sendBroadcast(broadcastIntent);
    }


    @Override
    public boolean canHandleActionButton() {
        return super.canHandleActionButton();
    }

    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item stores the settings and then leaves through the host's back handling.
        // handled is never set, so the method reports false for every item.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_item_save_remote_access:
                saveSettings();
                hostActivity.onBackPressed();
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings_section_remote_access_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        return R.menu.save_remote_access;
    }


    public void dismissDialog() {

        SahLog.info("SahRemoteAccessFragment", "--------------- dismissDialog");
        // Finds the dialog by the DIALOG tag in the host's support fragment manager rather than
        // through progressDialog. With no host attached nothing happens and progressDialog is left
        // as it is.
        if (hostActivity != null) {
            DialogFragment fg = (DialogFragment) hostActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");
            if (fg != null) {
                fg.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onCanceled() {
        SahLog.info("SahRemoteAccessFragment", "onSahFragmentProgressDialogCanceled called");
        // Stops worker 17 only when the client exists and reports that worker alive.
        // progressDialog is cleared either way.
        if (voxClient != null && voxClient.isWorkerAlive(17)) {
            voxClient.stopWorker(17);
        }
        progressDialog = null;

    }


}
