/*
 * Runs the Wi-Fi settings page of a swipe UI. It reads the box's Wi-Fi settings through the shared
 * VoxClient and shows the on/off state, the connected device count and the channel row. It lets
 * the user toggle Wi-Fi, SSID broadcast and the Wi-Fi button, and edit the network name and key
 * through a top notification-area fragment. Request threads post their results to one handler,
 * which updates the views and, after a state change, asks for the settings again so the screen
 * shows what the box reports. Order matters: onAttach stores the activity and listener, onCreate
 * takes the broadcast manager and preferences, onCreateView binds views and starts the first read,
 * and onDestroy stops any request thread still referenced.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahCiscoWifiSchedule;
import eu.jalvirix.cordless.async.SahCiscoWifiScheduleList;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxSettings;

import java.util.List;

/**
 * Navigation to sub-pages and saving of the network key go to the hosting activity through
 * OnSahWiFiFragmentListener. Switch toggles, dialogs and progress handling stay in this class.
 */
public class SahWiFiFragmentSwipe extends SwipePageFragment implements View.OnClickListener, View.OnTouchListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {
    /**
     * Static, so it is shared by every instance of this page. The scheduler branch of the handler
     * removes it from the application's thread list and resets it to null.
     */
    private static Thread pendingThread = null;
    /**
     * Public row that holds the device count; clicking it opens the device list when the count is
     * not zero.
     */
    public LinearLayout wifiCountLayout;
    private LocalBroadcastManager localBroadcastManager;
    private VoxPreferences preferences;
    /**
     * True while the top fragment is editing the network name and key. It selects the menu
     * resource, the action-button type and what the back action does, and it is saved and restored
     * across recreation.
     */
    private boolean editMode;
    private TextView deviceLabel;
    private TextView scheduledLabel;
    private ImageView scheduleDefaultIcon;
    //main section
    private Switch wifiSwitch;
    private Switch splitSsidSwitch;
    private Switch enableWifiSwitch;
    private Switch broadcastSsidSwitch;
    private LinearLayout channelLayout;
    private LinearLayout addScheduleLayout;
    private LinearLayout splitSsidLayout;
    private LinearLayout enableWifiButtonLayout;
    private LinearLayout broadcastSsidLayout;
    private LinearLayout analyzerLayout;
    private SahWiFiTopFragmentSwipe topFragment;
    private SahWiFiTopNoSplitSSIDFragmentSwipe topNoSplitFragment;
    private SahFragmentProgressDialogSwipe progressDialog;
    /**
     * Public and never assigned in this class; setScheduleVisible does nothing while it is null.
     */
    public LinearLayout scheduleLayout;
    private OnSahWiFiFragmentListener listener;
    private Activity activity;
    private TextView totalAssociationText;
    private TextView scheduledCountText;
    /**
     * The same fragment tag is used for both the no-connection alert and the blank-name alert.
     */
    private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";
    private VoxClient voxClient = null;

    private View rootView = null;

    private DialogFragment alertDialog = null;
    /**
     * Counts settings and scheduler reads still outstanding, so the progress dialog closes only
     * when all of them are answered. Example: onCreateView sets it to 1 and the first settings
     * result brings it to 0, which dismisses the dialog. A later settings result after a toggle
     * drives it to -1, which is still <= 0 and dismisses again.
     */
    private int pendingRequests = 0;
    /**
     * Set by the handler from the last reported Wi-Fi status, before the action-bar menu is
     * refreshed.
     */
    private boolean wifiEnabled = true;
    /**
     * State of the broadcast switch captured in onBroadcastSsidToggled. handleSsidResult restores
     * it when the result carries no value.
     */
    private boolean previousBroadcastState = false;

    // threads
    private BaseThread settingsThread = null;
    /**
     * Each field holds the thread returned by a VoxClient request so onDestroy can stop it.
     * settingsThread, wifiStatusThread and ssidThread are cleared when their results arrive. The
     * two toggle threads are cleared only by onDestroy and resetThreads.
     */
    private BaseThread wifiToggleThread = null;
    private BaseThread broadcastToggleThread = null;
    private BaseThread ssidThread = null;
    private BaseThread wifiStatusThread = null;

    /**
     * Local broadcast receiver, registered in onResume and unregistered in onPause, so it only
     * acts while the page is resumed.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
                // A connection broadcast ends the loading indicator even if no settings result has
                // arrived yet.
                hideLoading();
                SahLog.debug("SahWiFiFragmentSwipe", "mConnectionChangeReceiver WIFI_CONNECTED ");
            }
        }
    };

    /**
     * The hosting activity must implement this interface, otherwise onAttach throws.
     */
    public interface OnSahWiFiFragmentListener {
        public void showConnectedDevices();

        public void showChannels();

