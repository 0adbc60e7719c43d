/*
 * Shows the live screen for one IP camera taken from the arguments. A DLINK-type stream plays in a
 * GStreamerPlayer, and the fragment drives camera-side recording with a one-hour timer, a static
 * DLinkRecorder behind the mic widget, arming, zone sensitivity editing and fullscreen with
 * orientation locks. Each network call runs as an AsyncTask on the thread pool, is kept in
 * runningTasks and is cancelled in onPause. onPostExecute writes shared fields such as recording,
 * camera and zoneSensitivities. onAttach must run before onCreateView, which uses hostActivity.
 * The first resume starts a firmware check that can chain into download, upload, an SD status
 * check and an SD format.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraFireAndForget;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.network.camera.dlink.ConnectionClientDLink;
import eu.jalvirix.cordless.network.camera.dlink.steamingrecorder.DLinkRecorder;
import eu.jalvirix.cordless.network.camera.dlink.steamingrecorder.OnWidgetUpdateListener;
import eu.jalvirix.cordless.smartathome.ui.SahHomecameraWpsPairingInProgressActivity;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.MicWidget;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraDLinkSensitivity;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.widgets.gstreamer.GStreamerPlayer;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most views and as the result listener for its own custom dialogs,
 * which are matched by request code. It is also the player listener, so onPlaying can dismiss the
 * loading dialog.
 */
