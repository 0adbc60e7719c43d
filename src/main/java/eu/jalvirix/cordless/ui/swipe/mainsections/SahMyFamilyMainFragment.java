/*
 * Builds a two-page swipe section on SwipeMainFragment with a two-button layout. After the base
 * view is built, page 0 (SahMyFamilyComponentsFragmentSwipe) and page 1
 * (SahMyFamilyPinboardFragmentSwipe) are each given this fragment through setParentContainer.
 * Pages are created only while the child fragment manager lists no fragments. On closing, every
 * SwipePageFragment child is flagged as closing.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyFamilyComponentsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyFamilyPinboardFragmentSwipe;

import java.util.ArrayList;
import java.util.List;

public class SahMyFamilyMainFragment extends SwipeMainFragment {

	public static final String TAG = SahMyFamilyMainFragment.class.getName();
	/**
	 * Sizes both the tab-id array and the page count, but getTabIds writes indices 0 and 1
	 * directly, so a value below 2 would throw ArrayIndexOutOfBoundsException there.
	 */
	private static int PAGE_COUNT = 2;
	private Activity activity;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		((SahMyFamilyComponentsFragmentSwipe) 
				getPageAdapter().getItem(0))
				.setParentContainer(SahMyFamilyMainFragment.this);
		
		((SahMyFamilyPinboardFragmentSwipe) 
				getPageAdapter().getItem(1))
				.setParentContainer(SahMyFamilyMainFragment.this);
		
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected int[] getTabIds() {
		// Two ids in left, right order, matching the two pages.
		int[] buttonIds = new int[PAGE_COUNT];
		buttonIds[0] = R.id.my_family_btn_left;
		buttonIds[1] = R.id.my_family_btn_right;
		return buttonIds;
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		return R.layout.sah_myfamily_button_layout;
	}

	@Override
	public int getNumberOfPages() {
		return PAGE_COUNT;
	}

	@Override
	protected List<SwipePageFragment> createPages() {
		List<SwipePageFragment> createdFragments = new ArrayList<SwipePageFragment>(
				getNumberOfPages());
		// Once the child fragment manager lists fragments, as after recreation, null is returned
		// instead of a second set of pages.
		if (getChildFragmentManager().getFragments() == null) {
			createdFragments.add(new SahMyFamilyComponentsFragmentSwipe());
			createdFragments.add(new SahMyFamilyPinboardFragmentSwipe());
		} else {
			return null;
		}
		return createdFragments;
	}

	@Override
	protected int getSubSectionIndex() {
		// Returns a drawable resource id, not a position.
		return R.drawable.main_icon_my_family_red;
	}

	@Override
	public void onPagesClosing() {
		// A null list means there are no child fragments yet, so nothing is flagged.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment frag : fragments) {
				if (frag instanceof SwipePageFragment)
					((SwipePageFragment) frag).setIsClosing(true);
			}
		}
	}

}
