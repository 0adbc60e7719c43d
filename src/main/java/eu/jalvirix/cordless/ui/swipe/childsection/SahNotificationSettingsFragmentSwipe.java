/*
 * Shows notification toggles, saves each change to VoxPreferences as it happens, and syncs with
 * the server when the user leaves with changed values. onCreateView finds the views, loads the
 * switch states from preferences and records a snapshot of the earlier values. onTouch flips a
 * switch on finger-up and writes the new value at once; the connected-devices toggle also starts a
 * service or sends a stop broadcast. On model 3 or higher, canHandleActionButton compares the
 * switches with the snapshot and, if any differ, starts a keep-alive thread whose handler
 * refreshes the snapshot, dismisses the tagged dialog and calls back press again. The snapshot
 * survives recreation through the saved-instance bundle, while the static sync flag and thread
 * outlive any single instance.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.service.NotificationService;
import eu.jalvirix.cordless.service.UdpListenerService;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialog;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * Registers itself as the touch listener of every switch, so all toggling goes through onTouch
 * rather than the switches' own click handling.
 */
public class SahNotificationSettingsFragmentSwipe extends BaseFragment
		implements View.OnTouchListener {

	/**
	 * Static, so the last started sync thread stays referenced across fragment instances.
	 */
	private static Thread syncThread = null;
	/**
	 * Snapshot of switch values taken when the screen was shown; isSettingsUnchanged compares
	 * against it to decide whether a server sync is needed.
	 */
	private boolean prevMissedCall, prevWifi, prevConnectedDevices,
			prevSipRegistration, prevHomeCamera, prevIncomingCalls;
	private Activity activity;
	private RelativeLayout missedCallLayout;
	private Switch missedCallSwitch, wifiSwitch, connectedDevicesSwitch,
			safeNetworkSwitch, specialOffersSwitch, incomingCallsSwitch,
			sipRegistrationSwitch, homeCameraSwitch, silentSipSwitch;
	private RelativeLayout connectedDevicesLayout;
	private TextView messageSwitchText;
	private RelativeLayout safeNetworkLayout, messagesLayout, wifiLayout,
			incomingCallsLayout, sipRegistrationLayout, homeCameraLayout,
			silentSipLayout;
	/**
	 * Created lazily by onCreateView or loadSavedState, because both need it and either may run
	 * first.
	 */
	private VoxPreferences preferences = null;

	@Override
	public boolean isActionButtonEnabled() {
		// Negates canHandleActionButton, so it runs the same checks, including starting the sync
		// thread when settings differ from the snapshot.
		return !canHandleActionButton();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_notifications_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public boolean canHandleActionButton() {
		boolean result = true;
		// Models below 3 never sync here and just get the base-class handling.
		if (VoxDynamicObject.getInstance().getModel() >= 3) {
			if (isSettingsUnchanged()) {
				SahLog.debug(TAG, "onBackBtnPressed back");
				// Nothing changed, so the base class handles the button as usual.
				result = super.canHandleActionButton();
			} else {
				SahLog.debug(TAG,
						"onBackBtnPressed start thread to send settings to server");
				// The keep-alive thread reports back through syncHandler, which later calls
				// onBackPressed again.
				syncThread = SahRequestsClient.getInstance()
						.newKeepAliveThread(syncHandler, activity);
				CordlessApplication.getInstance().addThread(syncThread);
				// Set before start() so a view recreated while the thread runs keeps the progress
				// dialog open instead of dismissing it.
				settingsSyncRunning = true;
				syncThread.start();
			}
		} else {
			result = super.canHandleActionButton();
		}
		// True when a sync was started, otherwise whatever the base class returned.
		return result;
	}

	/**
	 * Dismisses the dialog registered under "DIALOG_TAG", if any, and clears the static dialog
	 * field; with a null activity it does nothing at all.
	 */
	public static void dismissDialog(Activity activity) {
		SahLog.debug(TAG, "--------------- dismissDialog");
		if (activity != null) {
			Fragment fDialog = activity.getFragmentManager().findFragmentByTag(
					"DIALOG_TAG");
			if (fDialog != null) {
				((DialogFragment) fDialog).dismiss();
			}
			SahNotificationSettingsFragmentSwipe.progressDialog = null;
		}
	}

	/**
	 * Static, so dismissDialog can clear it without an instance.
	 */
	private static SahFragmentProgressDialog progressDialog = null;
	/**
	 * Volatile and static so every instance sees whether a sync is still running, whatever thread
	 * set it.
	 */
	private static volatile boolean settingsSyncRunning;
	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment, and its handleMessage runs there.
	 */
	private Handler syncHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int statusCode = msg.what;
				// The result code in msg.what does not change what follows: the flag is cleared
				// and the snapshot reloaded in every case, so the repeated back press can see the
				// current switch values.
				settingsSyncRunning = false;
				loadSavedState();
				if (activity != null) {
					dismissDialog(getActivity());
					// Repeats the back press that started the sync, now going through
					// canHandleActionButton with the refreshed snapshot.
					activity.onBackPressed();
				}
			} catch (NullPointerException npe) {
				SahLog.error(TAG, "NullPointerException: "
						+ npe.getLocalizedMessage());
				// Falls back to the stored activity so the dialog is still closed when the
				// fragment can no longer reach its activity.
				dismissDialog(activity);
			}
		}
	};

	private LocalBroadcastManager localBroadcastManager;

	private static final String TAG = "SahNotifSettingsFrag";

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the stop broadcasts sent when the connected-devices switch is turned off.
		localBroadcastManager = CordlessApplication.getInstance()
				.getLocalBroadcastManager();
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so later code, including the sync handler, can use it; onDestroy
		// clears it again.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sah_notif_settings_layout,
				container, false);

		// retrieve switch buttons
		findViews(v);

		// bind onTouchListener to switches
		bindTouchListeners();

		// onCreateView can run again on the same instance, so an existing preferences object is
		// reused.
		if (preferences == null) {
			preferences = new VoxPreferences(activity);
		}

		// show the stored notification settings
		wifiSwitch.setChecked(preferences.getWifiNotification());
		connectedDevicesSwitch.setChecked(preferences
				.getConnectedDevicesNotification());
		safeNetworkSwitch.setChecked(preferences.getSafeNetworkNotification());
		specialOffersSwitch.setChecked(preferences
				.getUnreadCommunicationNotification());
		homeCameraSwitch.setChecked(preferences
				.getCameraPushNotificationSetting());
		// A fresh start takes the snapshot from preferences, which sets only the wifi,
		// connected-devices and camera values; the others keep their current values, false on a
		// new instance. A recreation instead restores all six values from the bundle so unsynced
		// changes are still detected.
		if (savedInstanceState == null) {
			loadSavedState();
		} else {
			prevMissedCall = savedInstanceState.getBoolean(MISSED_CALL_PREV_TAG);
			prevWifi = savedInstanceState.getBoolean(WIFI_PREV_TAG);
			prevConnectedDevices = savedInstanceState
					.getBoolean(CONNECTED_DEVICE_PREV_TAG);
			prevSipRegistration = savedInstanceState.getBoolean(SIP_PREV_TAG);
			prevHomeCamera = savedInstanceState.getBoolean(CAMERA_PREV_TAG);
			prevIncomingCalls = savedInstanceState
					.getBoolean(INCOMING_CALLS_PREV_TAG);
		}

		sipRegistrationLayout.setVisibility(View.GONE);
		homeCameraLayout.setVisibility(View.GONE);

		// Safe network is shown when the WAN mode is "ADSL" (any case) or the feature is enabled
		// in preferences, and the line is not corporate and the opco value is not 2.
		boolean isSafeNetworkVisible = (CordlessApplication.getInstance()
				.getWanMode().equalsIgnoreCase("ADSL") || preferences
				.isSafeNetworkEnabled())
				&& !CordlessApplication.getInstance().isCorporateLine()
				&& VoxDynamicObject.getInstance().getOpco() != 2;
		safeNetworkLayout.setVisibility(isSafeNetworkVisible ? View.VISIBLE
				: View.GONE);

		boolean isVisible = (VoxDynamicObject.getInstance().getModel() == 3 && VoxDynamicObject
				.getInstance().getMarket() == 0);
		wifiLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		// only the wifi notification row stays visible
		silentSipLayout.setVisibility(View.GONE);
		missedCallLayout.setVisibility(View.GONE);
		incomingCallsLayout.setVisibility(View.GONE);
		safeNetworkLayout.setVisibility(View.GONE);
		sipRegistrationLayout.setVisibility(View.GONE);
		homeCameraLayout.setVisibility(View.GONE);
		wifiLayout.setVisibility(View.VISIBLE);
		homeCameraLayout.setVisibility(View.GONE);
		// Closes a dialog left from an earlier instance unless a sync is still in progress.
		if (settingsSyncRunning == false) {
			dismissDialog(activity);
		}

		return v;
	}

	/**
	 * Bundle keys for the six snapshot values, written by onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String MISSED_CALL_PREV_TAG = "MISSED_CALL_PREV_TAG";
	private static final String WIFI_PREV_TAG = "WIFI_PREV_TAG";
	private static final String CONNECTED_DEVICE_PREV_TAG = "CONNECTED_DEVICE_PREV_TAG";
	private static final String SIP_PREV_TAG = "SIP_PREV_TAG";
	private static final String CAMERA_PREV_TAG = "CAMERA_PREV_TAG";
	private static final String INCOMING_CALLS_PREV_TAG = "INCOMING_CALLS_PREV_TAG";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(MISSED_CALL_PREV_TAG, prevMissedCall);
		outState.putBoolean(WIFI_PREV_TAG, prevWifi);
		outState.putBoolean(CONNECTED_DEVICE_PREV_TAG, prevConnectedDevices);
		outState.putBoolean(SIP_PREV_TAG, prevSipRegistration);
		outState.putBoolean(CAMERA_PREV_TAG, prevHomeCamera);
		outState.putBoolean(INCOMING_CALLS_PREV_TAG, prevIncomingCalls);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Later code that uses the activity, such as the sync handler and the service start in
		// onTouch, checks for null and skips that work after destroy.
		activity = null;
	}

	/**
	 * Each switch is checked for null because findViewById returns null when the layout lacks that
	 * id.
	 */
	private void bindTouchListeners() {
		// set the on touch listener
		if (missedCallSwitch != null)
			missedCallSwitch.setOnTouchListener(this);
		if (wifiSwitch != null)
			wifiSwitch.setOnTouchListener(this);
		if (connectedDevicesSwitch != null)
			connectedDevicesSwitch.setOnTouchListener(this);
		if (safeNetworkSwitch != null)
			safeNetworkSwitch.setOnTouchListener(this);
		if (specialOffersSwitch != null)
			specialOffersSwitch.setOnTouchListener(this);
		if (incomingCallsSwitch != null)
			incomingCallsSwitch.setOnTouchListener(this);
		if (sipRegistrationSwitch != null)
			sipRegistrationSwitch.setOnTouchListener(this);
		if (homeCameraSwitch != null)
			homeCameraSwitch.setOnTouchListener(this);
		if (silentSipSwitch != null)
			silentSipSwitch.setOnTouchListener(this);
	}

	/**
	 * Reads back the values just written by onTouch, so after a sync the snapshot matches those
	 * three switches and isSettingsUnchanged no longer reports them as changed.
	 */
	private void loadSavedState() {
		if (preferences == null) {
			preferences = new VoxPreferences(activity);
		}
		// retrieve the saved state of the feature
		prevWifi = preferences.getWifiNotification();
		prevConnectedDevices = preferences.getConnectedDevicesNotification();
		prevHomeCamera = preferences.getCameraPushNotificationSetting();
	}

	/**
	 * Maps the elements used to manage the user selection
	 */
	private void findViews(View v) {
		missedCallLayout = (RelativeLayout) v
				.findViewById(R.id.notif_missedcall_voicemail_layout);
		missedCallSwitch = (Switch) v.findViewById(R.id.missed_call_switch);
		connectedDevicesSwitch = (Switch) v
				.findViewById(R.id.connected_device_switch);
		safeNetworkSwitch = (Switch) v.findViewById(R.id.safe_network_switch);
		specialOffersSwitch = (Switch) v
				.findViewById(R.id.special_offers_switch);
		connectedDevicesLayout = (RelativeLayout) v
				.findViewById(R.id.notif_connected_devices_layout);
		messageSwitchText = (TextView) v.findViewById(R.id.message_switch_text);
		safeNetworkLayout = (RelativeLayout) v
				.findViewById(R.id.notif_safe_netw_layout);
		messagesLayout = (RelativeLayout) v
				.findViewById(R.id.notif_messages_layout);
		wifiLayout = (RelativeLayout) v.findViewById(R.id.notif_wifi_layout);
		// Looked up inside the wifi row, under the guest_shutdown_switch id, which is why onTouch
		// matches that id for the wifi toggle.
		wifiSwitch = (Switch) wifiLayout.findViewById(R.id.guest_shutdown_switch);
		incomingCallsLayout = (RelativeLayout) v
				.findViewById(R.id.enable_incoming_calls_layout);
		incomingCallsSwitch = (Switch) v.findViewById(R.id.incoming_calls_switch);
		sipRegistrationLayout = (RelativeLayout) v
				.findViewById(R.id.sip_registration_notif_layout);
		sipRegistrationSwitch = (Switch) v
				.findViewById(R.id.sip_registration_switch);
		homeCameraLayout = (RelativeLayout) v
				.findViewById(R.id.enable_homecamera_layout);
		homeCameraSwitch = (Switch) v.findViewById(R.id.enable_homecamera_switch);
		silentSipLayout = (RelativeLayout) v
				.findViewById(R.id.silent_sip_notif_layout);
		silentSipSwitch = (Switch) v.findViewById(R.id.silent_sip_notif_switch);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP does anything, so one tap toggles once however many move events come
		// before it.
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.missed_call_switch:
				boolean b = missedCallSwitch.isChecked();
				// Toggled by hand because returning true below stops the switch from handling the
				// touch itself; for example a checked switch becomes unchecked and false is saved.
				missedCallSwitch.setChecked(b ? false : true);
				// store the new value
				if (preferences != null) {
					preferences.setMissedCallNotification(missedCallSwitch
							.isChecked());
				}
				break;
			case R.id.guest_shutdown_switch:
				b = wifiSwitch.isChecked();
				wifiSwitch.setChecked(b ? false : true);
				// store the new value
				if (preferences != null) {
					preferences.setWifiNotification(wifiSwitch.isChecked());
				}
				break;
			case R.id.connected_device_switch:

				b = connectedDevicesSwitch.isChecked();
				connectedDevicesSwitch.setChecked(b ? false : true);
				// store the new value
				if (preferences != null) {
					preferences
							.setConnectedDevicesNotification(connectedDevicesSwitch
									.isChecked());
				}

				// Connection status 0 starts the UDP listener service, 2 or 3 start the
				// notification service, and any other value starts nothing.
				if (connectedDevicesSwitch.isChecked() == true) {
					SahLog.debug(TAG, "starting Connected devices service!");
					if (activity != null) {
						switch (CordlessApplication.getInstance()
								.getConnectionStatus()) {
						case 0:
							activity.startService(new Intent(activity,
									UdpListenerService.class));
							break;
						case 2:
						case 3:
							activity.startService(new Intent(activity,
									NotificationService.class));
							break;
						}
					}
				} else {
					SahLog.debug(TAG, "stopping connected devices service!");
					if (activity != null) {
						switch (CordlessApplication.getInstance()
								.getConnectionStatus()) {
						case 0:
							// Sends a broadcast rather than stopping the service directly, so the
							// service decides whether it can stop.
							localBroadcastManager.sendBroadcast(new Intent(
									"eu.jalvirix.cordless.service.SERVICE_CAN_BE_STOPPED"));
							break;
						case 2:
						case 3:
							localBroadcastManager.sendBroadcast(new Intent(
									"eu.jalvirix.cordless.service.NOTIF_SERVICE_CAN_BE_STOPPED"));
							break;
						}
					}
				}
				break;
			case R.id.safe_network_switch:
				b = safeNetworkSwitch.isChecked();
				safeNetworkSwitch.setChecked(b ? false : true);
				// store the new value
				if (preferences != null) {
					preferences
							.setSafeNetworkNotification(safeNetworkSwitch
									.isChecked());
				}
				break;

			case R.id.special_offers_switch:
				b = specialOffersSwitch.isChecked();
				specialOffersSwitch.setChecked(b ? false : true);

				// store the new value
				if (preferences != null) {
					preferences
							.setUnreadCommunicationNotification(specialOffersSwitch
									.isChecked());
				}
				break;

			case R.id.incoming_calls_switch:
				b = incomingCallsSwitch.isChecked();
				incomingCallsSwitch.setChecked(b ? false : true);
				// store the new value
				if (preferences != null) {
					preferences.setEnableIncomingCallsPref(incomingCallsSwitch
							.isChecked());
				}
				break;

			case R.id.sip_registration_switch:

				b = sipRegistrationSwitch.isChecked();
				sipRegistrationSwitch.setChecked(b ? false : true);
				if (preferences != null) {
					preferences
							.setSipRegistrationNotification(sipRegistrationSwitch
									.isChecked());
				}
				break;
			case R.id.enable_homecamera_switch:
				b = homeCameraSwitch.isChecked();
				homeCameraSwitch.setChecked(b ? false : true);
				if (preferences != null) {
					preferences
							.setCameraPushNotificationSetting(homeCameraSwitch
									.isChecked());
				}
				break;
			case R.id.silent_sip_notif_switch:
				b = silentSipSwitch.isChecked();
				// Same toggle as the other cases, written as a plain negation.
				silentSipSwitch.setChecked(!b);
				if (preferences != null) {
					preferences.setSipSilentNotificationSetting(silentSipSwitch
							.isChecked());
				}
				break;
			default:
				break;
			}
			break;
		}
		// Always consumes the event, whatever the action or view, so the switches never toggle on
		// their own.
		return true;
	}

	private boolean isSettingsUnchanged() {
		// Only these five switches are compared; safe network, special offers, SIP registration
		// and silent SIP changes alone never trigger a sync.
		return prevMissedCall == missedCallSwitch.isChecked()
				&& prevWifi == wifiSwitch.isChecked()
				&& prevConnectedDevices == connectedDevicesSwitch.isChecked()
				&& prevHomeCamera == homeCameraSwitch.isChecked()
				&& prevIncomingCalls == incomingCallsSwitch.isChecked();
	}
}
