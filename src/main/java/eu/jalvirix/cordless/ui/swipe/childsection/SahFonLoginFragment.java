/*
 * Shows the sah_fon_login layout and leaves every BaseFragment hook inert: it has no title, uses
 * type 0 for the action bar button and menu, has no action button, and handles no menu item, click
 * or dialog result.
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
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;

public class SahFonLoginFragment extends BaseFragment implements
View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sah_fon_login, container, false);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public int getActionBarMenuBtnType() {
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
		// Returning false passes the item on to other menu handlers.
		return false;
	}
	
	public void refresh() {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onCustomDialogButtonClicked(int arg0, int arg1, Bundle arg2) {
		
	}

}