        public void showSchedules();

        public void showAnalyzer();

        /**
         * Receives the key typed in the top fragment. It is called from saveWifiSettings only
         * after the SSID passes its check.
         */
        public void saveWifiSettings(String newKey);
    }

    /**
     * Single result sink for every request thread; msg.what selects the branch. Handler() binds to
     * the looper of the thread that constructs the fragment, so view updates below run there, not
     * on the request threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Settings result: msg.obj is a VoxSettings, or null when requestWifiStatus or
                // handleSsidResult send an empty message because there is no client.
                case 424:
                    SahLog.debug("SahWiFiFragmentSwipe", "MSG_SETTINGS_GET_WIFI_SETTINGS_DONE");
                    wifiStatusThread = null;
                    VoxSettings settings = (VoxSettings) msg.obj;
                    // The count is changed under the handler's monitor, and the dialog closes once
                    // no read remains outstanding.
                    synchronized (handler) {
                        pendingRequests--;
                        if (pendingRequests <= 0) {
                            dismissProgressDialog();
                        }
                    }

                    if (settings != null) {
                        SahLog.debug("SahWiFiFragmentSwipe", "VoxSettings returned result SSID = " + settings.getWifiSsid());
                        SahLog.debug("SahWiFiFragmentSwipe", "Band: " + settings.getWifiBand());
                        SahLog.debug("SahWiFiFragmentSwipe", "Channel: " + settings.getWifiChannel());
                        SahLog.debug("SahWiFiFragmentSwipe", "Key: " + (settings.getWifiKey() != null ? "<hidden>" : "null"));
                        SahLog.debug("SahWiFiFragmentSwipe", "SSID: " + settings.getWifiSsid());
                        SahLog.debug("SahWiFiFragmentSwipe", "TotAss: " + settings.getWifiTotalAssociations() + ", TotAss(5GHz): " + settings.getWifiVox2_5_5GHzTotalAssociations());
                        SahLog.debug("SahWiFiFragmentSwipe", "Status: " + settings.getWifiStatus());

                        // The Wi-Fi button switch follows the reported button state whether Wi-Fi
                        // itself is on or off.
                        enableWifiSwitch.setChecked(settings.getWiFiButtonToggleStatus());

                        if (settings.getWifiStatus()) {
                            wifiEnabled = true;
                            // The action-bar menu is refreshed only while the notification area is
                            // open.
                            if (isSlideOpened()) {
                                requestActionBarMenu();
                            }

                            wifiSwitch.setChecked(true);
                            // The split-SSID row stays hidden; bindViews hides it as well.
                            splitSsidLayout.setVisibility(View.GONE);

                            // The device count is the sum of the two association counters.
                            // Example: 3 + 2 gives 5, which shows "5" with the plural label, while
                            // 1 + 0 gives the singular label. The total is also stored
                            // application-wide.
                            numberHosts = settings.getWifiTotalAssociations() + settings.getWifiVox2_5_5GHzTotalAssociations();
                            CordlessApplication.getInstance().setNumberWifiHosts(numberHosts);
                            totalAssociationText.setText(String.valueOf(numberHosts));

                            if (numberHosts == 1) {
                                deviceLabel.setText(R.string.wifi_section_device_label);
                            } else {
                                deviceLabel.setText(R.string.wifi_section_devices_label);
                            }
                            // Only an attached top fragment is updated. topFragment is only ever
                            // assigned null in this class, so the no-split fragment is the one
                            // that receives the SSID and key here.
                            if (topNoSplitFragment != null && topNoSplitFragment.isAdded()) {
                                topNoSplitFragment.showSavedNetwork(settings.getWifiSsid(), settings.getWifiKey());
                            } else if (topFragment != null && topFragment.isAdded()) {
                                topFragment.updateSettings(settings);
                            }

                            channelLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Wi-Fi reported off: the switch is unchecked, the top fragment
                            // switches to its info view, the count reads 0 and the channel row is
                            // hidden.
                            wifiSwitch.setChecked(false);
                            SahLog.debug("SahWiFiFragmentSwipe", "mSwitch false");
                            if (topNoSplitFragment != null && topNoSplitFragment.isAdded()) {
                                topNoSplitFragment.showInfoMode();
                            } else if (topFragment != null && topFragment.isAdded()) {
                                topFragment.showSingleWifiPage();
                            }

                            totalAssociationText.setText("0");
                            channelLayout.setVisibility(View.GONE);
                            wifiEnabled = false;
                            if (isSlideOpened()) {
                                requestActionBarMenu();
                            }
                        }
                    } else {
                        // A null result is shown like Wi-Fi off, but wifiSwitch and the Wi-Fi
                        // button switch keep their current states.
                        SahLog.debug("SahWiFiFragmentSwipe", "VoxSettings returned null");
                        if (topNoSplitFragment != null && topNoSplitFragment.isAdded()) {
                            topNoSplitFragment.showInfoMode();
                        } else if (topFragment != null && topFragment.isAdded()) {
                            topFragment.showSingleWifiPage();
                        }

                        totalAssociationText.setText("0");
                        channelLayout.setVisibility(View.GONE);
                        wifiEnabled = false;
                        if (isSlideOpened()) {
                            requestActionBarMenu();
                        }
                    }
                    break;

                case 427:
                    // Clears its own thread, then runs the same handling as 420 because there is
                    // no break.
                    settingsThread = null;
                    // falls through to the set-settings handling
                case 420:
                    SahLog.debug("SahWiFiFragmentSwipe", "MSG_SETTINGS_SET_WIFI_SETTINGS_DONE");

                    // msg.obj is a Boolean success flag. When it is true, a new settings read is
                    // started and its 424 result redraws the page. When it is false or null, only
                    // the progress dialog is closed. pendingRequests is not raised for this read.
                    wifiStatusThread = null;

                    if (msg.obj != null && (Boolean) msg.obj) {
                        SahLog.debug("SahWiFiFragmentSwipe", "ask wifi status");
                        if (voxClient != null) {
                            wifiStatusThread = voxClient.requestWifiSettings(handler);
                        } else {
                            // Without a client an empty settings message arrives, and the handler
                            // shows the off state.
                            handler.sendEmptyMessage(424);
                        }
                    } else {
                        SahLog.debug("SahWiFiFragmentSwipe", "msg is null and dismiss dialog");
                        dismissProgressDialog();
                    }
                    break;

                case 436:
                    // Scheduler result carrying a WebServiceResponse in msg.obj. Status 201 with a
                    // non-empty list shows the count and label. Example: 3 schedules give the
                    // plural label and "3", and 1 gives the singular label. Any exception, such as
                    // a null or mistyped object, is logged and the schedule views are left as they
                    // were.
                    SahLog.debug("SahWiFiFragmentSwipe", "MSG_CISCO_GET_SCHEDULER_DONE");
                    synchronized (handler) {
                        pendingRequests--;
                        if (pendingRequests <= 0) {
                            dismissProgressDialog();
                        }
                    }
                    try {
                        // The static pending thread is removed from the application's thread list
                        // before the response is read.
                        CordlessApplication.getInstance().removeThread(pendingThread);
                        pendingThread = null;
                        WebServiceResponse response = (WebServiceResponse) msg.obj;

                        if (response.getStatus().intValue() == 201) {
                            SahLog.debug("SahWiFiFragmentSwipe", "MSG_CISCO_GET_SCHEDULER OK");
                            SahCiscoWifiScheduleList sched = (SahCiscoWifiScheduleList) response.getObject();
                            List<SahCiscoWifiSchedule> list = sched.getSchedList();
                            if (list != null && list.size() > 0) {
                                int n = list.size();
                                if (n > 1) {
                                    scheduledLabel.setText(R.string.wifi_section_scheduleds_label);
                                } else {
                                    scheduledLabel.setText(R.string.wifi_section_scheduled_label);
                                }

                                scheduledCountText.setText("" + n);
                                setScheduleVisible(true);
                            } else {
                                setScheduleVisible(false);
                            }
                        } else {
                            setScheduleVisible(false);
                        }
                    } catch (Exception e) {
                        SahLog.warn("SahWiFiFragmentSwipe", e.getMessage());
                    }

                    break;

                case 506:
                    // Broadcast result: only a Boolean true checks the switch, and null or false
                    // unchecks it. The final switch state is stored in preferences.
                    // onBroadcastSsidToggled also sends this code with no object when there is no
                    // client, which leaves the switch off.
                    if (msg.obj != null && ((Boolean) msg.obj).booleanValue()) {
                        broadcastSsidSwitch.setChecked(true);
                    } else {
                        broadcastSsidSwitch.setChecked(false);
                    }

                    preferences.setMainBroadcastSSIDStatus(broadcastSsidSwitch.isChecked());
                    dismissProgressDialog();
                    break;

                case 507:
                    // The preference is written after handleSsidResult has set the switch, so it
                    // records the resulting state.
                    handleSsidResult(msg);
                    preferences.setMainBroadcastSSIDStatus(broadcastSsidSwitch.isChecked());
                    break;
                default:
                    // Codes the page does not handle are only logged.
                    SahLog.error("SahWiFiFragmentSwipe", "handler error: default case ");
                    break;
            }
        }
    };

    /**
     * Applies an SSID broadcast result: the switch takes the returned Boolean, or falls back to
     * previousBroadcastState when there is none. It then requests the settings again, and the 424
     * branch refreshes the rest of the page.
     */
    private void handleSsidResult(Message msg) {
        ssidThread = null;

        if (msg.obj != null) {
            broadcastSsidSwitch.setChecked((Boolean) msg.obj);
        } else {
            broadcastSsidSwitch.setChecked(previousBroadcastState);
            SahLog.error("SahWiFiFragmentSwipe", "handleSSIDresult ERROR msg = null");
        }


        if (voxClient != null) {
            wifiStatusThread = voxClient.requestWifiSettings(handler);
        } else {
            handler.sendEmptyMessage(424);
        }
    }

