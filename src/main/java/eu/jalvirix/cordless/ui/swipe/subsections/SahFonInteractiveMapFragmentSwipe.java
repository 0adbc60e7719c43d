/*
 * Map page of the swipe UI that supplies SwipePageFragment with its content layout, menu resource
 * and title, and turns off the notification area and its slide. The map, dialog, geocoder,
 * progress-cancel and click callbacks it declares have empty bodies, and menu selections return
 * false. What the page shows and does therefore comes from the base class working with these
 * values and the inflated layout.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonFavDisplayFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.utils.GeocoderWrapper;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.SavedMapInfoHelper;

public class SahFonInteractiveMapFragmentSwipe extends SwipePageFragment
		implements View.OnClickListener, OnMapReadyCallback,
		GeocoderWrapper.GeocoderWrapperListener,
		SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener,
		SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled,
		DialogInterface.OnClickListener{

	public final static String logTag = SahFonInteractiveMapFragmentSwipe.class.getSimpleName();

	public interface SahFonMapFragmentCallbacks {

	}

	public void onMapInfoSaved(SavedMapInfoHelper savedMapInfoHelper) {
	}

	public void onFavouriteMarkerSelected(
			SahFonFavDisplayFragmentSwipe.FavouriteMarker favouriteMarker) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SahLog.debug(logTag, "onCreateView");
		// The view is built entirely by the base class, and the cast only checks that it is a
		// ViewGroup, throwing ClassCastException for any other View type.
		return (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCanceled() {
	}

	@Override
	public void onCustomDialogButtonClicked(int requestCode, int resultCode,
			Bundle dialogResultBundle) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	public void setAddressFromSearch(final String searchAddress) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onMapReady(GoogleMap map) {
	}

	@Override
	public String getFragmentTag() {
		return logTag;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_fon_interactive_map;
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return false;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment prevFragment) {
		// No notification area fragment is produced, which matches isNotificationAreaAvailable
		// returning false.
		return null;
	}

	@Override
	public void onSlideClose() {

	}

	@Override
	public String getSectionTitle() {
		// The section title is a single space, not null or an empty string.
		return " ";
	}

	@Override
	public String getTitle() {

		return getString(R.string.fon_interactive_map_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public int getMenuResId() {
		return R.menu.in_fon_map_menu;
	}

	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning false leaves the selection unhandled, so Android can pass it on to other
		// handlers such as the host activity.
		return false;
	}

	public boolean isMapToolbarHidden() {
		// The map toolbar is always reported as shown.
		return false;
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public void onSlideOpen() {

	}
}