public class SahCameraLiveViewFragSwipe extends SwipePageFragment implements
		View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener, GStreamerPlayer.OnGStreamerListener {

	/**
	 * Serves as the log tag, as the fragment tag returned by getFragmentTag and as the tag
	 * argument passed to every custom dialog.
	 */
	public static final String logTag = SahCameraLiveViewFragSwipe.class.getSimpleName();

	/**
	 * The host activity must implement this; onAttach casts to it and rethrows a
	 * ClassCastException otherwise. Every navigation callback except assistance receives the
	 * current camera.
	 */
	public interface OnSahHomeCamItemClicked {
		public void onEventHistoryClicked(IPCameraObject o);
		public void onAssistanceClicked();
		public void onSurveillanceClicked(IPCameraObject o);
		public void onSettingsClicked(IPCameraObject o);
	}

	/**
	 * These codes identify which dialog a result in onCustomDialogButtonClicked belongs to.
	 */
	private static int firmwareRequestCode = 1;
	/**
	 * Request code of the SD format prompt; button 1 of that dialog starts AsyncSDFormat.
	 */
	private static int sdFormatRequestCode = 2;

	/**
	 * Static, so one recorder outlives fragment instances and keeps its recording state across
	 * recreation. onCreateView reuses it unless a remote address is needed, and onDestroyView
	 * detaches its listener.
	 */
	private static DLinkRecorder recorder;

	/**
	 * Read from the BUNDLE_CAMERA argument in onCreateView and replaced by CameraInfoTask with the
	 * refreshed object; tasks read it from background threads.
	 */
	public IPCameraObject camera;
	private OnSahHomeCamItemClicked itemClickListener;
	private MicWidget micWidget;

	private FragmentActivity hostActivity;

	/**
	 * Text view containing the armed/disarmed info
	 */
	private SaHTextView armedStatusText = null;

	/**
	 * Text view containing the name of the camera
	 */
	private SaHTextView cameraNameText = null;

	/**
	 * Text view containing the elapsed recording time in the active state
	 */
	private SaHTextView timerText = null;

	/**
	 * Image view for the sercomm live image
	 */
	private ImageView sercommLiveView = null;

	/**
	 * Image view indicating that the view is live
	 */
	private ImageView liveIndicatorImage = null;

	/**
	 * Image view indicating if the recording is running
	 */
	private ImageView timerIndicatorImage = null;

	/**
	 * Recording button
	 */
	private ImageView recImage = null;

	/**
	 * Stop recording button
	 */
	private ImageView stopImage = null;

	/**
	 * Fullscreen button
	 */
	private ImageView fullscreenButton = null;

	/**
	 * Zones button
	 */
	private ImageView zonesButton;

	/**
	 * Switch for the arm/disarm
	 */
	private Switch armSwitch = null;

	/**
	 * Obtained in onCreateView; persists the chosen stream number and the refreshed camera fields.
	 */
	private SahDBAdapter dbAdapter = null;

	/**
	 * Counts elapsed recording time; stopRecordingIfActive treats a non-null timer as the sign
	 * that recording is running.
	 */
	private CountDownTimer recordingTimer = null;

	/**
	 * UI-side recording flag that decides which controls show. Only RecordingToggleTask flips it;
	 * onCreateView sets it back to true when saved seconds exist.
	 */
	private boolean recording = false;

	/**
	 * Elapsed seconds of the current recording, saved and restored across recreation; a nonzero
	 * restored value means recording was active.
	 */
	private int recordingSeconds = 0;

	/**
	 * True while zone sensitivities are being edited; it also selects the action-bar menu and
	 * button type.
	 */
	private boolean editMode = false;

	/**
	 * JSON received by FirmwareCheckTask, handed later to FirmwareDownloadTask when the user
	 * accepts the update.
	 */
	private JSONObject firmwareInfo;

	/**
	 * One value per zone 1 to 4, taken from 0, 3, 6 and 10 as cycled by cycleZoneSensitivity.
	 * SensitivityLoadTask replaces it and SensitivitySaveTask sends it.
	 */
	private int[] zoneSensitivities = new int[]{0, 0, 0, 0};

	private LinearLayout eventHistoryLayout;

	private LinearLayout surveillanceLayout;

	private LinearLayout settingsLayout;

	private LinearLayout assistanceLayout;

	private LinearLayout scrollLayout;

	private RelativeLayout zonesLayout;

	private RelativeLayout streamContainer;

	private RelativeLayout indicatorLayout;

	/**
	 * Layout containing the rec and stop buttons
	 */
	private RelativeLayout recStopLayout;

	private ScrollView settingsScrollView;

	private LinearLayout zonesDescriptionLayout;

	/**
	 * Image to change the curren zone in edit mode
	 */
	private ImageView zone1ImageView;

	/**
	 * Image to change the curren zone in edit mode
	 */
	private ImageView zone2ImageView;

	/**
	 * Image to change the curren zone in edit mode
	 */
	private ImageView zone3ImageView;

	/**
	 * Image to change the curren zone in edit mode
	 */
	private ImageView zone4ImageView;

	/**
	 * Text to display the curren zone in edit mode
	 */
	private SaHTextView zone1TextView;

	/**
	 * Text to display the curren zone in edit mode
	 */
	private SaHTextView zone2TextView;

	/**
	 * Text to display the curren zone in edit mode
	 */
	private SaHTextView zone3TextView;

	/**
	 * Text to display the curren zone in edit mode
	 */
	private SaHTextView zone4TextView;

	/**
	 * Central button container
	 */
	private View centralButtonContainer;

	/**
	 * Saved in onSaveInstanceState and reapplied through setFullscreen at the end of onCreateView.
	 */
	private boolean fullscreen = false;

	/**
	 * Enabled after a fullscreen toggle when system auto-rotate is on. Once the device reaches the
	 * locked orientation, it clears the locks, restores user rotation on phones and disables
	 * itself.
	 */
	private OrientationEventListener orientationListener;

	/**
	 * Read from the ACCELEROMETER_ROTATION system setting; 1 means on, and a missing value counts
	 * as 0.
	 */
	private boolean autoRotateEnabled;

	private GStreamerPlayer player;

	/**
	 * Limits the firmware check to the first onResume of this instance.
	 */
	private boolean firstResume = true;

	/**
	 * Every task this fragment starts is added here, so onPause can cancel them all together.
	 */
	private List<AsyncTask> runningTasks = new LinkedList<AsyncTask>();

	/**
	 * True between onResume and onPause; the firmware and SD result handlers check it before
	 * showing dialogs.
	 */
	private boolean resumed = false;

	// Progress dialog shown while loading
	private SahFragmentProgressDialogSwipe progressDialog = null;

	/**
	 * Called from the Done menu item; the task leaves edit mode only when the camera accepts the
	 * values.
	 */
	private void saveSensitivity() {
		showLoading();
		SensitivitySaveTask task = new SensitivitySaveTask(camera, zoneSensitivities);
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Calls applyCameraPorts with the zone array in the background and returns false when
	 * cancelled first. The loading dialog closes on any result, but a failed save keeps edit mode
	 * open.
	 */
	private class SensitivitySaveTask extends AsyncTask<Void, Object, Boolean> {
		private IPCameraObject camera;
		private int[] sensitivities;

		SensitivitySaveTask(IPCameraObject camera, int[] sensitivities) {
			this.camera = camera;
			this.sensitivities = sensitivities;
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean success = false;
			if (!isCancelled()) {
				success = IPCameraConnectionClient.applyCameraPorts(camera, sensitivities);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			hideLoading();
			if (success) {
				if (editMode) {
					exitEditMode();
				}
			}
		}
	}

	/**
	 * Used for SERCOMM cameras when the zones button is tapped; its result opens edit mode.
	 */
	private void loadSensitivity() {
		showLoading();
		SensitivityLoadTask task = new SensitivityLoadTask(camera);
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the zone values with getCameraPorts. On a null result, from failure or cancellation,
	 * the previous zoneSensitivities stay and edit mode is still entered.
	 */
	private class SensitivityLoadTask extends AsyncTask<Void, Object, Void> {
		private IPCameraObject camera;
		private int[] sensitivities = null;

		SensitivityLoadTask(IPCameraObject camera) {
			this.camera = camera;
		}

		@Override
		protected Void doInBackground(Void... param) {
			if (!isCancelled()) {
				sensitivities = IPCameraConnectionClient.getCameraPorts(camera);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			hideLoading();
			if (sensitivities != null) {
				zoneSensitivities = sensitivities;
			}
			enterEditMode();
		}
	}

	/**
	 * Change the part of the user interface involved on the live stream
	 * display, change the recording start and stop buttons icons and begin the
	 * timer if the recording has been started.
	 */
	private void toggleRecording(final boolean start,boolean ignoreResponse) {
		// Only shows the loading dialog and queues RecordingToggleTask; the UI changes happen
		// later in its onPostExecute through updateRecordingTimer. ignoreResponse becomes the
		// task's silent flag.
		showLoading();
		RecordingToggleTask task = new RecordingToggleTask(start, ignoreResponse);
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends the start or stop request through updateCameraSetting; a null camera or cancellation
	 * yields false.
	 */
	private class RecordingToggleTask extends AsyncTask<Void, Object, Boolean> {
		private boolean start;
		private boolean silent;

		RecordingToggleTask(boolean start, boolean silent) {
			this.start = start;
			this.silent = silent;
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean success = false;
			if (!isCancelled()) {
				if (camera != null) {
					success = IPCameraConnectionClient.updateCameraSetting(camera, start);
				} else {
					SahLog.d(logTag,
							"startStopCameraRecording skipped because ipCamera object is null");
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			hideLoading();
			if (!silent) {
				// The flag flips only when the returned success differs from the current state.
				// For example, with recording false, a successful start returns true, turns
				// recording on and lets updateRecordingTimer start the countdown. Silent calls
				// from onResume and onPause leave the flag and the timer alone.
				if (success != recording) {
					recording = !recording;
					updateRecordingTimer();
				}
			}
		}
	}

	/**
	 * Starts or stops the recording timer, shown as mm:ss, for at most 3600 seconds.
	 **/
	private void updateRecordingTimer() {
		// Refreshes rec/stop visibility first, so the controls match recording before the timer
		// changes.
		updateRecordingControls();
		// After 125 saved seconds, 3475 remain, so the countdown lasts 3,475,000 ms with one tick
		// per second. The first tick makes recordingSeconds 126 and shows 02:06.
		final int remainingSeconds = 3600 - recordingSeconds;
		if (remainingSeconds > 0) {
			if (recording) {
				recordingTimer = new CountDownTimer(1000 * remainingSeconds, 1000) {
					@Override
					public void onTick(long l) {
						recordingSeconds++;
						int minutes = recordingSeconds / 60;
						int seconds = recordingSeconds % 60;
						timerText.setText(String.format("%02d:%02d", minutes, seconds));
					}

					@Override
					public void onFinish() {
						if (recordingTimer != null) {
							recordingTimer.cancel();
						}
						toggleRecording(false,false);
						recordingSeconds = 0;
					}
				};
				if (recordingTimer != null) {
					recordingTimer.start();
				}
			} else {
				// Stopping resets the count only when a timer existed.
				if (recordingTimer != null) {
					recordingTimer.cancel();
					recordingTimer = null;
					recordingSeconds = 0;
				}
			}
		} else {
			// No time left, meaning 3600 or more seconds were counted: recording is stopped
			// straight away.
			if (recordingTimer != null) {
				recordingTimer.cancel();
			}
			toggleRecording(false,false);
			recordingSeconds = 0;
		}
	}

	/**
	 * These keys must match the ones read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SECONDS_OF_RECORDING_TAG", recordingSeconds);
		outState.putBoolean("IS_CAMERA_FULLSCREEN_TAG", fullscreen);
	}

	/**
	 * The camera travels as a Parcelable under BUNDLE_CAMERA and is read back in onCreateView.
	 */
	public static SahCameraLiveViewFragSwipe newInstance(IPCameraObject activeCamera) {
		SahCameraLiveViewFragSwipe f = new SahCameraLiveViewFragSwipe();
		Bundle args = new Bundle();
		args.putParcelable("BUNDLE_CAMERA", activeCamera);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment keeps its elapsed time and fullscreen state; onCreateView turns a
		// nonzero time back into an active recording.
		if (savedInstanceState != null) {
			recordingSeconds = savedInstanceState.getInt("SECONDS_OF_RECORDING_TAG", 0);
			fullscreen = savedInstanceState.getBoolean("IS_CAMERA_FULLSCREEN_TAG", false);
		} else {
			recordingSeconds = 0;
			fullscreen = false;
		}
	}

	/**
	 * This function restore the camera complete name and the armed/disarmed
	 * status, start the Sercomm timer if necessary or load the port D-Link ports
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		// Runs in two modes. When getIsClosing reports the page is closing, it only releases locks
		// and stops both recordings. Otherwise it builds and restores the full screen.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		dbAdapter = SahDBAdapter.getInstance(hostActivity);

		/** if this activity is going to be closed -> reset orientation and exit */
		if (getIsClosing()) {
			// Clears both locks so the next screen is free to rotate.
			CordlessApplication.getInstance().setLandscapeLocked(false);
			CordlessApplication.getInstance().setPortraitLocked(false);

			// camera may still be null here, because only the other branch reads it from the
			// arguments.
			if (camera == null && getArguments() != null) {
				camera = getArguments().getParcelable("BUNDLE_CAMERA");
			}
			//disable recording when exiting the activity
			new IPCameraFireAndForget.AsyncStartStopRecording(camera, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Also ends the shared mic recorder; the fire-and-forget task above stops camera-side
			// recording without waiting for a result.
			if (recorder != null) {
				recorder.stopRecording();
			}
		} else {
			Bundle bundle = getArguments();

			if (bundle != null) {
				camera = bundle.getParcelable("BUNDLE_CAMERA");
				camera.reloadFromVox();

				SahLog.i(logTag, "CURRENT SELECTED CAMERA " + camera.getHostname() +
					" " + camera.getMacAddress() + " " + camera.getDLinkUser() + " " + camera.getCameraType());
			}

			// Setup view
			bindViews(v);
			// Must follow bindViews, since listeners are attached only to views found there.
			setupListeners();

			// Sizes the stream box for the non-fullscreen layout; setFullscreen below may resize
			// it.
			streamContainer.getLayoutParams().height = computeVideoHeight(false);

			//reset central button
			centralButtonContainer.setVisibility(View.GONE);

			// A new view starts idle; a saved recording is restored further down.
			recording = false;
			recordingTimer = null;
			updateRecordingControls();

			editMode = false;
			updateLayoutForMode();

			// After a fullscreen toggle sets a lock, the listener waits for the sensor to report
			// the matching angle. It then clears the locks, returns phones to user-controlled
			// rotation and disables itself, so it fires once per enable.
			orientationListener = new OrientationEventListener(
					hostActivity, SensorManager.SENSOR_DELAY_UI) {

				@Override
				public void onOrientationChanged(int orientation) {
					if ((CordlessApplication.getInstance().isPortraitLocked() && Util.isNear0Degrees(orientation))
							|| (CordlessApplication.getInstance().isLandscapeLocked() && Util.isNear270Degrees(orientation))) {
						CordlessApplication.getInstance().setLandscapeLocked(false);
						CordlessApplication.getInstance().setPortraitLocked(false);
						if (!hostActivity.getResources().getBoolean(R.bool.isTablet))
							Util.setOrientationLock(hostActivity, ActivityInfo.SCREEN_ORIENTATION_USER);
						disable();
					}
				}
			};

			// A pending connection status selects the remote address: the DNS alias plus the fixed
			// suffix and the camera port. Otherwise the recorder uses the local IP on port 443.
			// The recorder is rebuilt when absent, or when remote mode is needed but the existing
			// one has no such address. Its credential is the MD5 hex of user:password.
			boolean reloadRecorder = CordlessApplication.getInstance().isConnectionStatusPending();
			if (recorder == null || (reloadRecorder && (recorder.getAddress() == null || !recorder.getAddress().contains(".camera-dns.example")))) {
				recorder = new DLinkRecorder(reloadRecorder ?
								camera.getVoxDNSAlias() + ".camera-dns.example" : camera.getIpAddress(),
						reloadRecorder ? camera.getPort() : 443,
						Util.md5Hex(camera.getDLinkUser() + ":" + camera.getDLinkPassword()),
						true);
			}
			// Set again on each view creation so the static recorder reports levels to this view's
			// micWidget; onDestroyView swaps in an empty listener.
			recorder.setOnWidgetUpdateListener(new OnWidgetUpdateListener() {
				@Override
				public void onLevel(double volume, long durationMillis) {
					// Levels are divided by 4 and capped at 1: volume 2.0 gives 0.5, while volume
					// 6.0 gives 1.5, which is cut to 1.0.
					float volumeNormalized = (float)(volume / 4.0);
					if (volumeNormalized > 1.0) {
						volumeNormalized = 1.0f;
					}
					micWidget.animateTo(volumeNormalized, durationMillis);
				}

				@Override
				public void onStopped() {
					micWidget.setIdle(false);
				}
			});

			// Brings the widget in line with the recorder's own state: a recorder that is
			// recording is started again and the widget shown active; otherwise it is stopped and
			// the widget set idle.
			if (recorder.isRecording()) {
				recorder.startRecording();
				micWidget.setIdle(true);
			} else {
				recorder.stopRecording();
				micWidget.setIdle(false);
			}

			// Restore recording state
			if (recordingSeconds != 0) {
				// Restarting the timer from the saved count continues from, say, 02:05 rather than
				// 00:00.
				recording = true;
				updateRecordingTimer();
			}

			// Reapplies a restored fullscreen state; it needs the views bound above.
			setFullscreen(fullscreen);
		}

		return v;
	}

	/**
	 * The presence of switch1 marks the layout that carries the arm switch and settings list, and
	 * it decides whether the action bar is hidden or shown. Views missing from a layout stay null,
	 * which is why later code checks most of them.
	 */
	private void bindViews(View v) {
		if (v.findViewById(R.id.switch1) != null) {
			notifyActionBarHidden();
			armSwitch = (Switch) v.findViewById(R.id.switch1);
			eventHistoryLayout = (LinearLayout) v.findViewById(R.id.event_history_layout);
			surveillanceLayout = (LinearLayout) v.findViewById(R.id.surveillance_layout);
			settingsLayout = (LinearLayout) v.findViewById(R.id.camera_settings_layout);
			assistanceLayout = (LinearLayout) v.findViewById(R.id.camera_assistance_layout);
			armedStatusText = (SaHTextView) v.findViewById(R.id.isArmedString);

			zonesButton = (ImageView) v.findViewById(R.id.camera_live_zones);
			zonesLayout = (RelativeLayout) v.findViewById(R.id.camera_zones_layout);

			settingsScrollView = (ScrollView) v.findViewById(R.id.sett_scroll_view);
			zonesDescriptionLayout = (LinearLayout) v.findViewById(R.id.zones_description_scroll_view);

			// The zone views live inside zonesLayout, so they are looked up only when it exists.
			if (zonesLayout != null) {
				zone1ImageView = (ImageView) zonesLayout.findViewById(R.id.zone1Image);
				zone1TextView = (SaHTextView) zonesLayout.findViewById(R.id.zone1Text);
				zone2ImageView = (ImageView) zonesLayout.findViewById(R.id.zone2Image);
				zone2TextView = (SaHTextView) zonesLayout.findViewById(R.id.zone2Text);
				zone3ImageView = (ImageView) zonesLayout.findViewById(R.id.zone3Image);
				zone3TextView = (SaHTextView) zonesLayout.findViewById(R.id.zone3Text);
				zone4ImageView = (ImageView) zonesLayout.findViewById(R.id.zone4Image);
				zone4TextView = (SaHTextView) zonesLayout.findViewById(R.id.zone4Text);
			}
		} else {
			notifyActionBarShown();
		}


		micWidget = (MicWidget) v.findViewById(R.id.mic_widget);

		centralButtonContainer = v.findViewById(R.id.dummyCentralButtonContainer);

		sercommLiveView = (ImageView) v.findViewById(R.id.sercomm_camera_live_view);
		scrollLayout = (LinearLayout) v.findViewById(R.id.camera_scroll_layout);

		// Registering this fragment lets onPlaying hide the loading dialog once playback starts.
		player = (GStreamerPlayer) v.findViewById(R.id.gstreamer_player);
		player.setListener(this);

		streamContainer = (RelativeLayout) v.findViewById(R.id.camera_stream_container);
		cameraNameText = (SaHTextView) v.findViewById(R.id.camera_name_text_view);
		liveIndicatorImage = (ImageView) v.findViewById(R.id.camera_live_indicator_image);
		timerIndicatorImage = (ImageView) v.findViewById(R.id.player_timer_indicator);
		recImage = (ImageView) v.findViewById(R.id.camera_live_rec_image);
		stopImage = (ImageView) v.findViewById(R.id.camera_live_stop_image);
		fullscreenButton = (ImageView) v.findViewById(R.id.camera_live_fullscreen);
		indicatorLayout = (RelativeLayout) v.findViewById(R.id.indicatorLayout);
		recStopLayout = (RelativeLayout) v.findViewById(R.id.camera_live_rec_stop_layout);
		timerText = (SaHTextView) v.findViewById(R.id.player_timer_indicator_text);
	}

	/**
	 * Unlocks the orientation when not in fullscreen
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// In fullscreen the locks stay, so the forced orientation holds through the configuration
		// change.
		if (!fullscreen) {
			CordlessApplication.getInstance().setLandscapeLocked(false);
			CordlessApplication.getInstance().setPortraitLocked(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so onCreateView, the tasks and the dialogs can use it.
		hostActivity = (FragmentActivity) activity;
		try {
			itemClickListener = (OnSahHomeCamItemClicked) hostActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	private void setupListeners() {
		if (eventHistoryLayout != null) {
			eventHistoryLayout.setOnClickListener(this);
		}
		if (surveillanceLayout != null) {
			surveillanceLayout.setOnClickListener(this);
		}
		if (settingsLayout != null) {
			settingsLayout.setOnClickListener(this);
		}
		if (armSwitch != null) {
			// Arming goes through SahHomeCameraFragment, found by its tag. Returning true consumes
			// the touch, so the switch never toggles itself, which is why the requested value is
			// the opposite of its current check state.
			armSwitch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP: {
							SahHomeCameraFragment myFrag = (SahHomeCameraFragment) hostActivity
									.getSupportFragmentManager().findFragmentByTag(
									SahHomeCameraFragment.TAG);

							myFrag.connectCameraAndFinish(camera, !armSwitch.isChecked());

							showLoading();
							break;
						}
						case MotionEvent.ACTION_DOWN:
							break;
					}
					// Consumes the touches in order to avoid intercept by the slide
					// menu of the
					// swipe view
					return true;

				}
			});
		}
		if (recImage != null) {
			recImage.setOnClickListener(this);
		}
		if (stopImage != null) {
			stopImage.setOnClickListener(this);
		}
		if (fullscreenButton != null) {
			fullscreenButton.setOnClickListener(this);
		}
		if (zonesButton != null) {
			zonesButton.setOnClickListener(this);
		}
		if (zone1ImageView != null) {
			zone1ImageView.setOnClickListener(this);
		}
		if (zone2ImageView != null) {
			zone2ImageView.setOnClickListener(this);
		}
		if (zone3ImageView != null) {
			zone3ImageView.setOnClickListener(this);
		}
		if (zone4ImageView != null) {
			zone4ImageView.setOnClickListener(this);
		}
		if (micWidget != null) {
			// Toggles the shared recorder and keeps the widget in step: active while recording,
			// idle otherwise.
			micWidget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (recorder.isRecording()) {
						recorder.stopRecording();
						micWidget.setIdle(false);
					} else {
						recorder.startRecording();
						micWidget.setIdle(true);
					}
				}
			});
		}
		if (eventHistoryLayout != null) {
			assistanceLayout.setOnClickListener(this);
		}
	}

	/**
	 * Used before leaving for another section; it stops camera-side recording with a visible
	 * result and also stops the mic recorder.
	 */
	private void stopRecording() {
		toggleRecording(false, false);
		recorder.stopRecording();
		micWidget.setIdle(false);
	}

	/**
	 * Zone taps cycle one zone's value. The history, surveillance and settings entries stop the
	 * stream, restore orientation and stop recording before the host switches sections; the
	 * assistance entry only stops recording.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zone1Image: {
				cycleZoneSensitivity(zone1ImageView, zone1TextView, 1);
				break;
			}
			case R.id.zone2Image: {
				cycleZoneSensitivity(zone2ImageView, zone2TextView, 2);
				break;
			}
			case R.id.zone3Image: {
				cycleZoneSensitivity(zone3ImageView, zone3TextView, 3);
				break;
			}
			case R.id.zone4Image: {
				cycleZoneSensitivity(zone4ImageView, zone4TextView, 4);
				break;
			}
			case R.id.event_history_layout: {
				stopStream();
				restoreOrientation();
				stopRecording();
				itemClickListener.onEventHistoryClicked(camera);
				break;
			}
			case R.id.surveillance_layout: {
				stopStream();
				restoreOrientation();
				stopRecording();
				itemClickListener.onSurveillanceClicked(camera);
				break;

			}
			case R.id.camera_settings_layout: {
				stopStream();
				restoreOrientation();
				stopRecording();
				itemClickListener.onSettingsClicked(camera);
				break;
			}
			case R.id.camera_assistance_layout: {
				stopRecording();
				itemClickListener.onAssistanceClicked();
				break;
			}
			case R.id.camera_live_rec_image: {
				toggleRecording(true,false);
				break;
			}
			case R.id.camera_live_stop_image: {
				toggleRecording(false,false);
				break;
			}
			// Tablets toggle the layout in place and force landscape while fullscreen. Phones do
			// not call setFullscreen here; they only flip the flag and lock the orientation
			// opposite to the current one.
			case R.id.camera_live_fullscreen: {
				autoRotateEnabled = Settings.System.getInt(
						hostActivity.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1;

				if (getResources().getBoolean(R.bool.isTablet)) {
					fullscreen = !fullscreen;
					setFullscreen(fullscreen);

					if (fullscreen) {
						CordlessApplication.getInstance().setLandscapeLocked(true);
						CordlessApplication.getInstance().setPortraitLocked(false);
						Util.setOrientationLock(hostActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						Util.setOrientationLock(hostActivity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						CordlessApplication.getInstance().setLandscapeLocked(false);
						CordlessApplication.getInstance().setPortraitLocked(false);
					}
					// With system auto-rotate on, the listener later releases the lock once the
					// device physically matches it.
					if (autoRotateEnabled) {
						orientationListener.enable();
					}

				} else {
					fullscreen = !fullscreen;
					if (hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						CordlessApplication.getInstance().setLandscapeLocked(true);
						CordlessApplication.getInstance().setPortraitLocked(false);
						Util.setOrientationLock(hostActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						CordlessApplication.getInstance().setPortraitLocked(true);
						CordlessApplication.getInstance().setLandscapeLocked(false);
						Util.setOrientationLock(hostActivity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					// When a phone leaves fullscreen, the app lock flags are cleared, but the
					// activity orientation set just above stays until the listener or
					// restoreOrientation changes it.
					if(!fullscreen){
						CordlessApplication.getInstance().setLandscapeLocked(false);
						CordlessApplication.getInstance().setPortraitLocked(false);
					}
					if (autoRotateEnabled) {
						orientationListener.enable();
					}
				}
				break;
			}
			// SERCOMM cameras edit zones in place; other types fetch a snapshot and open a
			// separate sensitivity section.
			case R.id.camera_live_zones: {
				if (camera.getCameraType() == IPCameraObject.CameraType.SERCOMM) {
					loadSensitivity();
				} else {
					loadSnapshot();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Unlike the other starters, this one shows the loading dialog inside the task's constructor.
	 */
	private void loadSnapshot() {
		SnapshotTask task = new SnapshotTask();
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches a snapshot and then the camera JSON, checking for cancellation after each call. A
	 * cancelled run recycles the bitmap to free its pixels, and only a run that completed both
	 * steps returns the image.
	 */
	private class SnapshotTask extends AsyncTask<Void, Object, Bitmap> {

		private JSONObject info;

		SnapshotTask() {
			showLoading();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap snapshot = null;
			if (!isCancelled()) {
				snapshot = IPCameraConnectionClient.getCameraSnapshot(camera);
				if (isCancelled()) {
					if (snapshot != null) {
						snapshot.recycle();
					}
				} else {
					info = IPCameraConnectionClient.getCameraJson(camera);
					if (isCancelled()) {
						if (snapshot != null) {
							snapshot.recycle();
						}
					} else {
						return snapshot;
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap snapshot) {
			// Both the image and the JSON are required. A missing JSON key throws JSONException
			// and skips opening the section, and the loading dialog is hidden in every case.
			if (snapshot != null && info != null) {
				try {
					Bundle bundle = new Bundle();
					bundle.putParcelable(SahCameraDLinkSensitivity.cameraObjectKey, camera);
					// The section receives a grayscale copy of the snapshot and the non-fullscreen
					// video height.
					bundle.putParcelable(SahCameraDLinkSensitivity.thumbnailImageKey, Util.toGrayscale(snapshot));
					bundle.putInt(SahCameraDLinkSensitivity.thumbnailHeightKey,
							computeVideoHeight(false));
					bundle.putString(SahCameraDLinkSensitivity.sensitivityArrayKey, info.getString("mbmask"));
					bundle.putBoolean(SahCameraDLinkSensitivity.videoEnabledKey, info.getBoolean("video_enabled"));
					bundle.putInt(SahCameraDLinkSensitivity.videoSensitivityKey, info.getInt("video_sensitivity"));
					bundle.putBoolean(SahCameraDLinkSensitivity.audioEnabledKey, info.getBoolean("audio_enabled"));
					bundle.putInt(SahCameraDLinkSensitivity.audioSensitivityKey, info.getInt("audio_sensitivity"));

					restoreOrientation();

					SahMainActSwipe.openSectionWithArgs(hostActivity,
							SahCameraDLinkSensitivity.class.getName(),
							SahCameraDLinkSensitivity.fragmentName,
							bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			hideLoading();
		}
	}

	/**
	 * Acts only when the host has landscape_leftContainer; in other layouts nothing changes.
	 * Fullscreen hides the left container and the scroll list, also hides the zones button on
	 * tablets, resizes the stream and shows the action bar; leaving fullscreen reverses each step.
	 */
	public void setFullscreen(boolean isFullscreen) {
		if (hostActivity != null) {
			View leftContainer = hostActivity.findViewById(R.id.landscape_leftContainer);
			if (leftContainer != null) {
				if (isFullscreen) {
					//to remove the left layout and make live view fullscreen
					leftContainer.setVisibility(View.GONE);
					if (scrollLayout != null) {
						scrollLayout.setVisibility(View.GONE);
					}
					//on tablets in fullscreen, hide the zones button
					if (getResources().getBoolean(R.bool.isTablet)) {
						if (zonesButton != null) {
							zonesButton.setVisibility(View.GONE);
						}
					}
					streamContainer.getLayoutParams().height = computeVideoHeight(true);
					notifyActionBarShown();
				} else {
					//to add  the left layout and make live view smaller
					leftContainer.setVisibility(View.VISIBLE);
					if (scrollLayout != null) {
						scrollLayout.setVisibility(View.VISIBLE);
					}
					//on tablets out of fullscreen, show the zones button
					if (getResources().getBoolean(R.bool.isTablet)) {
						if (zonesButton != null) {
							zonesButton.setVisibility(View.VISIBLE);
						}
					}
					streamContainer.getLayoutParams().height = computeVideoHeight(false);
					notifyActionBarHidden();
				}
			}
		}
	}

	/**
	 * Locks or unlocks the navigation drawer depending on the orientation
	 */
	public void onEditRequested() {
		// The cast requires the host to be a SahMainActSwipe.
		if (hostActivity != null) {
			DrawerLayout layout = ((SahMainActSwipe) hostActivity).getmDrawerLayout();

			if (layout != null) {
				//In portrait the drawer can slide
				if (hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				} else {
					//Otherwise close the drawer and lock it
					layout.closeDrawers();
					layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			}
		}
	}

	@Override
	public String getFragmentTag() {
		return logTag;
	}

	@Override
	public String getSectionTitle() {
		return null;
	}

	/**
	 * Updates the UI in case the state of the camera has been modified.
	 */
	public void updateCameraInfo() {
		// An IllegalStateException, such as from getResources on a detached fragment, is logged
		// and ignored.
		try {
			// armedStatusText and armSwitch are bound together in bindViews, so checking one
			// covers both.
			if (armedStatusText != null) {
				armSwitch.setChecked(camera.isArmed());
				if (camera.isArmed()) {
					armedStatusText.setText(getResources().getText(
							R.string.homecamera_section_armed_label));
				} else {
					armedStatusText.setText(getResources().getText(
							R.string.homecamera_section_disarmed_label));
				}
			}

			cameraNameText.setText(camera.getHostname());

		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			SahLog
					.d(logTag,
							"Activity was probably created and destroyed after a short time due to multiple rotation");
		}
	}

	/**
	 * Stops orientation events and the stream, cancels all tasks, sends a silent stop if a timer
	 * exists, then drops the timer. The recording flag stays true so onResume can restart
	 * recording.
	 */
	@Override
	public void onPause() {
		resumed = false;
		hideLoading();
		if (orientationListener != null) {
			orientationListener.disable();
		}

		stopStream();

		// Every task started by this fragment before this point is in runningTasks and is
		// cancelled with interrupt. Tasks check isCancelled between network calls and return early.
		for (AsyncTask runningTask : runningTasks) {
			runningTask.cancel(true);
		}
		// Runs after the cancel loop, so this stop request is not cancelled with the rest.
		stopRecordingIfActive();

		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The static recorder outlives this view; an empty listener keeps its callbacks away from
		// the old micWidget.
		if (recorder != null) {
			recorder.setOnWidgetUpdateListener(new OnWidgetUpdateListener() {
				@Override
				public void onLevel(double volume, long durationMillis) {
				}

				@Override
				public void onStopped() {
				}
			});
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		autoRotateEnabled = Settings.System.getInt(
				hostActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
				0) == 1;

		// Restores user rotation on phones only when no lock is set and auto-rotate is on.
		if (!CordlessApplication.getInstance().isLandscapeLocked()&&!CordlessApplication.getInstance().isPortraitLocked() && autoRotateEnabled &&
				!getResources().getBoolean(R.bool.isTablet)) {
			Util.setOrientationLock(hostActivity, ActivityInfo.SCREEN_ORIENTATION_USER);
		}

		if (firstResume) {
			firstResume = false;
			// Passes this fragment so the task can hold it through a weak reference.
			checkFirmwareVersion(this);
		}

		// Sets the drawer lock mode for the current orientation.
		onEditRequested();

		// Recording stopped by onPause starts again.
		if (recording) {
			// A silent start, since the flag is already true; the timer is rebuilt only when
			// onPause dropped it, and it continues from recordingSeconds.
			toggleRecording(true, true);
			if (recordingTimer == null) {
				updateRecordingTimer();
			}
		}

		// Camera info and the stream load only while the app reports a connection.
		if (CordlessApplication.getInstance().isAppConnected()) {
			loadCameraInfo();
			startStreamIfNeeded();
		}
	}

	void checkFirmwareVersion(SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
		FirmwareCheckTask task = new FirmwareCheckTask(SahCameraLiveViewFrag);
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Result a is the current version, which defaults to "0" when the response or its version key
	 * is missing. Result b is true when parseVersionNumber of getCameraIdentifier is below that of
	 * the current version. True opens the install prompt; false moves on to the SD check.
	 */
	class FirmwareCheckTask extends AsyncTask<Void, Object, Tuple2<String, Boolean>> {
		private WeakReference<SahCameraLiveViewFragSwipe> activityRef;

		FirmwareCheckTask(SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
			activityRef = new WeakReference<SahCameraLiveViewFragSwipe>(SahCameraLiveViewFrag);
		}

		@Override
		protected Tuple2<String, Boolean> doInBackground(Void... params) {
			String currentFirmwareVersion;
			String newFirmwareVersion;

			if (isCancelled()) {
				return null;
			}
			WebServiceResponse response = IPCameraConnectionClient.sendCameraRequest(getActivity(), camera);

			if (response != null) {
				// Kept in the fragment field so the install button can later pass it to
				// FirmwareDownloadTask.
				firmwareInfo = response.getJsonObj();
			}
			if (isCancelled()) {
				return null;
			}

			currentFirmwareVersion = "0";
			try {
				if (firmwareInfo != null) {
					currentFirmwareVersion = firmwareInfo.getString("version");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			newFirmwareVersion = IPCameraConnectionClient.getCameraIdentifier(camera);
			if (isCancelled()) {
				return null;
			}
			// An empty identifier returns null, which ends the chain without an SD check.
			if (!TextUtils.isEmpty(newFirmwareVersion)) {
				return new Tuple2<String, Boolean>(currentFirmwareVersion,
						Util.parseVersionNumber(newFirmwareVersion) < Util.parseVersionNumber(currentFirmwareVersion));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Tuple2<String, Boolean> result) {
			// Skipped unless the fragment is still referenced and resumed, so no dialog appears
			// after onPause.
			if (result != null && activityRef != null && activityRef.get() != null &&
					activityRef.get().isFragmentResumed()) {
				SahCameraLiveViewFragSwipe wrp = activityRef.get();
				if (result.b) {
					SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, firmwareRequestCode, logTag, null,
							wrp.getResources().getString(R.string.new_firmware_camera_title),
							String.format(wrp.getResources().getString(R.string.new_firmware_camera_msg), result.a),
							R.string.install, R.string.cancel, 0).show(wrp.hostActivity.getSupportFragmentManager(),
							"FIRMWARE");
				} else {
					//check the sd card status
					wrp.checkSdStatus(activityRef.get());
				}
			}
		}

	}

	private boolean isFragmentResumed() {
		return resumed;
	}

	@Override
	public void onCustomDialogButtonClicked(int typeID, int dialogResult, Bundle params) {
		if (firmwareRequestCode == typeID && dialogResult == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			showLoading();
			FirmwareDownloadTask task = new FirmwareDownloadTask(camera, firmwareInfo, this);
			runningTasks.add(task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if (firmwareRequestCode == typeID && dialogResult == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID) {
			//check the sd card status
			checkSdStatus(this);

		}
		if (sdFormatRequestCode == typeID && dialogResult == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			AsyncSDFormat task = new AsyncSDFormat(camera, this);
			runningTasks.add(task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Second step after a successful download; the path comes from FirmwareDownloadTask.
	 */
	private void uploadFirmware(String firmwarePath, SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
		FirmwareUploadTask task = new FirmwareUploadTask(camera, firmwarePath, SahCameraLiveViewFrag);
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void checkSdStatus(SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
		SdStatusTask task = new SdStatusTask(camera, SahCameraLiveViewFrag);
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Passes the firmware JSON to buildCameraCommand and treats the returned string as a file
	 * path; null counts as a failed download.
	 */
	class FirmwareDownloadTask extends AsyncTask<Void, Object, String> {
		private JSONObject params;
		private IPCameraObject camera;
		private WeakReference<SahCameraLiveViewFragSwipe> activityRef;

		FirmwareDownloadTask(IPCameraObject camera, JSONObject params, SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
			this.camera = camera;
			this.params = params;
			activityRef = new WeakReference<SahCameraLiveViewFragSwipe>(SahCameraLiveViewFrag);
		}

		@Override
		protected String doInBackground(Void... backgroundParam) {
			String downloadedLocation = null;
			if (isCancelled()) {
				return null;
			}
			downloadedLocation = IPCameraConnectionClient.buildCameraCommand(camera, params);
			return downloadedLocation;
		}

		@Override
		protected void onPostExecute(String firmwarePath) {
			if (activityRef.get() != null && activityRef.get().isFragmentResumed()) {
				if (firmwarePath != null) {
					SahLog.i(logTag, "Download succeded firmware file = "
							+ firmwarePath);
				} else {
					SahLog.i(logTag, "Download failed");
					// A null path and a blank path share the failure branch, which shows an error
					// and hides loading. On success the loading dialog stays open through the
					// upload.
					firmwarePath = "";
				}
				if (!firmwarePath.trim().equals("")) {
					uploadFirmware(firmwarePath, activityRef.get());
				} else {
					SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, logTag, null, R.string.error,
							R.string.server_connection_error, R.string.ok, 0, 0).show(hostActivity.getSupportFragmentManager(),
							"firmware_donwload_failed");
					hideLoading();
				}
			}
		}
	}

	public class AsyncSDFormat extends AsyncTask<Void, Object, ConnectionClientDLink.FormatSDOperation> {

		private IPCameraObject camera;
		private WeakReference<SahCameraLiveViewFragSwipe> activityRef;

		public AsyncSDFormat(IPCameraObject camera, SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
			this.camera = camera;
			activityRef = new WeakReference<SahCameraLiveViewFragSwipe>(SahCameraLiveViewFrag);
		}

		@Override
		protected ConnectionClientDLink.FormatSDOperation doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			} else {
				return IPCameraConnectionClient.formatSdCard(camera);
			}
		}

		@Override
		protected void onPostExecute(ConnectionClientDLink.FormatSDOperation formatResult) {
			if (activityRef != null && activityRef.get().isFragmentResumed()) {
				SahCustomFragmentDialogSwipe okResBox = null;
				SahCustomFragmentDialogSwipe errorBox = null;
				SahCustomFragmentDialogSwipe noSdBox = null;

				if (formatResult == ConnectionClientDLink.FormatSDOperation.DONE) {
					okResBox = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 300, logTag, null,
							R.string.camera_dlink_sd_format_ok_title,
							R.string.camera_dlink_sd_format_ok, R.string.ok, 0, 0);
				}

				if (formatResult == ConnectionClientDLink.FormatSDOperation.NO_SD_INSERTED) {
					noSdBox = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 300, logTag, null,
							R.string.error,
							R.string.camera_dlink_error_sd_format_no_sd,
							R.string.ok, 0, 0);
				}

				if (formatResult == ConnectionClientDLink.FormatSDOperation.COULD_NOT_FORMAT) {
					errorBox = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 300, logTag, null,
							R.string.error,
							R.string.camera_dlink_error_sd_format_could_not_format,
							R.string.ok, 0, 0);
				}

				// Priority is error, then no SD card, then success; each result value creates only
				// one box.
				SahCustomFragmentDialogSwipe resultBox = okResBox;
				if (noSdBox != null) {
					resultBox = noSdBox;
				}
				if (errorBox != null) {
					resultBox = errorBox;
				}
				resultBox.show(hostActivity.getSupportFragmentManager(), "sd_result");
			}
		}

	}

	/**
	 * Sends the firmware path through getCameraProperty; any non-null reply counts as success.
	 */
	class FirmwareUploadTask extends AsyncTask<Void, Object, String> {
		private IPCameraObject camera = null;
		private String firmwarePath = null;
		private WeakReference<SahCameraLiveViewFragSwipe> activityRef;

		FirmwareUploadTask(IPCameraObject camera, String firmwarePath, SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
			this.camera = camera;
			this.firmwarePath = firmwarePath;
			activityRef = new WeakReference<SahCameraLiveViewFragSwipe>(SahCameraLiveViewFrag);
		}

		@Override
		protected String doInBackground(Void... params) {
			String uploadResult = null;
			if (isCancelled()) {
				return null;
			}
			uploadResult = IPCameraConnectionClient.getCameraProperty(camera, firmwarePath);
			return uploadResult;
		}

		@Override
		protected void onPostExecute(String uploadResult) {
			if (activityRef != null && activityRef.get().isFragmentResumed()) {
				// Closes the loading dialog that has stayed open since the install button was
				// pressed.
				hideLoading();
				if (uploadResult != null) {
					SahLog.i(logTag, "Upload succeded, received = "
							+ uploadResult);
					SahCustomFragmentDialogSwipe resultBox = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 400,
							logTag, null, R.string.homecamera_update_firmware_succeeded_title,
							R.string.homecamera_update_firmware_succeeded_text, R.string.ok, 0, 0);
					resultBox.show(hostActivity.getSupportFragmentManager(), "upgrade_finished");
				} else {
					SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 400, logTag, null, R.string.error,
							R.string.camera_connection_error, R.string.ok, 0, 0).show(hostActivity.getSupportFragmentManager(),
							"firmware_failed");
					hideLoading();
					SahLog.i(logTag, "Upload failed received");
				}
			}
		}

	}

	/**
	 * Only NOT_FORMATTED triggers a prompt; its button 1 returns with sdFormatRequestCode and
	 * starts AsyncSDFormat. Every other status ends the chain silently.
	 */
	class SdStatusTask extends AsyncTask<Void, Object, IPCameraObject.SDStatus> {
		private IPCameraObject camera = null;
		private WeakReference<SahCameraLiveViewFragSwipe> activityRef;

		public SdStatusTask(IPCameraObject camera, SahCameraLiveViewFragSwipe SahCameraLiveViewFrag) {
			this.camera = camera;
			activityRef = new WeakReference<SahCameraLiveViewFragSwipe>(SahCameraLiveViewFrag);

		}

		@Override
		protected IPCameraObject.SDStatus doInBackground(Void... strings) {
			if (isCancelled()) {
				return null;
			} else {
				return IPCameraConnectionClient.getSdStatus(camera);
			}
		}

		@Override
		protected void onPostExecute(IPCameraObject.SDStatus sdStatus) {
			if (activityRef.get() != null && activityRef.get().isFragmentResumed()) {

				if (sdStatus == IPCameraObject.SDStatus.NOT_FORMATTED) {
					SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, sdFormatRequestCode, logTag, null,
							"Action needed", "No videos will be register until the SD card is formatted.\n" +
									"Would you like to format the new SD card?",
							R.string.format, R.string.cancel, 0
					).show(hostActivity.getSupportFragmentManager(), "SD_FORMAT");
				}
			}

		}
	}

	/**
	 * Steps a zone through 0 (disabled), 3 (low), 6 (medium) and 10 (high), then back to 0,
	 * showing the new level. zone is 1-based: tapping zone 2 with value 6 reads index 1, shows
	 * high and stores 10. A value outside the four becomes 0 without changing the image.
	 */
	private void cycleZoneSensitivity(ImageView iv, TextView tv, int zone) {
		int newValue = zoneSensitivities[zone - 1];
		if (newValue == 0) {
			iv.setImageResource(R.drawable.zone_low);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_low));
			newValue = 3;
		} else if (newValue == 3) {
			iv.setImageResource(R.drawable.zone_medium);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_medium));
			newValue = 6;
		} else if (newValue == 6) {
			iv.setImageResource(R.drawable.zone_high);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_high));
			newValue = 10;
		} else {
			if (newValue == 10) {
				iv.setImageResource(R.drawable.zone_disabled);
				tv.setText(getText(R.string.homecamera_sensitivity_zone_disabled));
			}
			newValue = 0;
		}
		zoneSensitivities[zone - 1] = newValue;
	}

	/**
	 * Draws a stored value without changing it; values other than 0, 3, 6 and 10 leave the view as
	 * it was.
	 */
	private void showZoneSensitivity(ImageView iv, TextView tv, int sensitivity) {
		if (sensitivity == 0) {
			iv.setImageResource(R.drawable.zone_disabled);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_disabled));
		} else if (sensitivity == 3) {
			iv.setImageResource(R.drawable.zone_low);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_low));
		} else if (sensitivity == 6) {
			iv.setImageResource(R.drawable.zone_medium);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_medium));
		} else if (sensitivity == 10) {
			iv.setImageResource(R.drawable.zone_high);
			tv.setText(getText(R.string.homecamera_sensitivity_zone_high));
		}
	}

	/**
	 * Called on entering edit mode so the zone views show the values loaded from the camera.
	 */
	private void refreshZoneViews() {
		showZoneSensitivity(zone1ImageView, zone1TextView, zoneSensitivities[0]);
		showZoneSensitivity(zone2ImageView, zone2TextView, zoneSensitivities[1]);
		showZoneSensitivity(zone3ImageView, zone3TextView, zoneSensitivities[2]);
		showZoneSensitivity(zone4ImageView, zone4TextView, zoneSensitivities[3]);
	}

	@Override
	public void onSlideOpen() {

	}

	@Override
	public void onSlideClose() {

	}

	/**
	 * This page offers no notification area, so the slide and area hooks return false, null or do
	 * nothing.
	 */
	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment previousNotfArFragment) {
		return null;
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return false;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_homecam_layout;
	}

	@Override
	public boolean isSlideOpened() {
		return super.isSlideOpened();
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.main_menu_home_camera_label);
	}

	/**
	 * Edit mode selects button type 1 and the done menu, whose item triggers saveSensitivity;
	 * updateLayoutForMode requests both again after each mode switch.
	 */
	@Override
	public int getActionBarMenuBtnType() {
		return editMode ? 1 : 0;
	}

	@Override
	public int getMenuResId() {
		return editMode ? R.menu.simple_done_menu : 0;
	}

	/**
	 * While the connection status is pending, the add item opens the pairing activity in
	 * MODE_REMOTE_ADD_ERROR; otherwise it opens in MODE_WPS_RETRY. Both use request code 1339, and
	 * every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.add_icon) {
			if (CordlessApplication.getInstance().isConnectionStatusPending()) {
				Intent wpsIntent = new Intent(hostActivity,SahHomecameraWpsPairingInProgressActivity.class);
				Bundle extras = new Bundle();
				extras.putInt(SahHomecameraWpsPairingInProgressActivity.LAUNCH_MODE_EXTRA,SahHomecameraWpsPairingInProgressActivity.MODE_REMOTE_ADD_ERROR);
				wpsIntent.putExtras(extras);
				hostActivity.startActivityForResult(wpsIntent, 1339);
			} else {
				Intent wpsIntent = new Intent(hostActivity, SahHomecameraWpsPairingInProgressActivity.class);
				Bundle extras = new Bundle();
				extras.putInt(SahHomecameraWpsPairingInProgressActivity.LAUNCH_MODE_EXTRA, SahHomecameraWpsPairingInProgressActivity.MODE_WPS_RETRY);
				wpsIntent.putExtras(extras);
				hostActivity.startActivityForResult(wpsIntent, 1339);
			}
		} else if (id == R.id.menu_item_done) {
			saveSensitivity();
		}

		return true;
	}

	@Override
	public boolean isActionButtonEnabled() {
		boolean result = false;
		if (editMode) {
			canHandleActionButton();
			result = true;
		}
		return result;
	}

	/**
	 * In edit mode the action button leaves editing without saving and returns false; otherwise
	 * the base class decides.
	 */
	@Override
	public boolean canHandleActionButton() {
		boolean result = false;
		if (editMode) {
			exitEditMode();
		} else {
			result = super.canHandleActionButton();
		}
		return result;
	}

	private void pauseStream() {
		player.pausePlayback();
	}

	/**
	 * Hides the SERCOMM image view, shows the player, picks and stores a stream number, then plays
	 * its RTSP URL; onPlaying later hides the loading dialog.
	 */
	private void startStream() {
		showLoading();

		sercommLiveView.setVisibility(View.GONE);
		if (player != null) {
			player.setVisibility(View.VISIBLE);
		}

		int stream = camera.getCurrentStream();
		// Numbers outside 1 to 3 fall back to 1.
		stream = (stream != 1 && stream != 2 && stream != 3)
				? 1 : stream;

		/**
		 * On a remote connection a lower stream is forced: at least stream 3
		 * when connected, otherwise at least stream 2.
		 */
		if (CordlessApplication.getInstance().isConnectionStatusPending()) {
			// With a pending status and a connection, a stored stream 2 becomes 3; without a
			// connection, a stored stream 1 becomes 2. These comparisons read the stored value,
			// not the normalized one.
			if (CordlessApplication.getInstance().isConnected()) {
				stream = camera.getCurrentStream() < 3 ? 3 : stream;
			} else {
				stream = camera.getCurrentStream() < 2 ? 2 : stream;
			}
		}

		// The chosen stream is persisted, so computeVideoHeight and later starts see it.
		camera.setCurrentStream(stream);
		List<String> fields = new LinkedList<>();
		fields.add("camera_curr_stream");
		if (dbAdapter != null) {
			dbAdapter.updateCameraFields(hostActivity, camera, fields);
		}
		player.playURL(buildRtspUrl(stream));
	}

	/**
	 * Remote mode uses the DNS alias with the fixed suffix and the camera's RTSP port; local mode
	 * uses the IP on port 554. Both embed the user and password and end in /live plus the stream's
	 * preset and .sdp.
	 */
	private String buildRtspUrl(int stream) {
		String url;
		if (CordlessApplication.getInstance().isConnectionStatusPending()) {
			url = "rtsp://" + camera.getDLinkUser() + ":" + camera.getDLinkPassword() + "@" + camera.getVoxDNSAlias() + ".camera-dns.example:" + camera.getRtspPort() + "/live" + camera.getPreset(stream) + ".sdp";
		} else {
			url = "rtsp://" + camera.getDLinkUser() + ":" + camera.getDLinkPassword() +"@"+camera.getIpAddress()+":554/live" + camera.getPreset(stream) + ".sdp";
		}

		return url;
	}

	private void startStreamIfNeeded() {
		// Only DLINK cameras are streamed through the player here.
		if (camera != null && camera.getCameraType() == IPCameraObject.CameraType.DLINK) {
			startStream();
		}
	}

	public void stopStream() {
		if (camera != null) {
			if (camera.getCameraType() == IPCameraObject.CameraType.DLINK) {
				pauseStream();
			}
		} else {
			SahLog.d(logTag, "warning ipCamera object is null while trying to stop camera stream!");
		}
	}

	/**
	 * Starts from the display width, minus the drawer width on tablets in landscape outside
	 * fullscreen. It uses 16:9 for DLINK cameras or stream 1, otherwise 4:3, and caps the result
	 * at the display height. A width of 1080 gives 607 at 16:9 or 810 at 4:3.
	 */
	public int computeVideoHeight(boolean assumeFullscreen) {
		int videoWidth = 0;
		int videoHeight = 0;

		Display display = hostActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		videoWidth = size.x;
		videoHeight = size.y;

		boolean offsetWidthToAccountDrawer = getResources().getBoolean(R.bool.isTablet)
				&& hostActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !assumeFullscreen;
		if (offsetWidthToAccountDrawer) {
			videoWidth -= getResources().getDimensionPixelSize(R.dimen.drawer_size);
		}
		int height = (camera.getCurrentStream() != 1 && camera.getCameraType() != IPCameraObject.CameraType.DLINK) ?
				(videoWidth * 3) / 4 : (videoWidth * 9) / 16;
		height = height > videoHeight ? videoHeight : height;
		return height;
	}

	public void updateRecordingControls(){
		if (recording) {
			showRecordingControls();
		} else {
			showIdleControls();
		}
	}

	public void showIdleControls(){
		liveIndicatorImage.setVisibility(View.VISIBLE);
		timerIndicatorImage.setVisibility(View.GONE);
		timerText.setVisibility(View.GONE);
		recImage.setVisibility(View.VISIBLE);
		stopImage.setVisibility(View.GONE);
	}

	public void showRecordingControls(){
		liveIndicatorImage.setVisibility(View.GONE);
		timerIndicatorImage.setVisibility(View.VISIBLE);
		timerText.setVisibility(View.VISIBLE);
		recImage.setVisibility(View.GONE);
		stopImage.setVisibility(View.VISIBLE);
	}

	/**
	 * A live timer signals recording; the stop is silent, so the recording flag stays set for
	 * onResume.
	 */
	public void stopRecordingIfActive() {
		if (recordingTimer != null) {
			toggleRecording(false, true);
		}
	}

	/**
	 * Phones only: resets the app orientation and clears both locks, while tablets keep their
	 * current setting.
	 */
	public void restoreOrientation() {
		if (!hostActivity.getResources().getBoolean(R.bool.isTablet)) {
			Util.setAppOrientation(hostActivity);
			CordlessApplication.getInstance().setPortraitLocked(false);
			CordlessApplication.getInstance().setLandscapeLocked(false);
		}
	}

	/**
	 * Leaves editing without restoring earlier values; the zone array keeps whatever was cycled.
	 */
	private void exitEditMode() {
		editMode = false;
		updateLayoutForMode();
	}

	private void enterEditMode() {
		editMode = true;
		updateLayoutForMode();
		refreshZoneViews();
	}

	/**
	 * Edit mode shows the zones overlay and description and hides the stream controls, name and
	 * settings list; normal mode reverses this. Every view is null-checked because some layouts
	 * lack it, and the closing action-bar requests pick up the new menu and button type.
	 */
	private void updateLayoutForMode() {
		if (editMode) {
			if (zonesLayout != null) {
				zonesLayout.setVisibility(View.VISIBLE);
			}
			if (indicatorLayout != null) {
				indicatorLayout.setVisibility(View.INVISIBLE);
			}
			if (cameraNameText != null) {
				cameraNameText.setVisibility(View.INVISIBLE);
			}
			if (recStopLayout != null) {
				recStopLayout.setVisibility(View.INVISIBLE);
			}
			if (fullscreenButton != null) {
				fullscreenButton.setVisibility(View.INVISIBLE);
			}
			if (zonesButton != null) {
				zonesButton.setVisibility(View.INVISIBLE);
			}
			if (settingsScrollView != null) {
				settingsScrollView.setVisibility(View.GONE);
			}
			if (zonesDescriptionLayout != null) {
				zonesDescriptionLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (zonesLayout != null) {
				zonesLayout.setVisibility(View.INVISIBLE);
			}
			if (indicatorLayout != null) {
				indicatorLayout.setVisibility(View.VISIBLE);
			}
			if (cameraNameText != null) {
				cameraNameText.setVisibility(View.VISIBLE);
			}
			if (recStopLayout != null) {
				recStopLayout.setVisibility(View.VISIBLE);
			}
			if (fullscreenButton != null) {
				fullscreenButton.setVisibility(View.VISIBLE);
			}
			if (zonesButton != null) {
				zonesButton.setVisibility(View.VISIBLE);
			}
			if (settingsScrollView != null) {
				settingsScrollView.setVisibility(View.VISIBLE);
			}
			if (zonesDescriptionLayout != null) {
				zonesDescriptionLayout.setVisibility(View.GONE);
			}
		}

		requestActionBarMenu();
		requestActionBarButton();
	}

	private void loadCameraInfo() {
		showLoading();
		CameraInfoTask task = new CameraInfoTask();
		runningTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the armed state, replaces camera with the refreshed object, stores its hostname,
	 * resolutions and model in the database, then marks it armed or not. onPostExecute shows the
	 * name and armed state.
	 */
	private class CameraInfoTask extends AsyncTask<Void, Object, Void> {
		private IPCameraObject updatedCamera = null;
		private boolean armed = false;

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				armed = (IPCameraConnectionClient.checkCameraStatus(camera, 1));
				updatedCamera = IPCameraConnectionClient.refreshCamera(camera);
				// Overwrites the fragment's camera from the background thread, so later readers
				// see the refreshed object.
				camera = updatedCamera;

				List<String> fieldsToUpdate = new LinkedList<String>();
				fieldsToUpdate.add("camera_hostname");
				fieldsToUpdate.add("camera_resolutions");
				fieldsToUpdate.add("camera_resolution1");
				fieldsToUpdate.add("camera_resolution2");
				fieldsToUpdate.add("camera_resolution3");
				fieldsToUpdate.add("camera_model");
				dbAdapter.updateCameraFields(getActivity(), camera, fieldsToUpdate);
				camera.setArmed(armed);
				if (isCancelled()) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			updateCameraInfo();
		}

	}

	/**
	 * Called by the player once playback starts, ending the loading dialog that startStream
	 * opened.
	 */
	@Override
	public void onPlaying() {
		hideLoading();
	}

	/**
	 * Finds the dialog by its tag, so it dismisses whichever instance is showing, then clears the
	 * field so the next showLoading creates a new one.
	 */
	@Override
	public void hideLoading() {
		Fragment dialogFragment = hostActivity.getSupportFragmentManager().findFragmentByTag(
				"FON_LOGIN_DLG_TAG");
		if (dialogFragment != null) {
			((DialogFragment) dialogFragment).dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Shows at most one dialog at a time: while progressDialog is set, further calls do nothing. A
	 * failed show, such as after state was saved, is only logged.
	 */
	@Override
	public void showLoading() {
		SahLog.i(logTag,"--------------- showProgressDialog");
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(true);
			progressDialog.setOnCancelListener(null);
			try {
				progressDialog.show(hostActivity.getSupportFragmentManager(), "FON_LOGIN_DLG_TAG");
			} catch (Exception e) {
				SahLog.e(logTag, SahLog.getStackTraceString(e));
			}
		}
	}

}
