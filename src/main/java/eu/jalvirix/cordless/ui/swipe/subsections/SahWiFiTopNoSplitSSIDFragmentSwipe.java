/*
 * Shows the device's Wi-Fi network name and key in two text fields, lets the user edit them, and
 * applies the result to the phone's own Wi-Fi settings. The host calls showSavedNetwork or
 * showInfoMode to switch between the details view and an info message, and calls enterEditMode and
 * cancelEditMode to unlock the fields and later restore them. A handler receives the outcome of a
 * name/key update as message 422; when that message carries no result object, it replaces the
 * current network with a WPA-PSK configuration built from the fields. A local broadcast receiver
 * is registered between onResume and onPause, and on the connected action it locks the fields and
 * closes the dialog. Edit mode and the last shown SSID and key survive recreation through
 * onSaveInstanceState, onCreateView and onViewCreated.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class SahWiFiTopNoSplitSSIDFragmentSwipe extends Fragment{

	private SaHTextView infoTextView;

	private LinearLayout detailsLayout;
	private SaHEditText keyEditText;
	private SaHEditText ssidEditText;
	private FragmentActivity activity;

	private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";

	/**
	 * Id passed to each error dialog that the handler creates.
	 */
	private static int errorDialogId = 408;

	private VoxClient voxClient = null;

	private DialogFragment dialog = null;
    private View rootView = null;
    private WifiManager wifiManager;
    private LocalBroadcastManager localBroadcastManager;
    private SahFragmentProgressDialogSwipe progressDialog;
    /**
     * Only the connected action changes anything; any other action is ignored.
     */
    private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent connectionIntent) {
            String intentAction = connectionIntent.getAction();
            if (intentAction.equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
                SahLog.debug("SahWiFiTopFragment", "mConnectionChangeReceiver WIFI_CONNECTED!");
                dismissDialog();
                // lock the fields once connected
                ssidEditText.setEnabled(false);
                ssidEditText.setTextColor(getResources().getColor(R.color.wifi_info_color));
                keyEditText.setEnabled(false);
                keyEditText.setTextColor(getResources().getColor(R.color.wifi_info_color));


            }
        }
    };
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment. Only
     * code 422 is handled, and any other code is logged as an error.
     */
    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			SahLog.debug("SahWiFiTopFragment", " message received!");

			switch (m.what) {
			case 422: // MSG_SETTINGS_SET_WIFI_NAMEKEY_DONE
				// There are three outcomes. Boolean true only logs. Boolean false shows a
				// one-button error dialog and then leaves the screen through onBackPressed. A null
				// object triggers the network replacement below. Every path ends in dismissDialog.
				if (m.obj != null) {
					Boolean isOKKey = (Boolean) m.obj;
					if (isOKKey)
						SahLog.debug("SahWiFiTopFragment",
								"MSG_SETTINGS_SET_WIFI_NAMEKEY_DONE!");
					else {
                        SahCustomFragmentDialogSwipe errorDialog = SahCustomFragmentDialogSwipe.newInstance(
                                SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
                                errorDialogId,
                                "SahWiFiTopFragment",
                                null,
                                R.string.error,
                                R.string.call_sett_alert_onerror,
                                R.string.ok,
                                0,
                                0);
						// Any exception from showing the dialog or going back is caught and
						// logged; if show throws, onBackPressed is never reached.
						try {
							errorDialog.show(activity.getSupportFragmentManager(),
									"wifi_uk_edit_top_generic_error");
                            activity.onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
							SahLog.e("SahWiFiTopFragment", e.getMessage());
						}
					}
				} else {
					// replace the current network with the edited ssid and key
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The connected network is removed and the change saved before the new
                        // entry is added, so the entry for the previous SSID does not stay stored
                        // next to the edited one.
                        wifiManager.removeNetwork(wifiInfo.getNetworkId());
                        wifiManager.saveConfiguration();

                        WifiConfiguration conf = new WifiConfiguration();
                        String newSsid = ssidEditText.getText().toString();
                        String newPwd = keyEditText.getText().toString();
                        // WifiConfiguration takes a plain-text SSID and passphrase wrapped in
                        // double quotes; a typed name MyHome becomes the string "MyHome" with the
                        // quote characters included.
                        conf.SSID = "\"" + newSsid + "\"";
                        conf.preSharedKey = "\"" + newPwd + "\"";
                        SahLog.debug("SahWiFiTopFragment", "MSG_SETTINGS_SET_WIFI_NAMEKEY_DONE ssid = "+conf.SSID);
                        // The new entry allows WPA-PSK over RSN, with TKIP or CCMP for both group
                        // and pairwise ciphers.
                        conf.status = WifiConfiguration.Status.ENABLED;
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        wifiManager.setWifiEnabled(true);
                        wifiManager.saveConfiguration();
                        // addNetwork returns the new network id. enableNetwork with true connects
                        // to that network and disables the other saved ones.
                        int netId = wifiManager.addNetwork(conf);
                        wifiManager.enableNetwork(netId, true);

                }
				dismissDialog();
				break;

			default:
				SahLog.e("SahWiFiTopFragment",
						"handler error: default case ");
			}

		}
	};

	/**
	 * Last SSID text that passed the prefix check; the edit watcher uses it to rebuild a valid
	 * value when the user erases the prefix.
	 */
	private String lastSsid = "";
	/**
	 * True from enterEditMode until cancelEditMode. It is saved as EDIT_MODE so the mode is
	 * re-entered after recreation.
	 */
	private boolean editMode;
	private TextWatcher ssidWatcher;

	/**
	 * Last values given to showSavedNetwork or restored from saved state; onSaveInstanceState
	 * stores these rather than the live field text.
	 */
	private String savedSsid = null, savedKey = null;
	/**
	 * Stays null when the host activity does not implement the interface; enterEditMode handles
	 * that by catching the resulting NullPointerException.
	 */
	private OnNoSplitSSIDEdit editListener;

	/**
	 * Implemented by the host activity to learn when editing starts, along with the SSID and key
	 * shown at that moment.
	 */
	public interface OnNoSplitSSIDEdit {
		public void onEditStateChanged(boolean newIsEditMode, String ssid,
				String pwd);
	}

	@Override
	public void onAttach(Activity localActivity) {
		// Kept for the system services, dialogs and fragment manager used later; the cast requires
		// the host to be a FragmentActivity.
		activity = (FragmentActivity) localActivity;
		
		try{
			editListener = (OnNoSplitSSIDEdit) localActivity;
		}catch (ClassCastException e) {
			// the host activity does not listen for edit changes
		}
		super.onAttach(localActivity);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys are read back in onCreateView for the SSID and key and in onViewCreated for
		// the edit flag.
		outState.putBoolean("EDIT_MODE", editMode);
		outState.putString("WIFI_KEY_TAG", savedKey);
		outState.putString("WIFI_SSID_TAG", savedSsid);
	}

    @Override
	public void onPause() {
        try {
            // Pairs with registration in onResume, so connection broadcasts are not handled while
            // the fragment is paused; any exception here is swallowed.
            localBroadcastManager.unregisterReceiver(connectionChangeReceiver);
            hideKeyboard();
        } catch (Exception ex) {

        }
        super.onPause();
	}

    @Override
    public void onResume() {
        try {
            localBroadcastManager.registerReceiver(connectionChangeReceiver, new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
        }catch (Exception ignored){

        }

        super.onResume();
    }

	@Override
	public void onStop() {
		hideKeyboard();
		super.onStop();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before onResume registers the receiver with it.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        SahLog.debug("SahWiFiTopFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.sah_wifi_top_fragment_nosplit_uk,
                container, false);

        voxClient = VoxClient.getInstance();
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

        // Views must be bound before the saved SSID and key are written back into them below.
        bindViews(rootView);

        // Reset on every view creation, so values from an earlier view are only kept if the bundle
        // supplies them again.
        savedSsid = null;
		savedKey = null;
		if (savedInstanceState != null) {
			SahLog.debug("SahWiFiTopFragment", "savedInstanceState!=null");
			savedSsid = savedInstanceState.getString("WIFI_SSID_TAG", null);
			savedKey = savedInstanceState.getString("WIFI_KEY_TAG", null);
			if (savedSsid != null)
				ssidEditText.setText(savedSsid);
			if (savedKey != null) {
				keyEditText.setText(savedKey);

				SahLog.debug("SahWiFiTopFragment", "mWifiKey!=null");
			}
		}

		SahLog.debug("SahWiFiTopFragment", "end of onCreateView");
		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Edit mode is restored here, after onCreateView has put the restored text in the fields,
		// so enterEditMode records that text as the values cancelEditMode returns to.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("EDIT_MODE", false)) {
				// we are in edit mode
				enterEditMode();
			}
		}
	}

	/**
	 * Returns the live field text, which may be an unsaved edit.
	 */
	public String getCurrentWifiPassword() {

		SahLog.debug("SahWiFiTopFragment", "getCurrentWifiPassword");
		return keyEditText.getText().toString();
	}

	public String getCurrentWifiSSID() {

		return ssidEditText.getText().toString();
	}

	private void bindViews(View v) {

		infoTextView = (SaHTextView) v.findViewById(R.id.wifi_info_textview);

		SaHTextView tempLabel = (SaHTextView) v.findViewById(R.id.wifi_pwd_label);
		tempLabel.setText(getString(R.string.wifi_section_wifi_key_label));
		SahLog.debug("SahWiFiTopFragment", "getViewsReferences set key label to wi-fi password wep");

		// The info view starts with the Wi-Fi-off message until showSavedNetwork hides it and
		// shows the details.
		infoTextView.setText(getString(R.string.wifi_section_wifi_off_label));

		tempLabel = (SaHTextView) v.findViewById(R.id.wifi_net_name);
		tempLabel.setText(getString(R.string.wifi_section_network_name_24_5ghz_label));

		detailsLayout = (LinearLayout) v.findViewById(R.id.wifi_details_textview);

		ssidEditText = (SaHEditText) v.findViewById(R.id.wifi_network_name_textview);
        keyEditText = (SaHEditText) v.findViewById(R.id.wifi_key_name_textview);

	}

	/**
	 * Switches from the info message to the details view and records the values for
	 * onSaveInstanceState.
	 */
	public void showSavedNetwork(String ssid, String key) {

		detailsLayout.setVisibility(View.VISIBLE);
		infoTextView.setVisibility(View.GONE);

		ssidEditText.setText(ssid);

		setKeyField(key);
		this.savedSsid = ssid;
		this.savedKey = key;

	}

	/**
	 * The key field is made non-focusable with a hidden cursor, so a tap does not open the
	 * keyboard and instead reaches the click listener below.
	 */
	private void setKeyField(String key) {

		keyEditText.setText(key);
		keyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		keyEditText.setFocusable(false);
		keyEditText.setEnabled(true);
		keyEditText.setCursorVisible(false);
		// tapping the key toggles between hidden and plain text
		keyEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mask yields either 0 or the password variation flag (0x80), so the test is
				// true only while the key is hidden. A tap then shows the key as plain text, and
				// the next tap hides it again.
				if ((keyEditText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 1)
					keyEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				else
					keyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		});

	}

    public void setKeyHidden() {
        keyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

	public void showInfoMode() {

		detailsLayout.setVisibility(View.GONE);
		infoTextView.setVisibility(View.VISIBLE);
		infoTextView.setText(getString(R.string.wifi_section_wifi_off_label));

	}

    /**
     * Unlocks both fields, notifies the listener and opens the keyboard on the SSID field.
     */
    public void enterEditMode() {

		SahLog.debug("SahWiFiTopFragment", "edit mode");

		editMode = true;

		try {
			SahLog.debug("SahWiFiTopFragment", "edit mode UK ");

			editListener.onEditStateChanged(true, ssidEditText.getText().toString(), keyEditText.getText().toString());
		} catch (NullPointerException e) {
			SahLog.debug("SahWiFiTopFragment", "setEditMode: " + e.getStackTrace());

		}

		// Any earlier watcher is removed first so repeated calls do not stack several prefix
		// checks on the same field.
		if (ssidWatcher != null)
			ssidEditText.removeTextChangedListener(ssidWatcher);
		ssidWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// For any operator code other than 3, the SSID must keep its prefix. Text without
				// the prefix is replaced by a value matched from lastSsid, and valid text becomes
				// the new lastSsid. Replacing the text inside this callback runs the watcher again
				// on the new value.
				if (VoxDynamicObject.getInstance().getOpco() != 3) {
					if (!Util.hasSsidPrefix(s.toString(), VoxDynamicObject
							.getInstance().getOpco())) {
						ssidEditText.setText(Util.findMatchingSsidPrefix(
								lastSsid, VoxDynamicObject.getInstance()
										.getOpco()));
					} else {
						lastSsid = s.toString();
					}
				}

				// Moves the cursor to the end so typing continues after the last character,
				// including after a replacement.
				Selection.setSelection(ssidEditText.getText(),
						ssidEditText.getText().length());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		ssidEditText.addTextChangedListener(ssidWatcher);

		// Snapshot taken before the fields are unlocked; cancelEditMode writes these values back.
		originalSsid = ssidEditText.getText().toString();
		originalKey = keyEditText.getText().toString();

		ssidEditText.setEnabled(true);
		ssidEditText.setTextColor(getResources().getColor(R.color.black));
		keyEditText.setEnabled(true);
		keyEditText.setTextColor(getResources().getColor(R.color.black));

		// Add cursor
		int ssidLength = ssidEditText.getText().length();
		ssidEditText.setSelection(ssidLength);

		ssidEditText.setFocusableInTouchMode(true);

		// Forces the soft keyboard open 100 ms later, after requestFocus below has run.
		ssidEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
		}, 100);

		ssidEditText.requestFocus();

		SahLog.debug("SahWiFiTopFragment", "end of setEditMode ");
	}

	String originalSsid, originalKey;

	public void cancelEditMode() {
		editMode = false;
		// The watcher is detached before the originals are restored, so the restored text is not
		// subjected to the prefix check.
		if (ssidWatcher != null)
			ssidEditText.removeTextChangedListener(ssidWatcher);
		ssidWatcher = null;
		ssidEditText.setText(originalSsid);
		keyEditText.setText(originalKey);

		SahLog.debug("SahWiFiTopFragment", "setCancelMode mWifi_key_name_textview restored");
		ssidEditText.setEnabled(false);
		ssidEditText.setTextColor(getResources().getColor(R.color.wifi_info_color));
		keyEditText.setEnabled(false);

		ssidEditText.clearFocus();
		keyEditText.clearFocus();

		keyEditText.setTextColor(getResources().getColor(R.color.wifi_info_color));
	}

	public void hideKeyboard() {

		// Does nothing until bindViews has set both fields. Otherwise it sets the window to keep
		// the keyboard hidden and hides it for each field's window.
		if (ssidEditText != null && keyEditText != null) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ssidEditText.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
			imm.hideSoftInputFromWindow(keyEditText.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	public void dismissDialog() {
		SahLog.debug("SahWiFiTopFragment","--------------- dismissDialog");
		if (activity != null){
            try {
                // Closes only a fragment added under the tag DIALOG, and does nothing if none
                // exists. progressDialog is cleared whenever an activity is attached.
                Fragment tempfrag = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
                if(tempfrag != null) {
                    ((DialogFragment) tempfrag).dismiss();
                }
            } catch (NullPointerException e) {
            }

            progressDialog = null;
		}
	}

}
