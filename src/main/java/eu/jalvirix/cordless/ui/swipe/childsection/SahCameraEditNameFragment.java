/*
 * Renames a camera kept in the local database and identified by the MAC address in the fragment
 * arguments. onCreate loads the camera record through SahDBAdapter, and onViewCreated puts its
 * current hostname into the edit text. The action button checks the new name and starts
 * RenameCameraTask, which sends it through IPCameraConnectionClient.getCameraAuthResult. If the
 * result is positive, the returned value becomes the camera's hostname and is written to the
 * database. The screen then goes back whether the rename worked or not.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

public class SahCameraEditNameFragment extends BaseFragment implements View.OnClickListener {
	private FragmentActivity activity;
	private SahDBAdapter dbAdapter;

	private String macAddress;

	private IPCameraObject cameraObject;

	private SaHEditText nameEditText;

	private ImageView clearIcon;

	private BaseThread thread = null;
	private SahFragmentProgressDialogSwipe progressDialog = null;
	@Override
	public void onAttach(Activity activity) {
		// Fragments attach before onCreate, so this reference is ready for
		// SahDBAdapter.getInstance and the camera lookup there.
		this.activity = (FragmentActivity) activity;

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing argument reads as null and is passed on to queryCameraByMac as it is.
		this.macAddress = getArguments().getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");
		this.dbAdapter = SahDBAdapter.getInstance(activity);
		// Stays null when the query returns no cursor, and onViewCreated then leaves the name
		// field empty.
		this.cameraObject = loadCameraObject();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_camera_edit_name_layout, container, false);
		nameEditText = (SaHEditText) view.findViewById(R.id.camera_name_edit_text);
		clearIcon = (ImageView) view.findViewById(R.id.clear_icon);

		bindClearIcon();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (nameEditText!=null && cameraObject!=null) {
			nameEditText.setText(cameraObject.getHostname());
		}
	}
	@Override
	public String getTitle() {
		return getString(R.string.homecamera_section_camera_name_label);
	}
	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}
	@Override
	public int getMenuResId() {
		return 0;
	}
	@Override
	public boolean isActionButtonEnabled() {
		// Returns true only when a rename task was started; each failed check shows a toast and
		// returns false.
		boolean result = false;
		if (nameEditText != null) {
			String newName = nameEditText.getText().toString();

			// Names of only whitespace are rejected: "  " trims to "".
			if (newName.trim().equals("")) {
				Toast.makeText(activity, getText(R.string.homecamera_error_camera_name_empty), Toast.LENGTH_SHORT).show();
			} else if (newName.length() > 16) {
				Toast.makeText(activity, getText(R.string.homecamera_error_camera_name_too_long), Toast.LENGTH_SHORT).show();
			} else if (!newName.matches("[_0-9A-Za-z-]+")) {
				Toast.makeText(activity, getText(R.string.homecamera_error_camera_name_chars_not_allowed), Toast.LENGTH_LONG).show();
			} else {
				result = true;
				// The dialog can be cancelled, but cancelling only closes it; the task keeps
				// running and still goes back when it finishes.
				showProgressDialog(true);
				new RenameCameraTask(cameraObject, newName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
		return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean canHandleActionButton() {
		// Stops the BaseThread held in thread, if any, and drops the reference before the base
		// class decides.
		if (this.thread!=null) {
			this.thread.stopRunnable();
		}
		this.thread = null;

		return super.canHandleActionButton();
	}

	/**
	 * The fragment is its own click listener; only the clear icon's id does anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_icon:
			if (nameEditText!=null) {
				nameEditText.setText("");
			}
			break;
		default:
			break;
		}
	}
	private void bindClearIcon() {
		if (clearIcon!=null) {
			clearIcon.setOnClickListener(this);
		}
	}

	/**
	 * Returns null when the query gives no cursor; otherwise builds the camera from the cursor and
	 * closes it.
	 */
	private IPCameraObject loadCameraObject() {
		IPCameraObject result = null;

		Cursor c = this.dbAdapter.queryCameraByMac(this.macAddress);
		if (c != null) {
			result = new IPCameraObject(c);
			c.close();
		}

		return result;
	}


	private class RenameCameraTask extends AsyncTask<Void, Void, VoxClient.StringBooleanTuple> {
		private IPCameraObject cameraObject;

		private String newName;

		RenameCameraTask(IPCameraObject cameraObject, String newName) {
			this.cameraObject = cameraObject;
			this.newName = newName;
		}

		@Override
		protected VoxClient.StringBooleanTuple doInBackground(Void... input) {
			// The tuple's flag reports success and its value is the hostname to store.
			return IPCameraConnectionClient.getCameraAuthResult(this.cameraObject, newName);
		}

		@Override
		protected void onPostExecute(VoxClient.StringBooleanTuple onResultResult) {
			dismissProgressDialog();

			if (onResultResult!=null && onResultResult.flag) {
				// Goes through SahCameraEditNameFragment.this to update the fragment's own camera
				// object, the one loaded in onCreate and passed into this task.
				SahCameraEditNameFragment.this.cameraObject.setHostname(onResultResult.value);

				dbAdapter.updateCamera(activity, SahCameraEditNameFragment.this.cameraObject);
			}
			// Goes back in every case, including a null or failed result, and then the stored name
			// stays unchanged.
			activity.onBackPressed();
		}
	}

private void showProgressDialog(boolean cancelable) {
	SahLog.debug("SahCamEditNameFragm", "--------------- showProgressDialog");
	// The null check keeps a second save from stacking another dialog while one is open.
	if (progressDialog == null) {
		progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
		progressDialog.setOnCancelListener(null);
		progressDialog.show(activity.getSupportFragmentManager(), "CAMERAEDITNAME_DIALOG_TAG");
	}
}

	/**
	 * Finds the dialog by the tag used in showProgressDialog; the field is cleared only when an
	 * activity is present.
	 */
	public void dismissProgressDialog() {
		SahLog.debug("SahCamEditNameFragm", "--------------- dismissDialog");
		if (activity!=null) {
			Fragment progress = activity.getSupportFragmentManager().findFragmentByTag("CAMERAEDITNAME_DIALOG_TAG");
			if (progress != null) {
				((DialogFragment) progress).dismiss();
			}
			progressDialog = null;
		}
	}

}
