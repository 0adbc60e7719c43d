/*
 * Defines the components page of the family section as a swipe page with no notification area, no
 * section title and no handled menu items. It only supplies its layout, title and tag to
 * SwipePageFragment, and keeps a reference to its parent container, set through
 * setParentContainer.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyFamilyMainFragment;

public class SahMyFamilyComponentsFragmentSwipe extends SwipePageFragment {

	/**
	 * Uses the fully qualified class name as the fragment tag that getFragmentTag returns.
	 */
	private final static String tag = SahMyFamilyComponentsFragmentSwipe.class.getName();
	
	/**
	 * Linked parent container
	 */
	private SahMyFamilyMainFragment parentContainer = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View creation is left to SwipePageFragment; this page adds no views or listeners of its
		// own.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	@Override
	public String getFragmentTag() {
		return tag;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.fragment_sah_my_family_components_fragment_swipe;
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return false;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment previousFragment) {
		// Returns null, which matches isNotificationAreaAvailable returning false.
		return null;
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public void onSlideClose() {
	}

	@Override
	public void onSlideOpen() {
	}

	@Override
	public String getSectionTitle() {
		// There is no section title, just a fragment title in this case
		return null;
	}

	@Override
	public String getTitle() {
		return getString(R.string.my_family_section_components_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		// The menu button type and the menu resource are both 0, and options selection always
		// returns false, so no menu item is handled here.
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

	public void setParentContainer(SahMyFamilyMainFragment parentContainer){
		this.parentContainer = parentContainer;
	}

}
