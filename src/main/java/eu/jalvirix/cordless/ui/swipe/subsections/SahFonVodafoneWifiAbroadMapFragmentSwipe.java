/*
 * Fragment that inflates the sah_fon_abroad_map layout, takes its title from a string resource,
 * and has no menu resource and no handled menu items. It stores the attached activity and records
 * whether its view was rebuilt from saved state.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class SahFonVodafoneWifiAbroadMapFragmentSwipe extends BaseFragment {

	public final static String logTag = SahFonVodafoneWifiAbroadMapFragmentSwipe.class
			.getSimpleName();

	private Activity activity;

	private boolean wasRestored = false;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.sah_fon_abroad_map, container,
				false);

		// A non-null bundle means the view is being rebuilt from saved state, and the flag is only
		// ever set here, never cleared.
		if (savedInstanceState != null) {
			wasRestored = true;
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return getString(R.string.fon_abroad_map_title);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu selection to other handlers.
		return false;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

}
