/*
 * Presents two rows that open MyLinkActivity: the history row passes type 3 and the start row
 * passes type 1. Both rows use the same request code. onActivityResult matches that code against
 * MyLinkActivity.refreshResult but takes no further action.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.MyLinkActivity;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class SahDiagnosticFragmentSwipe extends BaseFragment {
	
	public static int requestCode = 1;
	/**
	 * Static initialisers run in textual order, so this evaluates to 2. No code in this class
	 * starts an activity with it.
	 */
	public static int secondRequestCode = requestCode + 1;
	
	private LinearLayout ticketHistoryLayout;
	private LinearLayout startLayout;
	private Activity activity;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The static field is qualified by class name because the parameter shadows it.
		if ( SahDiagnosticFragmentSwipe.requestCode == requestCode && MyLinkActivity.refreshResult == resultCode ) {
			// nothing to do here
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View fragmentLayout = inflater.inflate(R.layout.sah_diagnostic_layout, container, false);
		
		initViews(fragmentLayout);
		setClickListeners();
		
		return fragmentLayout;
	}
	
	private void setClickListeners() {
		ticketHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTicketHistory();
			}
		});
		
		startLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTest();
			}
		});
	}
	
	private void initViews(View fragmentLayout) {
		ticketHistoryLayout = (LinearLayout) fragmentLayout.findViewById(R.id.ticket_history_layout);
		startLayout = (LinearLayout) fragmentLayout.findViewById(R.id.start_layout);
	}
	
	private void openTicketHistory() {
		Intent intent = new Intent(activity, MyLinkActivity.class);
		intent.putExtra("eu.jalvirix.cordless.MyLinkActivity.Type", 3);
		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}
	
	public void startTest() {
		Intent intent = new Intent(activity, MyLinkActivity.class);
		intent.putExtra("eu.jalvirix.cordless.MyLinkActivity.Type", 1);
		startActivityForResult(intent, requestCode);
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
	public String getTitle() {
		return getString(R.string.my_line_diagnostic_label);
	}
	
	@Override
	public int getActionBarMenuBtnType() {
		// Same menu button type value as the sibling child sections.
		return 1;
	}
	
	@Override
	public int getMenuResId() {
		return 0;
	}
}
