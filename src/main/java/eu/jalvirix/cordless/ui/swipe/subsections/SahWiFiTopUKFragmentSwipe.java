/*
 * Lets the user edit a Wi-Fi network name and key, rating the key's strength as it is typed.
 * onCreate reads the starting values from the NETWORK_NAME and PWD arguments, onCreateView puts
 * them in the fields, and setEditMode saves them as the originals used for rollback. A save from
 * the edit menu item or from isActionButtonEnabled goes to the host activity's listener only when
 * both fields are non-empty; otherwise an alert is shown and the originals are restored.
 * setDoneMode locks the fields and, when the app is connected, sends the name and key through
 * VoxClient, whose reply reaches the handler. While the fragment is resumed, a local
 * WIFI_CONNECTED broadcast dismisses the progress dialog and navigates back.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.regex.Pattern;

/**
 * Fragment where the Wi-Fi Network Name and Key can be edited and are shown in
 * the specific views; saving the changes is delegated to the parent activity
 * by means of a callback.
 *
 */


public class SahWiFiTopUKFragmentSwipe extends BaseFragment {
	/**
	 * Used as the log tag and also as the tag passed to the generic error dialog built in the
	 * handler.
	 */
	public static final String TAG = SahWiFiTopUKFragmentSwipe.class.getSimpleName();

	/**
	 * Code passed to the error dialog that the handler shows when the reply says the change was
	 * refused.
	 */
	private static int genericErrorCode = 403;

	/**
	 * network name text field
	 */
	private SaHEditText networkNameEdit;
	/**
	 * network key text field
	 */
	private SaHEditText keyEdit;
	/**
	 * password strength text field title
	 */
	private SaHTextView passwordStrengthTitle;
	/**
	 * password strength text field
	 */
	private SaHTextView passwordStrengthValue;

	/**
	 * Non-null while a progress dialog shown by this fragment is open, so showProgressDialog never
	 * stacks a second one; dismissDialog resets it to null.
	 */
	private eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe mProgressDialog;

	/**
	 * local manager to receive broadcasts
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Host activity cast in onAttach, so attaching to an activity that does not implement this
	 * interface throws ClassCastException; it receives only the key through saveWifiSettings.
	 */
	private SahWiFiFragmentSwipe.OnSahWiFiFragmentListener listener;

	/**
	 * Fragment tag shared by every alert dialog this fragment shows.
	 */
	private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";

	/**
	 * Set in onCreateView; if it is still null when setDoneMode runs, an empty 422 message goes to
	 * the handler instead of a request.
	 */
	private VoxClient voxClient = null;

	/**
	 * Set in onAttach and never cleared here; it supplies system services, resources, the fragment
	 * manager and back navigation.
	 */
	private FragmentActivity activity;

	private DialogFragment alertDialog = null;

	/**
	 * Original network name used to rollback changes
	 */
	private String originalNetworkName;
	/**
	 * Original network key used to rollback changes
	 */
	private String originalKey;

	private View rootView;

	/**
	 * Used only by the handler's null-reply branch to rewrite the device's saved network.
	 */
	private WifiManager wifiManager;

	/*
	 * info text: wifi off or disconnected
	 */
	private SaHTextView infoTextView;
	// layout containing wifi details
	private LinearLayout detailsLayout;

	/**
	 * Read from the arguments in onCreate and copied into the edit fields in onCreateView.
	 */
	private String networkName = null;
	private String wifiPassword = null;

	/**
	 * patterns for password strength
	 */
	private Pattern specialCharPattern = Pattern.compile("[^A-Za-z0-9]");
	/**
	 * find() only asks whether at least one matching character occurs anywhere, so the trailing +
	 * does not change any result.
	 */
	private Pattern lowerCasePattern = Pattern.compile("[a-z]+");
	private Pattern digitPattern = Pattern.compile("[0-9]+");
	private Pattern upperCasePattern = Pattern.compile("[A-Z]+");

	/**
	 * password strength color
	 */
	private int strongColor = Color.parseColor("#b5c023");
	private int mediumColor = Color.parseColor("#fecb00");
	private int weakColor = Color.parseColor("#e60000");

