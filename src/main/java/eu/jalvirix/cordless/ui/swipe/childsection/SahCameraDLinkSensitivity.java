/*
 * Edits a camera's detection area and its audio and video sensitivity, then saves them to the
 * camera. onCreate reads the starting values from the fragment arguments, and onCreateView lays a
 * DLinkSensitivityView grid over the camera thumbnail and sets both seek bars. The action button
 * gathers the grid string and both seek bar values into a SensitivitySaveTask on the thread pool.
 * The task calls IPCameraConnectionClient.configureCameraRecording and leaves the screen only when
 * that returns true. Audio values are shifted by 40 between the camera and the seek bar, in
 * onCreate and again when saving.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.DLinkSensitivityView;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.Util;

public class SahCameraDLinkSensitivity extends BaseFragment {
	public static String fragmentName = SahCameraDLinkSensitivity.class.getName();

	/**
	 * Argument keys read in onCreate(). A missing int reads as 0, a missing boolean as false, and a
	 * missing string or parcelable as null.
	 */
	public static String cameraObjectKey = "CAMERA_OBJECT";
	public static String thumbnailImageKey = "CAMERA_THUMBNAIL_IMAGE";
	public static String thumbnailHeightKey = "CAMERA_THUMBNAIL_HEIGHT";
	public static String sensitivityArrayKey = "CAMERA_SENSITIVITY_ARRAY";
	public static String videoEnabledKey = "CAMERA_VIDEO_ENABLED";
	public static String videoSensitivityKey = "CAMERA_VIDEO_SENSITIVITY";
	public static String audioEnabledKey = "CAMERA_AUDIO_ENABLED";
	public static String audioSensitivityKey = "CAMERA_AUDIO_SENSITIVITY";

	private Typeface typeface;

	private IPCameraObject cameraObject;
	private Bitmap thumbnail;
	private int thumbnailHeight;
	private String sensitivityArray;
	private boolean videoEnabled;
	private int videoSensitivity;
	private boolean audioEnabled;
	private int audioSensitivity;

	private SahFragmentProgressDialogSwipe progressDialog = null;

	private RelativeLayout container;
	private DLinkSensitivityView canvasView;
	private ToggleButton rightToggle, leftToggle;
	private Button clearButton;
	private SeekBar videoSeekBar;
	private SeekBar audioSeekBar;

	/**
	 * Copies the values at construction, so edits made while the request runs are not sent.
	 */
	private class SensitivitySaveTask extends AsyncTask<Void, Void, Boolean> {
		private String sensitivityArray;
		private int audioSensitivity;
		private int videoSensitivity;
		private boolean audioEnabled;
		private boolean videoEnabled;

		SensitivitySaveTask(
				String sensitivityArray,
				int audioSensitivity,
				int videoSensitivity,
				boolean audioEnabled,
				boolean videoEnabled
		) {

			this.sensitivityArray = sensitivityArray;
			this.audioSensitivity = audioSensitivity;
			this.videoSensitivity = videoSensitivity;
			this.audioEnabled = audioEnabled;
			this.videoEnabled = videoEnabled;

			// The dialog opens in the constructor, which runs on the thread creating the task:
			// here the UI thread, from isActionButtonEnabled.
			Util.showProgressDialog(progressDialog, getActivity(), false);

		}

		@Override
		protected Boolean doInBackground(Void... input) {
			// The argument order differs from the constructor's: audioEnabled, the grid string,
			// video sensitivity, videoEnabled, then audio sensitivity.
			return IPCameraConnectionClient.configureCameraRecording(
					cameraObject,
					audioEnabled,
					sensitivityArray,
					videoSensitivity,
					videoEnabled,
					audioSensitivity
					);
		}

		@Override
		protected void onPostExecute(Boolean saved) {

			// If the fragment was detached while the request ran, the result is dropped and the
			// dialog is not dismissed here.
			if (getActivity() == null) {
				return;
			}

			// On failure the screen stays open with the user's edits, so saving can be tried
			// again.
			if (saved) {
				getActivity().onBackPressed();
			}

			Util.dismissProgressDialog(progressDialog, getActivity());
		}
	}

	// Fragment lifecycle callbacks.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, or each read throws NullPointerException.
		cameraObject = (IPCameraObject) getArguments().getParcelable(cameraObjectKey);
		thumbnail = (Bitmap) getArguments().getParcelable(thumbnailImageKey);
		thumbnailHeight = getArguments().getInt(thumbnailHeightKey);
		sensitivityArray = getArguments().getString(sensitivityArrayKey);
		videoEnabled = getArguments().getBoolean(videoEnabledKey);
		videoSensitivity = getArguments().getInt(videoSensitivityKey);
		audioEnabled = getArguments().getBoolean(audioEnabledKey);
		// the audio seek bar starts at 0 for a camera value of 40
		audioSensitivity = getArguments().getInt(audioSensitivityKey) - 40;

		// Loaded once and applied to the buttons and labels in onCreateView; the asset must exist,
		// or createFromAsset throws.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_camera_dlink_sensitivity, container, false);
		this.container = (RelativeLayout) view.findViewById(R.id.container);
		// The container takes the thumbnail's height so the grid overlay covers the image; a
		// missing height argument reads as 0 and gives a zero-height container.
		this.container.getLayoutParams().height = thumbnailHeight;
		((ImageView) view.findViewById(R.id.image_thumbnail)).setImageBitmap(thumbnail);
		canvasView = (DLinkSensitivityView) view.findViewById(R.id.canvas_view);
		// The grid is initialised with 16, 32 and the stored array string, so the drawing starts
		// from the camera's current area.
		canvasView.initGrid(
				16,
				32,
				this.sensitivityArray
		);

		clearButton = (Button) view.findViewById(R.id.clear_area);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canvasView.clearArea();
			}
		});

		rightToggle = (ToggleButton) view.findViewById(R.id.toggle_right);
		leftToggle = (ToggleButton) view.findViewById(R.id.toggle_left);

		// Each toggle calls setHighlightSide: the left one with true, the right one with false.
		rightToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHighlightSide(false);
			}
		});

		leftToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHighlightSide(true);
			}
		});

		this.videoSeekBar = (SeekBar) view.findViewById(R.id.video_sensitivity);
		videoSeekBar.setProgress(this.videoSensitivity);

		this.audioSeekBar = (SeekBar) view.findViewById(R.id.audio_sensitivity);
		audioSeekBar.setProgress(this.audioSensitivity);

		clearButton.setTypeface(typeface);
		rightToggle.setTypeface(typeface);
		leftToggle.setTypeface(typeface);
		((TextView)view.findViewById(R.id.how_to_use)).setTypeface(typeface);
		((TextView)view.findViewById(R.id.label_audio_sensitivity)).setTypeface(typeface);
		((TextView)view.findViewById(R.id.label_video_sensitivity)).setTypeface(typeface);

		return view;
	}

	/**
	 * Checks one toggle and unchecks the other, and passes the same value to the canvas, so the
	 * left toggle means highlighting mode and the right one means not.
	 */
	private void setHighlightSide(boolean highlightLeftSide) {
		leftToggle.setChecked(highlightLeftSide);
		rightToggle.setChecked(!highlightLeftSide);
		canvasView.setIsHighlightingMode(highlightLeftSide);
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.main_menu_home_camera_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	@Override
	public int getMenuResId() {
		return R.menu.simple_cancel_menu;
	}

	/**
	 * Starts the save and returns true at once; the outcome is handled later in onPostExecute.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		// Audio progress gets 40 added back, so a progress of 25 sends 65; video progress is sent
		// unchanged, and both enabled flags are always sent as true, whatever the arguments held.
		new SensitivitySaveTask(
				canvasView.getSensitivityArray(),
				(audioSeekBar.getProgress() + 40),
				(videoSeekBar.getProgress()),
				true,
				true
		).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the cancel item goes back, yet every item is reported as handled.
		if (item.getItemId() == R.id.menu_item_cancel)
			getActivity().onBackPressed();

		return true;
	}

	@Override
	public void onPause() {
		// Closes the dialog when the screen pauses; a running save task keeps going, and its
		// onPostExecute may still run afterwards.
		Util.dismissProgressDialog(progressDialog, getActivity());

		super.onPause();
	}
}
