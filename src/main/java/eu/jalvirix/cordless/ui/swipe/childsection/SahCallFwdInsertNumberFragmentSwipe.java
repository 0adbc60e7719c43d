/*
 * Lets the user type or pick a forwarding number and hands it to an OnSahCallFwdNumberConfirmed
 * listener. The field is prefilled from the argument number, else from the number the forwarding
 * screen stored in default preferences, else left empty. The pick and clear buttons swap with the
 * text: pick shows when the field is empty, clear when it is not. A number set before the view
 * exists is kept in pendingNumber and applied in onCreateView.
 * setOnSahCallFwdNumberConfirmedListener must be called before any confirmation, since
 * confirmedListener is used without a null check.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.interfaces.ContactNumberPickListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.ContactNumberPickerSetupCallbacks;
import eu.jalvirix.cordless.utils.SaHEditText;

public class SahCallFwdInsertNumberFragmentSwipe extends BaseFragment
		implements View.OnClickListener, ContactNumberPickListener {

	private SaHEditText numberEditText;
	private ImageView pickButton;
	private String initialNumber;
	private boolean previousForwardingState = false;
	private int previousForwardingType = 0;
	private ImageView clearButton;
	/**
	 * Holds a number given to setNumber while numberEditText is still null; onCreateView applies
	 * it and resets it to "".
	 */
	private String pendingNumber = "";
	private ContactNumberPickerSetupCallbacks pickerCallbacks;
	private OnSahCallFwdNumberConfirmed confirmedListener;

	public interface OnSahCallFwdNumberConfirmed {
		public void onNumberConfirmed(String number);
	}

	private static String actualFwdNumberKey = "actual_fwd_number";

	private static String previousForwardingStateKey = "PreviousForwardingState";

	private static String previousForwardingTypeKey = "PreviousForwardingType";

	private Activity hostActivity;

	/**
	 * "more" registers this fragment with the host's picker and hides the keyboard; "clear"
	 * empties the field and shows the pick button again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			pickerCallbacks.setNumberPickListener(this);
			hideKeyboard();
			break;
		case R.id.clear:
			numberEditText.setText("");
			pickButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.GONE);
			break;
		}
	}

	public static SahCallFwdInsertNumberFragmentSwipe newInstance(
			String actualFwdNumber, boolean previousState, int previousType) {
		SahCallFwdInsertNumberFragmentSwipe sahCallFwdInsertNumberFragment = new SahCallFwdInsertNumberFragmentSwipe();
		Bundle args = new Bundle();
		args.putString(actualFwdNumberKey, actualFwdNumber);
		args.putInt(previousForwardingTypeKey, previousType);
		args.putBoolean(previousForwardingStateKey, previousState);
		sahCallFwdInsertNumberFragment.setArguments(args);
		return sahCallFwdInsertNumberFragment;
	}

	public SahCallFwdInsertNumberFragmentSwipe() {

	}

	public void setOnSahCallFwdNumberConfirmedListener(
			OnSahCallFwdNumberConfirmed l) {
		confirmedListener = l;
	}

	@Override
	public void onAttach(Activity activity) {
		hostActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must implement ContactNumberPickerSetupCallbacks, or this cast throws.
		pickerCallbacks = ((ContactNumberPickerSetupCallbacks) hostActivity);
		readArguments();
		setHasOptionsMenu(true);
	}

	/**
	 * Without arguments, the NullPointerException is caught and only initialNumber gets a default
	 * ("").
	 */
	private void readArguments() {
		Bundle args = getArguments();
		try {
			initialNumber = args.getString(actualFwdNumberKey);
			previousForwardingState = args
					.getBoolean(previousForwardingStateKey);
			previousForwardingType = args.getInt(previousForwardingTypeKey);
		} catch (NullPointerException e) {
			initialNumber = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(
				R.layout.sah_call_fwd_insertnumber_layout, null, false);
		bindViews(layoutView);
		setupPickButton();

		try {
			if (savedInstanceState == null) {
				// Both null and "" fall back to the number stored in preferences, which defaults
				// to "".
				if (initialNumber == null || initialNumber.equals("")) {
					final SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(hostActivity);
					String prefNumber = preferences.getString(
							"eu.jalvirix.cordless.callforwardingnumber", "");
					numberEditText.setText(prefNumber);
					if (prefNumber.equals("")) {
						pickButton.setVisibility(View.VISIBLE);
						clearButton.setVisibility(View.GONE);
					} else {
						pickButton.setVisibility(View.GONE);
						clearButton.setVisibility(View.VISIBLE);
					}
				} else {
					numberEditText.setText(initialNumber);
					pickButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		} catch (NullPointerException e) {

		}
		// A number set before the view existed overrides the prefill and is used only once.
		if (null != pendingNumber && !pendingNumber.equals("")) {
			numberEditText.setText(pendingNumber);
			pendingNumber = "";
		}
		return layoutView;
	}

	private void setupPickButton() {
		if (null != pickButton)
			pickButton.setOnClickListener(this);
	}

	private void bindViews(View v) {
		numberEditText = (SaHEditText) v.findViewById(R.id.call_fwd_editText);
		// Keeps the buttons in step with every edit: a non-empty text shows clear, and an empty
		// one shows pick.
		numberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (numberEditText.getText().toString().length() > 0) {
					pickButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					pickButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		pickButton = (ImageView) v.findViewById(R.id.more);
		pickButton.setOnClickListener(this);
		clearButton = (ImageView) v.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
	}

	/**
	 * Before the view exists, it returns the pending number instead.
	 */
	public String getNumber() {
		return (null != numberEditText) ? numberEditText.getText().toString()
				: pendingNumber;
	}

	public void setNumber(String number) {
		if (null != numberEditText) {
			numberEditText.setText(number);
		} else {
			pendingNumber = number;
		}
	}

	public void hideKeyboard() {
		if (null != numberEditText) {
			((InputMethodManager) hostActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
		}
	}

	/**
	 * A picked number is confirmed at once, without waiting for the action button.
	 */
	@Override
	public void onNumberPicked(String number) {
		setNumber(number);
		confirmedListener.onNumberConfirmed(number);
	}

	@Override
	public String getContactProfileNumberPickListenerTag() {
		return "SahCallFwdInsertNumberFragment";
	}

	@Override
	public boolean canHandleActionButton() {
		pickerCallbacks.prepareNumberPicker();
		return super.canHandleActionButton();
	}

	/**
	 * Each call reports the current text to confirmedListener and resets the picker, then returns
	 * false. An empty text makes the forwarding screen disable forwarding.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		String number = getNumber();
		hideKeyboard();
		confirmedListener.onNumberConfirmed(number);
		pickerCallbacks.prepareNumberPicker();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_call_forwarding_short_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}
}
