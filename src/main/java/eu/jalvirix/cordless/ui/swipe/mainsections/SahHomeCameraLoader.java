/*
 * Decides what the home-camera section shows before any camera pages exist. When
 * CordlessApplication reports isDisconnected, a cancelable progress dialog is shown and
 * LoadCamerasTask fetches cameras on the thread pool. Otherwise cameras come straight from the
 * database. Found cameras are stored in the static cachedCameras before the host activity, which
 * onAttach requires to implement HomeCameraLoaderListener, gets onCamerasReady. If no cameras are
 * found, the WPS pairing activity is opened in an error mode, or showWizard is set.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraFireAndForget;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.smartathome.ui.SahHomecameraWpsPairingInProgressActivity;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.List;

public class SahHomeCameraLoader extends BaseFragment {

	/**
	 * Implemented by the host activity and called on the main thread, after cachedCameras or
	 * showWizard has been set.
	 */
	public interface HomeCameraLoaderListener {
		void onCamerasReady();
	}

	public static final String TAG = SahHomeCameraLoader.class.getName();
	private Activity activity;
	private SahFragmentProgressDialogSwipe progressDialog = null;
	private BaseThread thread1 = null;
	private BaseThread thread2 = null;
	/**
	 * Set to this in onCreateView; LoadCamerasTask checks its view to skip results once the view
	 * is gone.
	 */
	private BaseFragment noCamsFragment = null;
	private SahDBAdapter dbAdapter;
	private HomeCameraLoaderListener listener;
	
	/**
	 * These are static, so they outlive this fragment. SahHomeCameraWizard resets showWizard.
	 */
	public static List<IPCameraObject> cachedCameras = null;
	public static boolean showWizard = false;
	/** Cleared when the user confirms a finished WPS pairing. */
	public static boolean pairingPending = false;

	private void startLoadingCameras() {
		new LoadCamerasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * With success false, only an empty list acts, opening pairing in first-access-error mode; a
	 * non-empty list is ignored.
	 */
	private void handleCameras(List<IPCameraObject> cameras, boolean success) {
		if (success) {
			// Notification-server registration is started fire-and-forget, only when
			// isDisconnected is true.
			if (CordlessApplication.getInstance().isDisconnected()){
				new IPCameraFireAndForget.AsyncRegisterNotificationServerToCameras(cameras).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Stored before the callback, so the listener can read the list from cachedCameras.
			cachedCameras = cameras;
			listener.onCamerasReady();
		} else {
			if (cameras.size() == 0) {
				launchPairing(SahHomecameraWpsPairingInProgressActivity.MODE_FIRST_ACCESS_ERROR);
			}
		}
	}

	private void showProgressDialog(boolean cancelable) {
		SahLog.debug(TAG, "--------------- showProgressDialog");
		// The null check stops repeated calls from stacking dialogs; the tag is the one
		// dismissProgressDialog looks up.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
			progressDialog.setOnCancelListener(null);
			progressDialog.show(
					((FragmentActivity) activity).getSupportFragmentManager(),
					"HOME_CAMERA_DIALOG_TAG");
		}
	}

	public void dismissProgressDialog() {
		SahLog.debug(TAG, "--------------- dismissDialog");
		if (this.activity != null) {
			// Looked up by tag, so a dialog restored by the fragment manager after recreation is
			// found even when the field is null.
			DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity)
					.getSupportFragmentManager().findFragmentByTag(
							"HOME_CAMERA_DIALOG_TAG");
			if (dialog != null) {
				dialog.dismiss();
			}
			progressDialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		try {
			// A host activity that doesn't implement the listener fails here, at attach time.
			listener = (HomeCameraLoaderListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener.");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.blank_fragment_layout,
				container, false);
		activity.invalidateOptionsMenu();
		noCamsFragment = this;

		dbAdapter = SahDBAdapter.getInstance(activity);

		// Runs on every onCreateView, so each time the view is recreated, the cameras are loaded
		// again.
		initCameraLoading();

		return rootView;
	}

	private void initCameraLoading() {
		if (CordlessApplication.getInstance().isDisconnected()) {
			showProgressDialog(true);
			startLoadingCameras();
		} else {
			List<IPCameraObject> mCameras = IPCameraConnectionClient
					.loadCamerasFromDb(getActivity());
			// Database cameras are always passed as a success, even an empty list, so
			// onCamerasReady fires without pairing or the wizard.
			handleCameras(mCameras, true);
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		if (thread1 != null) {
			thread1.stopRunnable();
		}
		thread1 = null;
		if (thread2 != null) {
			thread2.stopRunnable();
		}
		thread2 = null;
		SahLog.info("crash_debugging", "Paused");

	}

	@Override
	protected int getSubSectionIndex() {

		return R.drawable.homecame;
	}

	@Override
	public String getTitle() {

		return getString(R.string.main_menu_home_camera_label);
	}

	@Override
	public int getActionBarMenuBtnType() {

		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {

		return false;
	}

	@Override
	public int getMenuResId() {

		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A pending connection status opens pairing in remote-add-error mode, otherwise in
		// WPS-retry mode; every item, even an unknown one, is reported as handled.
		if (item.getItemId() == R.id.add_icon) {
			if (CordlessApplication.getInstance()
					.isConnectionStatusPending()) {
				launchPairing(SahHomecameraWpsPairingInProgressActivity.MODE_REMOTE_ADD_ERROR);
			} else {
				launchPairing(SahHomecameraWpsPairingInProgressActivity.MODE_WPS_RETRY);
			}
		}
		return true;
	}

	private void launchPairing(int MODE_XXX_ERROR) {
		Intent mIntent = new Intent(activity,
				SahHomecameraWpsPairingInProgressActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt(SahHomecameraWpsPairingInProgressActivity.LAUNCH_MODE_EXTRA,
				MODE_XXX_ERROR);
		mIntent.putExtras(mBundle);
		// The activity's startActivityForResult sends the result to the host activity's
		// onActivityResult, not to this fragment.
		activity.startActivityForResult(mIntent, 1339);
	}
	
	private class LoadCamerasTask extends
			AsyncTask<Void, Void, List<IPCameraObject>> {

		
		protected List<IPCameraObject> fetchCameras(
				Void... params) {
			return IPCameraConnectionClient.getVoxConnectedCameras();
		}
		
		protected void onCamerasLoaded(List<IPCameraObject> cameras){
			
			// Dismissed first, so the dialog closes even when the view is gone and the result is
			// dropped.
			dismissProgressDialog();
			if (noCamsFragment.getView() != null) {

				int size = cameras.size();
				// Cases are checked in order: cameras found, then camera hosts in the database but
				// none found, then a pending connection status; if none of these holds, the wizard
				// is flagged.
				if (size > 0){
					// cameras found
					handleCameras(cameras, true);
				}else if (dbAdapter.countCameraHosts() > 0) {
					// cameras in db but not found, show the msg
					launchPairing(SahHomecameraWpsPairingInProgressActivity.MODE_NO_CAMERA_FOUND);
				} else if (CordlessApplication.getInstance()
							.isConnectionStatusPending()){
					launchPairing(SahHomecameraWpsPairingInProgressActivity.MODE_FIRST_ACCESS_ERROR);
				} else {
					// Set before the callback so the host can tell that the wizard is wanted; the
					// static cachedCameras is left unchanged.
					showWizard = true;
					listener.onCamerasReady();
				}
			}
		}

		@Override
		protected List<IPCameraObject> doInBackground(Void... params) {
			return fetchCameras(params);
		}

		@Override
		protected void onPostExecute(List<IPCameraObject> result) {
			onCamerasLoaded(result);
		}
	}
	

}
