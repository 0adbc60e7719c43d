/*
 * Shows a screen whose OK row records in VoxPreferences that the app has been rated, then opens
 * the app's store listing with an ACTION_VIEW intent. The other overrides return fixed values that
 * the base fragment reads for the title, action bar and menu.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahSendPositiveFeedbackFragmentSwipe extends BaseFragment {

	public static String className = SahSendPositiveFeedbackFragmentSwipe.class.getName();
	private VoxPreferences voxPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sah_send_positive_feedback, container, false);

		// The preferences are fetched each time the view is built; the click handler reads this
		// field, so it must be set before the button can be pressed.
		voxPreferences = VoxPreferences.getInstance(getActivity());

		LinearLayout ok_button = (LinearLayout)v.findViewById(R.id.positive_feedback_ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(voxPreferences != null){
					// The rated flag is written before the store page is launched, so it is stored
					// even if starting the activity throws.
					voxPreferences.setAppIsRated(true);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_ID")));
				}
			}
		});

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu selection to other handlers.
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.main_menu_send_feedback_label);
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
	protected int getSubSectionIndex() {
		return R.drawable.title_star_red;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

}
