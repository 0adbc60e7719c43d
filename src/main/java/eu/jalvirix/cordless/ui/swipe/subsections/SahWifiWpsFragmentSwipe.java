/*
 * Shows a WPS on/off switch and a pairing button, reads the current WPS state from the shared
 * VoxClient and sends the user's toggles back to it. onCreateView binds the views and then, unless
 * the page is closing, shows loading and calls requestWpsStatus. A WIFI_CONNECTED local broadcast,
 * registered between onResume and onPause, triggers the same refresh once per result. Results
 * arrive on the main-thread handler: message 438 follows a toggle and asks for the status again,
 * and message 437 carries the status that finally sets the switch, wpsState and the pairing
 * button. VoxPreferences decides whether the main or the guest network's flag is read.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.smartathome.ui.WpsPairingInProgressActivity;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement IWpsEasyBoxUsed, and onAttach enforces this.
 */
public class SahWifiWpsFragmentSwipe extends SwipePageFragment implements
		View.OnClickListener, View.OnTouchListener,
		SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	@SuppressWarnings("unused")
	public static final String TAG = SahWifiWpsFragmentSwipe.class
			.getSimpleName();
	private LinearLayout pairingButton;
	private Switch wpsSwitch;
	private Activity activity;
	/**
	 * True while a status read started by requestWpsStatus is outstanding; a toggle clears it,
	 * which changes how canHandleActionButton treats the loading view.
	 */
	private boolean pending;
	/**
	 * Held only so showProgressDialog does not stack dialogs; onEditRequested dismisses the dialog
	 * by its DIALOG_WPS tag and nulls this field.
	 */
	private SahFragmentProgressDialogSwipe progressDialog;
	/**
	 * Stays null when onCreateView runs while the page is closing; every request path then falls
	 * back to posting a message to the handler itself.
	 */
	private VoxClient voxClient = null;
	private VoxPreferences preferences;
	/**
	 * 1 when WPS is on and the pairing button is shown, 0 when it is off.
	 */
	private int wpsState = 0;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Guards the WIFI_CONNECTED receiver so repeated broadcasts start a single refresh; the 437
	 * handler resets it.
	 */
	private boolean wifiConnectHandled = false;
	private RelativeLayout useWpsOnGuestLayout = null;
	private SaHTextView wpsIsUsedOnText = null;
	private View separator = null;
	private IWpsEasyBoxUsed listener = null;

	/**
	 * Kept so onDetach can stop the request threads; each new request overwrites the previous
	 * reference.
	 */
	private BaseThread wpsStatusThread = null;
	private BaseThread wpsToggleThread = null;
	private BroadcastReceiver wifiConnectedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
				SahLog.debug(TAG, "WIFI_CONNECTED intent received");
				if (!wifiConnectHandled) {
					wifiConnectHandled = true;
					SahLog.debug(TAG, "getWPSStatus called");
					showLoading();
					requestWpsStatus();
				}

			}
		}
	};

	private static int pageIndex = 1;

	/**
	 * Instantiates a new sah wifi wps fragment.
	 */
	public SahWifiWpsFragmentSwipe() {
		// Required empty public constructor
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Intent intent;
		switch (id) {
		case R.id.pairingButton:
			// Opens the pairing screen for the main network; the false extra marks it as not guest
			// pairing.
			intent = new Intent(activity, WpsPairingInProgressActivity.class);
			intent.putExtra("IS_GUEST_PAIRING_TAG",
					false);
			startActivity(intent);
			break;

		case R.id.easybox_wps_is_used_on_layout:
			// Hands the current guest-WPS preference to the host activity; listener is set once
			// onAttach has run.
			listener.setWpsOnGuestChecked(preferences.getUseWPSOnGuest());
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns true for the switch on every event, so the Switch never toggles itself; only
		// ACTION_UP acts, and other views pass through with false.
		boolean consume = true;
		int id = view.getId();
		if (id == R.id.switchWps) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if ((isWpsOnMain() && !preferences.getMainBroadcastSSIDStatus())
						|| (isWpsOnGuest() && !preferences
								.getGuestBroadcastSSIDStatus())) {
					if (!wpsSwitch.isChecked()) {
					}
				}

				boolean currentServiceState = wpsSwitch.isChecked();

				// Optimistic flip before any reply: a checked switch (true) gives wpsState 0,
				// becomes unchecked and hides the pairing button, and the later 437 reply sets the
				// real state.
				wpsState = currentServiceState ? 0 : 1;
				wpsSwitch.setChecked(!currentServiceState);
				updatePairingVisibility();

				// Marks the loading as a toggle rather than a status read, so
				// canHandleActionButton will not cancel it.
				pending = false;
				showProgressDialog();

				// With no client, 438 is posted directly, and that in turn posts an empty 437 that
				// carries no obj and changes nothing.
				if (voxClient != null) {
					wpsToggleThread = voxClient.setWpsStatus(handler,
							!currentServiceState);
				} else {
					handler.sendEmptyMessage(438);
				}
				break;
			}

		} else {
			consume = false;
		}
		return consume;
	}

	/**
	 * Always the exact opposite of isWpsOnGuest; both read the preference live on each call.
	 */
	private boolean isWpsOnMain() {
		return !preferences.getUseWPSOnGuest();
	}

	private boolean isWpsOnGuest() {
		return preferences.getUseWPSOnGuest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		SahLog.info(TAG, "onAttach");
		this.activity = activity;
		// Casting here fails fast, with a clearer message, when the host activity does not
		// implement IWpsEasyBoxUsed.
		try {
			listener = (IWpsEasyBoxUsed) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCustomDialogButtonClicked(int dialogIdentifier, int dialogResultId,
			Bundle bundle) {

	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return true;
	}

	@Override
	public void onSlideClose() {

	}

	@Override
	public void onSlideOpen() {

	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return true;
	}

	@Override
	public String getSectionTitle() {
		return getString(R.string.wifi_section_settings_label);
	}

	/**
	 * Unregisters the broadcast receiver. Any exception is logged, so super.onPause() still runs.
	 */
	@Override
	public void onPause() {
		try {
			localBroadcastManager.unregisterReceiver(wifiConnectedReceiver);
		} catch (Exception e) {
			SahLog.errorWithThrowable(TAG, "Exception unregistering receiver", e);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		// Dismisses the loading view and the WPS dialog so neither outlives the visible page.
		onEditRequested();
		super.onStop();
	}

	/**
	 * Registers for WIFI_CONNECTED. This needs localBroadcastManager from onCreate(); otherwise the
	 * exception is logged and super.onResume() still runs.
	 */
	@Override
	public void onResume() {
		try {
			localBroadcastManager.registerReceiver(wifiConnectedReceiver, new IntentFilter(
					"eu.jalvirix.cordless.WIFI_CONNECTED"));
		} catch (Exception e) {
			SahLog.errorWithThrowable(TAG, "Exception unregistering receiver", e);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onResume, which registers the receiver on this manager.
		localBroadcastManager = CordlessApplication.getInstance()
				.getLocalBroadcastManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SahLog.info(TAG, "onCreateView");
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		// Loaded before any request, since onTouch and the 437 handler read it.
		preferences = VoxPreferences.getInstance(activity);
		bindPairingViews(rootView);
		bindWpsViews(rootView);
		setListeners();

		// call a thread to get status and set shown status
		if (!getIsClosing()) {
			// voxClient is assigned only here, so a page created while closing keeps it null.
			voxClient = VoxClient.getInstance();
			closeNotificationArea();
			showLoading();
			requestWpsStatus();
		}
		return rootView;
	}

	private void requestWpsStatus() {
		// Set before dispatching so canHandleActionButton can cancel the loading while this read
		// is outstanding.
		pending = true;
		if (voxClient != null) {
			wpsStatusThread = voxClient.requestWpsStatus(handler);
		} else {
			// Without a client, an empty 437 message is posted; the handler ignores it because obj
			// is null.
			handler.sendEmptyMessage(437);
		}
	}

	private void setListeners() {
		if (pairingButton != null) {
			pairingButton.setOnClickListener(this);
		}
		if (wpsSwitch != null) {
			wpsSwitch.setOnTouchListener(this);
		}
		if (useWpsOnGuestLayout != null) {
			useWpsOnGuestLayout.setOnClickListener(this);
		}
	}

	private void bindPairingViews(View view) {
		pairingButton = (LinearLayout) view.findViewById(R.id.pairingButton);
		wpsSwitch = (Switch) view.findViewById(R.id.switchWps);
	}

	private void bindWpsViews(View view) {
		useWpsOnGuestLayout = (RelativeLayout) view
				.findViewById(R.id.easybox_wps_is_used_on_layout);
		wpsIsUsedOnText = (SaHTextView) view.findViewById(R.id.wps_is_used_on);
		separator = view.findViewById(R.id.easybox_wps_separator_2);

		// The guest-network row and its separator start hidden, and nothing in this class makes
		// them visible.
		useWpsOnGuestLayout.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);
	}

	private void updatePairingVisibility() {
		// Pairing is offered only while WPS is on (wpsState 1).
		pairingButton.setVisibility((wpsState == 1) ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Hide progress dialog.
	 */
	public void onEditRequested() {
		hideLoading();
		// The dialog lookup needs a FragmentActivity; when the fragment is detached or activity is
		// null, progressDialog keeps its value.
		if (!isDetached() && activity != null) {
			Fragment fragmentDialog = ((FragmentActivity) activity)
					.getSupportFragmentManager().findFragmentByTag(
							"DIALOG_WPS");
			if (fragmentDialog != null) {
				((DialogFragment) fragmentDialog).dismiss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog() {

		SahLog.debug(TAG, "--------------- showProgressDialog");
		// One dialog per toggle: further calls do nothing until onEditRequested nulls the field.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(
					((FragmentActivity) activity).getSupportFragmentManager(),
					"DIALOG_WPS");
		}
	}

	@Override
	public boolean canHandleActionButton() {
		boolean handleEvent = true;
		// While a status read is pending, the first action press hides the loading and returns
		// false; during a toggle the loading stays and true is returned; with no loading shown the
		// base class decides.
		if (isLoadingShown()) {
			if (pending) {
				hideLoading();
				handleEvent = false;
			}
		} else {
			handleEvent = super.canHandleActionButton();
		}
		return handleEvent;
	}

	private Handler handler = new Handler() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Follows a toggle: rather than keeping the optimistic switch state, the status is
			// read again.
			case 438:
				if (voxClient != null) {
					wpsStatusThread = voxClient.requestWpsStatus(handler);
				} else {
					handler.sendEmptyMessage(437);
				}
				break;

			case 437:
				// A null obj means no answer and leaves the view untouched.
				if (msg.obj != null) {
					boolean changeToState = false;
					if (msg.obj instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							// The JSON reply has separate flags for the main and guest networks,
							// and the preference picks which one drives the switch; a missing key
							// is logged and leaves changeToState false.
							if (preferences.getUseWPSOnGuest()) {
								changeToState = jsonObject
										.getBoolean("JSON_GUEST_WPS_ENABLED_TAG");
							} else {
								changeToState = jsonObject
										.getBoolean("JSON_MAIN_WPS_ENABLED_TAG");
							}
						} catch (JSONException e) {
							SahLog.errorWithThrowable(TAG,
									"Exception parsing result", e);
						}
					} else {
						// Any non-JSON obj is cast to String, and any occurrence of "true" counts
						// as enabled.
						String response = (String) msg.obj;
						changeToState = response.contains("true");
					}

					// Closes the loading view and the dialog, then re-arms the WIFI_CONNECTED
					// refresh.
					onEditRequested();
					wifiConnectHandled = false;
					wpsState = (changeToState) ? 1 : 0;
					updatePairingVisibility();
					wpsSwitch.setChecked(changeToState);
				}
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false; // Do not consume the item
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return getString(R.string.wifi_section_wps_pairing_label);
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_wps_fragment;
	}

	@Override
	public void onDetach() {
		// Stops both request threads and drops the references before super.onDetach().
		if (wpsStatusThread != null) {
			wpsStatusThread.stopRunnable();
			wpsStatusThread = null;
		}
		if (wpsToggleThread != null) {
			wpsToggleThread.stopRunnable();
			wpsToggleThread = null;
		}
		super.onDetach();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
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
	public Fragment createNotificationAreaFragment(Fragment oldFragment) {
		// Reuses the existing header fragment when one is passed in, and creates
		// SahWpsTopFragmentSwipe only when there is none.
		return oldFragment != null ? oldFragment : new SahWpsTopFragmentSwipe();
	}
	
	/**
	 * Implemented by the host activity, which onAttach checks.
	 */
	public interface IWpsEasyBoxUsed {
	    /**
	     * Set the Guest as Wps.
	     * 
	     * @param isGuestView
	     *            whether WPS is used on the guest network.
	     */
	    public void setWpsOnGuestChecked(boolean isGuestView);
	}
}
