/*
 * Shows the factory reset page, whose reset button opens a two-button confirmation dialog with id
 * 0 and this fragment's TAG. When the dialog reports its first button for id 0,
 * performFactoryReset shows a progress dialog and runs FactoryResetTask on the thread pool. The
 * task sends the reset request through VoxClient in the background, then on the UI thread hides
 * the progress dialog and shows a toast for success or error.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;

public class FactoryResetFragment extends BaseFragment implements
		View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/** log tag name */
	public static final String TAG = FactoryResetFragment.class.getName();

	/** activity from which this fragment is added */
	private FragmentActivity mActivity;

	/** callback to the main activity */
	private OnFactoryResetFragmentListener mListener;

	/** fragment representing a progress dialog, displayed during the reset
	 * */
	private SahFragmentProgressDialogSwipe mProgressDialog;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (FragmentActivity) activity;

		try {
			// The listener interface declares no methods; the cast only requires the host to
			// implement it.
			mListener = (OnFactoryResetFragmentListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.factory_reset_fragment_layout,
				container, false);
		View resetButton = layout.findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this);

		
		TextView topFactoryResetText = (TextView) layout.findViewById(R.id.top_factory_rest_text);
		// Lets the long top text scroll inside its own TextView.
		topFactoryResetText.setMovementMethod(new ScrollingMovementMethod());
		
		return layout;
	}

	/**
	 * Displays a dialog asking for reset confirmation
	 */
	private void showResetConfirmDialog() {

		// Dialog id 0 is the value onCustomDialogButtonClicked checks to recognize the reset
		// confirmation.
		SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe
				.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN,
						0, TAG,
						null,
						R.string.settings_section_factory_reset_dialog_title,
						R.string.settings_section_factory_reset_dialog_text,
						R.string.settings_section_factory_reset_button_text,
						R.string.cancel, 0);

		dialog.show(mActivity.getSupportFragmentManager(), "FACTORY_RESET");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.reset_button :
				showResetConfirmDialog();
				break;
			default :
				break;
		}

	}

	public interface OnFactoryResetFragmentListener {
	}

	@Override
	public String getTitle() {

		return getString(R.string.settings_section_factory_reset_details);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCustomDialogButtonClicked(int dialogId, int buttonId, Bundle args) {

		// reset confirmed
		if (dialogId == 0 && buttonId == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			performFactoryReset();
		}
	}

	/**
	 * Requests a factory reset to VOX App
	 */
	private void performFactoryReset() {

		Util.showProgressDialog(mProgressDialog, mActivity, false);
		FactoryResetTask fTask = new FactoryResetTask(mActivity);
		// The thread pool executor lets the task run beside other AsyncTasks instead of queueing
		// on the serial default executor.
		fTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class FactoryResetTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;

		FactoryResetTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return checkResetResponse(params);

		}

		@Override
		protected void onPostExecute(Boolean resetDone) {

			showResetResult(resetDone);

		}

		/**
		 * The reset counts as done only when the response text contains "FactoryResetResponse";
		 * any exception, including a null response, leaves the result false.
		 */
		protected Boolean checkResetResponse(Void... params) {
			boolean result = false;

			try {

				String responseContent = VoxClient.getInstance()
						.sendFactoryReset();
				result = responseContent.contains("FactoryResetResponse");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Runs on the UI thread after the background work; the toast uses the context given to the
		 * constructor.
		 */
		protected void showResetResult(Boolean resetDone) {

			// hide the progress dialog
			Util.dismissProgressDialog(mProgressDialog, mActivity);

			int toastStringId = resetDone.booleanValue()
					? R.string.settings_section_factory_reset_start
					: R.string.settings_section_factory_reset_error;

			Toast.makeText(mContext, toastStringId, Toast.LENGTH_LONG).show();
		}

	}

}
