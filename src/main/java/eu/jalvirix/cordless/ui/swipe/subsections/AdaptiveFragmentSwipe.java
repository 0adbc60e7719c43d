/*
 * Builds a fragment page from a list of widget descriptions that the caller puts in the public
 * rows field. When the view is created, each row is handed to AdaptableLayoutUtils.addWidgets
 * together with the host activity and the layout's scroll_view_linear_layout container. The page
 * has no title, no menu, no action button, and handles no menu items.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.AdaptableLayoutUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class AdaptiveFragmentSwipe extends BaseFragment {
	
	private Activity hostActivity;

	/**
	 * Must be assigned before onCreateView runs, because it is read there. It is not kept in the
	 * fragment's arguments.
	 */
	public ArrayList<HashMap<String, String>> rows;
	
	private LinearLayout scrollLinearLayout;
	
	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for onCreateView, which runs after onAttach and needs the activity to build the
		// widgets.
		hostActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.adaptive_fragment, container, false);

		scrollLinearLayout = (LinearLayout)v.findViewById(R.id.scroll_view_linear_layout);
        AdaptableLayoutUtils.addWidgets(hostActivity, null, scrollLinearLayout, rows);
        
		return v;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
