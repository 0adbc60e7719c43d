/*
 * Lets the user edit the stored phone number and send it to a server through VoxClient.
 * onCreateView fills the field from CordlessApplication, and a call to isActionButtonEnabled
 * starts a ChangePhoneNumberTask behind a progress dialog. The task's reply then either stores the
 * number and leaves the screen, or shows a toast or dialog. The progress dialog is tracked both by
 * the progressDialog field and by a fragment-manager tag: showProgressDialog sets them, and
 * dismissDialog, which runs first on every reply, clears them.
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

public class SahFonPhoneNumberManagement extends BaseFragment implements View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/**
	 * Host activity saved in onAttach; toasts, the support fragment manager and onBackPressed all
	 * go through it.
	 */
	private FragmentActivity parentActivity;

	private SaHEditText phoneNumberText;

	/**
	 * Non-null while a progress dialog is open; showProgressDialog opens a new one only when this
	 * is null, and dismissDialog resets it.
	 */
	private SahFragmentProgressDialogSwipe progressDialog = null;

	/**
	 * The VoxClient
	 */
	private VoxClient voxClient;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a FragmentActivity, whose support
		// fragment manager the dialogs need.
		parentActivity = (FragmentActivity) activity;
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_fon_edit_phone_number_layout, container, false);

		phoneNumberText = (SaHEditText) view.findViewById(R.id.edit_phone_number_txt);

		CordlessApplication cordlessApplication = CordlessApplication.getInstance();
		String phoneNumber = cordlessApplication.getFonPhoneNumber();

		// With no stored number, the field keeps whatever text the layout gives it.
		if (phoneNumber != null) {
			phoneNumberText.setText(phoneNumber);
		}

		view.findViewById(R.id.clear_phone_number).setOnClickListener(this);

		// Assigned in the same call as phoneNumberText, so whenever isActionButtonEnabled gets
		// past its null check, the task has a client.
		voxClient = VoxClient.getInstance();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getTitle() {
		return getString(R.string.fon_phone_number);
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
	 * Performs the save rather than only reporting on it: an empty field gives a toast, missing
	 * stored credentials leave the screen, and otherwise the request runs. It returns true in
	 * every case, even before the view exists.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		if (phoneNumberText != null) {

			if (phoneNumberText.getText().toString().equals("")) {
				Toast.makeText(parentActivity, getText(R.string.fon_empty_phone), Toast.LENGTH_SHORT).show();
			} else {

				CordlessApplication cordlessApplication = CordlessApplication.getInstance();
				String username = cordlessApplication.getUsername190();
				String password = cordlessApplication.getPassword190();
				// Only the presence of both stored values is checked here; the request itself
				// sends the username and the typed number.
				if (username != null && password != null) {
					showProgressDialog(true);
					new ChangePhoneNumberTask().execute();
				} else {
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
		case R.id.clear_phone_number: {
			if (phoneNumberText != null) {
				phoneNumberText.setText("");
			}
			break;
		}
		}
	}

	/**
	 * No cancel listener is attached, and this class keeps no handle on the task, so cancelling
	 * the dialog does not stop the request, and handleResult still runs.
	 */
	private void showProgressDialog(boolean cancelable) {
		SahLog.debug("SahFonSecretCodeManag", "--------------- showProgressDialog");

		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
			progressDialog.setOnCancelListener(null);
			progressDialog.show(parentActivity.getSupportFragmentManager(), "FON_SECRET_CODE_DIALOG_TAG");
		}
	}

	private void dismissDialog() {
		SahLog.debug("SahFonSecretCodeManag", "--------------- dismissDialog");
		// The dialog is found by its tag, not through the field; when parentActivity is null,
		// nothing is dismissed and the field stays set.
		if (parentActivity != null) {
			Fragment previousFragmentDialog = parentActivity.getSupportFragmentManager().findFragmentByTag("FON_SECRET_CODE_DIALOG_TAG");
			if (previousFragmentDialog != null) {
				((DialogFragment) previousFragmentDialog).dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Empty, so a button press on the invalid-number dialog triggers nothing in this class.
	 */
	@Override
	public void onCustomDialogButtonClicked(int identificator, int buttonKey, Bundle input) {

	}

	/**
	 * One-shot request: onPreExecute reads the typed number on the main thread, doInBackground
	 * sends it on a worker thread, and onPostExecute passes the reply to handleResult back on the
	 * main thread.
	 */
	private class ChangePhoneNumberTask extends AsyncTask<Void, Void, String> {

		private final String RESULT_OK = "0";
		private final String RESULT_CODE_1 = "1";
		private final String RESULT_CODE_3 = "3";
		private final String RESULT_CODE_4 = "4";
		private final String RESULT_INVALID_TELEPHONE = "5";
		private final String RESULT_CODE_6 = "6";
		private final String RESULT_GENERIC_ERROR = "100";

		private String phoneNumber;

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
			// Read here because views belong to the main thread; edits made after this point do
			// not change what is sent.
			phoneNumber = phoneNumberText.getText().toString();
		}

		protected String sendRequest(Void... params) {
			CordlessApplication cordlessApplication = CordlessApplication.getInstance();
			String username = cordlessApplication.getUsername190();

			String tag[] = new String[] { "username", "telephone" };
			String value[] = new String[] { username, phoneNumber };
			// Stays empty when executeRequest throws HttpException, and handleResult reports an
			// empty reply as a server error.
			String result = "";

			try {
				result = voxClient.executeRequest("updateUserParametersRequestBody", tag, value, "https://wifi.example:8443/customaaws/customAAInterface", "SERVICE_USERNAME", "SERVICE_PASSWORD");
			} catch (HttpException e) {
				SahLog.error("SahFonSecretCodeManag", e.getMessage());
			}
			return result;
		}

		protected void handleResult(String result) {
			dismissDialog();
			// Once the user left the screen (isAdded false), a number the server took is still
			// stored, but nothing is shown and back is not pressed.
			if (!isAdded()) {
				if (RESULT_OK.equals(VoxClient.extractTagValue(result, "Result"))) {
					CordlessApplication.getInstance().setFonPhoneNumber(phoneNumberText.getText().toString());
				}
				return;
			}
			// Example: a reply whose Result tag is 5 opens the invalid-number dialog, 0 stores the
			// number and goes back, and 100 gives a toast. Any other code is ignored and a reply
			// without a Result tag is only logged; in both cases the screen stays open.
			if (result.equals("")) {
				Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
			} else {
				String returnCode = VoxClient.extractTagValue(result, "Result");
				if (returnCode != null) {
					if (returnCode.equals(RESULT_OK)) {
						SahLog.debug("SahFonSecretCodeManag", "CHANGE PHONE OK");
						CordlessApplication cordlessApplication = CordlessApplication.getInstance();
						// Stored before going back, so the next visit to this screen prefills the
						// new number.
						cordlessApplication.setFonPhoneNumber(phoneNumberText.getText().toString());
						parentActivity.onBackPressed();
					} else if (returnCode.equals(RESULT_INVALID_TELEPHONE)) {
						SahLog.debug("SahFonSecretCodeManag", "CHANGE PHONE INVALID_TELEPHONE");

						SahCustomFragmentDialogSwipe customDialogFragment = null;
						// Generate the dialog
						customDialogFragment = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 1, "SahFonSecretCodeManag", null,
								R.string.fon_pin_management_title, R.string.fon_invalid_phone_number, R.string.ok, 0, 0);
						// Show the dialog
						customDialogFragment.show(parentActivity.getSupportFragmentManager(), "INVALID_PHONE_NUMBER");
					} else if (returnCode.equals(RESULT_GENERIC_ERROR)) {
						SahLog.error("SahFonSecretCodeManag", "CHANGE PHONE  GENERIC_ERROR");
						Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
					}

				} else {
					SahLog.error("SahFonSecretCodeManag", "Result code not found :" + result);
				}

			}
		}
	}

}
