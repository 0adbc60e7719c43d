/*
 * Shows and controls a guest Wi-Fi network: its on/off switch, connected-device count,
 * password-protection indicator, remaining-duration countdown and SSID broadcast switch.
 * onCreateView asks VoxClient for the guest Wi-Fi settings, and every asynchronous reply comes
 * back as a Message to the single handler. The handler updates the views and chains follow-up
 * requests: a WLAN list, a schedule lookup, and expiration puts for the 2.4 GHz and 5 GHz guest
 * WLANs. User input arrives through switch touches, layout clicks, menu items and dialog
 * callbacks, and is either forwarded to the hosting activity through
 * OnSahWiFiGuestFragmentListener or started as worker threads. Those workers are kept in fields so
 * that onStop and onDetach can kill or interrupt them.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahCiscoWlan;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.CountDownTextView;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxSettings;
import eu.jalvirix.cordless.vox.VoxWlanObject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and dialog listener, as the listener for the top notification-area
 * container, and as the listener for the countdown widget.
 */
public class SahWiFiGuestFragmentSwipe extends SwipePageFragment implements View.OnClickListener, View.OnTouchListener,
		SahWiFiGuestTopFragmentSwipe.OnWiFiGuestTopGuestWifiModifiedListener, CountDownTextView.OnCountDownTextViewListener,
		SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/**
	 * The hosting activity must implement this, because onAttach casts the activity to it and
	 * rethrows a ClassCastException if that fails.
	 */
	public interface OnSahWiFiGuestFragmentListener {

		/**
		 * Read in onResume; when it is true, the duration picker is reopened.
		 */
		public abstract boolean hasDurationLimit();

		public abstract void showDurationPicker();

		public abstract void showConnectedDevices();

		/**
		 * Receives the stored guest key and the protection flag that the last settings reply
		 * derived.
		 */
		public abstract void showPasswordDialog(String passwordText, boolean isPasswordProtected);

		/**
		 * Called both from the edit menu item and from isActionButtonEnabled, each time with the
		 * password currently in the top container and false.
		 */
		public abstract void showEditWifiDialog(String passwordText, boolean isPasswordProtected);

		public abstract void saveGuestWifi(String wifiName, String passwordText, boolean isPasswordProtected);

		/**
		 * Used instead of the confirmation dialog when a turn-off is requested while the device
		 * count reads "0".
		 */
		public abstract void turnOffWithoutDevices();

	}

	/**
	 * Tapping it asks the host to show connected devices, but only while the count text is not
	 * "0".
	 */
	public LinearLayout wifiCountLayout;
	private TextView totalAssociationText;
	private TextView deviceLabel;
	private Switch wifiSwitch;
	private Switch mBroadcastSsidSwitch;

	private ImageView lockImage;

	private SaHTextView passwordProtectionText;

	private RelativeLayout passwordProtectedLayout;

	public LinearLayout mBroadcastSsidLayout;

	/**
	 * Picks the menu resource and the action-bar button type; it survives recreation under the
	 * "EDIT_MODE" key.
	 */
	private boolean editMode;

	private Activity activity;

	private SahWiFiGuestTopFragmentContanier topFragmentContainer;

	private CountDownTextView countDownTextView;

	private OnSahWiFiGuestFragmentListener listener;

	private SahFragmentProgressDialogSwipe progressDialog;

	/**
	 * The same tag is used for every "no connection" alert, whether it comes from a switch touch,
	 * turnOnGuestWifi or showNoConnectionError.
	 */
	private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";

	private VoxClient voxClient = null;
	private VoxSettings voxSettings;
	private VoxPreferences voxPreferences;

	/**
	 * Set only by the settings reply; it decides the lock icon, whether turn-on needs a
	 * confirmation dialog, and whether the password is masked when the slide opens.
	 */
	private boolean passwordProtected;

	private View rootView = null;

	private DialogFragment alertDialogFragment = null;

	/**
	 * The switch state before a broadcast toggle; handleSsidResult restores it when the reply
	 * carries no result.
	 */
	private boolean prevBroadcastState = false;
	/**
	 * The inverse of the switch state at toggle time; message 506 applies it only when that
	 * message carries TRUE.
	 */
	private boolean mBroadcastSsidTarget = false;
	private boolean isGuestWifiEnabled = true;

	/**
	 * Copied from each non-null settings reply and handed to the password dialog.
	 */
	protected String GuestWifiKey = "";

	/**
	 * mSettingWorker and mSetGuestWifiWorker are killed in onStop; mToggleWifiWorker and
	 * mSsidWorker are killed in onDetach.
	 */
	private BaseThread mSettingWorker = null;
	private BaseThread mSetGuestWifiWorker = null;
	/**
	 * mRequestThread and mGuestWifiThread are plain threads registered with the application;
	 * onDetach unregisters and interrupts them.
	 */
	private Thread mRequestThread = null;
	private BaseThread mToggleWifiWorker = null;
	private BaseThread mSsidWorker = null;
	/**
	 * Holds the post-countdown delay timer so that onDetach can cancel it; the settings reply
	 * clears the reference.
	 */
	private Timer expirationTimer = null;
	private Thread mGuestWifiThread = null;

	private RelativeLayout durationLayout;
	private SaHTextView durationTimeText;

	/**
	 * The single name sent with every expiration put of one turn-on sequence; turnOnGuestWifi sets
	 * it before the first put.
	 */
	private String mGuestWifiRequestArg;
	/**
	 * Counts expiration replies within one turn-on sequence, as explained at message 441.
	 */
	private int mRetryCount = 0;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Registered in onResume and unregistered in onPause; a connection broadcast closes any
	 * progress dialog that is still open.
	 */
	private BroadcastReceiver wifiConnectedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
				dismissProgressDialog();
			}
		}
	};

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * fragment. Worker replies and the expiration timer post to it, and all view updates happen
	 * here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Reply to a guest Wi-Fi change. Statuses 207, 209, 210 and 211 all show the same
			// no-connection alert, and only while the slide is open.
			case 202:
				dismissProgressDialog();
				/*
				 * warn the user if the guest WiFi change could not be applied
				 */
				if (msg.obj != null && isSlideOpened()) {
					WebServiceResponse response = (WebServiceResponse) msg.obj;
					int status = response.getStatus();
					switch (status) {
					case 207:
					case 209:
					case 210:
					case 211:
						SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection).show(
								getActivity().getSupportFragmentManager(), "GUEST_WIFI_SAH_REQUEST_KO");
						break;
					default:
						break;
					}
				}
				break;

			// Broadcast result. Only a TRUE payload moves the switch to the target; a null
			// payload, which toggleBroadcastSsid sends when there is no client, leaves the switch
			// as it was. Either way, the switch state is stored as the preference.
			case 506:
				if (msg.obj != null && (Boolean) msg.obj) {
					if (mBroadcastSsidTarget) {
						mBroadcastSsidSwitch.setChecked(true);
					} else {
						mBroadcastSsidSwitch.setChecked(false);
					}
				}
				voxPreferences.setGuestBroadcastSSIDStatus(mBroadcastSsidSwitch.isChecked());
				dismissProgressDialog();
				break;
			case 507:
				/*
				 * After trying to toggle the SSID preference on the VOX device,
				 * set the switch's status accordingly to the events's status
				 */
				handleSsidResult(msg);
				voxPreferences.setGuestBroadcastSSIDStatus(mBroadcastSsidSwitch.isChecked());
				break;
			// Settings reply. The payload is null when there is no client, and then only the
			// details are hidden.
			case 425:
				// The reply ends the settings request and any post-countdown wait, so both
				// references are dropped.
				expirationTimer = null;
				mSettingWorker = null;
				voxSettings = (VoxSettings) msg.obj;
				dismissProgressDialog();
				if (voxSettings != null) {
					SahLog.debug("SahGuestWiFiFragment", "Band: " + voxSettings.getGuestWifiBand());
					SahLog.debug("SahGuestWiFiFragment", "Channel: " + voxSettings.getGuestWifiChannel());
					SahLog.debug("SahGuestWiFiFragment", "Key: " + (TextUtils.isEmpty(voxSettings.getGuestWifiKey()) ? "" : "****"));
					GuestWifiKey = voxSettings.getGuestWifiKey();
					SahLog.debug("SahGuestWiFiFragment", "SSID: " + voxSettings.getGuestWifiSsid());
					SahLog.debug("SahGuestWiFiFragment", "TotAss: " + voxSettings.getGuestWifiTotalAssociations());
					SahLog.debug("SahGuestWiFiFragment", "Status: " + voxSettings.getGuestWifiStatus());
					String key = voxSettings.getGuestWifiKey();
					String ssid = voxSettings.getGuestWifiSsid();
					boolean status = voxSettings.getGuestWifiStatus();

					// Counts as protected only with a non-empty key and either a beacon type other
					// than "basic" or a basic encrypt mode of "WEPEncryption". For example, a
					// non-empty key with beacon type "basic" and any other encrypt mode is
					// unprotected, and an empty key is always unprotected.
					if (!TextUtils.isEmpty(key)
							&& (!voxSettings.getGuestWifiBeaconType().equalsIgnoreCase("basic") || voxSettings.getGuestWifiBasicEncryptMode()
									.equalsIgnoreCase("WEPEncryption"))) {
						passwordProtected = true;
					} else {
						passwordProtected = false;
					}
					CordlessApplication.getInstance().setGuestWifiStatus(status);
					if (status) {
						isGuestWifiEnabled = true;
						if (isSlideOpened()) {
							requestActionBarMenu();
						}
						wifiSwitch.setChecked(true);
						// The shown count is the sum of both bands. For example, 1 + 0 gives 1,
						// which takes the singular label, while 0 or 2 takes the plural label.
						int guestTotalAssoc = voxSettings.getGuestWifiTotalAssociations();
						int guestTotalAssoc5g = voxSettings.getGuestVox2_5_5GHzWifiTotalAssociations();
						CordlessApplication.getInstance().setNumberGuestWifiHosts(guestTotalAssoc + guestTotalAssoc5g);
						updateAssociationCount(guestTotalAssoc + guestTotalAssoc5g);
						if (guestTotalAssoc + guestTotalAssoc5g == 1) {
							deviceLabel.setText(R.string.wifi_section_device_label);
						} else {
							deviceLabel.setText(R.string.wifi_section_devices_label);
						}
						if (topFragmentContainer != null) {
							topFragmentContainer.updateDetails(ssid, key, passwordProtected, voxSettings.getGuestWifiBeaconType());
						}
						passwordProtectedLayout.setVisibility(View.VISIBLE);
						try {
							if (!passwordProtected) {
								/* password not protected */
								lockImage.setImageDrawable(getResources().getDrawable(R.drawable.list_iconbox_unsecured));
								passwordProtectionText.setText(R.string.wifi_section_wifi_guest_no_protection);
							} else {
								lockImage.setImageDrawable(getResources().getDrawable(R.drawable.list_iconbox_defaultrestriction));
								passwordProtectionText.setText(R.string.wifi_section_wifi_guest_password_protected);
							}
						} catch (Exception e) {
							SahLog.e(getFragmentTag(), SahLog.getStackTraceString(e));
							e.printStackTrace();
						}
						// Restarts the duration display from scratch: the old countdown is
						// stopped, the WLAN list is requested, and the reply arrives as message
						// 442.
						if (isDurationFeatureEnabled()) {
							if (countDownTextView != null) {
								countDownTextView.cancel();
							}
							countDownTextView = null;
							mRequestThread = null;
							expirationTimer = null;
							showLoading();
							durationLayout.setVisibility(View.VISIBLE);
							mRequestThread = SahRequestsClient.getInstance().newCiscoWlansThread(handler);
							CordlessApplication.getInstance().addThread(mRequestThread);
							mRequestThread.start();
						} else {
							durationLayout.setVisibility(View.GONE);
						}

					} else {
						// Device reports guest Wi-Fi off: the host count and the device count are
						// zeroed, and the details, protection and duration rows are hidden.
						CordlessApplication.getInstance().setNumberGuestWifiHosts(0);
						wifiSwitch.setChecked(false);
						if (topFragmentContainer != null) {
							topFragmentContainer.hideDetails();
						}
						updateAssociationCount(0);
						passwordProtectedLayout.setVisibility(View.GONE);
						durationLayout.setVisibility(View.GONE);
						isGuestWifiEnabled = false;
						if (isSlideOpened()) {
							requestActionBarMenu();
						}
					}
				} else {
					// With no settings at all, the details are hidden, but the switch and the
					// application-wide status keep their previous values.
					if (topFragmentContainer != null) {
						topFragmentContainer.hideDetails();
					}
					updateAssociationCount(0);
					passwordProtectedLayout.setVisibility(View.GONE);
					durationLayout.setVisibility(View.GONE);
					isGuestWifiEnabled = false;
					if (isSlideOpened()) {
						requestActionBarMenu();
					}
				}

				break;
			// Reply to an on/off status change. A TRUE payload stops any countdown and reloads the
			// settings; anything else, including the null payload sent when there is no client,
			// closes the progress dialog and shows the error dialog.
			case 421:
				if (msg.obj != null && (Boolean) msg.obj) {
					if (countDownTextView != null) {
						countDownTextView.cancel();
						countDownTextView = null;
						durationTimeText.setText("");
					}
					if (voxClient != null) {
						// Here "this" is the handler itself, so the settings reply returns to this
						// same switch as message 425.
						mSettingWorker = voxClient.requestGuestWifiSettings(this);
					} else {
						handler.sendEmptyMessage(425);
					}
				} else {
					dismissProgressDialog();
					showGuestWifiErrorDialog();
				}
				break;

			// Expiration replies. turnOnGuestWifi resets mRetryCount to 0 and targets the 2.4 GHz
			// guest WLAN, and each reply increments the count first. The first 201 (count 1) sends
			// the same request for the 5 GHz guest WLAN. The next 201 (count 2) resets the count
			// and reloads settings. A 403 takes its count back and resends the same band's request;
			// the request client stops after MAX_CISCO_WIFI_COUNTER 403s with an error reply. A
			// reply without a response object does nothing more.
			case 441:
				// Each reply ends the current put, so the thread is unregistered before the next
				// one may start.
				CordlessApplication.getInstance().removeThread(mGuestWifiThread);
				mGuestWifiThread = null;
				mRetryCount++;
				if (msg.obj != null) {
					WebServiceResponse serviceResponse = (WebServiceResponse) msg.obj;
					if (serviceResponse.getStatus() == 201) {
						// The 5 GHz WLAN id is built as the LAN device index, an underscore and
						// the WLAN index, the same way as the 2.4 GHz id in turnOnGuestWifi.
						if (mRetryCount == 1) {
							String wlanId = VoxDynamicObject.getInstance().getWiFiGuest_5Ghz().getLanDevIdx() + "_"
									+ VoxDynamicObject.getInstance().getWiFiGuest_5Ghz().getWlanIdx();
							String names[] = new String[] { mGuestWifiRequestArg };
							mGuestWifiThread = SahRequestsClient.getInstance().newPutExpirationThread(handler, wlanId, names);
							CordlessApplication.getInstance().addThread(mGuestWifiThread);
							mGuestWifiThread.start();
						} else {
							mRetryCount = 0;
							if (voxClient != null) {
								mSettingWorker = voxClient.requestGuestWifiSettings(handler);
							} else {
								handler.sendEmptyMessage(425);
							}
						}
					} else if (serviceResponse.getStatus() == 403) {
						SahLog.e("SahGuestWiFiFragment", "MSG_CISCO_PUT_EXPIRATION 403 RETRY");
						mRetryCount--;
						// After the decrement, a count of 0 means the 2.4 GHz put failed and a
						// count of 1 means the 5 GHz put failed, so the same WLAN is retried.
						VoxWlanObject wlan = mRetryCount == 0 ? VoxDynamicObject.getInstance().getWiFiGuest2_4Ghz()
								: VoxDynamicObject.getInstance().getWiFiGuest_5Ghz();
						String wlanId = wlan.getLanDevIdx() + "_" + wlan.getWlanIdx();
						String names[] = new String[] { mGuestWifiRequestArg };
						mGuestWifiThread = SahRequestsClient.getInstance().newPutExpirationThread(handler, wlanId, names);
						CordlessApplication.getInstance().addThread(mGuestWifiThread);
						mGuestWifiThread.start();
					} else {
						SahLog.debug("SahGuestWiFiFragment", "serviceResponse = null");
						dismissProgressDialog();
					}
				}
				break;
			// WLAN list reply. The payload is read without a null check, and only status 201 is
			// parsed.
			case 442:
				CordlessApplication.getInstance().removeThread(mRequestThread);
				mRequestThread = null;
				WebServiceResponse serviceResponse = (WebServiceResponse) msg.obj;
				if (serviceResponse.getStatus() == 201) {
					ArrayList<SahCiscoWlan> wlanList = (ArrayList<SahCiscoWlan>) serviceResponse.getArrayList();
					// The countdown follows only the 2.4 GHz guest WLAN; when none is found,
					// nothing is shown and only the progress dialog closes.
					SahCiscoWlan guestWlan = findGuestWlan(wlanList);
					if (guestWlan != null) {
						// This is a static check on the class, not on the found WLAN. When it is
						// false, the expiry comes from the schedule lookup, whose reply is message
						// 453, and "this" is again the handler.
						if (SahCiscoWlan.hasExpireTime()) {
							showExpireTime(guestWlan.getExpire_time());
						} else {
							mRequestThread = SahRequestsClient.getInstance().newGuestExpireThread(this);
							CordlessApplication.getInstance().addThread(mRequestThread);
							mRequestThread.start();
						}
					}
				} else {
					SahLog.debug("SahGuestWiFiFragment", "serviceResponse = null");
				}
				dismissProgressDialog();
				break;
			// Schedule reply. A 201 status with an empty "schedules" array means no limit. When
			// the first schedule has a rule with a non-empty "end", the countdown runs to that
			// time. A missing array, a missing rule, an empty end or any other status shows the
			// error dialog.
			case 453:
				dismissProgressDialog();
				// an error is shown unless a duration could be displayed
				boolean isError = true;
				CordlessApplication.getInstance().removeThread(mRequestThread);
				mRequestThread = null;
				WebServiceResponse routeResponse = (WebServiceResponse) msg.obj;
				JSONObject resultJson = routeResponse.getJsonObj();

				if (routeResponse.getStatus() == 201) {
					JSONArray scheduleList = resultJson.optJSONArray("schedules");
					if (scheduleList != null) {
						if (scheduleList.length() > 0) {
							/*
							 * Show duration time
							 */
							JSONObject schedule = scheduleList.optJSONObject(0);
							JSONObject timeRules = null;
							if (schedule != null) {
								timeRules = schedule.optJSONObject("rule");
							}
							if (timeRules != null) {
								String expireTime = timeRules.optString("end");
								if (!TextUtils.isEmpty(expireTime)) {
									// Duration time has not expired
									showExpireTime(expireTime);
									isError = false;
								}
							}

						} else {

							/*
							 * Duration is "No limit"
							 */
							showExpireTime(null);
							isError = false;
						}
					}
				}
				if (isError) {
					showGuestWifiErrorDialog();
				}
				break;
			default:
				SahLog.debug("SahGuestWiFiFragment", "ERROR ");
				break;
			}
		}

	};

	/**
	 * One-button dialog with descriptor 579. The message format receives the app name twice.
	 * onCustomDialogButtonClicked acts only on descriptor 578, so its button has no further effect
	 * here.
	 */
	private void showGuestWifiErrorDialog() {
		SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 579, "SahGuestWiFiFragment", null,
				getString(R.string.app_name), String.format(getResources().getString(R.string.wifi_guest_com_error_msg), getString(R.string.app_name), getString(R.string.app_name)),
				R.string.ok, 0, 0).show(getFragmentManager(), "WIFI_GUEST_ERROR");
	}

	/**
	 * The switch takes the reported state, or returns to its pre-toggle state when there is no
	 * result. The full settings are then reloaded, so the rest of the page is refreshed through
	 * message 425.
	 */
	private void handleSsidResult(Message msg) {
		mSsidWorker = null;
		if (msg.obj != null) {
			mBroadcastSsidSwitch.setChecked((Boolean) msg.obj);
		} else {
			mBroadcastSsidSwitch.setChecked(prevBroadcastState);
			SahLog.e("SahGuestWiFiFragment", "handleSSIDresult ERROR msg = null");
		}

		/*
		 * Updating SSID preference: retrieving all VoxSettings and returning
		 * them to the original caller.
		 */
		if (voxClient != null) {
			mSettingWorker = voxClient.requestGuestWifiSettings(handler);
		} else {
			handler.sendEmptyMessage(425);
		}
	}

	/**
	 * Returns the first WLAN whose network type is "guest" and whose band is "2.4ghz", both
	 * compared without regard to case, or null for an empty list or no match.
	 */
	private SahCiscoWlan findGuestWlan(ArrayList<SahCiscoWlan> wlanList) {
		for (SahCiscoWlan wlan : wlanList) {
			if (wlan.getNetworkType().equalsIgnoreCase("guest") && wlan.getFrequency_band().equalsIgnoreCase("2.4ghz")) {
				return wlan;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.wifi_duration_layout) {
			SahLog.info("SahGuestWiFiFragment", "onClick wifi_duration_layout ");
			listener.showDurationPicker();

		} else if (v.getId() == R.id.wifi_passwordprotected_layout) {

			SahLog.info("SahGuestWiFiFragment", "onClick wifi_passwordprotected_layout ");
			listener.showPasswordDialog(GuestWifiKey, passwordProtected);
		} else if (v.equals(wifiCountLayout)) {
			// The count text is written by updateAssociationCount with String.valueOf, so zero
			// devices read exactly "0".
			if (!totalAssociationText.getText().equals("0")) {
				listener.showConnectedDevices();
			}
		}
	}

	/**
	 * Stores the activity before calling super, because the dialogs, runOnUiThread and the
	 * progress dialog all depend on it later.
	 */
	@Override
	public void onAttach(Activity activity) {
		SahLog.info("SahGuestWiFiFragment", "onAttach");
		this.activity = activity;
		try {
			listener = (OnSahWiFiGuestFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	/**
	 * Any exception from registration is swallowed. After that, the duration picker is reopened
	 * when the host still needs a duration limit.
	 */
	@Override
	public void onResume() {
		try {
			localBroadcastManager.registerReceiver(wifiConnectedReceiver, new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
		} catch (Exception e) {
		}
		super.onResume();
		if (listener.hasDurationLimit() && isDurationFeatureEnabled()) {
			listener.showDurationPicker();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Restored in onCreateView, so edit mode and its menu survive recreation.
		outState.putBoolean("EDIT_MODE", editMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		try {
			localBroadcastManager.unregisterReceiver(wifiConnectedReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained here, before onResume registers the receiver with it.
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SahLog.info("SahGuestWiFiFragment", "onCreateView");

		// voxPreferences must be set before bindViews, because bindViews reads the family tag to
		// choose the label.
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		voxClient = VoxClient.getInstance();
		voxPreferences = VoxPreferences.getInstance(activity);
		bindViews(rootView);
		setClickListeners();
		// A closing page keeps its bound views but starts no settings request.
		if (getIsClosing()) {
			return rootView;
		}

		if (savedInstanceState != null) {
			editMode = savedInstanceState.getBoolean("EDIT_MODE", false);
		}
		countDownTextView = null;
		mRequestThread = null;
		expirationTimer = null;
		if (isDurationFeatureEnabled()) {
			durationLayout.setVisibility(View.VISIBLE);
		}
		mSettingWorker = null;
		closeNotificationArea();

		// Every page opening starts with a settings request, and its reply, message 425, fills the
		// whole page.
		showLoading();
		if (voxClient != null) {
			mSettingWorker = voxClient.requestGuestWifiSettings(handler);
		} else {
			handler.sendEmptyMessage(425);
		}
		return rootView;
	}

	/**
	 * Label choice matches getTitle: "family" and "business" tags get their own strings, and any
	 * other tag gets the default string.
	 */
	private void bindViews(View v) {
		wifiCountLayout = (LinearLayout) v.findViewById(R.id.wifi_count);
		totalAssociationText = (TextView) wifiCountLayout.findViewById(R.id.total_association);
		deviceLabel = (TextView) wifiCountLayout.findViewById(R.id.device_label);
		wifiSwitch = (Switch) v.findViewById(R.id.switch1);
		passwordProtectedLayout = (RelativeLayout) v.findViewById(R.id.wifi_passwordprotected_layout);
		lockImage = (ImageView) passwordProtectedLayout.findViewById(R.id.lock_image);
		passwordProtectionText = (SaHTextView) passwordProtectedLayout.findViewById(R.id.password_protection_text);

		durationLayout = (RelativeLayout) v.findViewById(R.id.wifi_duration_layout);
		durationTimeText = (SaHTextView) durationLayout.findViewById(R.id.wifi_duration_time);
		if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
			((SaHTextView) v.findViewById(R.id.guest_wifi_label)).setText(getString(R.string.wifi_section_guest_wifi_label_family));
		} else if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
			((SaHTextView) v.findViewById(R.id.guest_wifi_label)).setText(getString(R.string.wifi_section_guest_wifi_label_business));
		} else {
			((SaHTextView) v.findViewById(R.id.guest_wifi_label)).setText(getString(R.string.wifi_section_guest_wifi_label));
		}
		mBroadcastSsidLayout = (LinearLayout) v.findViewById(R.id.broadcast_ssid_layout);
		mBroadcastSsidSwitch = (Switch) v.findViewById(R.id.broadcast_ssid_switch);

	}

	private void setClickListeners() {
		wifiCountLayout.setOnClickListener(this);
		passwordProtectedLayout.setOnClickListener(this);
		durationLayout.setOnClickListener(this);
		// The switches get touch listeners instead of click listeners. Because onTouch returns
		// true for them, they do not flip themselves, so their checked state changes only where
		// this code sets it.
		wifiSwitch.setOnTouchListener(this);
		if (mBroadcastSsidSwitch != null) {
			mBroadcastSsidSwitch.setOnTouchListener(this);
		}
	}

	/**
	 * Leaves edit mode and refreshes the action-bar button and menu; the top container's editing
	 * state is not touched here.
	 */
	public void onEditRequested() {
		SahLog.info("SahGuestWiFiFragment", "confirmWifiGuestChanges");
		editMode = false;
		SahLog.info("SahGuestWiFiFragment", "UK DO NOTHING");
		requestActionBarButton();
		requestActionBarMenu();
	}

	/**
	 * DateTimeUtils turns the device's end time into a difference in milliseconds. Only a positive
	 * difference starts a one-second countdown, which calls onCountDownFinished when it ends;
	 * anything else shows the no-limit text.
	 */
	private void showExpireTime(String expireTime) {
		SahLog.debug("SahGuestWiFiFragment", "expire time guest from vox is = " + expireTime);
		long convertedExpTime = DateTimeUtils.getTimeDifferenceMillis(expireTime);
		SahLog.debug("SahGuestWiFiFragment", "expire time converted is = " + convertedExpTime);
		if (convertedExpTime > 0) {
			// Duration time not expired
			countDownTextView = new CountDownTextView(durationTimeText, convertedExpTime, 1000);
			countDownTextView.setOnCountDownTextViewListener(this);
			countDownTextView.start();
		} else {
			// Duration is "No time limit"
			durationTimeText.setText(R.string.guest_wifi_duration_no_limit);
		}
	}

	public String getGuestWifiPassword() {

		return GuestWifiKey;
	}

	public boolean isPasswordProtected() {

		return passwordProtected;
	}

	/**
	 * Turning on a protected network starts at once; an unprotected one first shows a dialog with
	 * all buttons.
	 */
	private void controlGuestWifiBeforeTurningOn() {
		SahLog.info("SahGuestWiFiFragment", "controlGuestWiFiSetupBeforeTurningOn");
		if (passwordProtected) {
			turnOnGuestWifi();
		} else {
			SahCustomFragmentDialogSwipe.newInstanceShowAllButtons(true).show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * A constant that gates the duration row, the WLAN and schedule lookups, the expiration-put
	 * sequence, and the picker reopened in onResume.
	 */
	private boolean isDurationFeatureEnabled() {
		return true;
	}

	/**
	 * Shared by the cancel menu item, slide close and the action button whenever edit mode is on.
	 */
	private void setWifiGuestCancelMode() {
		SahLog.info("SahGuestWiFiFragment", "setWifiGuestCancelMode");
		editMode = false;
		topFragmentContainer.cancelEditing();
		requestActionBarButton();
		requestActionBarMenu();
	}

	/**
	 * The switch is unchecked before the request is sent, and the next settings reply corrects it
	 * if needed.
	 */
	public void turnOffGuestWifi() {
		SahLog.info("SahGuestWiFiFragment", "turnOffGuestWifi");

		showLoading();
		topFragmentContainer.cancelEditing();
		wifiSwitch.setChecked(false);
		voxClient.setGuestWifiStatus(handler, "false", null);
	}

	public void turnOnGuestWifi() {
		if (CordlessApplication.getInstance().isAppConnected()) {
			SahLog.info("SahGuestWiFiFragment", "turnOnGuestWifi app connectred");

			// The expiration sequence starts from count 0 on the 2.4 GHz guest WLAN; its replies
			// are handled as message 441, and the progress dialog stays up until that sequence
			// ends.
			if (isDurationFeatureEnabled()) {
				showProgressDialog();
				mRetryCount = 0;
				mGuestWifiRequestArg = "";
				mGuestWifiThread = null;
				String wlanId = VoxDynamicObject.getInstance().getWiFiGuest2_4Ghz().getLanDevIdx() + "_"
						+ VoxDynamicObject.getInstance().getWiFiGuest2_4Ghz().getWlanIdx();
				String names[] = new String[] { mGuestWifiRequestArg };
				mGuestWifiThread = SahRequestsClient.getInstance().newPutExpirationThread(handler, wlanId, names);
				CordlessApplication.getInstance().addThread(mGuestWifiThread);
				mGuestWifiThread.start();
			} else {
				SahLog.info("SahGuestWiFiFragment", "turnOnGuestWifi duration not enabled");
				showLoading();
				wifiSwitch.setChecked(true);
				if (voxClient != null) {
					mSetGuestWifiWorker = voxClient.setGuestWifiStatus(handler, "true", null);
				} else {
					// With no client, an empty 421 leads to the error dialog.
					handler.sendEmptyMessage(421);
				}
			}

		} else {
			SahLog.info("SahGuestWiFiFragment", "turnOnGuestWifi app not connected");

			alertDialogFragment = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
			if (alertDialogFragment != null) {
				alertDialogFragment.show(getFragmentManager(), noConnectionTag);
			}
		}

	}

	/**
	 * Looks up the dialog by its tag instead of using the field, so a dialog shown before
	 * recreation is also closed. The field is then cleared so showProgressDialog can show a new
	 * one.
	 */
	private void dismissProgressDialog() {
		hideLoading();
		SahLog.debug("SahGuestWiFiFragment", "--------------- dismissDialog");
		if (activity != null) {
			/*
			 * Check if a Fragment is already displayed. If it equals to null
			 * then no fragments were saved
			 * 
			 * If a fragment is found, dismiss it
			 */
			Fragment savedFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("DIALOG_WIFI_GUEST");
			if (savedFragment != null) {
				((DialogFragment) savedFragment).dismiss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		SahLog.debug("SahGuestWiFiFragment", "--------------- showProgressDialog");
		// At most one progress dialog is shown through this field at a time.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DIALOG_WIFI_GUEST");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (v.getId()) {
		case R.id.switch1:
			switch (event.getAction()) {
			// Acts only when the finger lifts. Since the touch is consumed, isChecked() still
			// holds the state before the tap: unchecked leads to turning on, checked leads to
			// turning off.
			case MotionEvent.ACTION_UP:
				if (CordlessApplication.getInstance().isAppConnected()) {
					if (!wifiSwitch.isChecked()) {
						controlGuestWifiBeforeTurningOn();

					} else {
						if (voxClient != null) {
							SahLog.debug("SahGuestWiFiFragment", "Turn off guest wifi");
							/*
							 * No need to display the dialog. No devices are
							 * connected.
							 */
							if (totalAssociationText.getText().equals("0")) {
								listener.turnOffWithoutDevices();
							} else {
								SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.MY_NETWORK_WIFI_AP_DISABLE).show(getFragmentManager(),
										"TURN_OFF_GUEST_WIFI_DLG");
							}
						} else {
							handler.sendEmptyMessage(421);
						}
					}
				} else {
					alertDialogFragment = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
					if (alertDialogFragment != null) {
						alertDialogFragment.show(getFragmentManager(), noConnectionTag);
					}
					// Offline taps leave the main switch unchecked.
					wifiSwitch.setChecked(false);
				}
				break;
			default:
				break;
			}
			result = true;
			break;
		case R.id.broadcast_ssid_switch:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Turning broadcast off needs confirmation through dialog 578, whose first button
				// calls toggleBroadcastSsid; turning it on is applied at once.
				if (mBroadcastSsidSwitch.isChecked()) {
					/*
					 * Disable might cause connection drops: display a dialog
					 * informing the user about this.
					 */
					SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN, 578,
							"SahGuestWiFiFragment", null, R.string.wifi_section_broadcast_ssid_label,
							R.string.wifi_section_disable_broadcast_ssid_description, R.string.ok, R.string.cancel, 0).show(getFragmentManager(), "DISABLE_BROADCAST_SSID");
				} else {
					/*
					 * Enabling broadcast ssid does not cause any problem
					 */
					toggleBroadcastSsid();
				}
				break;
			default:
				break;
			}
			result = true;
			break;
		}
		// True only for the two switches, so touches on any other view are not consumed.
		return result;
	}

	@Override
	public void onCustomDialogButtonClicked(int dialogDescriptor, int result, Bundle data) {
		switch (dialogDescriptor) {
		case 578:
			switch (result) {
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
				toggleBroadcastSsid();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Enabling or disabling broadcast SSID preference on the VOX
	 */
	private void toggleBroadcastSsid() {
		if (CordlessApplication.getInstance().isAppConnected()) {
			// For example, with the switch on, prevBroadcastState becomes true and the target
			// becomes false. When there is no client, an empty 506 leaves the switch unchanged.
			prevBroadcastState = mBroadcastSsidSwitch.isChecked();
			SahLog.info("SahGuestWiFiFragment", "prevCheckState = " + mBroadcastSsidSwitch.isChecked());
			mBroadcastSsidTarget = mBroadcastSsidSwitch.isChecked() ? false : true;

			if (voxClient != null) {
				toggleWifiStatus(prevBroadcastState);
			} else {
				SahLog.debug("SahGuestWiFiFragment", "DIALOG TURN_ON_WIFI");
				handler.sendEmptyMessage(506);

			}
		} else {
			showNoConnectionError();
		}
	}

	/**
	 * The argument is the switch state before the toggle. If the switch is on, enableWifi calls
	 * setSsidBroadcast(handler, true, false). If it is off, disableWifi shows loading and calls
	 * setSsidBroadcast(handler, true, true).
	 */
	private void toggleWifiStatus(boolean enabled) {
		SahLog.debug("SahGuestWiFiFragment", "Toggling wifi status");
		if (enabled) {
			enableWifi();
		} else {
			disableWifi();
		}
	}

	private void enableWifi() {
		// Kept in mToggleWifiWorker so that onDetach can kill it; no loading indicator is shown on
		// this path.
		mToggleWifiWorker = voxClient.setSsidBroadcast(handler, true, false);
	}

	private void disableWifi() {
		SahLog.debug("SahGuestWiFiFragment", "DIALOG TURN_ON_WIFI");
		// Unlike enableWifi, this shows the loading indicator before the request.
		showLoading();
		mToggleWifiWorker = voxClient.setSsidBroadcast(handler, true, true);
	}

	private void showNoConnectionError() {
		SahLog.debug("SahGuestWiFiFragment", "app not connected");

		alertDialogFragment = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
		// Besides the alert, the broadcast switch is unchecked.
		alertDialogFragment.show(getFragmentManager(), noConnectionTag);

		if (wifiSwitch != null) {
			mBroadcastSsidSwitch.setChecked(false);
		}
	}

	@Override
	public void onGuestWifiModified() {
		SahLog.info("SahGuestWiFiFragment", "tonWiFiGuestTopGuestWifiModified");
		showLoading();
		if (voxClient != null) {
			mSettingWorker = voxClient.requestGuestWifiSettings(handler);
		} else {
			handler.sendEmptyMessage(425);
		}
	}

	/**
	 * Left empty; the menu comes from getMenuResId.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The first press of the edit item enters edit mode; a press while already editing opens
		// the edit dialog with the typed password. The method returns false for every item.
		if (itemId == R.id.menu_item_guest_editwifi && !editMode) {
			SahLog.info("SahGuestWiFiFragment", "onMenuItemClicked go to edit");
			editMode = true;
			topFragmentContainer.startEditing();
			requestActionBarButton();
			requestActionBarMenu();
		} else if (itemId == R.id.menu_item_guest_editwifi) {
			SahLog.info("SahGuestWiFiFragment", "onMenuItemClicked is edit");
			listener.showEditWifiDialog(topFragmentContainer.getCurrentWifiPassword(), false);
		} else if (itemId == R.id.menu_item_guest_cancelwifi) {
			SahLog.info("SahGuestWiFiFragment", "onMenuItemClicked cancel");
			setWifiGuestCancelMode();
		}
		return false;
	}

	@Override
	public String getTitle() {
		String title = "";
		if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
			title = getString(R.string.wifi_section_guest_wifi_label_family);
		} else if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
			title = getString(R.string.wifi_section_guest_wifi_label_business);
		} else {
			title = getString(R.string.wifi_section_guest_wifi_label);
		}

		return title;
	}

	@Override
	public int getActionBarMenuBtnType() {
		// Type 2 while editing and 0 otherwise.
		return editMode ? 2 : 0;
	}

	@Override
	public int getMenuResId() {
		return editMode ? R.menu.in_guest_wifi_menu_edit : R.menu.in_guest_wifi_menu;
	}

	/**
	 * This check has side effects: in edit mode, it hides the keyboard and opens the edit dialog
	 * before returning true.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		boolean result = false;
		if (editMode) {
			topFragmentContainer.hideKeyboard();
			listener.showEditWifiDialog(topFragmentContainer.getCurrentWifiPassword(), false);
			result = true;
		}
		return result;
	}

	@Override
	public String getFragmentTag() {
		return "SahGuestWiFiFragment";
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_guest_wifi_fragment;
	}

	/**
	 * Reuses a restored container when there is one, and registers this fragment on it each time
	 * so its change callbacks reach the current instance.
	 */
	@Override
	public Fragment createNotificationAreaFragment(Fragment fromSavedFragment) {
		if (fromSavedFragment == null) {
			topFragmentContainer = new SahWiFiGuestTopFragmentContanier();
		} else {
			topFragmentContainer = (SahWiFiGuestTopFragmentContanier) fromSavedFragment;
		}
		topFragmentContainer.setOnWiFiGuestTopGuestWifiModifiedListener(this);
		return topFragmentContainer;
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
			setWifiGuestCancelMode();
		}
	}

	@Override
	public void onSlideOpen() {

		// Password masking applies only to protected networks.
		if (topFragmentContainer != null && isPasswordProtected()) {
			topFragmentContainer.maskPassword();
		}

	}

	@Override
	public String getSectionTitle() {
		return getString(R.string.wifi_section_settings_label);
	}

	@Override
	public boolean canHandleActionButton() {
		boolean result;
		// In edit mode, the action button only cancels editing and returns false; otherwise the
		// base class decides.
		if (editMode) {
			setWifiGuestCancelMode();
			result = false;
		} else {
			result = super.canHandleActionButton();
		}
		return result;
	}

	/**
	 * Stops whatever is still running when the fragment leaves its activity: threads are
	 * unregistered and interrupted, the countdown and timer are cancelled, and the broadcast
	 * workers are killed.
	 */
	@Override
	public void onDetach() {
		if (mRequestThread != null) {
			CordlessApplication.getInstance().removeThread(mRequestThread);
			mRequestThread.interrupt();
		}
		if (countDownTextView != null) {
			countDownTextView.cancel();
			countDownTextView = null;
		}
		if (expirationTimer != null) {
			expirationTimer.cancel();
			expirationTimer = null;
		}
		if (mGuestWifiThread != null) {
			CordlessApplication.getInstance().removeThread(mGuestWifiThread);
			mGuestWifiThread.interrupt();
		}
		if (mToggleWifiWorker != null) {
			mToggleWifiWorker.kill();
			mToggleWifiWorker = null;
		}
		if (mSsidWorker != null) {
			mSsidWorker.kill();
			mSsidWorker = null;
		}
		super.onDetach();
	}

	/**
	 * Waits 4000 ms on a timer thread and then reloads the settings; for example, a countdown that
	 * ends at time T triggers the request at T plus 4 s.
	 */
	@Override
	public void onCountDownFinished() {
		final Timer timer = new Timer();
		expirationTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling from inside the only task lets the timer's thread end after this run.
				timer.cancel();
				countDownTextView = null;
				mRequestThread = null;
				// View changes are posted to the UI thread, while the settings request is started
				// from the timer thread and replies through the handler.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isDurationFeatureEnabled()) {
							durationLayout.setVisibility(View.VISIBLE);
						}
						showLoading();
					}
				});
				if (voxClient != null) {
					mSettingWorker = voxClient.requestGuestWifiSettings(handler);
				} else {
					handler.sendEmptyMessage(425);
				}
			}
		}, 4000);
	}

	@Override
	public void onStop() {
		// Only the settings and on/off workers are killed here; the other threads wait until
		// onDetach.
		if (mSettingWorker != null) {
			SahLog.debug("SahGuestWiFiFragment", "Killing mSettingWorker");
			mSettingWorker.kill();
			mSettingWorker = null;
		}
		if (mSetGuestWifiWorker != null) {
			SahLog.debug("SahGuestWiFiFragment", "Killing mSetGuestWifiWorker");
			mSetGuestWifiWorker.kill();
			mSetGuestWifiWorker = null;
		}
		hideLoading();
		super.onStop();
	}

	/**
	 * A count of 0 or less is drawn gray and anything higher in the info color. Any exception, for
	 * example from getResources, is logged, and the text may stay unchanged.
	 */
	private void updateAssociationCount(int totalAssociation) {
		try {
			if (totalAssociation <= 0) {
				totalAssociationText.setTextColor(getResources().getColor(R.color.gray_bar_back));
			} else {
				totalAssociationText.setTextColor(getResources().getColor(R.color.wifi_info_color));
			}
			totalAssociationText.setText(String.valueOf(totalAssociation));
		} catch (Exception e) {
			SahLog.e(getFragmentTag(), SahLog.getStackTraceString(e));
			e.printStackTrace();
		}
	}

}
