/*
 * Dialer page of the swipe UI, where a dialpad and a digit field build a number that the host
 * activity then dials or saves as a contact, or that the page clears. Dialpad presses arrive in
 * onKey, which plays a tone and injects a key event into the digit field. Text watchers on that
 * field then reformat the number and switch the dial and delete buttons on or off. onCreateView
 * has to run before the click, key and menu handlers, because it binds the views and helpers they
 * use. Requests leave the page only through OnSahDialerMenuListener, which the host activity must
 * implement.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.DialingUtils;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.SahContacts;
import eu.jalvirix.cordless.widgets.SahDialpadLayout;

public class SahDialerFragmentSwipe extends SwipePageFragment implements
		View.OnClickListener, View.OnLongClickListener, SahDialpadLayout.OnDialpadListener, TextWatcher,
		DialogInterface.OnClickListener {

	private LinearLayout dialButton;
	private LinearLayout deleteButtonLayout;
	private SaHEditText digitsText;
	private SahDBAdapter dbAdapter;
	private DialingUtils dialingUtils;
	private OnSahDialerMenuListener listener;
	private SahDialpadLayout dialpadLayout;
	private ClipboardManager clipboardManager;
	private Activity activity;
	/**
	 * Shared singleton that onCreateView points at the attached activity.
	 */
	private final SahContacts contacts = SahContacts.getInstance();

	public final static String logTag = SahDialerFragmentSwipe.class
			.getSimpleName();
	public final static String TAG = logTag;

	private View rootView = null;
	/**
	 * Static, so one formatting watcher object is added to the digit field of every instance of
	 * this fragment.
	 */
	private static PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher();

	/**
	 * Callbacks the host activity must provide, since dial and save requests reach the activity
	 * only through these.
	 */
	public interface OnSahDialerMenuListener {
		void saveContact(String number);

		void addExistingContact(String number);

		void dialNumber(String phone);

	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before the cast, and a host that does not implement the listener
		// fails here with a ClassCastException whose message names that activity.
		this.activity = activity;
		try {
			this.listener = (OnSahDialerMenuListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener.");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// When the base page reports it is closing, nothing below runs, so dbAdapter, dialingUtils
		// and the views stay null, which is why onResume and onPause check dialingUtils first.
		if (getIsClosing())
			return rootView;

		dbAdapter = SahDBAdapter.getInstance(activity);
		clipboardManager = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		contacts.setContext(activity);
		dialingUtils = new DialingUtils(activity, false);
		initViews();
		return rootView;
	}

	/**
	 * Needs rootView from onCreateView, because it looks every widget up there and registers this
	 * fragment as their listener.
	 */
	private void initViews() {
		dialButton = (LinearLayout) rootView.findViewById(R.id.dialButton);
		dialButton.setOnClickListener(this);
		deleteButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.deleteButtonLayout);
		digitsText = (SaHEditText) rootView.findViewById(R.id.digitsText);
		dialpadLayout = (SahDialpadLayout) rootView
				.findViewById(R.id.dialPad);
		dialpadLayout.setOnDialpadListener(this);
		setupDigitsText();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		SahLog.debug(logTag, " onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinds the widgets and their listeners from the same rootView after a configuration
		// change.
		initViews();
	}

	private void setupDigitsText() {
		// The delete button is wired first because the afterTextChanged call at the end sets its
		// enabled state together with the dial button's.
		setupDeleteButton();
		digitsText.setKeyListener(DialerKeyListener.getInstance());
		digitsText.addTextChangedListener(phoneNumberWatcher);
		digitsText.addTextChangedListener(this);
		// TYPE_NULL with a hidden cursor keeps the soft keyboard away, so text enters only through
		// the dialpad keys and the delete button.
		digitsText.setInputType(InputType.TYPE_NULL);
		digitsText.setCursorVisible(false);
		digitsText.setOnLongClickListener(this);
		// Run once by hand so the buttons match the current text from the start, for example
		// disabled while the field is empty.
		afterTextChanged(digitsText.getText());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dialingUtils != null) {
			dialingUtils.refreshState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SahLog.debug(logTag, "Pausing dialer");
		if (dialingUtils != null) {
			dialingUtils.stopDialTone();
		}
	}

	private void setupDeleteButton() {
		deleteButtonLayout.setOnClickListener(this);

		deleteButtonLayout.setOnLongClickListener(this);
	}

	/**
	 * Send a key to the dialer input field using the provided keycode
	 */
	private void sendKeyEvent(int keycode) {
		// Only ACTION_DOWN is sent, and the DialerKeyListener turns a digit keycode into a
		// character, while KEYCODE_DEL removes one character.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
		digitsText.onKeyDown(keycode, event);
	}

	/**
	 * Returns the text exactly as shown, formatting separators included, since only the dial and
	 * dialog paths strip them.
	 */
	public String getNumberToSave() {
		return digitsText.getText().toString();
	}

	public void onEditRequested() {
		digitsText.getText().clear();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialButton:
			String number = digitsText.getText().toString();
			// a single digit is a speed dial entry
			if (number.matches("^[0-9]")) {
				// matches needs the whole string to fit the pattern, so only a lone digit such as
				// "7" gets here, while "12" goes straight to dialing.
				int numeric = Integer.parseInt(number);
				// The toast and early return happen only when the adapter exists and has no
				// speed-dial entry for that digit, because with a null dbAdapter the non-null
				// string itself is tested and the digit is dialed.
				if (numeric >= 0
						&& numeric <= 9
						&& (dbAdapter != null ? dbAdapter
								.getSpeedDialNumber(numeric) : number) == null) {
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(activity,
							R.string.speed_number_not_available, duration);
					toast.show();
					return;
				}
			}
			// Separators inserted by the formatting watcher are removed, so "555-1234" reaches the
			// listener as "5551234".
			number = PhoneNumberUtils
					.stripSeparators(digitsText.getText().toString());
			listener.dialNumber(number);
			break;
		case R.id.deleteButtonLayout:
			sendKeyEvent(KeyEvent.KEYCODE_DEL);
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the chosen item index: 0 creates a new contact holding the stripped number, 1
		// opens a contact picker, and any other value does nothing.
		String number = PhoneNumberUtils.stripSeparators(digitsText.getText()
				.toString());
		switch (which) {
		case 0:
			DialingUtils.insertContact(activity, number, false);
			break;
		case 1:
			DialingUtils.pickContact(activity);
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		boolean consumed = false;
		switch (view.getId()) {
		// A long press on the field is reported as consumed, so no default long-press handling
		// follows.
		case R.id.digitsText:
			if (clipboardManager.hasPrimaryClip()) {
			}
			consumed = true;
			break;
		case R.id.deleteButtonLayout:
			// A long press on delete clears the whole number at once and leaves the button
			// disabled until text is entered again.
			digitsText.setText("");
			deleteButtonLayout.setPressed(false);
			deleteButtonLayout.setEnabled(false);
			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Refreshes the button state on every edit, not only after it completes.
		afterTextChanged(digitsText.getText());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Despite the name, this is true when the field holds at least one character, and only
		// then are both buttons enabled.
		boolean zeroNumberDigits = digitsText.length() != 0;
		dialButton.setEnabled(zeroNumberDigits);
		deleteButtonLayout.setEnabled(zeroNumberDigits);
	}

	@Override
	public void onKey(int digit, int tone) {
		// Order is tone, then key, then a menu refresh once a number exists, so
		// onPrepareOptionsMenu runs again against the updated text.
		dialingUtils.playFeedback(tone);
		sendKeyEvent(digit);
		if (!isDialpadNumberEmpty()) {

			SahLog.debug(logTag, "invalidate option menu");
			activity.invalidateOptionsMenu();
		}
	}

	public boolean isDialpadNumberEmpty() {
		// Counts every character in the field, formatting separators included.
		if (digitsText.getText().length() > 0) {
			SahLog.debug(logTag, "dialpadNumberEmpty return false digits num = " + digitsText.getText().length() );
			return false;
		}
		SahLog.debug(logTag, "dialpadNumberEmpty return true");
		return true;
	}

	@Override
	public String getFragmentTag() {
		return logTag;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_dialer_fragment;
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return false;
	}

	@Override
	public int getMenuResId() {
		return R.menu.in_dialer_menu;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment prevFragment) {
		return null;
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public void onSlideClose() {

	}

	@Override
	public String getSectionTitle() {
		return null;
	}

	@Override
	public String getTitle() {
		return getString(R.string.phone_section_dial_pad_label);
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
	public void onPrepareOptionsMenu(Menu menu) {
		// Only disables: with an empty field every item is greyed out, and with text the items
		// keep whatever state the menu already has.
		if (isDialpadNumberEmpty()) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				menuItem.setEnabled(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_item_savecontact:
			// The unstripped text is handed over, and only when it is not empty.
			CharSequence phoneNumChars = getNumberToSave();
			if (!TextUtils.isEmpty(phoneNumChars)) {
				listener.saveContact(phoneNumChars.toString());
			}
			return true;
		case R.id.menu_item_addexistingcontact:
			phoneNumChars = getNumberToSave();
			if (!TextUtils.isEmpty(phoneNumChars)) {
				listener.addExistingContact(phoneNumChars.toString());
			}
			return true;
		case R.id.menu_item_clear_number:
			// Clearing the text also disables the dial and delete buttons through the text
			// watcher.
			onEditRequested();
			return true;
		default:
			// Every item id, known or not, is reported as handled.
			return true;
		}
	}

	@Override
	public void onSlideOpen() {
	}
}
