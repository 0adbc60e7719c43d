/*
 * Builds a three-page swipe section on SwipeMainFragment. getTabIds and getCentralButtonsLayoutRes
 * supply three buttons, and createPages makes the pages only while the child fragment manager
 * lists no fragments. searchAddress, showFavouriteMarker and showSavedMap each cast page 0 of the
 * page adapter to SahFonInteractiveMapFragmentSwipe and hand it their argument. On closing, every
 * SwipePageFragment child is flagged as closing, and then the application's Fon user data is
 * cleared.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonFavDisplayFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonInteractiveMapFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonVodafoneWifiFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahPinManagement;
import eu.jalvirix.cordless.utils.SavedMapInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class SahFonMainFragment extends SwipeMainFragment {

	public static final String TAG = SahFonMainFragment.class.getSimpleName();
	private FragmentActivity activity;
	private int[] buttonIds;
	public static String updateMapsAction = "update_maps";

	@Override
	protected int[] getTabIds() {
		// A new array is built on each call, holding three ids in left, center, right order to
		// match getNumberOfPages and the three pages from createPages.
		buttonIds = new int[3];
		buttonIds[0] = R.id.fon_left;
		buttonIds[1] = R.id.fon_center;
		buttonIds[2] = R.id.fon_right;
		return buttonIds;
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		return R.layout.sah_fon_3_btn_layout;
	}

	@Override
	public int getNumberOfPages() {
		return 3;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = ((FragmentActivity) activity);
	}

	public void updateActionBar() {
	}

	public void searchAddress(String address) {
		// Page 0 must be the SahFonInteractiveMapFragmentSwipe that createPages adds first, or the
		// cast throws ClassCastException; with no adapter yet, the address is dropped.
		if(getPageAdapter()!=null)
			((SahFonInteractiveMapFragmentSwipe) getPageAdapter().getItem(0))
				.setAddressFromSearch(address);
	}

	/**
	 * Forwards to page 0 in the same way as searchAddress, but there is no adapter check, so
	 * getPageAdapter() must be non-null when this is called.
	 */
	public void showFavouriteMarker(SahFonFavDisplayFragmentSwipe.FavouriteMarker marker) {

		((SahFonInteractiveMapFragmentSwipe) getPageAdapter().getItem(0))
				.onFavouriteMarkerSelected(marker);
	}

	public void showSavedMap(SavedMapInfoHelper info) {

		((SahFonInteractiveMapFragmentSwipe) getPageAdapter().getItem(0))
				.onMapInfoSaved(info);
	}

	@Override
	protected List<SwipePageFragment> createPages() {
		List<SwipePageFragment> createdFragments = new ArrayList<SwipePageFragment>(
				3);
		// New pages are built only when the child fragment manager has no fragment list yet. Once
		// it lists fragments, as after recreation, null is returned instead of a second set.
		if (getChildFragmentManager().getFragments() == null) {
			// Order matters: index 0 must stay the map page, because all three forwarding methods
			// cast it.
			createdFragments.add(new SahFonInteractiveMapFragmentSwipe());
			createdFragments.add(new SahFonVodafoneWifiFragmentSwipe());
			createdFragments.add(new SahPinManagement());
			return createdFragments;
		}
		return null;
	}

	@Override
	protected int getSubSectionIndex() {
		// Returns a drawable resource id, not a position.
		return R.drawable.fon_title_vfwifi;
	}

	@Override
	public void onPagesClosing() {
		// A null list means there are no child fragments, so the loop is skipped, but the user
		// data below is still cleared.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment frag : fragments) {
				if (frag instanceof SwipePageFragment)
					((SwipePageFragment) frag).setIsClosing(true);
			}
		}
		CordlessApplication.getInstance().clearFonUserData();
	}
}
