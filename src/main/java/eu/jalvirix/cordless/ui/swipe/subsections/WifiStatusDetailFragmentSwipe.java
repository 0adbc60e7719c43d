/*
 * Shows a Wi-Fi network's name and key in two edit fields under a label, or an off-state message
 * in their place, and lets a host switch the fields between read-only and edit mode. Values arrive
 * through creation arguments or saved state in onCreateView, or later through the setters, and are
 * kept in fields so they outlive a view recreation. startEditing snapshots the current text and
 * unlocks both fields. setDoneMode validates and commits the text, while stopEditing and
 * restoreNormalMode write the snapshot back. In read-only mode the key stays masked and a tap
 * toggles its visibility, and the host activity kept by onAttach is told through
 * SahWiFiTopFragmentSwipe.OnEdit when editing starts.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

/**
 * the following Fragment class is intended to handle the UI behaviour of wi-fi
 * status section's details.
 *
 */
public class WifiStatusDetailFragmentSwipe extends Fragment implements
		TextWatcher {
	private static final String WIFI_NO_CONNECTION_TAG = "WIFI_NO_CONNECTION_TAG";

	private static final String WIFI_LABEL_TAG = "WIFI_LABEL";

	private static final String WIFI_SSID_TAG = "WIFI_SSID";

	private static final String WIFI_KEY_TAG = "WIFI_KEY";

	private static final String STATE_RES_LABEL_TAG = "WIFI_RES_LABEL_TAG";

	private static final String STATE_SSID_TAG = "WIFI_SSID_TAG";

	private static final String STATE_KEY_TAG = "WIFI_KEY_TAG";

	/**
	 * Tag under which the validation alert dialogs are shown; the shown code never reassigns it.
	 */
	private String mDialogTag = WIFI_NO_CONNECTION_TAG;

	private LinearLayout mDetails_textview;

	private SaHTextView mWifi_net_name;

	private SaHEditText mWifi_network_name_textview;

	private SaHEditText mWifi_key_name_textview;

	private SaHTextView mWifi_info_textview;

	/**
	 * -1 marks "no label set"; onCreateView and setWifiSSIDLabel both treat it as unset.
	 */
	private int mResLabel = -1;

	/**
	 * Committed SSID, and the committed key below. They change only through the setters, creation
	 * arguments, saved state or a successful setDoneMode, never while the user types.
	 */
	private String mWifi_SSID = null;

	private String mWifi_KEY = null;

	/**
	 * Snapshot of the field text, taken when edit mode starts and after each commit, that
	 * restoreNormalMode writes back to discard edits; while null, nothing is restored.
	 */
	private String mSaved_SSID;

	private String mSaved_KEY;

	/**
	 * True while the off-state message replaces the details. It is not put in the saved bundle, so
	 * it only survives a view recreation on the same instance.
	 */
	private boolean mShowLabel;

	/**
	 * Tells onCreateView which mode to reapply to newly inflated views, and tells onTextChanged to
	 * keep the cursor at the end.
	 */
	private boolean editMode = false;

	private Activity mActivity = null;

	public static WifiStatusDetailFragmentSwipe newInstance() {
		return new WifiStatusDetailFragmentSwipe();
	}

	/**
	 * For example, newInstanceWithWifi(label, "Home", "secret") stores all three under the WIFI_*
	 * keys, and onCreateView reads them back when the fragment first builds its view.
	 */
	public static Fragment newInstanceWithWifi(int pResLabel,
			String pWifi_SSID, String pWifi_KEY) {
		WifiStatusDetailFragmentSwipe lFragment = new WifiStatusDetailFragmentSwipe();
		Bundle lArgs = new Bundle();
		lArgs.putInt(WIFI_LABEL_TAG, pResLabel);
		lArgs.putString(WIFI_SSID_TAG, pWifi_SSID);
		lArgs.putString(WIFI_KEY_TAG, pWifi_KEY);
		lFragment.setArguments(lArgs);
		return lFragment;
	}

	/**
	 * Only the committed values are saved, so text typed during an unfinished edit is lost across
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle pInstanceState) {
		super.onSaveInstanceState(pInstanceState);
		pInstanceState.putInt(STATE_RES_LABEL_TAG, mResLabel);
		pInstanceState.putString(STATE_SSID_TAG, mWifi_SSID);
		pInstanceState.putString(STATE_KEY_TAG, mWifi_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pRoot,
			Bundle pSavedInstanceState) {
		View lRootView = pInflater.inflate(
				R.layout.sah_wifi_status_detail_layout, pRoot, false);
		findViews(lRootView);

		// Arguments are read only while all three values are still unset, so values already set by
		// the setters or by an earlier view are not reset to the creation arguments.
		if (getArguments() != null && mWifi_SSID == null && mWifi_KEY == null
				&& mResLabel == -1) {
			String lKey = getArguments().getString(WIFI_KEY_TAG, null);
			String lSSID = getArguments().getString(WIFI_SSID_TAG, null);
			int lResLabel = getArguments().getInt(WIFI_LABEL_TAG, -1);

			mWifi_SSID = lSSID;
			mWifi_KEY = lKey;
			mResLabel = lResLabel;
		}

		// Saved state is applied after the arguments and overrides them; a missing entry turns
		// back into null or -1.
		if (pSavedInstanceState != null) {
			mResLabel = pSavedInstanceState.getInt(STATE_RES_LABEL_TAG, -1);
			mWifi_SSID = pSavedInstanceState.getString(STATE_SSID_TAG, null);
			mWifi_KEY = pSavedInstanceState.getString(STATE_KEY_TAG, null);

		}
		// The values reach the views only when all three are present. For example, a null key
		// passed to newInstanceWithWifi leaves the fields as the layout inflated them.
		if (mWifi_SSID != null && mWifi_KEY != null && mResLabel != -1) {
			setWifiSSID(mWifi_SSID);
			setWifiKey(mWifi_KEY);
			setWifiSSIDLabel(mResLabel);
			showDetailsView();
		}

		mWifi_network_name_textview.addTextChangedListener(this);

		// Reapplies the current mode to the new views; normal mode also writes back any snapshot
		// and installs the key toggle.
		if (editMode)
			setEditMode();
		else
			restoreNormalMode();

		// When all values were present, the showDetailsView call above has already cleared
		// mShowLabel, so the details are shown here even if the off state was active before.
		if (mShowLabel) {
			showOffState();
		} else {
			showDetailsView();
		}

		return lRootView;
	}

	private void findViews(View pView) {
		mWifi_info_textview = (SaHTextView) pView
				.findViewById(R.id.wifi_info_textview);
		mWifi_net_name = (SaHTextView) pView.findViewById(R.id.wifi_net_name);
		mDetails_textview = (LinearLayout) pView
				.findViewById(R.id.wifi_details_textview);
		mWifi_network_name_textview = (SaHEditText) pView
				.findViewById(R.id.wifi_network_name_textview);
		mWifi_key_name_textview = (SaHEditText) pView
				.findViewById(R.id.wifi_key_name_textview);
	}

	public void disableFields() {

		if (mWifi_network_name_textview != null) {
			mWifi_network_name_textview.setEnabled(false);
			mWifi_network_name_textview.setTextColor(getResources().getColor(
					R.color.wifi_info_color));
		}
		if (mWifi_key_name_textview != null) {
			mWifi_key_name_textview.setEnabled(false);
			mWifi_key_name_textview.setTextColor(getResources().getColor(
					R.color.wifi_info_color));
		}

	}

	/**
	 * The flag is cleared even when no views are bound yet, so the next onCreateView shows the
	 * details.
	 */
	public void showDetailsView() {
		mShowLabel = false;
		if (mDetails_textview != null && mWifi_info_textview != null) {
			mDetails_textview.setVisibility(View.VISIBLE);
			mWifi_info_textview.setVisibility(View.GONE);
		}

	}

	public String getWifiSSID() {
		return mWifi_SSID;
	}

	public String getWifiKey() {
		return mWifi_KEY;
	}

	/**
	 * Returns the live field text, which can differ from getWifiKey during an edit; returns an
	 * empty string before the view exists.
	 */
	public String getWifiKeyText() {
		return mWifi_key_name_textview != null ? mWifi_key_name_textview
				.getText().toString() : "";
	}

	public String getWifiSSIDText() {
		return mWifi_network_name_textview != null ? mWifi_network_name_textview
				.getText().toString() : "";
	}

	/**
	 * Updates only the visible text, not the committed key, and needs the views bound by
	 * onCreateView.
	 */
	public void setWifiKeyText(String pKey) {
		mWifi_key_name_textview.setText(pKey);
	}

	private void setupKeyVisibilityToggle() {

		/*
		 * we hide the key by default, but allow the user to toggle between
		 * hiding and showing the key
		 */

		/*
		 * by default, we disallow edit mode when clicking on the Key. When this
		 * fragment enters edit mode, these attributes are cleared and editing
		 * is therefore allowed. The following code simply reverts this to the
		 * hidden key state
		 */
		mWifi_key_name_textview
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Not focusable, so a tap reaches the click listener instead of starting text entry;
		// enabled so the click is delivered at all.
		mWifi_key_name_textview.setFocusable(false);
		mWifi_key_name_textview.setEnabled(true);
		mWifi_key_name_textview.setCursorVisible(false);

		/*
		 * this simply allows the key to be show when clicked on.
		 */
		mWifi_key_name_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				// A nonzero masked value means the password variation is set, so the key is
				// currently hidden and is switched to plain text; otherwise it is masked again.
				if ((mWifi_key_name_textview.getInputType() & (InputType.TYPE_TEXT_VARIATION_PASSWORD)) > 1)

					// toggle visibility of the key
					mWifi_key_name_textview.setInputType(InputType.TYPE_CLASS_TEXT);

				else
					mWifi_key_name_textview
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		});
	}

	public void hideKeyText() {
		// findViews binds the details layout together with the key field, so this check stands for
		// "views are bound".
		if (mDetails_textview != null) {

			mWifi_key_name_textview
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	/**
	 * A null value is ignored and the previous value is kept. A value set before the view exists
	 * is still stored, so the next onCreateView displays it.
	 */
	public void setWifiSSID(String pSSID) {
		if (pSSID != null) {
			this.mWifi_SSID = pSSID;
			if (mWifi_network_name_textview != null) {
				mWifi_network_name_textview.setText(pSSID);
			}
		}
	}

	public void setWifiKey(String pKey) {
		if (pKey != null) {
			this.mWifi_KEY = pKey;
			if (mWifi_key_name_textview != null) {

				mWifi_key_name_textview.setText(pKey);
			}
		}
	}

	public void setWifiSSIDLabel(int pResLabel) {
		// -1 is ignored as the unset marker; any other value is a string resource id passed to
		// setText.
		if (pResLabel != -1) {
			this.mResLabel = pResLabel;
			if (mWifi_net_name != null) {
				mWifi_net_name.setText(pResLabel);
			}
		}
	}

	public void showOffState() {
		mShowLabel = true;
		if (mDetails_textview != null) {
			mDetails_textview.setVisibility(View.GONE);
		}
		if (mWifi_info_textview != null) {
			mWifi_info_textview.setVisibility(View.VISIBLE);
			// The message is replaced only when getOpco() returns 3; otherwise the layout's own
			// text stays.
			if (VoxDynamicObject.getInstance().getOpco() == 3) {
				mWifi_info_textview.setText(getString(R.string.wifi_section_wifi_off_label));
			}
		}
	}

	/**
	 * The flag is set even without views, and onCreateView then applies edit mode to the new
	 * views.
	 */
	public void startEditing() {
		editMode = true;
		if (mWifi_network_name_textview != null
				&& mWifi_key_name_textview != null) {
			setEditMode();
		}

	}

	public void stopEditing() {
		editMode = false;
		if (mWifi_network_name_textview != null
				&& mWifi_key_name_textview != null) {

			restoreNormalMode();
		}
	}

	/**
	 * Needs bound views, and an attached activity for the keyboard call. The snapshot is taken
	 * first so that cancelling the edit can write the old text back.
	 */
	public void setEditMode() {
		mSaved_SSID = mWifi_network_name_textview.getText().toString();
		mSaved_KEY = mWifi_key_name_textview.getText().toString();
		if (VoxDynamicObject.getInstance().getOpco() != 3) {
		}
		// Hands the current text to the host activity. If mActivity is null, the exception is
		// logged and the fields are still unlocked below.
		try {
			SahLog.info("WifiStatusDetailFrag", "edit mode UK ");
			((SahWiFiTopFragmentSwipe.OnEdit) mActivity).onEditCompleted(true,
					mWifi_network_name_textview.getText().toString(),
					mWifi_key_name_textview.getText().toString());
		} catch (NullPointerException e) {
			SahLog.error("WifiStatusDetailFrag", SahLog.getStackTraceString(e));
		}

		mWifi_network_name_textview.setEnabled(true);
		mWifi_network_name_textview.setTextColor(getResources().getColor(
				R.color.black));
		SahLog.debug("WifiStatusDetailFrag",
				"setEditMode mWifi_key_name_textview = <hidden>");
		// Removing the click listener and making the key focusable undo the read-only toggle so
		// the key can be typed into; it stays masked.
		mWifi_key_name_textview.setOnClickListener(null);
		mWifi_key_name_textview.setFocusableInTouchMode(true);
		mWifi_key_name_textview.setCursorVisible(true);
		mWifi_key_name_textview.setEnabled(true);
		mWifi_key_name_textview.setTextColor(getResources().getColor(
				R.color.black));
		mWifi_key_name_textview
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Puts the cursor at the end of the SSID, for example after the 8th character of an
		// 8-character name.
		int lSSIDLen = mWifi_network_name_textview.getText().length();
		mWifi_network_name_textview.setSelection(lSSIDLen);
		mWifi_network_name_textview.setFocusableInTouchMode(true);

		// The forced keyboard show runs 100 ms later, after requestFocus below has already moved
		// focus to the SSID field.
		mWifi_network_name_textview.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
			}
		}, 100);
		mWifi_network_name_textview.requestFocus();
	}

	/**
	 * Commits only if both fields are non-empty and, unless getOpco() returns 3, the SSID also
	 * passes Util.isInvalidWifiName. On failure editMode stays true, an alert is shown and the
	 * fields stay editable.
	 */
	public void setDoneMode(DialogFragment m) {

		if (VoxDynamicObject.getInstance().getOpco() == 3) {
			SahLog.debug("WifiStatusDetailFrag",
					"opco uk alert dialog string ssid empty ");
			if (TextUtils.isEmpty(mWifi_network_name_textview.getText()
					.toString())
					|| TextUtils.isEmpty(mWifi_key_name_textview.getText()
							.toString())) {
				editMode = true;
				SahCustomAlertDialogSwipe
						.newInstance(R.string.cannot_modify_wifi_name__key_blank)
						.show(getFragmentManager(), mDialogTag);
				return;
			}
		} else if (TextUtils.isEmpty(mWifi_network_name_textview.getText()
				.toString())
				|| TextUtils.isEmpty(mWifi_key_name_textview.getText()
						.toString())
				|| Util.isInvalidWifiName(mWifi_network_name_textview.getText()
						.toString(), VoxDynamicObject.getInstance().getOpco())) {
			editMode = true;
			SahCustomAlertDialogSwipe
					.newInstance(R.string.cannot_modify_wifi_name__key_blank)
					.show(getFragmentManager(), mDialogTag);
			return;
		}
		// Passing false makes the field text the new committed values and the new snapshot.
		editMode = false;
		setupNormalMode(false);
	}

	public void restoreNormalMode() {
		setupNormalMode(true);

	}

	/**
	 * true discards edits by writing the snapshot back, and false commits the field text; both
	 * branches then lock the fields and reinstall the key toggle.
	 */
	public void setupNormalMode(boolean pRestore) {

		if (pRestore) {
			if (mSaved_SSID != null) {
				mWifi_network_name_textview.setText(mSaved_SSID);
			}
			if (mSaved_KEY != null) {
				mWifi_key_name_textview.setText(mSaved_KEY);
			}
		} else {
			mWifi_SSID = mWifi_network_name_textview.getText().toString();
			mWifi_KEY = mWifi_key_name_textview.getText().toString();
			mSaved_SSID = mWifi_SSID;
			mSaved_KEY = mWifi_KEY;
		}
		SahLog.debug("WifiStatusDetailFrag",
				"setNormalMode mWifi_key_name_textview = <hidden>");
		mWifi_network_name_textview.setEnabled(false);
		mWifi_network_name_textview.setTextColor(getResources().getColor(
				R.color.wifi_info_color));
		mWifi_key_name_textview.setEnabled(false);
		mWifi_network_name_textview.clearFocus();
		mWifi_key_name_textview.clearFocus();
		// The toggle enables the key field again after it was disabled above but keeps it
		// unfocusable, so in normal mode a tap only shows or hides the key.
		setupKeyVisibilityToggle();
		mWifi_key_name_textview.setTextColor(getResources().getColor(
				R.color.wifi_info_color));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// While editing, each change moves the SSID cursor back to the end of its text.
		if (editMode) {
			Selection.setSelection(mWifi_network_name_textview.getText(),
					mWifi_network_name_textview.getText().length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Keeps the window's keyboard hidden and closes it for both fields' windows; needs an attached
	 * activity whenever the views are bound.
	 */
	public void hideKeyboard() {
		if (mWifi_network_name_textview != null
				&& mWifi_key_name_textview != null) {
			mActivity
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					mWifi_network_name_textview.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					mWifi_key_name_textview.getWindowToken(), 0);
		}
	}

	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
		this.mActivity = pActivity;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing the keyboard on pause keeps it from staying open after the page is left.
		hideKeyboard();
	}
}
