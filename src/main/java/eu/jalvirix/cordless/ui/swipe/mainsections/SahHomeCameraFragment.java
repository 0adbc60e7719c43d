/*
 * Shows one live-view page for each camera passed in through newInstance's arguments, or a single
 * blank page when none are readable, with a circle indicator attached to the pager and hidden.
 * ConnectCameraTask runs camera logins on the AsyncTask thread pool. Each finished task decrements
 * pendingConnections, copies the returned flag into the matching page's camera with setArmed, and
 * refreshes that page. The page whose result brings the count to zero also hides its loading view.
 * The screen orientation is kept across recreation, and onDestroy applies it only after
 * onPagesClosing has set closing.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageAdapter;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahCameraLiveViewFragSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.blankFragSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SahHomeCameraFragment extends SwipeMainFragment {

	public static final String TAG = SahHomeCameraFragment.class.getSimpleName();
	/**
	 * Null when there are no arguments or they can't be read; cameraCount mirrors its size and is
	 * what getNumberOfPages reports.
	 */
	private List<IPCameraObject> cameras = null;
	private int cameraCount = 0;
	private SahFragmentProgressDialogSwipe progressDialog = null;
	private Activity activity;
	/**
	 * Set by connectCameraAndFinish (to 1) or connectAllCameras (to the camera count) before tasks
	 * start, and decremented in onPostExecute on the main thread.
	 */
	private int pendingConnections = 0;
	/**
	 * Read back in onCreateView from saved state or the app preference, forced to portrait on
	 * phones by onPagesClosing, and applied in onDestroy only when closing.
	 */
	private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private boolean closing = false;

	/**
	 * One task per camera; the result's value is compared with page camera IP addresses, and its
	 * flag becomes that camera's armed state.
	 */
	private class ConnectCameraTask extends AsyncTask<Void, Void, VoxClient.StringBooleanTuple> {
		private IPCameraObject camera;
		private boolean loadAlertSetting;

		ConnectCameraTask(IPCameraObject camera, boolean loadAlertSettings) {
			this.camera = camera;
			this.loadAlertSetting = loadAlertSettings;
		}

		@Override
		protected VoxClient.StringBooleanTuple doInBackground(Void... params) {
			return connectInBackground(params);
		}

		protected VoxClient.StringBooleanTuple connectInBackground(
				Void... params) {
			return IPCameraConnectionClient.getCameraLoginInfo(camera, loadAlertSetting, 1);
		}

		@Override
		protected void onPostExecute(VoxClient.StringBooleanTuple result) {
			applyConnectionResult(result);
		}

		protected void applyConnectionResult(VoxClient.StringBooleanTuple result){
			// The decrement comes before the null check, so a result with a null value still
			// counts toward finishing.
			--pendingConnections;
			if (result.value != null) {
				SwipePageAdapter adapter = getPageAdapter();
				// Pages are collected first from adapter.getPage(i) for every index below
				// getCount(), then searched for the matching address.
				List<SwipePageFragment> openPages = new LinkedList<SwipePageFragment>();
				if (adapter != null) {
					for (int i = 0, size = adapter.getCount(); i < size; ++i) {
						openPages.add((SwipePageFragment) adapter.getPage(i));
					}

					for (SwipePageFragment currentPage : openPages) {
						try {
							// A NullPointerException from a page without a camera or address is
							// logged, and the loop goes on to the next page.
							SahCameraLiveViewFragSwipe currentFrag = (SahCameraLiveViewFragSwipe) currentPage;
							String addr = currentFrag.camera.getIpAddress();
							if (addr.equals(result.value)){
								currentFrag.camera.setArmed(result.flag);
								currentFrag.updateCameraInfo();
								// Only the matching page whose result arrives at zero hides
								// loading. With three cameras the count goes 3→2→1→0, so just the
								// page matched by the third result calls hideLoading.
								if (pendingConnections <= 0){
									currentFrag.hideLoading();
								}
							}
						} catch (NullPointerException e) {
							String msg = e.getMessage() == null ? "Get Camera IP address failed"
									: e.getMessage();
							SahLog.error(TAG, msg);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * THREAD_POOL_EXECUTOR lets several camera tasks run in parallel instead of queueing one after
	 * another on AsyncTask's default serial executor.
	 */
	public void connectCamera(IPCameraObject camera, boolean loadAlertSettings) {
		(new ConnectCameraTask(camera, loadAlertSettings))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static SahHomeCameraFragment newInstance(List<IPCameraObject> cameras) {
		SahHomeCameraFragment frag = new SahHomeCameraFragment();
		Bundle args = new Bundle();
		// cameras must be non-null; the list is stored as a typed array under the key that
		// onCreate reads.
		args.putParcelableArray("BUNDLE_CAMERA_ARRAY",
				cameras.toArray(new IPCameraObject[cameras.size()]));
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// A destroy without closing, such as a configuration change, leaves the orientation as it
		// is.
		if (closing) {
			SahLog.error(TAG, "onDestroy homCameraFragment");
			Util.setOrientationLock(activity, savedOrientation);
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Saved so onCreateView can take this value, rather than the app preference, after
	    // recreation.
	    outState.putInt("retainOriginalScreenOrientation", savedOrientation);
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			try {
				// Copied into a typed array: after recreation the bundle gives back a Parcelable[].
				Parcelable[] array = args.getParcelableArray("BUNDLE_CAMERA_ARRAY");
				cameras = Arrays.asList(Arrays.copyOf(array, array.length, IPCameraObject[].class));
				cameraCount = cameras.size();
			} catch (Exception e) {
				// Any failure while reading, including a missing key that gives a null array,
				// leaves no cameras and a count of zero, so createPages adds the blank page.
				SahLog.error(TAG, e.getMessage());
				e.printStackTrace();
				cameras = null;
				cameraCount = 0;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		if (savedInstanceState != null) {
		    savedOrientation = savedInstanceState.getInt("retainOriginalScreenOrientation");
		} else {
			savedOrientation = CordlessApplication.getInstance().getPreferredOrientation();
		}
		// The indicator is attached only when there are cameras, sized by getIndicatorHeight, and
		// then set to GONE.
		if (cameras != null) {
			CirclePageIndicator mIndicator = new CirclePageIndicator(getActivity());
			ViewPager mPager = (ViewPager) rootView.findViewById(R.id.pager);
			mIndicator.setViewPager(mPager);
			this.attachIndicator(mIndicator, getIndicatorHeight());
			//hide it
			mIndicator.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	protected int[] getTabIds() {
		return null;
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		return 0;
	}

	@Override
	public int getNumberOfPages() {
		return cameraCount;
	}

	@Override
	protected List<SwipePageFragment> createPages() {
		List<SwipePageFragment> fragmentList = new LinkedList<SwipePageFragment>();
		// An empty or missing camera list yields one blankFragSwipe; otherwise each of the first
		// cameraCount cameras gets a live-view page in list order.
		if (cameras == null || cameras.size() == 0){
			fragmentList.add(new blankFragSwipe());
		} else {
			
			for (int i = 0; i < cameraCount; i++) {
				fragmentList.add(SahCameraLiveViewFragSwipe.newInstance(cameras
						.get(i)));
			}
		}

		return fragmentList;
	}

	@Override
	protected int getSubSectionIndex() {
		return R.drawable.homecame;
	}

	@Override
	public void onPagesClosing() {
		// closing makes onDestroy apply savedOrientation. The count is zeroed, the app's landscape
		// and portrait locks are released, and on non-tablets portrait is forced before the pages
		// are flagged as closing.
		closing = true;
		cameraCount = 0;
		CordlessApplication.getInstance().setLandscapeLocked(false);
		CordlessApplication.getInstance().setPortraitLocked(false);
		if (!this.activity.getResources().getBoolean(R.bool.isTablet)) {
			savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			Util.setAppOrientation(activity);
		}
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment frag : fragments) {
				if (frag instanceof SwipePageFragment)
					((SwipePageFragment) frag).setIsClosing(true);
			}
		}		
	}
	
	public void connectCameraAndFinish(IPCameraObject camera, boolean loadAlertSetting){
		// Overwrites any count still pending from earlier tasks, so this one result is enough to
		// hide the matching page's loading.
		pendingConnections = 1;
		connectCamera(camera, loadAlertSetting);
	}
	
	public void connectAllCameras(boolean loadAlertSetting){
		// cameras must be non-null here; setAllCamerasArmed checks this before calling.
		pendingConnections = cameras.size();
		for (IPCameraObject camera : cameras){
			connectCamera(camera, loadAlertSetting);
		}
	}
	
	/**
	 * Arms or disarms every camera, as the arm-change dialog's "all cameras" answer asks; the pages
	 * show the state the cameras report.
	 */
	public void setAllCamerasArmed(boolean armed) {
		// armed is passed on as the loadAlertSetting flag of each connection task; with no camera
		// list, no task starts.
		if (cameras != null) {
			connectAllCameras(armed);
		}
	}

	/**
	 * Arms or disarms one camera, as the arm-change dialog's "this camera" answer asks.
	 */
	public void setCameraArmed(IPCameraObject camera, boolean armed) {
		// armed is passed on as loadAlertSetting of a single task, with pendingConnections set to
		// 1.
		connectCameraAndFinish(camera, armed);
	}

	/**
	 * Derived from the display width: for example, a width of 1080 gives 1080*9/16 = 607 in
	 * integer division, then 607-50 = 557.
	 */
	public int getIndicatorHeight(){
		//attach indicator with correct height
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		return (width*9/16)-50;
	}
}
