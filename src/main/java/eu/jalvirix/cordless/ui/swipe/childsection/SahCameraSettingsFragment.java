/*
 * Shows the settings screen for one IP camera and runs its firmware, reboot and reset flows as
 * chained AsyncTasks. onCreateView reads the camera from the fragment arguments and binds the
 * rows, then refreshSettings starts FetchFirmwareVersionTask, whose result starts
 * CheckFirmwareTask. That task stores the server JSON in cameraJson and sets
 * firmwareUpdateAvailable when the server version is higher. Confirming the firmware dialog runs
 * DownloadFirmwareTask, then UploadFirmwareTask when a non-blank path comes back. The reboot and
 * reset rows also ask for confirmation first, and every answer returns through
 * onCustomDialogButtonClicked keyed by request code. onAttach must run first, because activity and
 * listener come from it.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera Settings Fragment that contains all of the options for camera
 * configurations
 */
public class SahCameraSettingsFragment extends BaseFragment implements View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

	/**
	 * Row views bound in bindViews; each gets this fragment as click listener, and onClick tells
	 * them apart by view id.
	 */
	private LinearLayout cameraNameLayout;
	private LinearLayout resolutionLayout;
	private LinearLayout intrusionLayout;
	private LinearLayout unregisterLayout;
	private LinearLayout webAccessLayout;
	private LinearLayout firmwareLayout;
	private LinearLayout rebootLayout;
	private LinearLayout resetLayout;

	/**
	 * The three request codes are 0, 1 and 2 and must stay distinct, because onCustomDialogButtonClicked
	 * tells the reboot, reset and firmware confirmations apart only by this value.
	 */
	private static int rebootRequestCode = 0;
	private static int resetRequestCode = rebootRequestCode + 1;
	private static int firmwareRequestCode = resetRequestCode + 1;
	
	/**
	 * Value labels; firmwareText shows either a version string or the update prompt text set by
	 * CheckFirmwareTask.
	 */
	private SaHTextView resolutionText;
	private SaHTextView firmwareText;


	private SaHTextView cameraNameText;
	/**
	 * Host activity set in onAttach; it supplies the fragment manager for every dialog, the
	 * context for CheckFirmwareTask and the resolution label.
	 */
	private FragmentActivity activity;
	/**
	 * Camera read from the fragment arguments in onCreateView; its firmware version is overwritten
	 * when FetchFirmwareVersionTask returns a value.
	 */
	private IPCameraObject cameraObject;
	/**
	 * The host activity, cast in onAttach; it receives the five rows that this fragment does not
	 * handle itself.
	 */
	private OnCameraSettingsItemClicked listener;
	/**
	 * Non-null while a dialog opened by showProgressDialog is tracked; showProgressDialog checks
	 * it to avoid stacking a second dialog, and dismissProgressDialog resets it.
	 */
	private SahFragmentProgressDialogSwipe progressDialog = null;

	/**
	 * Set true only by CheckFirmwareTask when the server offers a higher version, cleared after a
	 * successful upload; onClick needs it together with cameraJson to offer an install.
	 */
	private boolean firmwareUpdateAvailable = false;
	/**
	 * Server firmware description from CheckFirmwareTask, read for its "version" key and handed to
	 * DownloadFirmwareTask; set to null in onCreate and at the end of every upload.
	 */
	private JSONObject cameraJson = null;
	/**
	 * Reboot async task implementation
	 */
	private class RebootCameraTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Captured when the task is built, so the task keeps this instance even if the fragment
		 * field is reassigned meanwhile.
		 */
		private IPCameraObject cameraObject;
		
		RebootCameraTask(IPCameraObject cameraObject){
			this.cameraObject = cameraObject;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// The call's return value is dropped and the task yields null, so onPostExecute closes
			// the dialog without checking any outcome.
			IPCameraConnectionClient.isCameraConnected(this.cameraObject);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			onRebootFinished(result);
		}
		
		/**
		 * logic to be executed after the reboot request has finished
		 * @param response always null
		 */
		protected void onRebootFinished(Void response){
			dismissProgressDialog();
		}
		
	}
	
	/**
	 * service to reboot the camera
	 */
	private void rebootCamera() {
		// The dialog is opened before the task starts so onRebootFinished has one to close.
		showProgressDialog(true);
		// THREAD_POOL_EXECUTOR lets this task run alongside the other tasks instead of queuing
		// behind them on the default serial executor.
		new RebootCameraTask(this.cameraObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	/**
	 * Upload Firmware async task implementation
	 */
	private class UploadFirmwareTask extends AsyncTask<Void, Void, String> {

		private IPCameraObject cameraObject;
		private String firmwarePath;
		
		UploadFirmwareTask(IPCameraObject cameraObject, String firmwarePath){
			this.cameraObject = cameraObject;
			this.firmwarePath = firmwarePath;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// send the firmware file to the camera
			return IPCameraConnectionClient.getCameraProperty(this.cameraObject, firmwarePath);
		}
		
		@Override
		protected void onPostExecute(String response) {
			onUploadFinished(response);
		}
		
		/**
		 * logic to be executed after the response for upload has finished
		 * @param response to be analyzed
		 */
		protected void onUploadFinished(String response){
			dismissProgressDialog();
			// A non-null response counts as success: a one-button notice is shown, the label takes
			// the server's version, and the flag is cleared so the firmware row stops offering an
			// install.
			if (response != null) {
				SahLog.debug("SahCameraSettings", "Upload succeded, received = "+response);
				SahCustomFragmentDialogSwipe
					.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 400, "SahCameraSettings", null, R.string.homecamera_update_firmware_succeeded_title,
							R.string.homecamera_update_firmware_succeeded_text, R.string.ok, 0, 0)
					.show(activity.getSupportFragmentManager(), "upgrade_finished");
				String version = "";
				try {
					// This reads the fragment field, not a task copy, so cameraJson must still be
					// non-null here; the field is cleared only at the end of this method.
					version = cameraJson.getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If "version" is missing, the JSONException is printed and the label is set to
				// the empty string.
				firmwareText.setText(version);
				firmwareUpdateAvailable = false; 
			} else {
				// A null response shows a one-button error dialog with the camera connection
				// message and leaves firmwareUpdateAvailable unchanged.
				SahCustomFragmentDialogSwipe
					.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 400, "SahCameraSettings", null, R.string.error,
							R.string.camera_connection_error, R.string.ok, 0, 0)
					.show(activity.getSupportFragmentManager(), "firmware_failed");
				dismissProgressDialog();
				SahLog.debug("SahCameraSettings", "Upload failed received");
			}
			// After this, a tap on the firmware row does nothing until CheckFirmwareTask runs
			// again and stores new JSON.
			cameraJson = null;
		}
		
	}
	
	/**
	 * service to send the firmware file to camera via web
	 * @param firmwarePath the path of the firmware file
	 */
	private void uploadFirmware(String firmwarePath) {
		// No progress dialog is opened here; the one from downloadFirmware stays open and
		// onUploadFinished closes it.
		SahLog.debug("SahCameraSettings", "Sending file to camera");
		new UploadFirmwareTask(this.cameraObject, firmwarePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reset async task implementation
	 */
	private class ResetCameraTask extends AsyncTask<Void, Void, Void> {

		private IPCameraObject cameraObject;
		
		ResetCameraTask(IPCameraObject cameraObject){
			this.cameraObject = cameraObject;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// As in RebootCameraTask, the return value is dropped and the task yields null, so
			// onResetFinished only closes the dialog.
			IPCameraConnectionClient.isCameraAvailable(this.cameraObject);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			onResetFinished(result);
		}
		
		/**
		 * logic to be executed after the response for reset has finished
		 * @param response always null
		 */
		protected void onResetFinished(Void response){
			dismissProgressDialog();
		}
	}

	/**
	 * service to reset the camera
	 */
	private void resetCamera() {
		// The dialog is opened before the task starts so onResetFinished has one to close.
		showProgressDialog(true);
		new ResetCameraTask(this.cameraObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	/**
	 * Download Firmware async task implementation
	 */
	private class DownloadFirmwareTask extends AsyncTask<Void, Void, String> {

		private IPCameraObject cameraObject;
		/**
		 * A reference taken when the task is built, so setting the fragment field to null later
		 * does not affect this task.
		 */
		private JSONObject cameraJson;
		
		DownloadFirmwareTask(IPCameraObject cameraObject, JSONObject cameraJson){
			this.cameraObject = cameraObject;
			this.cameraJson = cameraJson;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// download the firmware file described by the server response
			return IPCameraConnectionClient.buildCameraCommand(this.cameraObject, cameraJson);
		}
		
		@Override
		protected void onPostExecute(String response) {
			onDownloadFinished(response);
		}
		
		/**
		 * logic to be executed after the response for download has finished
		 * @param newFirmwarePath to be analyzed
		 */
		protected void onDownloadFinished(String newFirmwarePath){
			
			// A null path is turned into "" below, so the one blank check covers both null and
			// whitespace; for example "  " trims to "" and takes the error branch.
			if (newFirmwarePath != null) {
				SahLog.debug("SahCameraSettings", "Download succeded firmware file = "+newFirmwarePath);
			} else {
				SahLog.debug("SahCameraSettings", "Download failed");
				newFirmwarePath = "";
			}
			if (!newFirmwarePath.trim().equals("")) {
				// The progress dialog stays open on this path because the upload continues the
				// flow and closes it.
				uploadFirmware(newFirmwarePath);
			} else {
				SahCustomFragmentDialogSwipe
				.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, "SahCameraSettings", null, R.string.error,
						R.string.server_connection_error, R.string.ok, 0, 0)
				.show(activity.getSupportFragmentManager(), "firmware_donwload_failed");
			// The dialog is closed only on the failure path, after the server error notice is
			// shown.
			dismissProgressDialog();
			}
			
			
		}	
	}
		
	/**
	 * service to download from server latest firmware to send to camera
	 */
	private void downloadFirmware() {
		// The dialog opened here spans both the download and the upload, since uploadFirmware
		// opens none.
		showProgressDialog(true);
		new DownloadFirmwareTask(this.cameraObject, this.cameraJson).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Check Firmware task implementation
	 */
	private class CheckFirmwareTask extends AsyncTask<Void, Void, WebServiceResponse> {

		private IPCameraObject cameraObject;
		/**
		 * The activity passed in by onVersionFetched, used only for the server request.
		 */
		private Context context;
		
		CheckFirmwareTask(Context context, IPCameraObject cameraObject){
			this.context = context;
			this.cameraObject = cameraObject;
		}
		
		@Override
		protected WebServiceResponse doInBackground(Void... arg0) {
			// fetch latest firmware from server
			return IPCameraConnectionClient.sendCameraRequest(this.context, this.cameraObject);
		}
		
		@Override
		protected void onPostExecute(WebServiceResponse response) {
			handleResponse(response);
		}
		
		/**
		 * handling the firmware check response from server
		 * @param response obtained from server
		 */
		protected void handleResponse(WebServiceResponse response){
			// A null response does nothing: cameraJson and the flag keep their values.
			if (response != null) {
				// cameraJson is stored even when the status is not 201, but then the flag stays
				// false, so the firmware row offers no install.
				cameraJson = response.getJsonObj();
				// Only status 201 with a JSON body is accepted as a valid answer.
				if (response.getStatus() == 201 && cameraJson != null) {
					SahLog.debug("SahCameraSettings", "Valid response received");
					String version = "";
					try {
						version = cameraJson.getString("version");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both versions go through Util.parseVersionNumber; the update is flagged only
					// when the camera's number is strictly lower, so equal versions take the else
					// branch.
					if (Util.parseVersionNumber(SahCameraSettingsFragment.this.cameraObject.getFirmwareVersion()) < Util.parseVersionNumber(version)) {
						SahLog.debug("SahCameraSettings", "New Firmware version of the camera exists");
						firmwareText.setText(R.string.homecamera_update_firmware);
						firmwareUpdateAvailable = true;
					} else {
						dismissProgressDialog();
					}
				} else {
					SahLog.debug("SahCameraSettings", "Not valid response received");
					dismissProgressDialog();
				}
			}
		}	
	}

	
	/**
	 * Async task to fetch firmware version
	 */
	private class FetchFirmwareVersionTask extends AsyncTask<Void, Void, String> {

		private IPCameraObject cameraObject;
		
		FetchFirmwareVersionTask(IPCameraObject cameraObject){
			this.cameraObject = cameraObject;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// 	fetch version from camera
			return IPCameraConnectionClient.getCameraIdentifier(cameraObject);
		}
		
		@Override
		protected void onPostExecute(String version) {
			onVersionFetched(version);
		}
		
		/**
		 * logic to be handled after the firmware version response has finished
		 * @param version with which camera has come
		 */
		protected void onVersionFetched(String version){
			dismissProgressDialog();
			// A null version, or a view that is not bound, stops the chain here, so no server
			// check runs.
			if (version != null && firmwareText != null) {
				SahLog.debug("SahCameraSettings", "Firmware found = "+version);
				firmwareText.setText(version);
				// Stored on the camera so CheckFirmwareTask compares the server version against
				// this freshly read value.
				SahCameraSettingsFragment.this.cameraObject.setFirmwareVersion(version);
				// Started without showProgressDialog, so the server check runs with no progress
				// dialog of its own.
				new CheckFirmwareTask(activity, SahCameraSettingsFragment.this.cameraObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * fetching the current firmware version of the camera
	 */
	private void fetchFirmwareVersion() {
		showProgressDialog(true);
		new FetchFirmwareVersionTask(this.cameraObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Interface to communicate between fragment and hosting activity
	 */
	public interface OnCameraSettingsItemClicked {
		/**
		 * Each callback receives this fragment's camera; what happens next is up to the host
		 * activity.
		 */
		public void onCameraNameClicked(IPCameraObject cameraObject);
		public void onResolutionClicked(IPCameraObject cameraObject);
		public void onIntrusionClicked(IPCameraObject cameraObject);
		public void onUnregisterClicked(IPCameraObject cameraObject);
		public void onWebAccessClicked(IPCameraObject cameraObject);
	}

	@Override
	public void onClick(View view) {
		// The first five rows are handed to the host activity. The firmware, reboot and reset rows
		// open confirmation dialogs, and their answers come back through onCustomDialogButtonClicked.
		switch (view.getId()) {

		case R.id.camera_name_layout:
			listener.onCameraNameClicked(cameraObject);
			break;

		case R.id.resolution_layout:
			listener.onResolutionClicked(cameraObject);
			break;

		case R.id.intrusion_layout:
			listener.onIntrusionClicked(cameraObject);
			break;

		case R.id.unregister_layout:
			listener.onUnregisterClicked(cameraObject);
			break;

		case R.id.webaccess_layout:
			listener.onWebAccessClicked(cameraObject);
			break;

		case R.id.firmware_layout:
			// Both the flag and the JSON are required; otherwise the tap is ignored.
			if (this.firmwareUpdateAvailable && this.cameraJson != null) {
				String version = "";
				try {
					version = this.cameraJson.getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A blank or missing version shows no dialog, so the install cannot start without
				// a version to display.
				if (!version.trim().equals("")) {
					// The message is formatted with the server version, and Install is button 1,
					// which onCustomDialogButtonClicked treats as confirmation.
					SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, firmwareRequestCode,
							"SahCameraSettings", null, getResources().getString(R.string.new_firmware_camera_title), String.format(getResources().getString(R.string.new_firmware_camera_msg), version), R.string.install, R.string.cancel, 0)
							.show(activity.getSupportFragmentManager(), "FIRMWARE");
				}
			}

			break;

		case R.id.reboot_layout:
			// Only button 1 of this dialog leads to rebootCamera; cancel does nothing.
			SahCustomFragmentDialogSwipe.newInstance(
					SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, rebootRequestCode,
					"SahCameraSettings", null, 
					R.string.homecamera_section_settings_reboot_title, R.string.homecamera_section_settings_reboot_message,
					R.string.homecamera_section_settings_reboot_button, R.string.label_cancel, 0)
					.show(activity.getSupportFragmentManager(), "REBOOT");
			break;

		case R.id.reset_layout:
			SahCustomFragmentDialogSwipe.newInstance(
					SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, resetRequestCode,
					"SahCameraSettings", null, 
					R.string.homecamera_section_settings_reset_title, R.string.homecamera_section_settings_reset_message,
					R.string.homecamera_section_settings_reset_button, R.string.label_cancel, 0)
					.show(activity.getSupportFragmentManager(), "RESET");
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCustomDialogButtonClicked(int requestCode, int resultCode, Bundle data) {

		// Separate ifs rather than else-if; with distinct codes at most one branch matches, and
		// only button 1 acts.
		if (rebootRequestCode == requestCode) {
			if (resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
				rebootCamera();
			}
		}
		if (resetRequestCode == requestCode) {
			if (resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
				resetCamera();
			}
		}
		if (firmwareRequestCode == requestCode) {
			if (resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
				SahLog.debug("SahCameraSettings", "You clicked OK to update new firmware");
				// Checked again because an upload finishing after the dialog opened sets
				// cameraJson to null.
				if (this.cameraJson != null) {
					downloadFirmware();
				}
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// This cast is outside the try, so a host that is not a FragmentActivity fails with a
		// plain ClassCastException.
		this.activity = (FragmentActivity) activity;
		try {
			listener = (OnCameraSettingsItemClicked) this.activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so a host without
			// OnCameraSettingsItemClicked fails at attach time and not on the first click.
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset on creation so a recreated fragment starts with no pending update until the
		// firmware chain runs again.
		this.firmwareUpdateAvailable = false;
		this.cameraJson = null;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments must hold a Parcelable under "ARG_CAMERA_OBJECT"; without arguments
		// getArguments returns null and this line throws.
		cameraObject = getArguments().getParcelable("ARG_CAMERA_OBJECT");
		cameraObject.reloadFromVox();
		View v = inflater.inflate(R.layout.sah_camera_settings_layout,
				container, false);

		// Views are bound before listeners are set and before refreshSettings, because both read
		// the bound fields.
		bindViews(v);
		setClickListeners();
		// update data
		refreshSettings();
		// The host activity is locked to portrait while this screen is shown.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return v;
	}

	private void bindViews(View view) {

		this.cameraNameLayout = (LinearLayout) view
				.findViewById(R.id.camera_name_layout);
		this.cameraNameText = (SaHTextView) view
				.findViewById(R.id.camera_name_txt);

		this.resolutionLayout = (LinearLayout) view
				.findViewById(R.id.resolution_layout);

		this.intrusionLayout = (LinearLayout) view.findViewById(R.id.intrusion_layout);
		this.unregisterLayout = (LinearLayout) view.findViewById(R.id.unregister_layout);
		this.webAccessLayout = (LinearLayout) view.findViewById(R.id.webaccess_layout);
		this.firmwareLayout = (LinearLayout) view.findViewById(R.id.firmware_layout);
		this.firmwareText = (SaHTextView) view.findViewById(R.id.firmware_txt);
		this.rebootLayout = (LinearLayout) view.findViewById(R.id.reboot_layout);
		this.resetLayout = (LinearLayout) view.findViewById(R.id.reset_layout);
		
		this.resolutionText = (SaHTextView) view
				.findViewById(R.id.resolution_txt);

	}

	private void setClickListeners() {
		// Each row is optional; a layout without one simply leaves it without a listener.
		if (this.cameraNameLayout != null) {
			this.cameraNameLayout.setOnClickListener(this);
		}
		if (this.resolutionLayout != null) {
			this.resolutionLayout.setOnClickListener(this);
		}
		if (this.intrusionLayout != null) {
			this.intrusionLayout.setOnClickListener(this);
		}
		if (this.unregisterLayout != null) {
			this.unregisterLayout.setOnClickListener(this);
		}
		if (this.webAccessLayout != null) {
			this.webAccessLayout.setOnClickListener(this);
		}
		if (this.firmwareLayout != null) {
			this.firmwareLayout.setOnClickListener(this);
		}
		if (this.rebootLayout != null) {
			this.rebootLayout.setOnClickListener(this);
		}
		if (this.resetLayout != null) {
			this.resetLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return getString(R.string.label_settings);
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

	

	private void showProgressDialog(boolean asCancelable) {
		SahLog.debug("SahCameraSettings", "--------------- showProgressDialog");
		// A call while a dialog is tracked does nothing, so a flow that opens one dialog keeps it
		// across its chained tasks.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(asCancelable);
			// Cancelling calls onCanceled, which is empty, so the running task continues and later
			// closes the dialog itself.
			progressDialog.setOnCancelListener(this);
			progressDialog.show(activity.getSupportFragmentManager(),
					"CAMERASETTINGS_DIALOG_TAG");
		}
	}

	@Override
	public void onCanceled() {
	}
	
	/**
	 * dismissing the progress dialog
	 */
	public void dismissProgressDialog() {
		SahLog.debug("SahCameraSettings", "--------------- dismissDialog");
		if (activity != null) {
			// Looked up by tag in the fragment manager, so it finds the dialog shown under that
			// tag whether or not progressDialog still points at it.
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(
					"CAMERASETTINGS_DIALOG_TAG");
			if (f != null) {
				((DialogFragment) f).dismiss();
			}
			// The field is reset only when an activity is attached; otherwise showProgressDialog
			// keeps treating a dialog as open.
			progressDialog = null;
		}
	}

	/**
	 * reloading the textViews with the current values and fetching the firmware version
	 */
	public void refreshSettings(){
		
		// The null checks let this run before views are bound without failing on the labels.
		if(cameraNameText != null){
			cameraNameText.setText(cameraObject.getHostname());
		}
		if(resolutionText != null){
			resolutionText.setText(cameraObject.getResolutionLabel(this.activity));
		}
		// Each call restarts the firmware chain and opens a progress dialog if none is tracked.
		fetchFirmwareVersion();
	}

}
