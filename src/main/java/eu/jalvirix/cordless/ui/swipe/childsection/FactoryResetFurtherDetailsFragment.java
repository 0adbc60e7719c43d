/*
 * Shows a static page with further factory reset details from its layout, with the body text
 * scrollable. It has action bar button type 1, no menu and no enabled action button, and it
 * handles no options items.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class FactoryResetFurtherDetailsFragment extends BaseFragment {

	/** log tag name */
	public static final String TAG = FactoryResetFurtherDetailsFragment.class
			.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(
				R.layout.factory_reset_further_details_fragment_layout,
				container, false);
		
		TextView rightFactoryResetText = (TextView) layout.findViewById(R.id.further_details_content);
		// Lets long detail text scroll inside its own TextView.
		rightFactoryResetText.setMovementMethod(new ScrollingMovementMethod());

		return layout;
	}

	@Override
	public String getTitle() {
		// Returns a fixed string rather than a string resource.
		return "Further details";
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
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

}
