/*
 * Shows the home-camera pairing wizard layout. Tapping its connect-camera row clears
 * SahHomeCameraLoader.showWizard and starts the WPS pairing activity in pairing mode, through the
 * host activity with request code 1339. For the action bar it gives the home-camera label, button
 * type 0, menu id 0 and a disabled action button. Options items are passed on unhandled.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahHomecameraWpsPairingInProgressActivity;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class SahHomeCameraWizard extends BaseFragment {
	public static final String TAG = SahHomeCameraWizard.class.getSimpleName();
	/**
	 * Set in onAttach and used by the click listener; it must be attached before any tap.
	 */
	private Activity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	public int getMenuResId() {

		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returning false leaves every item for other handlers.
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.sah_camera_pairing_wizard_layout,
				container, false);

		LinearLayout addIcon = (LinearLayout) rootView.findViewById(R.id.wpsCameraWizardConnectCameraLayout);
		addIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(hostActivity,
						SahHomecameraWpsPairingInProgressActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt(SahHomecameraWpsPairingInProgressActivity.LAUNCH_MODE_EXTRA,
								SahHomecameraWpsPairingInProgressActivity.MODE_WPS_PAIRING);
				mIntent.putExtras(mBundle);
				// The static flag that SahHomeCameraLoader sets when no cameras are known is
				// cleared as soon as pairing starts.
				SahHomeCameraLoader.showWizard = false;
				// Started on the activity, so the result reaches the activity's onActivityResult,
				// and this fragment's override below does not receive it.
				hostActivity.startActivityForResult(mIntent, 1339);
			}
		});

		return rootView;
	}

	@Override
	protected int getSubSectionIndex() {

		return R.drawable.homecame;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

}
