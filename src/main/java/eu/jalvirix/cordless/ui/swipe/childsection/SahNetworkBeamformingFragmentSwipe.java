/*
 * Shows a fixed beamforming layout and sets the text of the host activity's action bar title.
 * onAttach stores the activity, and onCreateView needs it because the title view is looked up in
 * the activity's layout, not in the inflated fragment view. The options-menu overrides report no
 * menu resource and handle no items.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahNetworkBeamformingFragmentSwipe extends BaseFragment {

	SaHTextView actionBarTitle = null;
	private Activity activity;


	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.sah_beamforming, container, false);
		// The title is set on the activity's action bar view during onCreateView, so it changes
		// whenever this fragment's view is created.
		setHasOptionsMenu(true);

		findTitleView(rootView);
		actionBarTitle.setText(R.string.actionbar_title_beamforming);
		
		return rootView;
	}

	/**
	 * Find action bar title views and save them.
	 */
	private void findTitleView(View v) {
		// Searches the activity's view hierarchy, so the activity layout must contain
		// actionbar_textView; otherwise actionBarTitle is null when onCreateView sets its text.
		actionBarTitle = (SaHTextView) activity.findViewById(R.id.actionbar_textView);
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
		return false;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.actionbar_title_beamforming);
	}
}
