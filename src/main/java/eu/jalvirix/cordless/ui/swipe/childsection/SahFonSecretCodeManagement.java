/*
 * Lets the user enter a secret code twice and send it to a server, either as an enrollment or as a
 * change. isActionButtonEnabled checks that the code is non-empty and that both fields match. It
 * then picks EnrollUserTask or ChangePasswordTask from the enrollment flag kept in
 * CordlessApplication and opens a progress dialog. Each task reads both fields on the main thread
 * and sends them through VoxClient on a worker thread. In handleResult it first dismisses the
 * dialog, then maps the reply's Result code to going back, a toast or a dialog.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import org.apache.http.HttpException;

public class SahFonSecretCodeManagement extends BaseFragment implements View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/**
	 * Host activity saved in onAttach; toasts, the support fragment manager and onBackPressed all
	 * go through it.
	 */
	private FragmentActivity parentActivity;

	private SaHEditText secretCodeText;
	private SaHEditText confirmSecretCodeText;
	/**
	 * The VoxClient
	 */
	private VoxClient voxClient;
	/**
	 * Set while a progress dialog is open and reset by dismissDialog; it keeps showProgressDialog
	 * from opening a second dialog.
	 */
	private SahFragmentProgressDialogSwipe progressDialog = null;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException unless the host is a FragmentActivity.
		parentActivity = (FragmentActivity) activity;
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_fon_edit_secret_code_layout, container, false);

		secretCodeText 				= (SaHEditText) view.findViewById(R.id.edit_secret_code_txt);
		confirmSecretCodeText 		= (SaHEditText) view.findViewById(R.id.confirm_secret_code_txt);

		view.findViewById(R.id.clear_confirmed_secret_code).setOnClickListener(this);
		view.findViewById(R.id.clear_secret_code).setOnClickListener(this);

		voxClient = VoxClient.getInstance();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getTitle() {
		return getString(R.string.fon_secret_code);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	/**
	 * Performs the save when called and returns true in every case. Example: "1234" and "1243" are
	 * non-empty but differ, so the mismatch dialog opens and nothing is sent; "1234" in both
	 * fields goes on to the credential check.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		// Both fields are assigned in the same onCreateView call, so this null check also covers
		// confirmSecretCodeText.
		if (secretCodeText != null) {

			String secretCode = secretCodeText.getText().toString();
			String confirmSecretCode = confirmSecretCodeText.getText().toString();

			// An empty code is rejected before the comparison, so two empty fields never reach the
			// server.
			if (secretCode.equals("")) {
				Toast.makeText(parentActivity, getText(R.string.fon_password_empty), Toast.LENGTH_SHORT).show();
			} else if (!secretCode.equals(confirmSecretCode)) {

				SahCustomFragmentDialogSwipe customDialogFragment = null;
				// Generate the dialog
				customDialogFragment = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 1, "FonSecretCodeManag", null,
						R.string.fon_pin_management_title, R.string.fon_password_not_corresponding, R.string.ok, 0, 0);
				// Show the dialog
				customDialogFragment.show(parentActivity.getSupportFragmentManager(), "SECRET_CODES_NOT_MATCH");
			} else {

				CordlessApplication cordlessApplication = CordlessApplication.getInstance();
				String username = cordlessApplication.getUsername190();
				String password = cordlessApplication.getPassword190();
				if (username != null && password != null) {
					// The flag chooses the request. After a successful enrollment, or when the
					// server answers that the user is already enrolled, it is cleared, so later
					// saves go through ChangePasswordTask.
					boolean isNeedToEnroll = cordlessApplication.isNeedToEnrollFonUser();
					if(isNeedToEnroll)
					{
						new EnrollUserTask().execute();
	 					// Opening the dialog after execute still comes before handleResult.
	 					// onPostExecute is posted to this same main thread and cannot run until
	 					// this method returns.
	 					showProgressDialog(true);
					}
					else
					{
						new ChangePasswordTask().execute();
	 					showProgressDialog(true);
					}					
				} else {
					// Without a stored username and password, the screen is left and nothing is
					// sent.
					parentActivity.onBackPressed();
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean canHandleActionButton() {
		return super.canHandleActionButton();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_secret_code: {
			if (secretCodeText != null) {
				secretCodeText.setText("");
			}
			break;
		}

		case R.id.clear_confirmed_secret_code: {
			if (confirmSecretCodeText != null) {
				confirmSecretCodeText.setText("");
			}
			break;
		}
		}
	}
	
	/**
	 * Enrollment request sending the username, code and confirmation. Codes 0 and 2 clear the
	 * enrollment flag, code 4 gives a toast, and any other code gives a server-error toast.
	 */
	private class EnrollUserTask extends AsyncTask<Void, Void, String> {

		private final String RESULT_OK = "0";
		private final String RESULT_USER_ALREADY_EXIST = "2";
		private final String RESULT_INVALID_PASSWORD = "4";
		
		/**
		 * Filled in onPreExecute on the main thread and read by sendRequest on the worker thread.
		 */
		String secretCode = "";
		String confirmSecretCode = "";

		@Override
		protected String doInBackground(Void... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			secretCode = secretCodeText.getText().toString();
			confirmSecretCode = confirmSecretCodeText.getText().toString();
		}

		protected String sendRequest(Void... params) {
			CordlessApplication cordlessApplication = CordlessApplication.getInstance();
			String username = cordlessApplication.getUsername190();

			String tag[] = new String[] { "username", "password", "passwordConfirm" };
			String value[] = new String[] { username, secretCode, confirmSecretCode };
			// Left empty when HttpException is thrown, and handleResult turns an empty reply into
			// a server-error toast.
			String result = "";

			try {
				// Unlike the change request, the last two arguments here are the stored username
				// and password.
				result = voxClient.executeRequest("enrollUserRequestBody", tag, value, "https://wifi.example:8443/customaaws/customAAInterface", cordlessApplication.getUsername190(), cordlessApplication.getPassword190());
			} catch (HttpException e) {
				SahLog.error("FonSecretCodeManag", e.getMessage());
			}
			return result;
		}

		protected void handleResult(String result) {
			dismissDialog();
			// Once the user left the screen (isAdded false), an enrolment the server took (code 0 or
			// 2) still clears the flag, but nothing is shown and back is not pressed.
			if (!isAdded()) {
				String returnCode = VoxClient.extractTagValue(result, "Result");
				if (RESULT_OK.equals(returnCode) || RESULT_USER_ALREADY_EXIST.equals(returnCode)) {
					CordlessApplication.getInstance().setNeedToEnrollFonUser(false);
				}
				return;
			}
			// Example: an empty reply gives the server-error toast, Result 4 gives a short
			// "INVALID_PASSWORD" toast, and a reply with no Result tag is shown in full in a long
			// toast.
			if (result.equals("")) {
				Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
			} else {
				String returnCode = VoxClient.extractTagValue(result, "Result");
				if (returnCode != null) {
					if (returnCode.equals(RESULT_OK)) {
						SahLog.debug("FonSecretCodeManag", "Enroll OK");
						CordlessApplication cordlessApplication = CordlessApplication.getInstance();
						// The flag is cleared on code 0 and on code 2, so another failed
						// enrollment is tried again on the next save.
						cordlessApplication.setNeedToEnrollFonUser(false);
						parentActivity.onBackPressed();
					} else if (returnCode.equals(RESULT_USER_ALREADY_EXIST)) {
						// Code 2: the user is already enrolled, so the flag is cleared and the next
						// save sends the code as a change. The screen stays open, with no message.
						SahLog.error("FonSecretCodeManag", "Login USER_ALREADY_EXIST");
						CordlessApplication.getInstance().setNeedToEnrollFonUser(false);
					} else if (returnCode.equals(RESULT_INVALID_PASSWORD)) {
						SahLog.debug("FonSecretCodeManag", "Login INVALID_PASSWORD");
						Toast.makeText(parentActivity, "INVALID_PASSWORD", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(parentActivity, "Result code not found :" + result, Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * Change request, used once the enrollment flag is clear, and it never touches that flag. Only
	 * code 0 closes the screen, code 4 opens the invalid-code dialog and code 100 gives a toast.
	 * Code 1 is only logged, and any other code does nothing.
	 */
	private class ChangePasswordTask extends AsyncTask<Void, Void, String> {

		private final String RESULT_OK = "0";
		private final String RESULT_USER_DOES_NOT_EXIST = "1";
		private final String RESULT_CODE_3 = "3";
		private final String RESULT_INVALID_PASSWORD = "4";
		private final String RESULT_GENERIC_ERROR = "100";

		String secretCode = "";
		String confirmSecretCode = "";

		@Override
		protected String doInBackground(Void... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Snapshot of both fields taken on the main thread; sendRequest later reads these
			// copies, not the views.
			secretCode = secretCodeText.getText().toString();
			confirmSecretCode = confirmSecretCodeText.getText().toString();
		}

		protected String sendRequest(Void... params) {
			CordlessApplication cordlessApplication = CordlessApplication.getInstance();
			String username = cordlessApplication.getUsername190();

			String tag[] = new String[] { "username", "password", "passwordConfirm" };
			String value[] = new String[] { username, secretCode, confirmSecretCode };
			String result = "";

			try {
				result = voxClient.executeRequest("changePasswordRequestBody", tag, value, "https://wifi.example:8443/customaaws/customAAInterface", "SERVICE_USERNAME", "SERVICE_PASSWORD");
			} catch (HttpException e) {
				SahLog.error("FonSecretCodeManag", e.getMessage());
			}
			return result;
		}

		protected void handleResult(String result) {
			dismissDialog();
			// This path stores nothing, so a reply that arrives after the user has left is dropped
			// entirely.
			if (!isAdded()) {
				return;
			}
			if (result.equals("")) {
				Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
			} else {
				String returnCode = VoxClient.extractTagValue(result, "Result");
				if (returnCode != null) {
					if (returnCode.equals(RESULT_OK)) {
						SahLog.debug("FonSecretCodeManag", "CHANGE PASSWORD OK");
						parentActivity.onBackPressed();
					} else if (returnCode.equals(RESULT_USER_DOES_NOT_EXIST)) {
						SahLog.debug("FonSecretCodeManag", "CHANGE PASSWORD  USER_DOES_NOT_EXIST");
					} else if (returnCode.equals(RESULT_INVALID_PASSWORD)) {
						SahLog.debug("FonSecretCodeManag", "CHANGE PASSWORD  Login INVALID_PASSWORD");

						SahCustomFragmentDialogSwipe customDialogFragment = null;
						// Generate the dialog
						customDialogFragment = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 2, "FonSecretCodeManag", null,
								R.string.fon_pin_management_title, R.string.fon_invalid_secret_code, R.string.ok, 0, 0);
						// Show the dialog
						customDialogFragment.show(parentActivity.getSupportFragmentManager(), "INVALID_SECRET_CODE");

					} else if (returnCode.equals(RESULT_GENERIC_ERROR)) {
						SahLog.debug("FonSecretCodeManag", "CHANGE PASSWORD  GENERIC_ERROR");
						Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
					}

				} else {
					SahLog.error("FonSecretCodeManag", "Result code not found :" + result);
				}

			}
		}
	}

	/**
	 * Opens at most one progress dialog. Its tag is the one dismissDialog searches for, so the two
	 * strings must stay equal.
	 */
	private void showProgressDialog(boolean cancelable) {
		SahLog.debug("FonSecretCodeManag", "--------------- showProgressDialog");

		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
			progressDialog.setOnCancelListener(null);
			progressDialog.show(parentActivity.getSupportFragmentManager(), "FON_SECRET_CODE_DIALOG_TAG");
		}
	}

	/**
	 * Runs first in every handleResult, so the dialog closes whatever the reply. When
	 * parentActivity is null, progressDialog stays set and later saves open no new dialog.
	 */
	private void dismissDialog() {
		SahLog.debug("FonSecretCodeManag", "--------------- dismissDialog");
		if (parentActivity != null) {
			Fragment previousFragmentDialog = parentActivity.getSupportFragmentManager().findFragmentByTag("FON_SECRET_CODE_DIALOG_TAG");
			if (previousFragmentDialog != null) {
				((DialogFragment) previousFragmentDialog).dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Empty, so button presses on the mismatch and invalid-code dialogs trigger nothing here.
	 */
	@Override
	public void onCustomDialogButtonClicked(int identificator, int buttonKey, Bundle input) {

	}
}
