/*
 * Hosts the safe network section as three swipe pages, created in the order malware, parental
 * control, time lock, and forwards antimalware state to the malware page at adapter position 0.
 * Both forwarding methods do nothing while no page adapter exists. Pages are built only when the
 * child fragment manager holds no fragments yet, and closing flags every page child.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.support.v4.app.Fragment;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahSafeNetMalwareFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahSafeNetParentalFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahSafeNetTimelockFragmentSwipe;

import java.util.ArrayList;
import java.util.List;

public class SahSafeNetworkMainFragment extends SwipeMainFragment {

	public final static String TAG = SahSafeNetworkMainFragment.class.getSimpleName();
	
	private int[] buttonIds;

	@Override
	protected int getSubSectionIndex() {
		return R.drawable.title_safenetwork;
	}

	@Override
	protected int[] getTabIds() {
		// A fresh three-element array is built and stored in buttonIds on every call, replacing
		// any earlier one.
		buttonIds = new int[3];
		buttonIds[0] = R.id.malware_left;
		buttonIds[1] = R.id.malware_center;
		buttonIds[2] = R.id.malware_right; 
		return buttonIds;
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		return R.layout.sah_safe_network_3_btn_layout;
	}

	@Override
	public int getNumberOfPages() {
		return 3;
	}

	@Override
	protected List<SwipePageFragment> createPages() {
		List<SwipePageFragment> fragments = new ArrayList<SwipePageFragment>(3);
		// Pages are only created while the child FragmentManager holds no fragments
		if(getChildFragmentManager().getFragments() == null) {
			fragments.add(new SahSafeNetMalwareFragmentSwipe());
			fragments.add(new SahSafeNetParentalFragmentSwipe());
			fragments.add(new SahSafeNetTimelockFragmentSwipe());
		} else {
			fragments = null;
		}
		return fragments;
	}

	@Override
	public void onPagesClosing() {
		List<Fragment> list = getChildFragmentManager().getFragments();
		if(list != null) {
			for(Fragment fragment : list) {
				if(fragment instanceof SwipePageFragment) {
					((SwipePageFragment)fragment).setIsClosing(true);
				}
			}
		}
	}
	
	/**
	 * Both this and setAntimalwareSwitch go to page 0 but call different methods on it,
	 * setAntimalware and setSwitch, so choose the one whose page-side effect is wanted.
	 */
	public void setAntimalware(boolean isEnabled) {
		if(getPageAdapter() != null) {
			((SahSafeNetMalwareFragmentSwipe)getPageAdapter().getItem(0)).setAntimalware(isEnabled);
		}
	}
	
	public void setAntimalwareSwitch(boolean isEnabled) {
		if(getPageAdapter() != null) {
			((SahSafeNetMalwareFragmentSwipe)getPageAdapter().getItem(0)).setSwitch(isEnabled);
		}
	}
}
