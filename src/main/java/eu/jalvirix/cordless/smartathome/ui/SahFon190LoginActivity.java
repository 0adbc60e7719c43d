/*
 * Collects a username and password, sends them off the UI thread as a SOAP login request through
 * the shared VoxClient, and acts on the Result code found in the XML reply. A click on continue
 * starts a LoginTask and shows a progress dialog. The task's onPostExecute closes that dialog,
 * then either stores the credentials in CordlessApplication and finishes, or shows a two-button
 * SahCustomFragmentDialogSwipe. Clicks on that dialog come back to onCustomDialogButtonClicked,
 * keyed by the request id given when it was built. Cancel, back and each dialog's second button
 * set SahPinManagement.loginRequested before finishing, and the running task is cancelled on
 * cancel, back and destroy.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.subsections.SahPinManagement;
import eu.jalvirix.cordless.utils.FonWrapper;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import org.apache.http.HttpException;

public class SahFon190LoginActivity extends FragmentActivity implements View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/**
	 * Reused by every branch that opens the registration page in the browser; it is rebuilt on
	 * each use, so it holds no state between clicks.
	 */
	private Intent browserIntent;

	private SaHEditText usernameField = null;

	private SaHEditText passwordField = null;

	private VoxClient voxClient = null;

	private SaHTextView registerText = null;
	private SaHTextView forgotPasswordText = null;

	private LinearLayout continueButton = null;
	private LinearLayout cancelButton = null;

	/**
	 * Non-null only while a progress dialog created by showProgressDialog is showing;
	 * dismissProgressDialog resets it, which lets the next login show a fresh one.
	 */
	private SahFragmentProgressDialogSwipe progressDialog = null;

	/**
	 * The fragment tag lets dismissProgressDialog find the dialog through the fragment manager
	 * instead of relying on the field.
	 */
	private static final String FON_190_LOGIN_DLG_TAG = "FON_190_LOGIN_DLG_TAG";

	/**
	 * Holds the most recent task so onDestroy and markPinAndFinish can cancel it; stays null until
	 * the first valid continue click.
	 */
	private LoginTask loginTask;

	@Override
	protected void onDestroy() {
		// cancel(true) stops AsyncTask from calling onPostExecute, so handleLoginResult never runs
		// against an activity that is being torn down.
		if (this.loginTask != null) {
			this.loginTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before bindViews, because findViewById searches this view
		// tree and returns null before it exists.
		setContentView(R.layout.sah_fon_190_login);

		// find views by id
		bindViews();

		// set listeners
		setListeners();

		this.voxClient = VoxClient.getInstance();

		// initialize fon wrapper
		FonWrapper.initialize(this);
	}

	/**
	 * Find all views by id.
	 */
	private void bindViews() {
		SahLog.debug("SahFon190LoginActivity", "getViewsReference");
		this.usernameField = (SaHEditText) findViewById(R.id.username);
		this.passwordField = (SaHEditText) findViewById(R.id.password);
		this.registerText = (SaHTextView) findViewById(R.id.click_to_register);
		this.forgotPasswordText = (SaHTextView) findViewById(R.id.fon_forgot_user_pass);
		this.continueButton = (LinearLayout) findViewById(R.id.continueTxt);
		this.cancelButton = (LinearLayout) findViewById(R.id.cancelTxt);
	}

	/**
	 * Sets listeners for views.
	 */
	private void setListeners() {
		// A view id missing from the layout makes one of these calls throw; the catch logs it, and
		// listeners after the failing line stay unset.
		try {
			this.continueButton.setOnClickListener(this);
			this.cancelButton.setOnClickListener(this);
			this.registerText.setOnClickListener(this);
			this.forgotPasswordText.setOnClickListener(this);
		} catch (NullPointerException ex) {
			SahLog.error("SahFon190LoginActivity", "setListeners null pointer ");
		}
	}

	@Override
	public void onClick(View v) {

		try {
			// All four clickable views share this one listener, so the view id chooses the action.
			switch (v.getId()) {
				case R.id.continueTxt:
					SahLog.debug("SahFon190LoginActivity", "onClick continueTxt");
					if (this.usernameField != null && this.passwordField != null) {
						// Both fields must be non-empty; a single space counts as text here,
						// because the strings are not trimmed.
						if (!this.usernameField.getText().toString().isEmpty() && !this.passwordField.getText().toString().isEmpty())
						{
							// execute runs onPreExecute synchronously on this thread, so the field
							// values are copied before the progress dialog appears.
							this.loginTask = new LoginTask();
							this.loginTask.execute();
							showProgressDialog(true);
						} else {
							// Request id 1 marks the empty-credentials dialog;
							// onCustomDialogButtonClicked treats it the same as id 0.
							SahCustomFragmentDialogSwipe.newInstance(
									SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN,
									1,
									"SahFon190LoginActivity", null,
									R.string.fon_190_login_title,
									R.string.fon_password_username_empty,
									R.string.retry, R.string.cancel, 0).show(
									getThisActivity().getSupportFragmentManager(),
									"EMPTY_USER_PASSWORD");
						}
					}
					break;
				case R.id.cancelTxt:
					SahLog.debug("SahFon190LoginActivity", "onClick cancelTxt");
					// Goes through markPinAndFinish so that cancel and back behave identically.
					markPinAndFinish();
					break;
				case R.id.click_to_register:
					SahLog.debug("SahFon190LoginActivity", "onClick click_to_register");
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.operator.example/portal/Privati/Privati-190-Fai-da-Te-Perche-Registrarsi"));
					startActivity(browserIntent);
					break;
				case R.id.fon_forgot_user_pass:
					SahLog.debug("SahFon190LoginActivity", "onClick fon_forgot_user_pass");
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.operator.example/portal/Privati/Privati-190-Fai-da-Te-Perche-Registrarsi"));
					startActivity(browserIntent);
					break;
			}
		} catch (NullPointerException ex) {
			SahLog.error("SahFon190LoginActivity", "onClick null pointer");
		}
	}

	/**
	 * Shows a progress dialog identify by FON_190_LOGIN_DLG_TAG tag.
	 */
	private void showProgressDialog(boolean isCancelable) {
		SahLog.debug("SahFon190LoginActivity", "--------------- showProgressDialog");
		// The null check keeps a second show call from stacking another dialog while one is
		// already up.
		if (this.progressDialog == null) {
			this.progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(isCancelable);
			this.progressDialog.setOnCancelListener(null);
			this.progressDialog.show(this.getSupportFragmentManager(), FON_190_LOGIN_DLG_TAG);
		}
	}

	/**
	 * Dismisses the login progress dialog identified by FON_190_LOGIN_DLG_TAG tag
	 * if exists.
	 */
	private void dismissProgressDialog() {
		SahLog.debug("SahFon190LoginActivity", "--------------- dismissDialog");
		if (getThisActivity() != null) {
			// Looks the dialog up by tag, and dismissAllowingStateLoss lets this still work when
			// the result arrives after the activity state was saved.
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag(FON_190_LOGIN_DLG_TAG);
			if (frag != null) {
				((DialogFragment) frag).dismissAllowingStateLoss();
			}
			this.progressDialog = null;
		}
	}

	/**
	 * Only the second button (cancel) of the id 0 and id 1 dialogs acts; the first button leaves
	 * this activity open so the user can retry.
	 */
	@Override
	public void onCustomDialogButtonClicked(int requestId, int responseEventId, Bundle data) {
		// empty credentials and invalid credentials dialogs
		if (requestId == 0 || requestId == 1)
		{
			switch (responseEventId) {
				case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID:
					SahPinManagement.loginRequested = true;
					finish();
					break;
			}
		}
		// not associated to station dialog
		if (requestId == 2)
		{
			switch (responseEventId) {
				case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
					// For the id 2 dialog the first button (register) opens the browser and keeps
					// this activity alive underneath it.
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.operator.example/portal/Privati/Privati-190-Fai-da-Te-Perche-Registrarsi"));
					startActivity(browserIntent);
					break;

				case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID:
					SahPinManagement.loginRequested = true;
					finish();
					break;
			}
		}

	}

	/**
	 * Cancels any login in flight before finishing, so a late reply cannot store credentials after
	 * the user backed out.
	 */
	private void markPinAndFinish(){
		if (this.loginTask != null) {
			this.loginTask.cancel(true);
		}
		SahPinManagement.loginRequested = true;
		finish();
	}

	@Override
	public void onBackPressed(){
		// Back does not call super, so it always takes the same route as the cancel button.
		markPinAndFinish();
	}

	/**
	 * Runs the network call in doInBackground and hands the raw reply string to handleLoginResult
	 * on the UI thread.
	 */
	private class LoginTask extends AsyncTask<Void, Void, String> {

		private String username;
		private String password;

		/**
		 * Result values compared as strings with the Result tag text; codeGenericError is never
		 * checked, so "100" falls into the final else branch.
		 */
		private final String codeOk = "0";
		private final String codeInvalidCredentials = "7";
		private final String codeNotRegistered = "8";
		private final String codeNotAdsl = "9";
		private final String codeGenericError = "100";

		@Override
		protected void onPreExecute() {
			// Copied on the UI thread because doInBackground must not touch views.
			this.username = usernameField.getText().toString();
			this.password = passwordField.getText().toString();
		}

		@Override
		protected String doInBackground(Void... none) {
			return login();
		}

		@Override
		protected void onPostExecute(String result) {
			handleLoginResult(result);
		}

		/**
		 * Returns the reply body, or "" when sendSoapRequest throws HttpException, which
		 * handleLoginResult reports as a server error.
		 */
		protected String login() {
			String loginResponse = "";
			final String soapAction = "loginRequestBody";
			// keys and values are matched by index, so "username" pairs with this.username and
			// "password" with this.password.
			final String[] keys =
			{ "username", "password" };
			final String[] values =
			{ this.username, this.password };
			try {
				loginResponse = SahFon190LoginActivity.this.voxClient.sendSoapRequest(soapAction, keys, values,
						"https://wificommunity.example:8443/customaaws/customAAInterface", "FON_USERNAME", "FON_PASSWORD");
			} catch (HttpException e) {
				e.printStackTrace();
				if (!TextUtils.isEmpty(e.getMessage()))
					SahLog.error("SahFon190LoginActivity", e.getMessage());
			}
			return loginResponse;
		}

		/**
		 * Decides by the Result tag: "0" and "8" store the credentials and finish, "7" and "9"
		 * show dialogs, and any other value or a missing tag shows a toast.
		 */
		protected void handleLoginResult(String loginResponse) {
			SahLog.error("SahFon190LoginActivity", loginResponse);

			// Dismissed first, so the spinner is gone on every branch below, including the error
			// toasts.
			dismissProgressDialog();

			// An empty reply means the request failed in login, since no XML was received.
			if (loginResponse.equals("")) {
				Toast.makeText(getThisActivity(), getText(R.string.fon_server_error),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				String result = VoxClient.getXmlTagValue(loginResponse, "Result");
				if (result != null)
				{
					if (result.equals(this.codeOk))
					{
						SahLog.debug("SahFon190LoginActivity", "Login OK");

						CordlessApplication cordlessApplication = CordlessApplication
								.getInstance();
						// Both success codes store the credentials; they differ only in the value
						// passed to setNeedToEnrollFonUser.
						cordlessApplication.setUsername190(this.username);
						cordlessApplication.setPassword190(this.password);
						cordlessApplication.setNeedToEnrollFonUser(false);

						// The telephone and email tags are optional, so a null leaves any earlier
						// stored value in place.
						String telValue = VoxClient.getXmlTagValue(loginResponse, "telephone");
						if (telValue != null)
						{
							cordlessApplication.setFonPhoneNumber(telValue);
						}

						String emailValue = VoxClient.getXmlElementValue(loginResponse, "email");
						if (emailValue != null) {
							cordlessApplication.setFonEmail(emailValue);
						}
						getThisActivity().finish();
					}
					else if (result.equals(this.codeNotRegistered))
					{
						// login is ok but fon user is not registered
						SahLog.debug("SahFon190LoginActivity", "Login OK_NOT_REGISTERED");

						// Code "8" still counts as a login, but it marks the user for enrollment
						// with true.
						CordlessApplication cordlessApplication = CordlessApplication
								.getInstance();
						cordlessApplication.setUsername190(this.username);
						cordlessApplication.setPassword190(this.password);
						cordlessApplication.setNeedToEnrollFonUser(true);
						getThisActivity().finish();

					}
					else if (result.equals(this.codeInvalidCredentials))
					{
						SahLog.debug("SahFon190LoginActivity", "Login INVALID_CREDENTIALS");
						// Request id 0 routes the buttons of this dialog to the first branch of
						// onCustomDialogButtonClicked.
						SahCustomFragmentDialogSwipe frgCustomDialog = SahCustomFragmentDialogSwipe
								.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN,
										0,
										"SahFon190LoginActivity", null, R.string.fon_190_login_title,
										R.string.fon_password_username_incorrect, R.string.retry,
										R.string.cancel, 0);
						// show can throw from the fragment manager, for example once state has
						// been saved; the exception is printed instead of ending the activity.
						try
						{
							frgCustomDialog.show(getThisActivity()
											.getSupportFragmentManager(),
									"INVALID_CREDENTIALS");
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}

					}
					else if (result.equals(this.codeNotAdsl))
					{

						SahLog.debug("SahFon190LoginActivity", "Login NOT_ADSL");
						// Request id 2 gives this dialog a register button, handled by the second
						// branch of onCustomDialogButtonClicked.
						SahCustomFragmentDialogSwipe frgCustomDialog = SahCustomFragmentDialogSwipe
								.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN,
										2,
										"SahFon190LoginActivity", null, R.string.fon_190_login_title,
										R.string.fon_not_associated_to_station, R.string.register,
										R.string.cancel, 0);
						try
						{
							frgCustomDialog
									.show(getThisActivity().getSupportFragmentManager(),
											"NOT_ADSL");
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}

					} else
					{
						// Covers any Result value not matched above, including codeGenericError.
						SahLog.error("SahFon190LoginActivity", "Login GENERIC_SERVER_ERROR");
						// other errors
						Toast.makeText(getThisActivity(), getText(R.string.fon_server_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// A reply that arrived but has no Result tag gets a separate generic-error
					// message.
					SahLog.error("SahFon190LoginActivity", "Result code not found :"+loginResponse);
					Toast.makeText(getThisActivity(), getText(R.string.fon_login_generic_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Gives the inner LoginTask and the dialog calls a FragmentActivity reference for the fragment
	 * manager and for Toast.
	 */
	public FragmentActivity getThisActivity() {
		return this;
	}
}
