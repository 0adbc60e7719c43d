/*
 * Drives the Fon Wi-Fi page of a swipe view. A switch turns a Fon hotspot on or off through
 * VoxClient, rows for favorites, abroad and Wi-Fi info pass clicks to the hosting activity's
 * listener, and a top notification area is opened while the hotspot is on. Opening the slide
 * requests the current status and shows a progress dialog; the Handler receives the replies, sets
 * the switch, updates the notification area and dismisses the dialog through onEditRequested.
 * Turning the hotspot off first asks for confirmation through a dialog whose answer comes back in
 * onCustomDialogButtonClicked. The activity and the progress dialog live in static fields shared
 * by every instance and by the static helpers.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxSettings;

public class SahFonVodafoneWifiFragmentSwipe extends SwipePageFragment implements View.OnClickListener, View.OnTouchListener,
		SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	public static final String logTag = SahFonVodafoneWifiFragmentSwipe.class.getSimpleName();

	/**
	 * Static so that the static onEditRequested and showProgressDialog can reach the fragment
	 * manager. It is set in onAttach, so those helpers need an attach first, and each attach
	 * replaces it for all instances.
	 */
	private static FragmentActivity activity;

	private SahFonVodafoneWifiTopFragmentSwipe topFragment = null;

	/* Ui items */
	private RelativeLayout favoritesLayout, abroadLayout, wifiInfosLayout;
	private SaHTextView favoritesNumText;
	private Switch wifiSwitch;

	/**
	 * Non-null while a progress dialog is shown under the tag DIALOG. showProgressDialog creates
	 * no second dialog while it is set, and onEditRequested clears it after dismissing.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;

	/* Database adapter */
	private SahDBAdapter dbAdapter = null;

	/**
	 * Holds the requested hotspot state. setFonHotspot writes the wanted value before the reply
	 * arrives, and the handler then either applies it to the switch or resets it from the switch.
	 */
	private boolean fonHotspotStatus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before the listener cast, so the static field is set even when the cast below
		// fails.
		SahFonVodafoneWifiFragmentSwipe.activity = (FragmentActivity) activity;

		try {
			// The host activity must implement OnSahFonVodafoneWifiListener. Otherwise a
			// ClassCastException naming the activity is thrown and super.onAttach is never
			// reached.
			listener = (OnSahFonVodafoneWifiListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Views, listeners and the database adapter are set up only when getIsClosing() is false.
		// Otherwise these fields keep their earlier values, which is why onSlideOpen checks
		// dbAdapter for null.
		if (!getIsClosing()) {
			fonHotspotStatus = false;

			dbAdapter = SahDBAdapter.getInstance(activity);

			/* UI Init */
			initViews(view);
			bindListeners();

		}
		return view;
	}

	private void initViews(View view) {
		favoritesLayout = (RelativeLayout) view.findViewById(R.id.favoritesLayout);
		favoritesNumText = (SaHTextView) view.findViewById(R.id.favoritesNum);
		abroadLayout = (RelativeLayout) view.findViewById(R.id.abroadLayout);
		wifiInfosLayout = (RelativeLayout) view.findViewById(R.id.wifiInfos);
		wifiSwitch = (Switch) view.findViewById(R.id.wifiSwitch);
	}

	private void bindListeners() {
		favoritesLayout.setOnClickListener(this);
		abroadLayout.setOnClickListener(this);
		// The switch gets a touch listener, not a check listener, so every change of its state
		// goes through onTouch and the handler.
		wifiSwitch.setOnTouchListener(this);
		wifiInfosLayout.setVisibility(View.VISIBLE);
		wifiInfosLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favoritesLayout:
			openFavorites();
			break;

		case R.id.abroadLayout:
			listener.onAbroadRequested();
			break;

		case R.id.wifiInfos:
			listener.onWifiInfosRequested();
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.wifiSwitch) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				// The requested state is the opposite of the current one. With the switch checked,
				// a tap asks to turn off and opens the confirmation dialog; with it unchecked, the
				// hotspot is turned on at once.
				confirmWifiToggle(!wifiSwitch.isChecked());
				break;
			}

		}

		// Returning true consumes every touch on the switch, so the switch never toggles itself.
		// Its checked state changes only when the handler calls setChecked after a reply.
		return true;
	}

	/*********************************************************
	 * Private methods
	 *********************************************************/

	/**
	 * Request Fon hotspot status from the VoxClient
	 */
	private void requestFonStatus() {

		VoxClient voxClient = VoxClient.getInstance();

		try {
			// The dialog is shown before the request so that the handler's onEditRequested call on
			// the reply can dismiss it.
			showProgressDialog(true);

			// When there is no VoxClient instance, an empty message 477 is posted to the handler
			// instead of a request.
			if (voxClient != null)
				voxClient.requestFonHotspotStatus(handler);
			else
				handler.sendEmptyMessage(477);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start the request FON to switch ON/OFF hotspot
	 * 
	 * @param status
	 *            true to switch ON, false to switch OFF
	 */
	private void setFonHotspot(boolean status) {
		VoxClient voxClient = VoxClient.getInstance();

		// Set before the request so that the reply can tell success from failure. Example: the
		// switch is unchecked and status is true, so the field becomes true. A TRUE reply checks
		// the switch and opens the notification area; a FALSE reply resets the field to false from
		// the unchanged switch.
		fonHotspotStatus = status;
		try {
			showProgressDialog(true);
			if (voxClient != null)
				voxClient.setFonHotspotStatus(handler, status);
			else
				handler.sendEmptyMessage(477);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Receives the FON status responses */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 475: // MSG_GET_FON_STATUS
				VoxSettings voxSettings = (VoxSettings) msg.obj;
				// A null settings object leaves the switch and the notification area untouched,
				// but the dialog is still dismissed below.
				if (voxSettings != null) {
					boolean fonhotspotStatus = voxSettings.getFonhotspotStatus();
					wifiSwitch.setChecked(fonhotspotStatus);
					fonHotspotStatus = fonhotspotStatus;
					updateNotificationArea(wifiSwitch.isChecked());
					SahLog.d(logTag, "MSG_GET_FON_STATUS received status = " + fonhotspotStatus);
				} else {
					SahLog.e(logTag, "MSG_GET_FON_STATUS status not received");
				}
				onEditRequested();
				break;
			case 476: // MSG_SET_FON_STATUS
				if (msg != null && msg.obj != null) {
					Boolean fonStatusHotspot = (Boolean) msg.obj;
					if (fonStatusHotspot != null) {
						// TRUE means the requested state took effect, so the switch and the
						// notification area take fonHotspotStatus. FALSE restores the field from
						// the switch, which did not change during the request.
						if (fonStatusHotspot) {
							SahLog.d(logTag, "MSG_SET_FON_STATUS OK");
							wifiSwitch.setChecked(fonHotspotStatus);
							updateNotificationArea(fonHotspotStatus);
						} else {
							SahLog.e(logTag, "MSG_SET_FON_STATUS NOK: reset switch to previous status");
							fonHotspotStatus = wifiSwitch.isChecked();
						}
					} else {
						SahLog.e(logTag, "MSG_SET_FON_STATUS status not received");
					}
				} else {
					SahLog.e(logTag, "MSG_SET_FON_STATUS status not received");
				}
				// Runs after every 476 reply, including missing or failed ones, so the progress
				// dialog is closed whatever the outcome.
				onEditRequested();
				break;
			}

		}
	};

	public interface OnSahFonVodafoneWifiListener {
		public void onFavoritesRequested();

		public void onAbroadRequested();

		public void onWifiInfosRequested();
	}

	private OnSahFonVodafoneWifiListener listener;

	@Override
	public void onSlideClose() {

	}

	@Override
	public String getFragmentTag() {
		return logTag;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_fon_myvodafone;
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return true;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment previousFragment) {

		// Reuses the fragment the caller passes back when there is one. It must be a
		// SahFonVodafoneWifiTopFragmentSwipe, or the cast throws ClassCastException.
		if (previousFragment == null) {
			topFragment = new SahFonVodafoneWifiTopFragmentSwipe();
		} else {
			topFragment = (SahFonVodafoneWifiTopFragmentSwipe) previousFragment;
		}
		return topFragment;
	}

	/**
	 * Ties the notification area to the hotspot: true opens it and false closes it. The handler
	 * calls this with the state it has just applied to the switch.
	 */
	public void updateNotificationArea(boolean isWifiOn) {
		if (!isWifiOn) {
			SahLog.d(logTag, "wifi switch is " + isWifiOn + " open notif area");

			closeNotificationArea();

		} else {
			openNotificationArea();
			SahLog.d(logTag, "wifi switch is " + isWifiOn + " clsoe notif area");
		}
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public void onSlideOpen() {
		// Each time the slide opens, the hotspot status is fetched again behind a progress dialog,
		// the stored Fon user data is cleared, and the favorites count is read again from the
		// database.
		requestFonStatus();
		CordlessApplication.getInstance().clearFonUserData();

		if (dbAdapter != null)
			favoritesNumText.setText(String.valueOf(dbAdapter.getNumberFonHotspot()));
	}

	@Override
	public String getSectionTitle() {
		return " ";
	}

	@Override
	public String getTitle() {
		return getString(R.string.fon_mywifi_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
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

	private void confirmWifiToggle(boolean turnON) {

		// Turning on needs no confirmation. Turning off shows dialog 901, whose answer arrives in
		// onCustomDialogButtonClicked.
		if (turnON) {
			setFonHotspot(true);
		} else {
			SahCustomFragmentDialogSwipe switchFonSwipe = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, 0,
					logTag, null, R.string.fon_title_my_vodafone_wifi, R.string.fon_dialog_details, R.string.ok, R.string.cancel, 0);
			switchFonSwipe.show(activity.getSupportFragmentManager(), "SWITCH_VODAFONE_WIFI");
		}
	}

	@Override
	public void onCustomDialogButtonClicked(int depth, int result, Bundle args) {
		// Only button 1 turns the hotspot off. Cancel, or any other result or depth, does nothing,
		// and because the switch was never changed it still shows on.
		if (depth == 0 && result == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			// confirm pressed - switch hotspot OFF
			setFonHotspot(false);
		}
	}

	private void openFavorites() {
		listener.onFavoritesRequested();
	}

	public static void onEditRequested() {
		SahLog.d(logTag, "--------------- dismissDialog");

		if (activity != null) {
			// Looks the dialog up by the DIALOG tag used in showProgressDialog rather than through
			// the field, then clears the field so that the next showProgressDialog creates a new
			// dialog.
			DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG");

			if (fragment != null)
				fragment.dismiss();

			progressDialog = null;
		}
	}

	private static void showProgressDialog(boolean fakeProgress) {
		SahLog.d(logTag, "--------------- showProgressDialog");

		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(fakeProgress);
			// Needs the activity set in onAttach. The dialog is shown under the tag DIALOG that
			// onEditRequested looks up.
			progressDialog.show(activity.getSupportFragmentManager(), "DIALOG");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
