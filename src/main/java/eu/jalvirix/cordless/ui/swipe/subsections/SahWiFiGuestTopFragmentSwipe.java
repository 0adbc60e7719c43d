/*
 * Displays the guest Wi-Fi network name and password, and switches them between a read-only view
 * and an edit mode. showDetails fills the fields and stores the shown values. updateKeyLabels
 * chooses between a masked, tap-to-reveal password and a free-access text. startEdit unlocks both
 * fields and records the values that cancelEdit puts back, while a text watcher keeps the edited
 * name on the operator's SSID prefix. A local broadcast, registered from onResume to onPause,
 * locks the fields when a connection is reported. A Handler reports a finished save to the
 * listener or shows an error dialog.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.UUID;

public class SahWiFiGuestTopFragmentSwipe extends Fragment {
	
	/**
	 * Either the key passed to showDetails or, when that key is empty, a random UUID string; it
	 * survives recreation through onSaveInstanceState.
	 */
	private String providedPassword;
	/**
	 * Selects the masked-password layout (true) or the free-access layout (false) in
	 * updateKeyLabels.
	 */
	private boolean networkProtected;

	private SaHTextView infoTextView;

	private LinearLayout detailsLayout;

	private SaHEditText networkNameEdit;
	private SaHEditText passwordEdit;

	private SaHTextView passwordLabel;

	private SahFragmentProgressDialogSwipe progressDialog;
	private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";

	private VoxClient client = null;
	private DialogFragment dialogFragment = null;

	private FragmentActivity activity;

	/**
	 * Stays true after cancelEdit sets it, because the watcher does nothing outside edit mode;
	 * startEdit clears it so that the first edit is checked.
	 */
	private boolean Ignore = false;
	private static int dlgIndex = 400;

	private LocalBroadcastManager localBroadcastManager;
	private OnGuestEdit guestEditListener;
	/**
	 * Text size in dp, computed in onCreate from a pixel dimension.
	 */
	private float textSize;
	/**
	 * Set by showDetails and startEdit. cancelEdit restores the name from savedNetworkName, and
	 * updateKeyLabels writes savedPassword into the password field.
	 */
	private String savedNetworkName;
	private String savedPassword;
	private VoxPreferences preferences;

	private OnWiFiGuestTopGuestWifiModifiedListener listener;

	private BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// Closes any open dialog first, then locks both fields in the read-only colour once a
			// connection is reported.
			if (action.equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
				dismissDialog();

				Log.d("SahWiFiTopFragment", "mConnectionChangeReceiver ");
				networkNameEdit.setEnabled(false);
				networkNameEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
				passwordEdit.setEnabled(false);
				passwordEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
			}
		}
	};
	private boolean editing = false;

	public interface OnWiFiGuestTopGuestWifiModifiedListener {
		public void onGuestWifiModified();
	}

	public interface OnGuestEdit {
		public void onEditModeChanged(boolean editing, String network_name, String key, boolean isProtected);
	}

	@Override
	public void onAttach(Activity activity) {
		// This cast is outside the try, so a host that is not a FragmentActivity throws here; only
		// the OnGuestEdit cast is optional.
		this.activity = (FragmentActivity) activity;
		try {
			guestEditListener = (OnGuestEdit) activity;
		} catch (ClassCastException e) {
			// the host activity need not implement OnGuestEdit
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics meterics = getResources().getDisplayMetrics();
		float fullValue = getResources().getDimension(R.dimen.wifi_detail_size);
		// Converts the pixel dimension back to dp; for example, 24 px at density 1.5 gives 16.
		// setTextSize(float) later reads this value as sp.
		textSize = fullValue / meterics.density;
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
	}

	@Override
	public void onPause() {
		try {
			// Any exception, such as from views that onCreateView never created, is swallowed so
			// that super.onPause() still runs.
			localBroadcastManager.unregisterReceiver(mConnectionChangeReceiver);
			networkNameEdit.setOnClickListener(null);
			hideKeyboard();
			
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			localBroadcastManager.registerReceiver(mConnectionChangeReceiver,
					new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
		} catch (Exception e) {
			e.printStackTrace();
			SahLog.error("SahWiFiTopFragment", e.getMessage());
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		hideKeyboard();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		SahLog.info("SahWiFiTopFragment", "onCreateView");
		View view = inflater.inflate(R.layout.sah_guest_wifi_top_fragment, container, false);
		client = VoxClient.getInstance();
		// preferences must be set before initViews and updateKeyLabels, because both read the
		// family/business tag from it.
		preferences = new VoxPreferences(activity);

		initViews(view);

		if (savedInstanceState != null) {
			// Restores the value saved under the same key in onSaveInstanceState(Bundle).
			providedPassword = savedInstanceState.getString("providedVOXNetworkPassword");
			networkProtected = savedInstanceState.getBoolean("network_protected");
		}

		// Applies the protected or free-access layout from networkProtected, which is false on a
		// fresh start or restored from the saved state.
		updateKeyLabels();

		return view;
	}

	private void initViews(View view) {
		infoTextView = (SaHTextView) view.findViewById(R.id.wifi_info_textview);
		detailsLayout = (LinearLayout) view.findViewById(R.id.wifi_details_textview);
		networkNameEdit = (SaHEditText) view.findViewById(R.id.wifi_network_name_textview);
		passwordEdit = (SaHEditText) view.findViewById(R.id.wifi_key_name_textview);
		passwordLabel = (SaHTextView) view.findViewById(R.id.wifi_pwd_label);

		// while editing, keeps the network name on the operator's SSID prefix
		networkNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Outside edit mode, text changes are ignored, including those made by showDetails
				// and cancelEdit.
				if (editing) {
					int opco = VoxDynamicObject.getInstance().getOpco();
					// Operator 3 skips the prefix check, but the cursor is still moved to the end
					// below.
					if (opco != 3) {
						if (Ignore) {
							Ignore = false;
							return;
						}
						// Text without the SSID prefix is replaced by the prefix matched from the
						// last accepted name. On the first edit previousNetworkName is still "",
						// so it takes the name saved when editing started.
						if (!Util.hasSsidPrefix(s.toString(), VoxDynamicObject.getInstance().getOpco())) {
							// Setting Ignore before setText makes the nested onTextChanged call,
							// triggered by the replacement text, return at once instead of
							// checking it again.
							Ignore = true;
							if(previousNetworkName.equals("")){
								//For first time insert
								previousNetworkName = savedNetworkName;
							}
							String restored = Util.findMatchingSsidPrefix(previousNetworkName, VoxDynamicObject.getInstance().getOpco());
							networkNameEdit.setText(restored);
						} else {
							previousNetworkName = s.toString();
						}
					}

					// Runs in the outer call after a restored prefix too, since the nested call
					// returned before reaching this line.
					Selection.setSelection(networkNameEdit.getText(), networkNameEdit.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordLabel.setText(getString(R.string.wifi_section_wifi_key_label));
		((SaHTextView) view.findViewById(R.id.wifi_net_name)).setText(R.string.wifi_section_network_name);
		SahLog.info("SahWiFiTopFragment", "getViewsReferences mWifi_key_label = Wi-Fi password (WEP)");
		// A case-insensitive match on the tag selects family, business or default texts for the
		// info line, the network-name label and the password label; every branch overwrites the
		// texts set just above.
		if(preferences.getMyFamilyVoxTag().equalsIgnoreCase("family")){
			infoTextView.setText(getString(R.string.wifi_section_guest_wifi_family_top_label));
			((SaHTextView) view.findViewById(R.id.wifi_net_name)).setText(getString(R.string.guest_wifi_section_network_name_family));
			passwordLabel.setText(getString(R.string.wifi_section_wifi_guest_key_label_family));
		}else if(preferences.getMyFamilyVoxTag().equalsIgnoreCase("business")){
			infoTextView.setText(getString(R.string.wifi_section_guest_wifi_business_top_label));
			((SaHTextView) view.findViewById(R.id.wifi_net_name)).setText(getString(R.string.guest_wifi_section_network_name_business));
			passwordLabel.setText(getString(R.string.wifi_section_wifi_guest_key_label_business));
		}else{
			infoTextView.setText(getString(R.string.wifi_section_guest_wifi_top_label));
			((SaHTextView) view.findViewById(R.id.wifi_net_name)).setText(getString(R.string.wifi_section_network_name));
			passwordLabel.setText(getString(R.string.wifi_section_wifi_guest_key_label));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("network_protected", networkProtected);
		outState.putString("providedVOXNetworkPassword", providedPassword);
	}

	public String getCurrentWifiPassword() {
		// Outside edit mode on an open network, this returns the free-access text shown in the
		// field rather than a key.
		return passwordEdit.getText().toString();
	}

	public void setOnWiFiGuestTopGuestWifiModifiedListener(OnWiFiGuestTopGuestWifiModifiedListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing while isDetached() returns true. A null ssid leaves the old name on screen.
	 */
	public void showDetails(String ssid, String key, boolean isProtected) {
		if (!isDetached()) {
			try {
				detailsLayout.setVisibility(View.VISIBLE);
				infoTextView.setVisibility(View.GONE);
				// savedPassword must be set before updateKeyLabels runs, because that method
				// copies it into the password field.
				savedNetworkName = ssid;
				if (ssid != null)
					networkNameEdit.setText(ssid);

				savedPassword = key;
				providedPassword = defaultPassword(key);
				SahLog.debug("SahWiFiTopFragment", "showDetails");
				if (isProtected) {
					networkProtected = true;
					updateKeyLabels();
					passwordEdit.setText(key);

				} else {
					networkProtected = false;
					updateKeyLabels();
				}
			} catch (Exception e) {
				SahLog.debug("SahWiFiTopFragment", Log.getStackTraceString(e));
			}

		}
	}

	private void setPasswordToggle() {

		// The field is made unfocusable and cursorless so that a tap reaches the click listener
		// instead of opening the keyboard.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setFocusable(false);
		passwordEdit.setEnabled(true);
		passwordEdit.setCursorVisible(false);

		// tapping the field toggles between masked and plain text
		passwordEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int inputType = passwordEdit.getInputType();
				// TYPE_TEXT_VARIATION_PASSWORD is 0x80, so a masked field gives 0x80 > 1 and
				// switches to plain text, while plain TYPE_CLASS_TEXT gives 0 and switches back to
				// masked.
				if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 1) {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	public void maskPassword(){
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so either one yields a fresh random UUID string.
	 */
	private String defaultPassword(String key) {
		return TextUtils.isEmpty(key) ? UUID.randomUUID().toString() : key;
	}

	public void hideDetails() {
		// Does nothing before the fragment is added; the view fields are null-checked because only
		// onCreateView sets them.
		if (isAdded()) {
			if (detailsLayout != null)
				detailsLayout.setVisibility(View.GONE);
			if (infoTextView != null)
				infoTextView.setVisibility(View.VISIBLE);
		}
	}

	private void updateKeyLabels() {

		// Runs only when isAdded() is true and isDetached() is false.
		if (isAdded() && !isDetached()) {
			// Protected: the label shows, and savedPassword fills the field in masked,
			// tap-to-reveal form at textSize. Open: the label hides, and the field becomes a
			// disabled plain-text line with the free-access text for the tag, at 16 dip, or 14 dip
			// for business.
			if (networkProtected) {
				passwordLabel.setVisibility(View.VISIBLE);
				passwordEdit.setText(savedPassword);

				SahLog.debug("SahWiFiTopFragment", "setupGuestKeyLabels mWifi_key_label= " + savedPassword);
				passwordEdit.setTextSize(textSize);
				setPasswordToggle();
			} else {
				passwordLabel.setVisibility(View.GONE);
				passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordEdit.setEnabled(false);
				
					SahLog.info("SahWiFiTopFragment", "setupGuestKeyLabels mWifi_key_label free access");
					if(preferences.getMyFamilyVoxTag().equalsIgnoreCase("family")){
						passwordEdit.setText(getString(R.string.guest_wifi_free_access_family));
					}else if(preferences.getMyFamilyVoxTag().equalsIgnoreCase("business")){
						passwordEdit.setText(getString(R.string.guest_wifi_free_access_business));
						passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}else{
						passwordEdit.setText(getString(R.string.guest_wifi_free_access_general));
					}
				
			}
		}

	}

	public void startEdit() {
		Ignore = false;
		editing = true;
		SahLog.info("SahWiFiTopFragment", "edit mode");
		// The host is told the shown values before anything is cleared. A host without OnGuestEdit
		// leaves guestEditListener null, and the resulting NullPointerException is only logged, so
		// the rest of the method still runs.
		try {
			guestEditListener.onEditModeChanged(true, networkNameEdit.getText().toString(), passwordEdit.getText()
					.toString(), networkProtected);
			if (!networkProtected) {
				passwordEdit.setText("");
			}
		} catch (NullPointerException e) {
			SahLog.error("SahWiFiTopFragment", SahLog.getStackTraceString(e));
		}
		// On an open network the free-access text is removed and the label shown so that a new key
		// can be typed; savedPassword below then holds "".
		if (!networkProtected) {
			passwordLabel.setVisibility(View.VISIBLE);
			passwordEdit.setText(null);
			passwordEdit.setTextSize(textSize);
		}
		// Captured after the clearing above: cancelEdit puts this name back, and updateKeyLabels
		// puts this password back.
		savedNetworkName = networkNameEdit.getText().toString();
		savedPassword = passwordEdit.getText().toString();
		networkNameEdit.setEnabled(true);
		networkNameEdit.setTextColor(getResources().getColor(R.color.black));
		passwordEdit.setOnClickListener(null);
		passwordEdit.setFocusableInTouchMode(true);
		passwordEdit.setCursorVisible(true);
		passwordEdit.setEnabled(true);
		passwordEdit.setTextColor(getResources().getColor(R.color.black));
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		final int networkNameEditTextLength = networkNameEdit.getText().length();
		networkNameEdit.setSelection(networkNameEditTextLength);
		networkNameEdit.setFocusableInTouchMode(true);
		// The keyboard is requested 100 ms later, after requestFocus below has already run.
		networkNameEdit.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
			}
		}, 100);
		networkNameEdit.requestFocus();

	}
	/**
	 * Last name seen with a valid SSID prefix during editing. It stays "" until the first such
	 * change, and the watcher takes "" as the cue to fall back to savedNetworkName.
	 */
	private String previousNetworkName = "";

	public void cancelEdit() {
		// With editing false, the watcher skips the restoring setText. updateKeyLabels then brings
		// back either the saved key or the free-access text.
		Ignore = true;
		editing = false;
		networkNameEdit.setText(savedNetworkName);
		networkNameEdit.setEnabled(false);
		networkNameEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
		passwordEdit.setEnabled(false);
		networkNameEdit.clearFocus();
		passwordEdit.clearFocus();
		passwordEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
		updateKeyLabels();
	}

	public void hideKeyboard() {

		if (networkNameEdit != null && passwordEdit != null) {
			// Besides hiding the keyboard from each field's window token, the window is told to
			// keep it hidden.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(networkNameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

		}
	}

	public void dismissDialog() {
		SahLog.debug("SahWiFiTopFragment", "--------------- dismissDialog");
		if (activity != null) {

			// Looks up the dialog only by the tag DIALOG_GUEST_TOP; when no such dialog exists,
			// the call only clears progressDialog.
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("DIALOG_GUEST_TOP");
			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}
			progressDialog = null;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				SahLog.debug("SahWiFiTopFragment", " message received!");

				// Messages are dropped unless the fragment is added and not detached, because the
				// branches use the activity and its fragment manager.
				if (!isDetached() && isAdded()) {

					switch (msg.what) {

					case 423:
						SahLog.debug("SahWiFiTopFragment", "MSG_SETTINGS_SET_GUEST_WIFI_NAMEKEY_DONE ");
						// The listener hears every completion. A Boolean true in obj skips the
						// error dialog, while null or false shows a one-button error dialog, and
						// the progress dialog is closed in both cases.
						if (listener != null) {
							listener.onGuestWifiModified();
						}
						if (msg.obj != null && (Boolean) msg.obj) {
							// just ignore this msg
							SahLog.debug("SahWiFiTopFragment", "the app is connected from remote ");

						} else {
							DialogFragment newInstance = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dlgIndex,
									"SahWiFiTopFragment", null, R.string.error,
									R.string.call_sett_alert_onerror, R.string.ok,
									0, 0);

							newInstance.show(activity.getSupportFragmentManager(),
									"guest_top_generic_error");

						}
						dismissDialog();

						break;

					default:
						SahLog.debug("SahWiFiTopFragment", "ERROR");
						break;

					}

				}// check instance
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.error("SahWiFiTopFragment", e.getMessage());
			}

		}
	};


}