	private String pendingText = "";

	/**
	 * Kept so setDoneMode can remove the same watcher instance that setEditMode added.
	 */
	private TextWatcher cursorWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fragment created without arguments fails here with a NullPointerException, because b
		// is used without a check.
		Bundle b = getArguments();
		this.localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
		this.networkName = b.getString("NETWORK_NAME");
		this.wifiPassword = b.getString("PWD");
		SahLog.debug(TAG, "onCreate net name = " + networkName);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The same activity object is kept twice: once as FragmentActivity for UI work and once as
		// the save listener.
		this.activity = (FragmentActivity) activity;
		this.listener = (SahWiFiFragmentSwipe.OnSahWiFiFragmentListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SahLog.info(TAG, "onCreateView");

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.sah_wifi_top_fragment_uk, container, false);
		voxClient = VoxClient.getInstance();

		this.wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

		// attachViews must run before the setText calls below, because it is what assigns
		// networkNameEdit and keyEdit.
		attachViews(rootView);

		try { // set the values for the network name and pwd retrieved from the
				// arguments
			networkNameEdit.setText(this.networkName);
			keyEdit.setText(this.wifiPassword);
		} catch (NullPointerException npe) {
			SahLog.infoWithException(TAG, "NPE when setting text on one of the views: 'mWifi_network_name_textview' or  'mWifi_key_name_textview'", npe);
		}

		// Called on every view creation, so the fragment always opens editable and snapshots the
		// argument values as the originals.
		setEditMode();

