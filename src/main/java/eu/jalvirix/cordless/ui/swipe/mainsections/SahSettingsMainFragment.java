/*
 * Builds the settings screen, shows or hides its rows by the device model, and sends each row tap
 * either to the host activity's OnSettingsItemClicked callbacks or to a confirmation dialog.
 * onAttach stores the activity and listener that onCreateView, onClick and the handler all
 * dereference, so it has to run first. The demo-version row starts a background thread whose reply
 * arrives in the handler. The handler compares the server version with the installed one and opens
 * a result dialog. A "yes" on the new-demo dialog returns through onCustomDialogButtonClicked with
 * request code 49 and launches the main activity with the download link. The logout row leads to
 * LogoutTask, which does its work off the main thread and then either unpairs or refreshes the
 * navigation.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.service.PnsCommunicationService;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.FactoryResetFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. The host activity must implement OnSettingsItemClicked, or onAttach(Activity) throws
 * ClassCastException. Each settings row either forwards to the listener or opens a dialog handled
 * in onCustomDialogResult.
 */
public class SahSettingsMainFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
		SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	// Dialog request codes
	private static int logoutDialogCode = 50;
	/**
	 * The request codes chain from logoutDialogCode: warning is 51, error 52 and unpair 53; the
	 * new-demo dialog uses the literal 49 instead.
	 */
	private static int warningDialogCode = logoutDialogCode + 1;
	private static int errorDialogCode = warningDialogCode + 1;
	private static int unpairDialogCode = errorDialogCode + 1;

	/**
	 * Static, so it belongs to the class rather than to one fragment instance; it is set when a
	 * check starts, registered with the application, and cleared by the handler once the reply
	 * arrives.
	 */
	private static Thread demoVersionThread = null;

	private Switch appUsageEnableSwitch;
	private LinearLayout remoteAccessLayout;
	private LinearLayout notificationLayout;
	private LinearLayout voiceServicesLayout;
	private LinearLayout ledLightingLayout;
	private LinearLayout manageStationsLayout;
	private LinearLayout dnsUnblockingLayout;
	private LinearLayout logoutLayout;
	private LinearLayout addressBookLayout;
	private LinearLayout checkDemoVersionLayout;
	private LinearLayout appSettingsLayout;
	private LinearLayout appUsageEnableLayout;
	private SaHTextView ledTextView;

	/**
	 * Created in onCreateView; onTouch writes the switch state through it, so the switch only
	 * works once the view has been built.
	 */
	private VoxPreferences voxPreferences = null;
	/**
	 * Taken in onCreateView; LogoutTask reads it on a worker thread and yields false when it is
	 * null.
	 */
	private VoxClient voxClient;

	private FragmentActivity activity;

	private SahFragmentProgressDialogSwipe progressDialog;

	/**
	 * The host activity, cast in onAttach; all forwarded rows and both demo-version callbacks go
	 * through it.
	 */
	private OnSettingsItemClicked listener;

	// Managing response
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// demo version response
			case 449:
				// The thread is unregistered and the static reference cleared before the reply is
				// read, whatever its status.
				CordlessApplication.getInstance().removeThread(demoVersionThread);
				demoVersionThread = null;
				WebServiceResponse rsp = (WebServiceResponse) msg.obj;
				// Only status 201 counts as success; any other status shows the generic error
				// dialog.
				if (rsp.getStatus() == 201) {
					SahLog.e("SahSettingsFragment", "MSG_GET_DEMO_VERSION OK");

					String resp = (String) rsp.getObject();
					String newDemoLink = null;
					// Defaults if the reply lacks fields: no url leaves newDemoLink null and no
					// app_version leaves "0.0". Each key is read in its own try, so one missing
					// key keeps the other value, and malformed JSON keeps both defaults.
					String serverVersionName = "0.0";
					String appv = PNSManager.getAppVersionName(activity);

					/* GET JSON Body */
					try {
						JSONObject json = new JSONObject(resp);

						try {
							newDemoLink = json.getString("url");
						} catch (JSONException e) {
							SahLog.e("SahSettingsFragment", SahLog.getStackTraceString(e));
						}

						try {
							serverVersionName = json.getString("app_version");
						} catch (JSONException e) {
							SahLog.e("SahSettingsFragment", SahLog.getStackTraceString(e));
						}
					} catch (JSONException e) {
						SahLog.e("SahSettingsFragment", SahLog.getStackTraceString(e));
					}

					// The version test comes first, so a defaulted "0.0" against an installed
					// "1.2" splits into "0" and "1", compares to -1, and shows the no-new-version
					// dialog before the link and version-error checks are reached.
					if (compareVersions(serverVersionName, appv) <= 0) {
						SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
								errorDialogCode, "SahSettingsFragment", null, R.string.app_name,
								R.string.no_new_version_msg, R.string.ok, 0, 0);
						dialog.show(activity.getSupportFragmentManager(), "no_new_version_msg");
					} else if (newDemoLink == null) {
						SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
								errorDialogCode, "SahSettingsFragment", null, R.string.app_name,
								R.string.link_error_msg, R.string.ok, 0, 0);
						dialog.show(activity.getSupportFragmentManager(), "link_error_msg");
					} else if (serverVersionName.equals("0.0")) {
						SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
								errorDialogCode, "SahSettingsFragment", null, R.string.app_name,
								R.string.app_version_error_msg, R.string.ok, 0, 0);
						dialog.show(activity.getSupportFragmentManager(), "app_version_error_msg");
					} else {
						// The link rides in the dialog's Bundle and comes back as data under
						// request code 49; the buttons are no then yes, and that branch acts only
						// on BTN2_ID.
						Bundle bundle = new Bundle();
						bundle.putString("LINK_DEMO_TAG", newDemoLink);
						SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN,
								49, "SahSettingsFragment", bundle, getResources().getString(R.string.warning),
								getResources().getString(R.string.dialog_meassage_new_demo), R.string.label_no,
								R.string.label_yes, 0);
						dialog.show(activity.getSupportFragmentManager(), "NEW_DEMO_DIALOG_TAG");
					}
				} else {
					SahLog.e("SahSettingsFragment", "MSG_GET_DEMO_VERSION KO");
					SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, errorDialogCode,
							"SahSettingsFragment", null, R.string.app_name, R.string.generic_error_msg, R.string.ok, 0,
							0);
					dialog.show(activity.getSupportFragmentManager(), "generic_error_msg");
				}

				// Reached on every outcome after the result dialog is shown, and the listener is
				// told the check is over only after the progress dialog is gone.
				dismissProgressDialog();

				listener.onDemoVersionChecked();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		// Voice services, LED lighting and logout first check the application's unpair status and
		// show a not-connected dialog instead of acting; the other rows go straight to the
		// listener.
		switch (v.getId()) {
		case R.id.notification_layout:
			listener.openNotificationSettings();
			break;
		case R.id.remote_access_layout:
			listener.openRemoteAccess();
			break;
		case R.id.address_book_layout:
			listener.openAddressBook();
			break;
		case R.id.voice_services_layout:
			if (CordlessApplication.getInstance().isUnpairStatus()) {
				SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, errorDialogCode,
						"SahSettingsFragment", null, R.string.app_name, R.string.not_connected_to_vodafone_router,
						R.string.ok, 0, 0);
				dialog.show(activity.getSupportFragmentManager(), "not_connected");
			} else {
				listener.openVoiceServices();
			}
			break;
		case R.id.led_lighting_layout:
			if (CordlessApplication.getInstance().isUnpairStatus()) {
				SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, errorDialogCode,
						"SahSettingsFragment", null, R.string.app_name, R.string.not_connected_to_vodafone_router,
						R.string.ok, 0, 0);
				dialog.show(activity.getSupportFragmentManager(), "not_connected");
			} else {
				listener.openLedLighting();
			}
			break;
		case R.id.dns_unblocking_layout:
			listener.openDnsUnblocking();
			break;
		case R.id.manage_stations_layout:
			listener.openManageStations();
			break;
		case R.id.app_settings_layout:
			listener.openAppSettings();
			break;
		case R.id.logout_layout:
			// The logout dialog depends on the preferred SIP device: if it is logged in, the
			// dialog offers unpair-and-logout, logout and cancel under logoutDialogCode; otherwise
			// it offers only unpair-and-logout and cancel under unpairDialogCode.
			SipDevice sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
			if (CordlessApplication.getInstance().isUnpairStatus()) {
				SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, errorDialogCode,
						"SahSettingsFragment", null, R.string.app_name, R.string.not_connected_to_vodafone_router,
						R.string.ok, 0, 0);
				dialog.show(activity.getSupportFragmentManager(), "not_connected");
			} else {
				if (sipDevice != null && sipDevice.getLogged()) {
					SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN_3, logoutDialogCode,
							"SahSettingsFragment", null, R.string.settings_section_logout_label,
							R.string.settings_section_logout_dialog_title,
							R.string.settings_section_logout_dialog_unpair_logout,
							R.string.settings_section_logout_dialog_logout, R.string.cancel);
					dialog.show(getFragmentManager(), "LOGOUT_DIALOG");
				} else {
					SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN, unpairDialogCode,
							"SahSettingsFragment", null, R.string.settings_section_logout_label,
							R.string.settings_section_logout_dialog_title,
							R.string.settings_section_logout_dialog_unpair_logout, R.string.cancel, 0);
					dialog.show(getFragmentManager(), "LOGOUT_DIALOG");
				}
			}
			break;
		case R.id.check_demo_version_layout:
			// The thread posts its reply to handler, which also dismisses the progress dialog
			// shown here and calls onDemoVersionChecked.
			demoVersionThread = SahRequestsClient.getInstance().newDemoVersionThread(handler, activity);
			CordlessApplication.getInstance().addThread(demoVersionThread);
			demoVersionThread.start();
			showProgressDialog(true);
			listener.checkDemoVersion();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch, so the Switch never toggles itself; the toggle is
		// done by hand, only on ACTION_UP.
		boolean result = true;

		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.app_usage_enable_switch:
				boolean tempVal = appUsageEnableSwitch.isChecked();

				// Flips the switch and saves the new state. Only a switch-off asks
				// PnsCommunicationService to run the data-usage-disable action; switching on sends
				// nothing.
				appUsageEnableSwitch.setChecked(!tempVal);
				voxPreferences.setAppUsageEnabled(appUsageEnableSwitch.isChecked());

				if (appUsageEnableSwitch.isChecked() == false) {
					Intent serviceIntent = new Intent(activity, PnsCommunicationService.class);
					serviceIntent.setAction("eu.jalvirix.cordless.sah.PNS_ACTION_SAVED_DATA_USAGE_DISABLE");
					activity.startService(serviceIntent);
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Splits both strings on dots and compares the first unequal part as integers, returning -1, 0
	 * or 1. For example, "1.10" vs "1.9" gives 1, and "1.02" vs "1.2" differs as text but both
	 * parse to 2, so it gives 0. A non-numeric unequal part makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public Integer compareVersions(String str1, String str2) {
		String[] vals1 = str1.split("\\.");
		String[] vals2 = str2.split("\\.");
		int i = 0;
		// set index to first non-equal ordinal or length of shortest version
		// string
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
			i++;
		}
		// compare first non-equal ordinal number
		if (i < vals1.length && i < vals2.length) {
			int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
			return Integer.signum(diff);
		} else {
			// Every shared part matched, so the longer version wins: "2.0" vs "2" stops at i = 1
			// and gives signum(2 - 1) = 1.
			return Integer.signum(vals1.length - vals2.length);
		}
	}

	@Override
	public void onAttach(Activity activity) {

		// This cast comes before the listener check, so an activity that is not a FragmentActivity
		// fails here with the plain ClassCastException.
		this.activity = (FragmentActivity) activity;
		try {
			listener = (OnSettingsItemClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sah_settings_layout, container, false);

		// Asks the activity to rebuild its options menu; this fragment supplies no menu
		// (getMenuResId returns 0 and the action button is disabled).
		activity.invalidateOptionsMenu();

		voxPreferences = new VoxPreferences(activity);
		voxClient = VoxClient.getInstance();

		// bindViews has to run before setClickListeners and the switch setup, because both read
		// the fields it fills.
		bindViews(view);
		setClickListeners();
		// Sets the initial switch state from preferences; after that, changes come only through
		// onTouch.
		appUsageEnableSwitch.setChecked(voxPreferences.getAppUsageEnabled());

		return view;
	}

	/**
	 * A row missing from the layout is skipped by the null checks. The app-usage switch gets a
	 * touch listener, not a click listener, so onTouch handles it.
	 */
	private void setClickListeners() {
		if (addressBookLayout != null) {
			addressBookLayout.setOnClickListener(this);
		}
		if (remoteAccessLayout != null) {
			remoteAccessLayout.setOnClickListener(this);
		}
		if (notificationLayout != null) {
			notificationLayout.setOnClickListener(this);
		}
		if (voiceServicesLayout != null) {
			voiceServicesLayout.setOnClickListener(this);
		}
		if (ledLightingLayout != null) {
			ledLightingLayout.setOnClickListener(this);
		}
		if (dnsUnblockingLayout != null) {
			dnsUnblockingLayout.setOnClickListener(this);
		}
		if (manageStationsLayout != null) {
			manageStationsLayout.setOnClickListener(this);
		}
		if (logoutLayout != null) {
			logoutLayout.setOnClickListener(this);
		}
		if (checkDemoVersionLayout != null) {
			checkDemoVersionLayout.setOnClickListener(this);
		}
		if (appUsageEnableSwitch != null) {
			appUsageEnableSwitch.setOnTouchListener(this);
		}

		if (appSettingsLayout != null) {
			appSettingsLayout.setOnClickListener(this);
		}

	}

	/**
	 * Visibility is written in several passes, and the last write wins. For every model, remote
	 * access, DNS unblocking, voice services, app settings, demo check and manage stations end up
	 * hidden, and app usage ends up visible. LED lighting shows only for model 3 or above, and the
	 * address book only for model 2.
	 */
	private void bindViews(View view) {

		addressBookLayout = (LinearLayout) view.findViewById(R.id.address_book_layout);
		if (VoxDynamicObject.getInstance().getModel() != 2) {
			addressBookLayout.setVisibility(View.GONE);
		}
		remoteAccessLayout = (LinearLayout) view.findViewById(R.id.remote_access_layout);
		notificationLayout = (LinearLayout) view.findViewById(R.id.notification_layout);
		voiceServicesLayout = (LinearLayout) view.findViewById(R.id.voice_services_layout);
		ledLightingLayout = (LinearLayout) view.findViewById(R.id.led_lighting_layout);
		dnsUnblockingLayout = (LinearLayout) view.findViewById(R.id.dns_unblocking_layout);
		logoutLayout = (LinearLayout) view.findViewById(R.id.logout_layout);
		ledTextView = (SaHTextView) view.findViewById(R.id.sah_led_txt);
		manageStationsLayout = (LinearLayout) view.findViewById(R.id.manage_stations_layout);
		checkDemoVersionLayout = (LinearLayout) view.findViewById(R.id.check_demo_version_layout);
		appUsageEnableLayout = (LinearLayout) view.findViewById(R.id.app_usage_enable_layout);
		appUsageEnableSwitch = (Switch) view.findViewById(R.id.app_usage_enable_switch);
		appSettingsLayout = (LinearLayout) view.findViewById(R.id.app_settings_layout);

		// The factory-reset row is kept in no field and is always made visible; its own listener
		// opens FactoryResetFragment as child content of the main activity.
		View factoryReset = view.findViewById(R.id.to_be_moved_factory_reset_option);
		factoryReset.setVisibility(View.VISIBLE);

		factoryReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SahMainActSwipe.showChildContent(getActivity(), FactoryResetFragment.class.getName(), FactoryResetFragment.TAG);
			}
		});

		ledTextView.setText(R.string.settings_section_led_lighting_label_upper);

		appUsageEnableLayout.setVisibility(View.GONE);

		manageStationsLayout.setVisibility(View.GONE);

		// For example, model 2 hides LED lighting and keeps the address book, while model 3 shows
		// LED lighting and hides the address book.
		int i = VoxDynamicObject.getInstance().getModel();
		if (i < 3) {
			ledLightingLayout.setVisibility(View.GONE);
			dnsUnblockingLayout.setVisibility(View.GONE);
		} else {
			ledLightingLayout.setVisibility(View.VISIBLE);
			dnsUnblockingLayout.setVisibility(View.VISIBLE);
		}

		if (i != 2) {
			addressBookLayout.setVisibility(View.GONE);
		}

		remoteAccessLayout.setVisibility(View.GONE);
		dnsUnblockingLayout.setVisibility(View.GONE);
		voiceServicesLayout.setVisibility(View.GONE);

		appUsageEnableLayout.setVisibility(View.VISIBLE);

		appSettingsLayout.setVisibility(View.GONE);
		checkDemoVersionLayout.setVisibility(View.GONE);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Never consumes a menu item, since this screen has no menu.
		return false;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public String getTitle() {
		return getString(R.string.main_menu_settings_label);
	}

	@Override
	protected int getSubSectionIndex() {
		// Returns a drawable resource id.
		return R.drawable.setting;
	}

	@Override
	public void onCustomDialogButtonClicked(int requestCode, int resultCode, Bundle data) {
		// Dispatches on the request code given when each dialog was created: logoutDialogCode,
		// unpairDialogCode, or 49 for the new-demo dialog. Other codes, such as errorDialogCode
		// from the error dialogs, fall through with nothing done.
		SipDevice sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
		if (logoutDialogCode == requestCode) {
			switch (resultCode) {
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
				SahLog.debug("SahSettingsFragment", "Unpair and Logout pressed");
				// Unpair-and-logout starts only when a preferred SIP device exists; plain logout
				// starts LogoutTask without that check.
				if (sipDevice != null) {
					new LogoutTask(true).execute();
				}
				break;
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID:
				SahLog.debug("SahSettingsFragment", "Logout pressed");
				new LogoutTask(false).execute();
				break;
			}
		} else if (unpairDialogCode == requestCode) {
			switch (resultCode) {
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
				// In the unpair-only dialog, button 1 just removes the stored certificate and
				// button 2 just logs.
				SahLog.debug("SahSettingsFragment", "Unpair from EasyBox");
				SahUtils.removeStoredCertificate();
				break;
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID:
				SahLog.debug("SahSettingsFragment", "cancel pressed");
				break;
			}
		} else if (requestCode == 49) {
			if (resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID) {
				// The link comes from the Bundle attached in the handler; if it is null, a toast
				// is shown and nothing is launched.
				String downloadLink = data.getString("LINK_DEMO_TAG", null);
				if (downloadLink != null) {
					Intent intent = new Intent(CordlessApplication.getInstance().getApplicationContext(),
							SahMainActSwipe.class);
					intent.setAction("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_NEW_DEMO");
					// SINGLE_TOP lets a main activity already at the top take the link through
					// onNewIntent instead of starting a second instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("LINK_DEMO_TAG", downloadLink);
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, R.string.link_error_msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Runs the client and preference work in doInBackground and the cleanup in onPostExecute on
	 * the main thread. With unpair, the background step tries to delete the SIP device through
	 * voxClient; onPostExecute then stops the SIP service, clears the preferred device and removes
	 * the certificate, ignoring the result. Without unpair, the device is marked logged out and
	 * saved, a broadcast says SIP can be stopped, and the navigation is then refreshed.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Boolean> {

		private boolean unpairRequested = false;

		public LogoutTask(boolean unpairRequested) {
			this.unpairRequested = unpairRequested;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result;
			if (voxClient == null) {
				SahLog.e("SahSettingsFragment", "vox client is null");
				result = false;
			} else {
				if (unpairRequested) {
					result = isSipRegistered();
				} else {
					SipDevice sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
					// The device is stored back after the flag is cleared, before the broadcast
					// goes out.
					sipDevice.setLogged(false);
					CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
					activity.sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));
					result = true;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (unpairRequested) {
				SahUtils.stopSipService(activity);
				CordlessApplication.setSipDeviceInPreferredVox(null);
				SahUtils.removeStoredCertificate();
			} else {
				// getInstance can return null, in which case the refresh is skipped.
				SahMainActSwipe act = (SahMainActSwipe) SahMainActSwipe.getInstance();
				if (act != null)
					act.refreshNavAdapter();
			}
		}
	}

	// Tries up to three times to delete the preferred SIP device
	private Boolean isSipRegistered() {
		// Returns true as soon as one deleteSipDevice call succeeds; it returns false when there
		// is no preferred device or all three attempts fail.
		Boolean result = false;

		SipDevice sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
		if (sipDevice != null) {
			String sipInstanceNumber = sipDevice.getInstanceNumber();
			for (int i = 1; i <= 3; i++) {
				result = voxClient.deleteSipDevice(sipInstanceNumber);
				if (result) {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Implemented by the host activity. onClick calls the open methods; checkDemoVersion is called
	 * right after the thread starts, and onDemoVersionChecked is called from the handler once the
	 * reply is handled.
	 */
	public interface OnSettingsItemClicked {

		public void openRemoteAccess();

		public void openDnsUnblocking();

		public void openManageStations();

		public void openAppSettings();

		public void checkDemoVersion();

		public void onDemoVersionChecked();

		public void openLedLighting();

		public void openVoiceServices();

		public void openNotificationSettings();

		public void openAddressBook();

	}

	/**
	 * Finds the dialog by the "DIALOG" tag that showProgressDialog uses, rather than through the
	 * field. It then clears the field so the next show builds a new dialog. It does nothing while
	 * no activity is attached.
	 */
	public void dismissProgressDialog() {

		if (activity != null) {
			SahLog.debug("SahSettingsFragment", "--------------- dismissDialog");
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (f != null) {
				((DialogFragment) f).dismiss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog(boolean isCancelable) {
		SahLog.debug("SahSettingsFragment", "--------------- showProgressDialog");
		// The null check stops a second tap from stacking another progress dialog while one is
		// showing.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(isCancelable);
			progressDialog.show(activity.getSupportFragmentManager(), "DIALOG");
		}
	}

}
