/*
 * Shows a text field for entering a phone number for the SMS notification setting. The field is
 * prefilled from the constructor argument or, when that is empty, from the "callforwardingnumber"
 * default preference. The more button asks the host activity, which must implement
 * ContactNumberPickerSetupCallbacks, to send contact picks to this fragment; a pick arrives
 * through onNumberPicked, which fills the field and reports the number to the confirm listener. A
 * number set while no view exists is held in pendingNumber and applied on the next onCreateView.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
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
import eu.jalvirix.cordless.vox.VoxClient;

public class SahSmsInsertNumberFragmentSwipe extends BaseFragment implements View.OnClickListener, ContactNumberPickListener{

	/**
	 * Bundle key under which newInstance stores the number and onCreate reads it back.
	 */
	private static String numberArgumentKey = "sNumberArgument";

	private SaHEditText numberEditText;
	private ImageView moreButton;
	private ImageView clearButton;
	private String numberArgument;
	private OnSahSmsInsertNumberFragmentConfirmListener confirmListener;
	private Activity hostActivity;

	private ContactNumberPickerSetupCallbacks pickerCallbacks;
	/**
	 * Holds a number set before the text field exists; an empty string means nothing is pending.
	 */
	private String pendingNumber = "";

	public static SahSmsInsertNumberFragmentSwipe newInstance(String num){
		SahSmsInsertNumberFragmentSwipe fragment = new SahSmsInsertNumberFragmentSwipe();
		Bundle args = new Bundle();
		args.putString(numberArgumentKey, num);
		fragment.setArguments(args);
		return fragment;
	}

	public interface OnSahSmsInsertNumberFragmentConfirmListener{
		void onNumberConfirmed(String num);
	}

	public void setOnNumberConfirmListener(OnSahSmsInsertNumberFragmentConfirmListener listener){
		confirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.more:
			// Registers this fragment as the receiver of the next picked number, which comes back
			// through onNumberPicked.
			pickerCallbacks.setNumberPickListener(this);
			hideKeyboard();
			break;
		case R.id.clear:
			// Clearing the text fires the TextWatcher too, which shows the same more/clear buttons
			// as the two lines below.
			numberEditText.setText("");
			moreButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * This is called when the Fragment is first attached to its Activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		hostActivity = activity;

		try{
			// The host must implement the picker callbacks; otherwise attaching fails with a
			// ClassCastException naming the activity.
			pickerCallbacks = (ContactNumberPickerSetupCallbacks) hostActivity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+" must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps numberArgument and pendingNumber across configuration changes.
		setRetainInstance(true);

		Bundle args = getArguments();
		if(args != null){
			// When the bundle has no entry for the key, this gives null, which the isEmpty check
			// in onCreateView treats the same as "".
			numberArgument = args.getString(numberArgumentKey);
		} else {
			numberArgument = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sah_call_fwd_insertnumber_layout, container, false);

		bindViews(v);
		setupMoreButton();

		VoxClient.getInstance();
		// The prefill only runs on a fresh creation, not when the view is rebuilt from saved
		// state.
		if(savedInstanceState == null){
			numberEditText.setHint(R.string.forward_insert_number_hint);
			try{
				// For example newInstance("") falls back to the stored preference; if that is ""
				// as well, the more button shows and the clear button hides.
				if(TextUtils.isEmpty(numberArgument)){
					final String num = PreferenceManager.getDefaultSharedPreferences(hostActivity).getString("eu.jalvirix.cordless.callforwardingnumber", "");
					numberEditText.setText(num);
					if(num.equals("")){
						moreButton.setVisibility(View.VISIBLE);
						clearButton.setVisibility(View.GONE);
					}else {
						moreButton.setVisibility(View.GONE);
						clearButton.setVisibility(View.VISIBLE);
					}
				}
				else{
					numberEditText.setText(numberArgument);
					moreButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e){
				// On a NullPointerException the view is returned at once and the pendingNumber
				// step below is skipped.
				return v;
			}
		}
		// A pending number is applied after the prefill, so it replaces the argument or preference
		// value, and is then consumed.
		if(!TextUtils.isEmpty(pendingNumber)){
			numberEditText.setText(pendingNumber);
			pendingNumber = "";
		}
		return v;
	}

	private void setupMoreButton(){
		if(moreButton != null){
			moreButton.setOnClickListener(this);
		}
	}

	/**
	 * Binds the Fragment's views to the view found in an already inflated layout.
	 * @param layout
	 */
	private void bindViews(View layout){
		numberEditText = (SaHEditText)layout.findViewById(R.id.call_fwd_editText);
		// The watcher keeps one of the two buttons visible: text present shows clear, empty shows
		// more. It first fires on later edits, after moreButton and clearButton have been assigned
		// below.
		numberEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {	}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = numberEditText.getText().toString();
				if(text.length()>0){
					moreButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				}else{
					moreButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
				}
			}

		});
		moreButton = (ImageView)layout.findViewById(R.id.more);
		moreButton.setOnClickListener(this);
		clearButton = (ImageView)layout.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
	}

	/**
	 * Reads the live field when the view exists, otherwise the pending value.
	 */
	public String getNumber(){
		String ret = "";
		if(numberEditText!=null){
			ret = numberEditText.getText().toString();
		}else{
			ret = pendingNumber;
		}
		return ret;
	}

	public void setNumber(String number){
		// Before onCreateView the number is only stored, and appears once the view is built.
		if(numberEditText != null){
			numberEditText.setText(number);
		} else{
			pendingNumber  = number;
		}
	}

	public void hideKeyboard(){
		if(numberEditText != null){
			InputMethodManager imm = (InputMethodManager)(hostActivity).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
		}
	}

	private void notifyConfirmed(){
		if(confirmListener != null){
			// The confirmed number comes from getNumber, so it is the field text or the pending
			// value.
			confirmListener.onNumberConfirmed(getNumber());
		}
	}

	@Override
	public void onNumberPicked(String number) {
		// setNumber runs first so the listener receives the picked number through getNumber.
		setNumber(number);
		notifyConfirmed();
	}

	@Override
	public String getContactProfileNumberPickListenerTag() {
		return "SahSmsInsertNumberFragment";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean isActionButtonEnabled() {
		// Called as the action-button hook: it hides the keyboard, reports the current number and
		// asks the host to prepare the number picker, then returns false.
		hideKeyboard();
		notifyConfirmed();
		pickerCallbacks.prepareNumberPicker();
		return false;
	}

	@Override
	public boolean canHandleActionButton() {
		// The host's picker is prepared before the base class decides whether the action button is
		// handled.
		pickerCallbacks.prepareNumberPicker();
		return super.canHandleActionButton();
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_sms_notif_label);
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