		return rootView;

	}

	/**
	 * The strength is computed here from whatever the key field holds before onCreateView writes
	 * the argument password, so setEditMode computes it again afterwards.
	 */
	private void attachViews(View view) {
		passwordStrengthTitle = (SaHTextView) view.findViewById(R.id.wifi_password_strenght_uk_title);
		passwordStrengthValue = (SaHTextView) view.findViewById(R.id.wifi_password_strenght_uk_pwd);
		// info text shown when wifi is off
		infoTextView = (SaHTextView) view.findViewById(R.id.wifi_info_textview);
		infoTextView.setText(R.string.wifi_section_wifi_off_label);
		detailsLayout = (LinearLayout) view.findViewById(R.id.wifi_details_textview);

		networkNameEdit = (SaHEditText) view.findViewById(R.id.wifi_network_name_textview);
		keyEdit = (SaHEditText) view.findViewById(R.id.wifi_key_name_textview);
		updatePasswordStrength(keyEdit.getText().toString());

		passwordStrengthTitle.setVisibility(View.VISIBLE);
		passwordStrengthValue.setVisibility(View.VISIBLE);

		((SaHTextView) view.findViewById(R.id.wifi_net_name)).setText(R.string.wifi_section_network_name_label);

	}

	@Override
	public void onResume() {
		try {
			SahLog.info(TAG, "onResume");
			// Registered here and unregistered in onPause, so WIFI_CONNECTED is handled only while
			// the fragment is resumed; any exception from either call is swallowed.
			localBroadcastManager.registerReceiver(connectionChangeReceiver, new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
		} catch (Exception e) {

		}
		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			SahLog.info(TAG, "onPause");
			localBroadcastManager.unregisterReceiver(connectionChangeReceiver);
		} catch (Exception e) {

		}
		super.onPause();
	}

	/*
	 * Enables editing of the network name and key fields
	 */
	public void setEditMode() {
		SahLog.info(TAG, "edit mode");

		// hack to avoid cursor moves to start of wifi network
		networkNameEdit.addTextChangedListener(cursorWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change until setDoneMode, including programmatic setText, and pins
				// the cursor to the end of the name.
				Selection.setSelection(networkNameEdit.getText(), networkNameEdit.getText().length());
			}
		});
		// Let's preserve the original values of the editable fields
		originalNetworkName = networkNameEdit.getText().toString();
		// Taken after onCreateView filled the fields, so reloadOldValues puts back the values
		// received as arguments.
		originalKey = keyEdit.getText().toString();
		networkNameEdit.setEnabled(true);
		networkNameEdit.setTextColor(getResources().getColor(R.color.black));
		keyEdit.setEnabled(true);
		// The password variation masks the key while it stays editable.
		keyEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		keyEdit.setTextColor(getResources().getColor(R.color.black));
		// Recomputes the strength label on every key change; unlike cursorWatcher, setDoneMode
		// does not remove this watcher.
		keyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updatePasswordStrength(s.toString());

			}
		});
		// Places the cursor after the last character of the name.
		int pos = networkNameEdit.getText().length();
		networkNameEdit.setSelection(pos);

		networkNameEdit.setFocusableInTouchMode(true);
		// The keyboard toggle is posted on the name field with a 100 ms delay; it is hidden again
		// by hideKeyboard when setDoneMode runs.
		networkNameEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 100);

		networkNameEdit.requestFocus();
		// Now reflects the key from the arguments, which was not yet in the field when attachViews
		// ran.
		updatePasswordStrength(keyEdit.getText().toString());
	}

	/**
	 * passwordStrength only returns 0 to 4, so one branch always applies: 0 to 2 gives weak, 3
	 * gives medium and 4 gives strong, each with its own label and color.
	 */
	private void updatePasswordStrength(String wifiPassword) {
		int passStrengh = this.passwordStrength(wifiPassword);
		SahLog.debug(TAG, "setStrenghtColor");
		if (passStrengh >= 0 && passStrengh <= 2) {
			passwordStrengthValue.setText(activity.getResources().getString(R.string.strength_level_weak));
			passwordStrengthValue.setTextColor(weakColor);
		} else if (passStrengh == 3) {
			passwordStrengthValue.setText(activity.getResources().getString(R.string.strength_level_medium));
			passwordStrengthValue.setTextColor(mediumColor);
		} else if (passStrengh == 4) {
			passwordStrengthValue.setText(activity.getResources().getString(R.string.strength_level_strong));
			passwordStrengthValue.setTextColor(strongColor);
		}

	}

	/**
	 * Keys shorter than 6 characters score 1 and keys longer than 30 score 4 without further
	 * checks. Between those lengths the score starts at 1 if a non-alphanumeric character is
	 * present, otherwise at 0, then gains one point each for a lowercase letter, a digit and an
	 * uppercase letter. For example, "abc123" scores 0+1+1 = 2 (weak), "Abc123" scores 3 (medium)
	 * and "Abc12!" scores 1+3 = 4 (strong). A null argument throws a NullPointerException.
	 */
	private int passwordStrength(String wifiPassword) {
		int score = 1;

		if ((wifiPassword.length() >= 6) && (wifiPassword.length() <= 30)) {
			// score starts at 0 unless a special character is present
			if (specialCharPattern.matcher(wifiPassword).find() == false) {
				score = 0;
			}
			if (lowerCasePattern.matcher(wifiPassword).find() == true) {
				score++;
			}

			if (digitPattern.matcher(wifiPassword).find() == true) {
				score++;
			}

			if (upperCasePattern.matcher(wifiPassword).find() == true) {
				score++;
			}
		} else if (wifiPassword.length() >= 6) {
			score = 4;
		}
		return score;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	@Override
	public int getMenuResId() {
		return R.menu.in_wifi_menu_edit;
	}

	/**
	 * Returns the key only; the listener is not given the network name.
	 */
	public String getCurrentWifiPassword() {
		return keyEdit.getText().toString();
	}

	/**
	 * Performs the save check: both fields non-empty sends the key to the listener, otherwise an
	 * alert is shown and reloadOldValues restores the snapshot. It returns true in both cases.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		SahLog.debug(TAG, "onActionBarMenuBtnClicked edit");
		if (!TextUtils.isEmpty(networkNameEdit.getText().toString()) && !TextUtils.isEmpty(keyEdit.getText().toString()))
			listener.saveWifiSettings(getCurrentWifiPassword());
		else {
			alertDialog = eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe.newInstance(R.string.cannot_modify_wifi_name__key_blank);
			alertDialog.show(this.getFragmentManager(), noConnectionTag);
			SahLog.info(TAG, "opco uk setDoneMode alert dialog");
			reloadOldValues();

		}

		return true;
	}

	/**
	 * The edit item runs the same check as isActionButtonEnabled and the cancel item navigates
	 * back; every item id, matched or not, returns true and consumes the event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_item_editwifi) {
			SahLog.debug(TAG, "onMenuItemClicked edit");
			if (!TextUtils.isEmpty(networkNameEdit.getText().toString()) && !TextUtils.isEmpty(keyEdit.getText().toString()))
				listener.saveWifiSettings(getCurrentWifiPassword());
			else
			// the wifi name and/or key is empty
			{
				alertDialog = eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe.newInstance(R.string.cannot_modify_wifi_name__key_blank);
				alertDialog.show(this.getFragmentManager(), noConnectionTag);
				SahLog.info(TAG, "opco uk setDoneMode alert dialog");
				reloadOldValues();

			}
		} else if (id == R.id.menu_item_cancelwifi) {
			SahLog.debug(TAG, "onMenuItemClicked cancel back press");
			activity.onBackPressed();
		}

		return true;
	}

	/*
	 * - the edit mode is deactivated and, if the app is connected, the new
	 * network name and key are sent
	 */

	public void setDoneMode() {
		// The fields are disabled and greyed before anything is sent, so they cannot change while
		// a request is pending.
		SahLog.info(TAG, "setdone mode");
		networkNameEdit.setEnabled(false);
		networkNameEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
		keyEdit.setEnabled(false);
		keyEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
		hideKeyboard();

		// if connected, send the new name and key
		if (CordlessApplication.getInstance().isAppConnected() == true) {
			SahLog.info(TAG, "isAppConnected");
			// The progress dialog stays open until the handler or the WIFI_CONNECTED receiver
			// calls dismissDialog; an exception from setWifiSettings is only printed, so nothing
			// else closes it.
			showProgressDialog(true);

			if (voxClient != null)
				try {
					SahLog.debug(TAG, "setWifiNameKey: " + networkNameEdit + " " + keyEdit);
					voxClient.setWifiSettings(handler, this.networkNameEdit.getText().toString(), this.keyEdit.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			else {
				// An empty message has a null obj, so the handler takes its null-reply branch and
				// rewrites the device network from the field texts.
				handler.sendEmptyMessage(422);
			}
		} else { // not connected show an information alert dialog
			// Without a connection nothing is sent and the fields remain disabled.
			alertDialog = eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
			alertDialog.show(this.getFragmentManager(), noConnectionTag);
			SahLog.info(TAG, "isAppConnected NOOOOO");
		}
		// After this, a later setEditMode call adds a fresh cursor watcher.
		networkNameEdit.removeTextChangedListener(cursorWatcher);

	}

	/**
	 * - restores the original network name and key
	 */
	public void reloadOldValues() {
		// Setting the texts fires the key watcher, which refreshes the strength label, and the
		// cursor watcher too if it is still registered.
		SahLog.info(TAG, "reloadOldValues");
		networkNameEdit.setText(originalNetworkName);
		keyEdit.setText(originalKey);
		SahLog.debug(TAG, "mWifi_network_name_textview = " + networkNameEdit);
	}

	public void hideKeyboard() {
		if (networkNameEdit != null && keyEdit != null) {
			// Sets the activity window's soft input mode to always hidden, which also applies to
			// any later focus in that window.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(networkNameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
		}
	}

	public void dismissDialog() {
		SahLog.debug(TAG, "--------------- dismissDialog");
		if (activity != null) {
			try {
				// Finds the dialog by the tag showProgressDialog uses, so any DialogFragment shown
				// under "DIALOG" in the activity is dismissed.
				Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
				if (dialog != null) {
					((DialogFragment) dialog).dismiss();
				}
			} catch (NullPointerException e) {
				SahLog.infoWithException(TAG, "NPE when trying to dismiss dialog fragment with tag: DIALOG", e);
			}
			// Reset even when no dialog was found, so the next showProgressDialog call creates a
			// new one.
			mProgressDialog = null;
		}
	}

	private void showProgressDialog(boolean cancelable) {
		SahLog.debug(TAG, "--------------- showProgressDialog");
		try { // If the dialog is already shown, no need to show it again.
			if (mProgressDialog == null) {
				mProgressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
				mProgressDialog.show(activity.getSupportFragmentManager(), "DIALOG");
			}
		} catch (NullPointerException e) {
			SahLog.infoWithException(TAG, "NPE when trying to show dialog fragment with tag: DIALOG", e);
		}
	}

	/**
	 * Delegates to setDoneMode, which sends the edited values.
	 */
	public void confirmNameKeyChange() {
		SahLog.info(TAG, "wifiConfirmWifiChanges");
		setDoneMode();
	}

	private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver is registered only for this action, so the check passes for every
			// delivery it gets here.
			if (action.equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
				SahLog.debug(TAG, "mConnectionChangeReceiver WIFI_CONNECTED!");
				dismissDialog();

				activity.onBackPressed();

			}

		}

	};

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment. A 422 message carries the reply to setWifiSettings; any other code
	 * logs an error, navigates back and dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SahLog.debug(TAG, "mHandler message received!");
			switch (msg.what) {
			case 422:
				// Three outcomes: TRUE only logs, FALSE shows an error dialog and navigates back,
				// and null rewrites the device Wi-Fi configuration; the progress dialog is
				// dismissed after each.
				if (msg.obj != null) { // the boolean response is true or false
					SahLog.debug(TAG, "msg.obj !=null");
					boolean wifinamekeychanged = (Boolean) msg.obj;
					if (wifinamekeychanged)
						SahLog.debug(TAG, "((Boolean)msg.obj) is true");
					else {
						SahLog.debug(TAG, "((Boolean)msg.obj) is false");
						SahCustomFragmentDialogSwipe groupdialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
								genericErrorCode, TAG, null, R.string.error, R.string.call_sett_alert_onerror, R.string.ok, 0, 0);
						try {
							groupdialog.show(activity.getSupportFragmentManager(), "wifi_uk__top_generic_error");
							activity.onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
							SahLog.error(TAG, e.getMessage());
						}

					}
				} else { // the boolean response is null
					// Removes the currently connected network by its id and saves, then adds a
					// network built from the edited name and key.
					WifiInfo myWifiInfo = wifiManager.getConnectionInfo();
					int newNetId = myWifiInfo.getNetworkId();
					wifiManager.removeNetwork(newNetId);
					wifiManager.saveConfiguration(); // saving changes
					String network_name = networkNameEdit.getText().toString();
					// networkNameEdit now contains the new name edit by the
					// user
					String password = keyEdit.getText().toString();
					SahLog.debug(TAG, "MSG_SETTINGS_SET_WIFI_NAMEKEY_DONE do nothing ssid = " + network_name);
					WifiConfiguration wifiConfig = new WifiConfiguration();
					// must add the extra quotes before and after the ssid and
					// password
					wifiConfig.SSID = "\"" + network_name + "\"";
					wifiConfig.preSharedKey = "\"" + password + "\"";
					wifiConfig.status = WifiConfiguration.Status.ENABLED;
					// Allows TKIP and CCMP as both group and pairwise ciphers, with WPA_PSK key
					// management over the RSN protocol.
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiManager.setWifiEnabled(true);
					wifiManager.saveConfiguration();
					int netId = wifiManager.addNetwork(wifiConfig);
					// Passing true disables the other configured networks, so the device tries to
					// join the new one.
					wifiManager.enableNetwork(netId, true);

				}
				// we can now dismiss the progress dialog
				dismissDialog();

				break;
			default:
				SahLog.error(TAG, "ERROR back press");
				// Navigates back before dismissing the progress dialog.
				activity.onBackPressed();
				dismissDialog();
				break;
			}

		}
	};

}
