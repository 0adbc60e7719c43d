/*
 * Lets the user edit the guest Wi-Fi network name and password, rate the password's strength as
 * they type, and send the new values to a client call whose result arrives on a Handler. onCreate
 * reads the initial values from the arguments, and onCreateView fills the fields. bindViews
 * attaches the text watchers, and enterEditMode unlocks the fields and records the starting
 * values. The action button or the edit menu item passes the current values to the host listener.
 * saveWifiSettings locks the fields, shows a progress dialog tagged "DIALOG_GUEST_TOP", and calls
 * the client. The handler then closes that dialog and leaves the screen.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.regex.Pattern;

public class SahWiFiGuestTopUKFragmentSwipe extends BaseFragment {
	public static final String logTag = SahWiFiGuestTopUKFragmentSwipe.class.getSimpleName();

	// request codes
	private static int requestCode = 401;
	
	/**
	 * Set in onAttach only if the host activity implements the interface. Both save paths,
	 * isActionButtonEnabled and the edit menu item, hand their values to it.
	 */
	private SahWiFiGuestFragmentSwipe.OnSahWiFiGuestFragmentListener wiFiListener;
	
	/**
	 * Used as the dialog tag both for the no-connection alert and for the empty-SSID alert.
	 */
	private String noConnectionTag = "WIFI_NO_CONNECTION_TAG";
	private VoxClient mSaHClient = null;
	private DialogFragment mAlertDialog = null;

	// password strength patterns
	private Pattern nonAlphanumPattern = Pattern.compile("[^A-Za-z0-9]");
	/**
	 * Together with nonAlphanumPattern these make four character classes. Each class adds at most
	 * one point in calculateStrength because only find() is used, so the + quantifier does not
	 * change the score.
	 */
	private Pattern lowerCasePattern = Pattern.compile("[a-z]+");
	private Pattern digitPattern = Pattern.compile("[0-9]+");
	private Pattern upperCasePattern = Pattern.compile("[A-Z]+");

	/**
	 * Colours that updateStrength picks for level 4, level 3 and levels 0 to 2.
	 */
	private int strongColor = Color.parseColor("#b5c023");
	private int mediumColor = Color.parseColor("#fecb00");
	private int weakColor = Color.parseColor("#e60000");

	/**
	 * Recorded by enterEditMode and restored by reloadOldValues. saveWifiSettings also sends
	 * originalPassword whenever the key field is empty.
	 */
	private String originalSsid;
	private String originalPassword;
	/**
	 * Comes from the IS_GUEST_PROTECTED argument. When false, enterEditMode clears the key, and
	 * strength is only rated for text that is neither empty nor the free-access string.
	 */
	private boolean guestProtected;

	// strength layout
	private SaHTextView strengthTitle;
	private SaHTextView strengthValue;

	private View rootView = null;

	private SaHTextView infoText;
	private LinearLayout detailsLayout;
	private SaHEditText networkNameEdit;
	private SaHEditText keyEdit;
	private SaHTextView pwdLabel;
	
	private SahFragmentProgressDialogSwipe progressDialog;
	private VoxPreferences prefs;

	/**
	 * Initial values from the NETWORK_NAME and PWD arguments, copied into the edit fields in
	 * onCreateView.
	 */
	private String networkName = null;
	private String password = null;
	/**
	 * Receives the result of setGuestWifiSettings, and the locally sent 423 when there is no
	 * client.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				SahLog.debug(logTag, " message received!");

				switch (msg.what) {
				
				case 423:
					// Only a non-null obj equal to Boolean true counts as success. Null or false
					// shows the error dialog before the screen closes.
					if ((msg.obj == null) || ((Boolean) msg.obj != true)) {
						SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, requestCode, logTag, null, R.string.error,
								R.string.call_sett_alert_onerror, R.string.ok, 0, 0).show(activity.getSupportFragmentManager(), "guest_top_UK_generic_error");

					}
					dismissDialog();
					activity.onBackPressed();
					break;
					
				// Any other message code also closes the dialog and leaves the screen, but shows
				// no error dialog.
				default:
					SahLog.debug(logTag, "ERROR");
					dismissDialog();
					activity.onBackPressed();
				}
			} catch (Exception e) {
				SahLog.e(logTag, e.getMessage());
			}
		}
	};
	// last SSID accepted by the network name filter
	private String previousSsid = "";
	private FragmentActivity activity;
	
	@Override
	public void onAttach(Activity activity) {
		// This cast sits outside the try, so the host must be a FragmentActivity. Only the
		// listener cast is allowed to fail.
		this.activity = (FragmentActivity) activity;
		try {
			wiFiListener = (SahWiFiGuestFragmentSwipe.OnSahWiFiGuestFragmentListener) activity;
		} catch (ClassCastException e) {
		
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() must not be null here. A missing IS_GUEST_PROTECTED reads as false.
		Bundle extras = getArguments();
		networkName = extras.getString("NETWORK_NAME");
		password = extras.getString("PWD");
		guestProtected = extras.getBoolean("IS_GUEST_PROTECTED");
		super.onCreate(savedInstanceState);

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.sah_guest_wifi_top_fragment_uk, container, false);

		mSaHClient = VoxClient.getInstance();

		// prefs must exist before bindViews, which reads the family/business tag from it.
		prefs = new VoxPreferences(activity);

		bindViews(rootView);
		try {
			// Setting the key text fires the key watcher, so a strength rating may appear before
			// enterEditMode runs.
			networkNameEdit.setText(networkName);
			keyEdit.setText(password);
		} catch (NullPointerException e) {
			SahLog.e(logTag, SahLog.getStackTraceString(e));
		}

		enterEditMode();


		return rootView;
	}

	/**
	 * Decides whether the strength label applies. A protected guest always gets a rating. An
	 * unprotected one gets none for null, empty or free-access text; for example "abc123" returns
	 * true, while "" returns false.
	 */
	private boolean shouldComputeStrength(String pwdTxt){
		/*
		 * If the guest is not protected it means that we should
		 * show the WiFi free access UI
		 * if the guest is protected ==> in this case always compute 
		 * the password strength
		 */
		if(guestProtected){
			return true;
		}
		
		//if the password text is empty
		if(pwdTxt == null || TextUtils.isEmpty(pwdTxt)){
			return false;
		}
		else{
			
			//if the text is equals to the string free access that means that
			//the guest is free and we don't need to compute the strenght
			if((pwdTxt.toString().compareTo(getString(R.string.guest_wifi_free_access_general))) == 0 ){
				return false;
			}
			else if((pwdTxt.toString().compareTo(getString(R.string.guest_wifi_free_access_general))) == 0 ){
				return false;
			}
		}
		
		return true;
	}
	
	private void bindViews(View view) {
		
		strengthTitle 	= (SaHTextView) view.findViewById(R.id.wifi_password_strenght_uk_title);
		strengthValue 	= (SaHTextView) view.findViewById(R.id.wifi_password_strenght_uk_pwd);
		// Both strength views are forced visible here whatever the layout sets. Only their text is
		// cleared later.
		strengthTitle.setVisibility(View.VISIBLE);
		strengthValue.setVisibility(View.VISIBLE);
		
		infoText 		= (SaHTextView) view.findViewById(R.id.wifi_info_textview);
		detailsLayout 	= (LinearLayout) view.findViewById(R.id.wifi_details_textview);
		networkNameEdit = (SaHEditText) view.findViewById(R.id.wifi_network_name_textview);
		keyEdit 		= (SaHEditText) view.findViewById(R.id.wifi_key_name_textview);
		keyEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(shouldComputeStrength(s.toString())){
					SahLog.debug(logTag, "onTextChanged compute pwd strenght");
					updateStrength(s.toString());
				}
				else{
					SahLog.debug(logTag, "onTextChanged guest is free do not compute pwd strenght");
					// Clears the old rating when none applies, so a stale label doesn't remain
					// beside free-access or empty text.
					if(!TextUtils.isEmpty(strengthValue.getText())){
						strengthValue.setText(""); 
					}
				}
				

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});
		pwdLabel = (SaHTextView) view.findViewById(R.id.wifi_pwd_label);
		
		// The tag is compared ignoring case: "family" and "business" get their own labels, and any
		// other value gets the default labels.
		if (prefs.getMyFamilyVoxTag().equalsIgnoreCase("family")){
			pwdLabel.setText(getString(R.string.wifi_section_wifi_guest_key_label_family));
			infoText.setText(getString(R.string.wifi_section_guest_wifi_family_top_label));
			((SaHTextView)view.findViewById(R.id.wifi_net_name)).setText(R.string.guest_wifi_section_network_name_family);
		}
		else if (prefs.getMyFamilyVoxTag().equalsIgnoreCase("business")){
			pwdLabel.setText(getString(R.string.wifi_section_wifi_guest_key_label_business));
			infoText.setText(getString(R.string.wifi_section_guest_wifi_business_top_label));
			((SaHTextView)view.findViewById(R.id.wifi_net_name)).setText(R.string.guest_wifi_section_network_name_business);
		}else{
			pwdLabel.setText(getString(R.string.wifi_section_wifi_guest_key_label));
			infoText.setText(getString(R.string.wifi_section_guest_wifi_top_label));
			((SaHTextView)view.findViewById(R.id.wifi_net_name)).setText(R.string.wifi_section_network_name_label);
		}

		networkNameEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The SSID is checked only when opco is 3. Invalid input is replaced by the
				// formatted last accepted SSID. That setText fires this watcher again with the
				// replaced text.
				if (VoxDynamicObject.getInstance().getOpco() == 3) {
					if (!Util
							.isValidSsid(s.toString(), VoxDynamicObject.getInstance().getOpco())) {
						networkNameEdit
								.setText(Util.formatSsid(previousSsid, VoxDynamicObject.getInstance()
								.getOpco()));
		 
					} else {
						previousSsid = s.toString();
					}
				}
				// Moves the cursor to the end after every change, including after a rejected edit
				// resets the text.
				Selection.setSelection(networkNameEdit.getText(),networkNameEdit.getText().length( ));
		 
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});
	}
	
	

	/**
	 * Maps the level to a label: 0 to 2 is weak, 3 is medium, 4 is strong. calculateStrength never
	 * returns anything outside 0 to 4.
	 */
	private void updateStrength(String password) {
		int strengthLevel = calculateStrength(password.toString());

		if (strengthLevel >= 0 && strengthLevel <= 2) {
			strengthValue.setText(activity.getResources().getString(R.string.strength_level_weak));
			strengthValue.setTextColor(weakColor);
		} else if (strengthLevel == 3) {
			strengthValue.setText(activity.getResources().getString(R.string.strength_level_medium));
			strengthValue.setTextColor(mediumColor);
		} else if (strengthLevel == 4) {
			strengthValue.setText(activity.getResources().getString(R.string.strength_level_strong));
			strengthValue.setTextColor(strongColor);
		}
	}

	private int calculateStrength(String password) {
		int i = 0;

		// For 6 to 30 characters, the score is the number of classes present. For example "abcdef"
		// gives 1 (weak), "Abcdef1" gives 3 (medium), and "Abc12!" gives 4 (strong). Shorter text
		// always gives 1, and anything over 30 characters gives 4 whatever its content.
		if (password.length() >= 6 && password.length() <= 30) {
			if (nonAlphanumPattern.matcher(password).find()) {
				++i;
			}

			if (lowerCasePattern.matcher(password).find()) {
				++i;
			}

			if (digitPattern.matcher(password).find()) {
				++i;
			}

			if (upperCasePattern.matcher(password).find()) {
				++i;
			}

		} else if (password.length() < 6) {
			return 1;
		} else {
			return 4;
		}
		return i;
	}

	/**
	 * Reads the live field text, so it returns whatever is typed at call time, not the saved
	 * value.
	 */
	public String getCurrentWifiPassword() {
		return keyEdit.getText().toString();
	}

	public String getCurrentWifiSsid() {
		return networkNameEdit.getText().toString();
	}

	public void enterEditMode() {
		SahLog.info(logTag, "edit mode guest protected = " + guestProtected);
		// For an unprotected guest the key is cleared before the values are recorded, so
		// originalPassword becomes "". The clear also fires the watcher, which empties the
		// strength label.
		if (!guestProtected) {
			keyEdit.setText("");
		}
		
		originalSsid = networkNameEdit.getText().toString();
		originalPassword = keyEdit.getText().toString();
		
		networkNameEdit.setEnabled(true);
		networkNameEdit.setTextColor(getResources().getColor(R.color.black));
		// Masks the key as a password while it is editable.
		keyEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		keyEdit.setEnabled(true);
		keyEdit.setTextColor(getResources().getColor(R.color.black));

		int length = networkNameEdit.getText().length();
		networkNameEdit.setSelection(length);

		networkNameEdit.setFocusableInTouchMode(true);
		// The soft keyboard is toggled 100 ms later through postDelayed rather than straight away.
		networkNameEdit.postDelayed(new Runnable() {

			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);

			}
		}, 100);

		networkNameEdit.requestFocus();

		try {
			// Rates the key as it stands after edit mode sets it up, using the same rule as the
			// key watcher.
			if(shouldComputeStrength(keyEdit.getText().toString())){
				updateStrength(keyEdit.getText().toString());
			}
			
		} catch (NullPointerException e) {
			SahLog.info(logTag, e.getMessage());
		}

	}
	
	public void saveWifiSettings() {
		
		// The fields are locked and greyed before the network check, so they stay locked even when
		// the no-connection alert is shown.
		networkNameEdit.setEnabled(false);
		networkNameEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));
		keyEdit.setEnabled(false);
		keyEdit.setTextColor(getResources().getColor(R.color.wifi_info_color));

		hideKeyboard();
		if (CordlessApplication.getInstance().isNetworkAvailable()) {
			showProgressDialog();
			// Without a client, sending 423 with no obj goes down the handler's error path, which
			// shows the dialog and leaves the screen.
			if (mSaHClient != null) {
				
				try {
					// An empty key field means the recorded originalPassword is sent, and the flag
					// is passed as false.
					boolean shouldSetGuestPWD = !TextUtils.isEmpty(keyEdit.getText().toString());
					mSaHClient.setGuestWifiSettings(handler, networkNameEdit.getText().toString(), shouldSetGuestPWD ? keyEdit.getText().toString()
									: originalPassword, shouldSetGuestPWD);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				handler.sendEmptyMessage(423);
			}
		} else {
			mAlertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_cannot_modify_no_connection);
			mAlertDialog.show(getFragmentManager(), noConnectionTag);
		}
	}
	
	public void hideKeyboard() {
		// Hides the keyboard from both fields' windows and sets the window's soft-input mode to
		// always hidden.
		if (networkNameEdit!=null && keyEdit != null) {
			activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(networkNameEdit.getWindowToken(), 0);
			mgr.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under "network_protected". onCreate reads guestProtected from the arguments, not
		// from this bundle.
		outState.putBoolean("network_protected", guestProtected);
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
	 * Always returns true. An empty SSID shows an alert and restores the recorded values instead
	 * of calling the listener.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		if(TextUtils.isEmpty(networkNameEdit.getText().toString())){
			mAlertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_section_ssid_empty);
			mAlertDialog.show(getFragmentManager(), noConnectionTag);
			SahLog.info(logTag, "opco uk setDoneMode alert dialog");
			reloadOldValues();
		}else{
			wiFiListener.saveGuestWifi(getCurrentWifiSsid(), getCurrentWifiPassword(), false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Same checks and outcome as isActionButtonEnabled.
		case R.id.menu_item_editwifi:
			if(TextUtils.isEmpty(networkNameEdit.getText().toString())){
				mAlertDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_section_ssid_empty);
				mAlertDialog.show(getFragmentManager(), noConnectionTag);
				SahLog.info(logTag, "opco uk setDoneMode alert dialog");
				reloadOldValues();
			}else{
				wiFiListener.saveGuestWifi(getCurrentWifiSsid(), getCurrentWifiPassword(), false);
			}
			
			break;
		// Leaves the screen and then asks for the action bar menu to be reloaded.
		case R.id.menu_item_cancelwifi:
			activity.onBackPressed();
			requestActionBarMenuResId();
			break;
		}
		return true;
	}
	
	/**
	 * Finds the progress dialog by the tag that showProgressDialog uses. Clearing progressDialog
	 * lets the next showProgressDialog create a new one.
	 */
	public void dismissDialog() {
		SahLog.debug(logTag, "--------------- dismissDialog");

		if(activity != null){
			try {
				// Needs the host to be a SahMainActSwipe. A NullPointerException during the lookup
				// is swallowed.
				Fragment f = ((SahMainActSwipe) activity).getSupportFragmentManager().findFragmentByTag("DIALOG_GUEST_TOP");
				
				if( f != null){
					((DialogFragment)f).dismiss();
				}
	    	} catch (NullPointerException e) {
	    	}
	    	progressDialog = null;
		}
		
	}
	public void reloadOldValues() {
		// Runs only while the fragment is added and not detached, so the fields are not written
		// after it leaves its activity.
		if(isAdded()&&!isDetached()){
			SahLog.info(logTag, "reloadOldValues");
			networkNameEdit.setText(originalSsid);
			keyEdit.setText(originalPassword);
			// The key itself is masked in this log. The second value printed is the view object,
			// not its text.
			SahLog.debug(logTag, "mWifi_key_name_textview = ***" +
					"mWifi_network_name_textview = " + networkNameEdit);
		}
    		
	}

	private void showProgressDialog(){
		SahLog.debug(logTag, "--------------- showProgressDialog");

		// Stops a second progress dialog from opening until dismissDialog resets the field.
		if(progressDialog == null){
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_GUEST_TOP");
		}
	}
	
	/**
	 * Another way in to saveWifiSettings, with no extra checks.
	 */
	public void confirmNameKeyChange() {
		saveWifiSettings();
	}
}