    /**
     * Last total association count. It is saved in the instance state and shown again in
     * onCreateView before a fresh read arrives.
     */
    private int numberHosts = 0;
    /**
     * Wi-Fi switch state captured in onSaveInstanceState and put back on the switch when the view
     * is recreated.
     */
    private boolean wifiEnabledTag = false;

    @Override
    public void onClick(View v) {
        // Rows open sub-pages through the listener. The Wi-Fi button switch uses a click listener,
        // so when onClick runs its checked state is already the new one the user chose.
        switch (v.getId()) {
            case R.id.wifi_count:
                // The device list opens only when the count text is not "0", the text written
                // whenever Wi-Fi is off or the settings are unknown.
                if (!totalAssociationText.getText().equals("0")) {
                    listener.showConnectedDevices();
                }
                break;

            case R.id.wifi_channel_layout:
                listener.showChannels();
                SahLog.debug("SahWiFiFragmentSwipe", "onWifiShowWifiChannelsClicked");
                break;

            case R.id.wifi_add_schedule_layout:
                listener.showSchedules();
                SahLog.debug("SahWiFiFragmentSwipe", "onWifiScheduleClicked");
                break;

            case R.id.wifi_analyzer_layout:
                listener.showAnalyzer();
                break;

            case R.id.enable_wifi_button_switch:
                // Sends the new checked state to the box in the background. If the call fails,
                // WifiToggleTask.handleResult flips the switch back.
                new WifiToggleTask().execute(enableWifiSwitch.isChecked());
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is handled. Returning true there consumes the event, so the Switch does
        // not toggle itself and isChecked() below still holds the state before the tap. The code
        // sets the final state itself.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.switch1:
                        onWifiSwitchToggled();
                        break;
                    case R.id.broadcast_ssid_switch:
                        // Turning broadcast off needs confirmation first. onCustomDialogButtonClicked continues
                        // the toggle only for dialog id 1 with result 800. Turning it on proceeds
                        // straight away.
                        if (broadcastSsidSwitch.isChecked()) {
                            SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN,
                                    1, "SahWiFiFragmentSwipe", null,
                                    R.string.wifi_section_broadcast_ssid_label,
                                    R.string.wifi_section_disable_broadcast_ssid_description,
                                    R.string.ok,
                                    R.string.cancel,
                                    0).show(getFragmentManager(), "DISABLE_BROADCAST_SSID");
                        } else {
                            onBroadcastSsidToggled();
                        }
                        break;
                    case R.id.split_ssid_switch:
                        onSplitSsidToggled();
                        break;
                    default:
                        return false;
                }
                return true;
        }
        // Other actions, and taps on other views, return false so they reach the view's own touch
        // handling.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        SahLog.info("SahWiFiFragmentSwipe", "onAttach");

        this.activity = activity;

        try {
            listener = (OnSahWiFiFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SahLog.info("SahWiFiFragmentSwipe", "onCreate");
        super.onCreate(savedInstanceState);

        // onResume needs the manager, and VoxPreferences needs the activity stored in onAttach, so
        // this step must come after onAttach and before onResume.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
        preferences = VoxPreferences.getInstance(activity);
    }

    @Override
    public void onResume() {
        try {
            SahLog.info("SahWiFiFragmentSwipe", "onResume");
            // Any exception from registering is swallowed so the resume continues; onPause
            // unregisters the same way.
            localBroadcastManager.registerReceiver(connectionReceiver, new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            SahLog.info("SahWiFiFragmentSwipe", "onPause");
            localBroadcastManager.unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SahLog.info("SahWiFiFragmentSwipe", "onSaveInstanceState edit mode = " + editMode);

        outState.putBoolean("EDIT_MODE", editMode);
        outState.putInt("NUMBER_HOSTS_TAG", numberHosts);
        if (wifiSwitch != null) {
            wifiEnabledTag = wifiSwitch.isChecked();
        }
        outState.putBoolean("WIFI_ENABLED_TAG", wifiEnabledTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SahLog.info("SahWiFiFragmentSwipe", "onCreateView");
        // When the base class reports the page is closing, only the root is returned: no views are
        // bound, no listeners are set and no read is started.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (getIsClosing()) {
            return rootView;
        }

        voxClient = VoxClient.getInstance();

        bindViews();

        setClickListeners();
        // Drops thread references left over from an earlier view so that onDestroy() does not stop stale
        // threads.
        resetThreads();

        // The schedule row is shown only when the model value is 3.
        if (VoxDynamicObject.getInstance().getModel() == 3) {
            addScheduleLayout.setVisibility(View.VISIBLE);
        } else {
            addScheduleLayout.setVisibility(View.GONE);
        }

        closeNotificationArea();

        // The loading indicator stays until a settings result, a failed toggle or the connection
        // broadcast hides it.
        showLoading();

        // Restores edit mode, host count and switch state. The live settings read below then
        // overwrites them.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("EDIT_MODE", false);
            numberHosts = savedInstanceState.getInt("NUMBER_HOSTS_TAG", 0);
            wifiEnabledTag = savedInstanceState.getBoolean("WIFI_ENABLED_TAG");
            wifiSwitch.setChecked(wifiEnabledTag);
        }

        // A saved count above zero is shown at once, with the singular label for 1 and the plural
        // label otherwise; zero leaves the layout's text.
        if (numberHosts > 0) {
            totalAssociationText.setText(String.valueOf(numberHosts));
            if (numberHosts == 1) {
                deviceLabel.setText(R.string.wifi_section_device_label);
            } else {
                deviceLabel.setText(R.string.wifi_section_devices_label);
            }
        }

        SahLog.info("SahWiFiFragmentSwipe", "onCreateView ask wifi status");
        // Assigned rather than incremented, so a recreated view starts counting from exactly this
        // one read.
        pendingRequests = 1;
        requestWifiStatus();

        return rootView;
    }

    /**
     * With no client, an empty settings message drives the handler into its null-settings path.
     */
    private void requestWifiStatus() {
        if (voxClient != null) {
            wifiStatusThread = voxClient.requestWifiSettings(handler);
        } else {
            handler.sendEmptyMessage(424);
        }
    }

    private void resetThreads() {
        settingsThread = null;
        wifiToggleThread = null;
        broadcastToggleThread = null;
        ssidThread = null;
        wifiStatusThread = null;
    }

    /**
     * Both switches use touch listeners so onTouch decides their state, while the Wi-Fi button
     * switch uses a click listener. wifiCountLayout is used without a null check, unlike the other
     * rows.
     */
    private void setClickListeners() {
        wifiCountLayout.setOnClickListener(this);
        if (channelLayout != null) {
            channelLayout.setOnClickListener(this);
        }

        if (addScheduleLayout != null) {
            addScheduleLayout.setOnClickListener(this);
        }
        if (analyzerLayout != null) {
            analyzerLayout.setOnClickListener(this);
        }

        if (broadcastSsidSwitch != null) {
            broadcastSsidSwitch.setOnTouchListener(this);
        }

        if (wifiSwitch != null) {
            wifiSwitch.setOnTouchListener(this);
        }

        if (enableWifiSwitch != null) {
            enableWifiSwitch.setOnClickListener(this);
        }
    }

    private void onSplitSsidToggled() {

    }

    /**
     * Called on touch-up with the switch still in its old state. When Wi-Fi is on, this only shows
     * the turn-off confirmation, and the change itself is made in turnOffWifi. When it is off, the
     * switch is checked at once, loading is shown and "true" is sent. With no client, a 420
     * message without an object just closes the dialog. When not connected, an alert is shown and
     * the switch is unchecked.
     */
    private void onWifiSwitchToggled() {
        if (CordlessApplication.getInstance().isAppConnected()) {
            SahLog.debug("SahWiFiFragmentSwipe", "app connected");

            boolean prevCheckState = wifiSwitch.isChecked();
            SahLog.info("SahWiFiFragmentSwipe", "prevCheckState = " + wifiSwitch.isChecked());

            if (voxClient != null) {
                SahLog.debug("SahWiFiFragmentSwipe", "Toggling wifi status");
                if (prevCheckState) {
                    SahLog.debug("SahWiFiFragmentSwipe", "DIALOG TURN_OFF_WIFI");
                    SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.TURN_OFF_WIFI_DIALOG).show(getFragmentManager(), "TURN_OFF_WIFI_DLG");
                } else {
                    SahLog.debug("SahWiFiFragmentSwipe", "DIALOG TURN_ON_WIFI");
                    wifiSwitch.setChecked(true);
                    showLoading();
                    wifiToggleThread = voxClient.setWifiStatus(handler, "true", null);
                }
            } else {
                SahLog.debug("SahWiFiFragmentSwipe", "DIALOG TURN_ON_WIFI");
                handler.sendEmptyMessage(420);
            }
        } else {
            SahLog.debug("SahWiFiFragmentSwipe", "app not connected");
            alertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
            alertDialog.show(getFragmentManager(), noConnectionTag);
            if (wifiSwitch != null) {
                wifiSwitch.setChecked(false);
            }
        }
    }

    private void onBroadcastSsidToggled() {
        if (CordlessApplication.getInstance().isAppConnected()) {
            SahLog.debug("SahWiFiFragmentSwipe", "app connected");

            // Captured before any change so handleSsidResult can restore it if the reply is empty.
            previousBroadcastState = broadcastSsidSwitch.isChecked();
            SahLog.info("SahWiFiFragmentSwipe", "prevCheckState = " + broadcastSsidSwitch.isChecked());

            if (voxClient != null) {
                // The current state decides the direction: on leads to enableBroadcastSsid, which
                // unchecks and passes false, false; off leads to disableBroadcastSsid, which
                // checks, shows loading and passes false, true.
                setBroadcastSsid(previousBroadcastState);
            } else {
                SahLog.debug("SahWiFiFragmentSwipe", "DIALOG TURN_ON_WIFI");
                // Without a client, an empty broadcast result unchecks the switch and stores that
                // state.
                handler.sendEmptyMessage(506);
            }
        } else {
            showNotConnectedDialog();
        }
    }

    private void setBroadcastSsid(boolean status) {
        SahLog.debug("SahWiFiFragmentSwipe", "Toggling wifi status");
        if (status) {
            enableBroadcastSsid();
        } else {
            disableBroadcastSsid();
        }
    }

    private void enableBroadcastSsid() {
        // The switch is set before the reply arrives; the broadcast or SSID result then sets its
        // final state.
        broadcastSsidSwitch.setChecked(false);
        broadcastToggleThread = voxClient.setSsidBroadcast(handler, false, false);
    }

    private void disableBroadcastSsid() {
        SahLog.debug("SahWiFiFragmentSwipe", "DIALOG TURN_ON_WIFI");
        broadcastSsidSwitch.setChecked(true);
        // Unlike the other branch, this one shows the loading indicator while the request runs.
        showLoading();
        broadcastToggleThread = voxClient.setSsidBroadcast(handler, false, true);
    }

    /**
     * Shows the no-connection alert and unchecks the broadcast switch, so an unsent change is not
     * shown as applied.
     */
    private void showNotConnectedDialog() {
        SahLog.debug("SahWiFiFragmentSwipe", "app not connected");
        alertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
        alertDialog.show(getFragmentManager(), noConnectionTag);
        if (wifiSwitch != null) {
            broadcastSsidSwitch.setChecked(false);
        }
    }

    /**
     * Must run after rootView is set in onCreateView. splitSsidSwitch is looked up inside
     * splitSsidLayout, so that layout must exist. The split-SSID and analyzer rows start hidden,
     * and the schedule variable is reused for the channel label.
     */
    private void bindViews() {
        totalAssociationText = (TextView) rootView.findViewById(R.id.total_association);
        deviceLabel = (TextView) rootView.findViewById(R.id.device_label);
        channelLayout = (LinearLayout) rootView.findViewById(R.id.wifi_channel_layout);
        addScheduleLayout = (LinearLayout) rootView.findViewById(R.id.wifi_add_schedule_layout);
        wifiCountLayout = (LinearLayout) rootView.findViewById(R.id.wifi_count);
        wifiSwitch = (Switch) rootView.findViewById(R.id.switch1);
        splitSsidLayout = (LinearLayout) rootView.findViewById(R.id.split_ssid_layout);
        splitSsidSwitch = (Switch) splitSsidLayout.findViewById(R.id.split_ssid_switch);
        scheduleDefaultIcon = (ImageView) rootView.findViewById(R.id.wifi_sched_default_icon);
        analyzerLayout = (LinearLayout) rootView.findViewById(R.id.wifi_analyzer_layout);
        enableWifiButtonLayout = (LinearLayout) rootView.findViewById(R.id.enable_wifi_button_layout);
        enableWifiSwitch = (Switch) rootView.findViewById(R.id.enable_wifi_button_switch);
        broadcastSsidLayout = (LinearLayout) rootView.findViewById(R.id.broadcast_ssid_layout);
        broadcastSsidSwitch = (Switch) rootView.findViewById(R.id.broadcast_ssid_switch);

        SaHTextView labelTv = (SaHTextView) rootView.findViewById(R.id.wifi_switch_label);
        labelTv.setText(R.string.wifi_section_wifi_devices_label);

        splitSsidLayout.setVisibility(View.GONE);
        analyzerLayout.setVisibility(View.GONE);

        SaHTextView schedule = (SaHTextView) rootView.findViewById(R.id.wifi_section_sched);
        schedule.setText(R.string.wifi_section_schedule);

        SaHTextView desc = (SaHTextView) rootView.findViewById(R.id.wifi_section_sched_desc);
        desc.setText(R.string.wifi_section_schedule_desc_label);

        schedule = (SaHTextView) rootView.findViewById(R.id.wifi_channel_text);
        schedule.setText(R.string.wifi_section_wifi_channel_label);
    }

    /**
     * The schedule list and the default icon are shown alternately. Nothing changes while
     * scheduleLayout is null.
     */
    private void setScheduleVisible(boolean b) {
        if (scheduleLayout != null) {
            if (b) {
                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleDefaultIcon.setVisibility(View.GONE);
            } else {
                scheduleLayout.setVisibility(View.GONE);
                scheduleDefaultIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public entry point that actually turns Wi-Fi off. It shows the progress dialog and sends a
     * global broadcast through the activity, not the local manager. It then leaves edit mode on
     * the attached top fragment, unchecks the switch and sends "false"; the reply comes back to
     * the handler.
     */
    public void turnOffWifi() {
        SahLog.debug("SahWiFiFragmentSwipe", " turnOffWifi");
        showProgressDialog();
        activity.sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));
        if (topNoSplitFragment != null) {
            topNoSplitFragment.cancelEditMode();
        } else if (topFragment != null) {
            topFragment.exitEditMode();
        }
        wifiSwitch.setChecked(false);
        wifiToggleThread = voxClient.setWifiStatus(handler, "false", null);
    }

    /**
     * Always hides the loading indicator. The dialog is looked up by its tag and dismissed only
     * while the fragment is attached and the activity is known, and progressDialog is then cleared
     * so the next show builds a new one. Calling it with no dialog showing is harmless.
     */
    public void dismissProgressDialog() {
        hideLoading();
        SahLog.debug("SahWiFiFragmentSwipe", "--------------- dismissDialog");
        if (!isDetached() && activity != null) {
            Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("DIALOG_WIFI");
            if (dialog != null) {
                ((DialogFragment) dialog).dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Reuses the existing dialog instance when there is one; both branches show it under the tag
     * that dismissProgressDialog looks for.
     */
    private void showProgressDialog() {
        SahLog.debug("SahWiFiFragmentSwipe", "--------------- showProgressDialog");
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstance();
            progressDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DIALOG_WIFI");
        } else {
            progressDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DIALOG_WIFI");
        }
    }

    /**
     * Leaves edit mode on this page and on the top fragment, then refreshes the action-bar button
     * and menu so they return to the normal items.
     */
    private void cancelEditMode() {
        SahLog.debug("SahWiFiFragmentSwipe", " setWifiCancelMode");
        editMode = false;
        if (topNoSplitFragment != null) {
            topNoSplitFragment.cancelEditMode();
        } else if (topFragment != null) {
            topFragment.exitEditMode();
        }
        requestActionBarButton();
        requestActionBarMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item does two jobs: the first tap enters edit mode and swaps the menu, and a
        // tap while editing saves. Every item is reported as handled.
        switch (item.getItemId()) {
            case R.id.menu_item_editwifi:
                if (!editMode) {
                    editMode = true;
                    SahLog.debug("SahWiFiFragmentSwipe", " onMenuItemClicked set edit mode");
                    if (topNoSplitFragment != null) {
                        topNoSplitFragment.enterEditMode();
                    } else if (topFragment != null) {
                        topFragment.enterEditMode();
                    }

                    requestActionBarButton();
                    requestActionBarMenu();
                } else {
                    SahLog.debug("SahWiFiFragmentSwipe", " onMenuItemClicked confirm changes");
                    saveWifiSettings();
                }
                break;
            case R.id.menu_item_cancelwifi:
                SahLog.debug("SahWiFiFragmentSwipe", " onMenuItemClicked setWifiCancelMode");
                cancelEditMode();
                break;
        }
        return true;
    }

    /**
     * Checks the SSID before saving. A blank SSID shows an alert and nothing is saved. For
     * topFragment, an SSID exactly matching getOpco() is refused as well. Otherwise the listener
     * receives the key from the top fragment.
     */
    private void saveWifiSettings() {
        if (topNoSplitFragment != null) {
            if (TextUtils.isEmpty(topNoSplitFragment.getCurrentWifiSSID())) {
                alertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.cannot_modify_wifi_name__key_blank);
                alertDialog.show(getFragmentManager(), noConnectionTag);
            } else {
                listener.saveWifiSettings(topNoSplitFragment.getCurrentWifiPassword());
            }
        } else if (topFragment != null) {
            if (TextUtils.isEmpty(topFragment.getCurrentWifiSSID()) || Util.isExactSsidMatch(topFragment.getCurrentWifiSSID(), VoxDynamicObject.getInstance().getOpco())) {
                alertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.cannot_modify_wifi_name__key_blank);
                alertDialog.show(getFragmentManager(), noConnectionTag);
            } else {
                listener.saveWifiSettings(topFragment.getWrittenWifiKey());
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.wifi_section_station_wifi_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        // Returns 2 while editing and 0 otherwise.
        int result = 0;
        if (editMode) {
            SahLog.debug("SahWiFiFragmentSwipe", " getActionBarMenuBtnType confirm");
            result = 2;
        } else {
            SahLog.debug("SahWiFiFragmentSwipe", " getActionBarMenuBtnType menu");
        }
        return result;
    }

    @Override
    public boolean isActionButtonEnabled() {
        boolean result = false;
        if (editMode) {
            SahLog.debug("SahWiFiFragmentSwipe", " onActionBarMenuBtnClicked mEditMode true");
            saveWifiSettings();
            result = true;
        }
        return result;
    }

    @Override
    public int getMenuResId() {
        // Picks the edit menu while editing and the normal menu otherwise; onOptionsItemSelected
        // handles items from both.
        int menuResId = 0;
        if (editMode) {
            menuResId = R.menu.in_wifi_menu_edit;
        } else {
            menuResId = R.menu.in_wifi_menu;
        }
        return menuResId;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public String getFragmentTag() {
        return "SahWiFiFragmentSwipe";
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.sah_wifi_fragment;
    }

    @Override
    public Fragment createNotificationAreaFragment(Fragment currFragment) {
        SahLog.debug("SahWiFiFragmentSwipe", " getNotificationAreaContent SahWiFiTopFragmentSwipe");
        if (currFragment == null) {
            topNoSplitFragment = new SahWiFiTopNoSplitSSIDFragmentSwipe();
            topFragment = null;
        } else {
            topNoSplitFragment = (SahWiFiTopNoSplitSSIDFragmentSwipe) currFragment;
            topFragment = null;
        }
        return topNoSplitFragment;
    }

    @Override
    public boolean isNotificationAreaAvailable() {
        return true;
    }

    @Override
    public boolean isNotificationAreaSlideEnabled() {
        return true;
    }

    @Override
    public void onSlideClose() {
        if (editMode) {
            cancelEditMode();
        }
    }

    @Override
    public void onSlideOpen() {
        if (topNoSplitFragment != null && topNoSplitFragment.isAdded()) {
            topNoSplitFragment.setKeyHidden();
        } else if (topFragment != null && topFragment.isAdded()) {
            topFragment.finishPages();
        }
    }

    @Override
    public void onCustomDialogButtonClicked(int dialogId, int resultCode, Bundle data) {
        switch (dialogId) {
            case 1:
                if (resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
                    onBroadcastSsidToggled();
                }
        }
    }

    @Override
    public String getSectionTitle() {
        return getString(R.string.wifi_section_settings_label);
    }

    @Override
    public boolean canHandleActionButton() {
        boolean closePage = true;
        if (editMode) {
            SahLog.debug("SahWiFiFragmentSwipe", " onBackBtnPressed edit mode true");
            cancelEditMode();
            closePage = false;
        } else {
            closePage = super.canHandleActionButton();
        }
        return closePage;
    }

    @Override
    public void onStop() {
        // Dismisses the progress dialog so none is left on screen after the page stops.
        dismissProgressDialog();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (settingsThread != null) {
            settingsThread.stopThread();
            settingsThread = null;
        }

        if (wifiStatusThread != null) {
            SahLog.debug("SahWiFiFragmentSwipe", "Killing the Primary wifi status thread");
            wifiStatusThread.stopThread();
            wifiStatusThread = null;
        }

        if (wifiToggleThread != null) {
            wifiToggleThread.stopThread();
            wifiToggleThread = null;
        }

        if (broadcastToggleThread != null) {
            broadcastToggleThread.stopThread();
            broadcastToggleThread = null;
        }

        if (ssidThread != null) {
            ssidThread.stopThread();
            ssidThread = null;
        }
        super.onDestroy();
    }

    /**
     * Async task
     */
    private class WifiToggleTask extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(final Boolean... wifi) {
            return performWifiToggle(wifi);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        /**
         * Expects exactly one argument and a bound voxClient; the result is true when the box
         * accepted the change.
         */
        protected Boolean performWifiToggle(final Boolean... enable) {
            return voxClient.setWifiButtonStatus(enable[0].booleanValue());
        }

        protected void handleResult(final Boolean result) {
            // A false result flips the switch back to the state it had before the click. The
            // dialog is closed in either case.
            if (!result) {
                enableWifiSwitch.setChecked(!enableWifiSwitch.isChecked());
            }
            dismissProgressDialog();
        }

    }
}
