/*
 * Hosts the phone section as three swipe pages, created in the order call log, dialer, contact
 * list, so the adapter positions 0 and 2 used by the public methods reach the call log and the
 * contact list. Each forwarding method does nothing, or returns null, while no page adapter
 * exists. The in-call flag only matters if it is set before createPages runs, because that is the
 * one place it is read, to give the contact page its arguments.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahCallLogFragSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahContactListFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahDialerFragmentSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.List;

public class SahPhoneMainFragment extends SwipeMainFragment {

	public final static String TAG = SahPhoneMainFragment.class.getSimpleName();
	
	private boolean inCallMode = false;

	/**
	 * Page 0 is always the call log, as set by the order in createPages; it deletes all call
	 * logs and then leaves edit mode.
	 */
	public void clearCallLog() {
		if(getPageAdapter() != null) {
			SahCallLogFragSwipe sahCallLogFragSwipe = ((SahCallLogFragSwipe)getPageAdapter().getItem(0));
			sahCallLogFragSwipe.deleteAllCallLogs();
			sahCallLogFragSwipe.exitEditMode();
		}
	}

	/**
	 * Returns null when no adapter exists yet, so callers must check the result before using it.
	 */
	public SwipePageFragment getContactListFragment() {
		if(getPageAdapter() != null) {
			return (SwipePageFragment) getPageAdapter().getItem(2);
		}
		return null;
	}

	public void onLinesLoaded() {
		if(getPageAdapter() != null) {
			SahLog.debug(TAG, "handleFinishLineLoader");
			((SahCallLogFragSwipe)getPageAdapter().getItem(0)).handleFinishLineLoader();
		}
	}

	public void refreshCallLog() {
		if (getPageAdapter() != null) {
			((SahCallLogFragSwipe)getPageAdapter().getItem(0)).updateCallLog();
		}
	}
	
	public void refreshContactList() {
		if (getPageAdapter() != null) {
			((SahContactListFragmentSwipe)getPageAdapter().getItem(2)).onEditRequested();
		}
	}

	public void reloadContacts() {
		// Only sets a static flag on the contact list class; no page instance is called here, so
		// nothing reloads at this point.
		SahContactListFragmentSwipe.reloadRequested = true;
	}
	
	public void refreshVoicemail(){
		if(getPageAdapter() != null) {
			((SahCallLogFragSwipe)getPageAdapter().getItem(0)).updateMissedCallsNotification();
		}
	}
	
	public void setInCallMode(boolean value){
		inCallMode = value;
	}

	@Override
	protected int[] getTabIds() {
		return new int[]{R.id.btn_left, R.id.btn_center, R.id.btn_right};
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		return R.layout.sah_phone_3_btn_layout_swipe;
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
			fragments.add(new SahCallLogFragSwipe());
			fragments.add(new SahDialerFragmentSwipe());
			SwipePageFragment contactFragment = new SahContactListFragmentSwipe();
			// Outside call mode the contact page gets no arguments at all; in call mode it
			// receives open_mode set to 1.
			if(inCallMode) {
				Bundle bundle = new Bundle();
				bundle.putInt("open_mode", 1);
				contactFragment.setArguments(bundle);
			}
			fragments.add(contactFragment);
		} else {
			fragments = null;
		}
		return fragments;
	}

	@Override
	protected int getSubSectionIndex() {
		return R.drawable.title_phone;
	}

	@Override
	public void onPagesClosing() {
		// Marks each child that is a SwipePageFragment as closing; other child fragments are left
		// alone, and a null list means there is nothing to mark.
		List<Fragment> list = getChildFragmentManager().getFragments();
		if(list != null) {
			for(Fragment fragment : list) {
				if(fragment instanceof SwipePageFragment) {
					((SwipePageFragment)fragment).setIsClosing(true);
				}
			}
		}
	}
}
