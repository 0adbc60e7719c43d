/*
 * Lets the user pick whether WPS pairing targets the main Wi-Fi or the guest network, shown as two
 * tappable rows. onCreateView inflates the layout, wires both rows to onClick, reads the stored
 * choice from VoxPreferences and applies it. selectMainWifi and selectGuest each recolor both
 * labels and write the choice back, so the highlighted row and the saved preference stay in step.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahEasyBoxWpsPairingWifiChoice extends BaseFragment implements View.OnClickListener {

	public static final String TAG   							= SahEasyBoxWpsPairingWifiChoice.class.getSimpleName();
	private VoxClient voxClient;
	private VoxPreferences voxPreferences;
	private LinearLayout rootLayout								= null;
	private LinearLayout mainWifiLayout							= null;
	private LinearLayout guestLayout 							= null;
	private SaHTextView mainWifiText							= null;
	private SaHTextView guestText							    = null;
	private Activity activity									= null;
	
	@Override
	public void onAttach(Activity activity) {
		// Kept for the resource lookups in selectMainWifi and selectGuest and for
		// VoxPreferences.getInstance; onAttach runs before onCreateView, so it is set by then.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sah_easybox_wps_pairing_choice, container, false);
		// findViews must run before setClickListeners and before either select method, because
		// both dereference the row and label fields it fills.
		findViews(rootView);
		setClickListeners();
		
		rootLayout = (LinearLayout)rootView;
		
		voxClient = VoxClient.getInstance();
		voxPreferences = VoxPreferences.getInstance(activity);
		
		// The starting highlight follows the stored preference; the select call also writes that
		// same value back, which leaves it unchanged.
		if(voxPreferences.getUseWPSOnGuest()) {
			selectGuest();
		} else {
			selectMainWifi();
		}


		return rootView;
	}

	private void setClickListeners() {
		mainWifiLayout.setOnClickListener(this);
		guestLayout.setOnClickListener(this);
	}

	private void findViews(View rootView) {
		mainWifiLayout = (LinearLayout) rootView.findViewById(R.id.main_wifi_layout);
		guestLayout = (LinearLayout) rootView.findViewById(R.id.guest_layout);
		mainWifiText = (SaHTextView) rootView.findViewById(R.id.main_wifi_txt);
		guestText = (SaHTextView) rootView.findViewById(R.id.guest_txt);
	}

	@Override
	public String getTitle() {
		return getString(R.string.wifi_section_wps_pairing_label);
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
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.main_wifi_layout:
				// A tap on the row that is already chosen does nothing; only a real change of
				// choice recolors the labels and saves.
				if( voxPreferences.getUseWPSOnGuest() == true )
				{
					selectMainWifi();
				}
				break;
			case R.id.guest_layout:
				if( voxPreferences.getUseWPSOnGuest() == false )
				{
					selectGuest();
				}
				break;
		}
	}

	/**
	 * Highlights the main label, puts the guest label back to the normal color and stores false;
	 * selectGuest is the mirror image and stores true.
	 */
	private void selectMainWifi() {
		mainWifiText.setTextColor(activity.getResources().getColor(R.color.vodafone_cyan));
		guestText.setTextColor(activity.getResources().getColor(R.color.contact_name));	
		voxPreferences.setUseWPSOnGuest(false);
	}
	
	private void selectGuest() {
		guestText.setTextColor(activity.getResources().getColor(R.color.vodafone_cyan));
		mainWifiText.setTextColor(activity.getResources().getColor(R.color.contact_name));
		voxPreferences.setUseWPSOnGuest(true);
	}
}
