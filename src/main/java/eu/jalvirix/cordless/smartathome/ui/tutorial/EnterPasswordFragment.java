/*
 * Shows a password entry screen, puts a custom action bar with a done button, a help button and a
 * title on the host, and raises the soft keyboard on the field. Both the done button and the
 * keyboard's Go action hide the keyboard, store the typed text under "pass" in the private
 * "MyApp_Settings" preferences, and hand it to submitPassword. submitPassword checks the length
 * against the model reported by VoxDynamicObject, then either shows an error dialog or asks the
 * host activity to connect. The host must be a FragmentActivity because several casts rely on it,
 * and onAttach must run before onCreateView because activity is read there.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class EnterPasswordFragment extends Fragment {
	/**
	 * Set in onAttach; every listener and helper below reads it, so none of them work before the
	 * fragment is attached.
	 */
	private Activity activity;

	/**
	 * The password is written to this preferences file under the key "pass".
	 */
	public final String settingsFileName = "MyApp_Settings";

	/**
	 * Assigned in onCreateView; hideKeyboard and both submit paths read it, so they need the view
	 * to exist.
	 */
	private EditText passwordField = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The home item is reported as handled but nothing happens, so pressing up on this screen
		// does nothing.
		case android.R.id.home:
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_enterpassword, container, false);

		((FragmentActivity) activity).supportInvalidateOptionsMenu();

		passwordField = (EditText) rootView.findViewById(R.id.pass);
		// Focus goes to the field first so the keyboard forced open below types into it.
		passwordField.requestFocus();

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why every
		// handler calls hideKeyboard before leaving the screen.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// There is no null check, so the host must provide an action bar.
		ActionBar bar = activity.getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.show();

		LayoutInflater inflaterBar = LayoutInflater.from(activity);
		// The container is passed only for layout parameters; the bar view is attached later
		// through setCustomView.
		View customBar = inflaterBar.inflate(R.layout.custom_action_bar, container, false);
		LinearLayout navigation = (LinearLayout) customBar.findViewById(R.id.actionbar_navigation);
		ImageView navigationImage = (ImageView) customBar.findViewById(R.id.actionbar_navigation_icon);
		customBar.findViewById(R.id.verticalSeperatorHours).setVisibility(View.VISIBLE);

		navigationImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.topbar_done));
		navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				// commit() writes synchronously, so the value is stored
				// before the connect call below.
				SharedPreferences settings = activity.getSharedPreferences(settingsFileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("pass", passwordField.getText().toString());
				editor.commit();

				// Like the Go action, this path goes through submitPassword, so the length rule is
				// applied. Hosts other than these two activities get no connect call.
				submitPassword(passwordField.getText().toString(), false, false);
			}
		});

		LinearLayout help = (LinearLayout) customBar.findViewById(R.id.actionbar_help);
		help.setVisibility(View.VISIBLE);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				FragmentTransaction transaction = ((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction();
				// Replaces whatever sits in R.id.container and records the step under
				// "HelpFragment", so back returns to this screen.
				transaction.replace(R.id.container, new HelpFragment());
				transaction.addToBackStack("HelpFragment");
				transaction.commit();
			}
		});

		SaHTextView title = (SaHTextView) customBar.findViewById(R.id.title);
		title.setText(R.string.tutorial_enter_password);

		bar.setCustomView(customBar);

		passwordField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Go action is consumed; any other action returns false and gets the
				// editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					hideKeyboard();
					SharedPreferences settings = activity.getSharedPreferences(settingsFileName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("pass", passwordField.getText().toString());
					editor.commit();
					submitPassword(passwordField.getText().toString(), false, false);
					handled = true;
				}
				return handled;
			}
		});

		return rootView;
	}

	/**
	 * hides the keyboard
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
	}

	/**
	 * Model 2 needs 8 to 64 characters, so an empty password is rejected (length 0 < 8). Model 3
	 * accepts an empty password but applies the same range to a non-empty one: "" connects, "abc"
	 * (length 3) shows the error. Any other model skips the check and goes straight to connecting.
	 */
	private void submitPassword(String password, boolean negativ, boolean positiv) {
		int textlength = password.length();

		if (VoxDynamicObject.getInstance().getModel() == 2 && (textlength < 8 || textlength > 64)) {
			SahLog.debug("CustomDialogCall", "WIFI_BAD_PASS");
			SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.WIFI_ENABLE_PASS_ERROR).show(
					((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(),
					"WIFI_BAD_PASS_DLG");
		} else if (VoxDynamicObject.getInstance().getModel() == 3 && !TextUtils.isEmpty(password)
				&& (textlength < 8 || textlength > 64)) {
			SahLog.debug("CustomDialogCall", "WIFI_BAD_PASS");
			SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.WIFI_ENABLE_PASS_ERROR).show(
					((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(),
					"WIFI_BAD_PASS_DLG");
		} else {
			// The connect method differs by host type, hence the instanceof checks.
			if (activity instanceof StartNoTFragmentActivity) {
				((StartNoTFragmentActivity) activity).connectWifi();
			} else if (activity instanceof Vox25_WizardActivity) {
				((Vox25_WizardActivity) activity).connectToWifi();
			}
		}
	}
}
