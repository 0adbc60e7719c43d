/*
 * Shows a help screen whose action bar back button acts like the system back key. The image and
 * text are chosen from the name of the top back-stack entry of the host's support fragment
 * manager; when the stack is empty or the name matches no known step, the layout's defaults stay.
 * The host must be a FragmentActivity with an action bar.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.LogSipUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class HelpFragment extends Fragment {

	private Activity activity;
	/**
	 * Read only to choose the white or black station image.
	 */
	private VoxPreferences preferences;

	/*
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_help, container, false);

		ActionBar bar = activity.getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		preferences = new VoxPreferences(activity);

		LayoutInflater inflaterBar = LayoutInflater.from(activity);
		// Inflated with no parent because the bar is handed straight to setCustomView.
		View customBar = inflaterBar.inflate(R.layout.custom_action_bar, null);
		LinearLayout navigation = (LinearLayout) customBar.findViewById(R.id.actionbar_navigation);

		navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Delegates to the host's back handling, which pops the back stack.
				activity.onBackPressed();
			}
		});

		SaHTextView title = (SaHTextView) customBar.findViewById(R.id.title);
		title.setText(R.string.help);

		bar.setCustomView(customBar);

		((FragmentActivity) activity).supportInvalidateOptionsMenu();

		ImageView image = (ImageView) rootView.findViewById(R.id.helpimage);
		SaHTextView text = (SaHTextView) rootView.findViewById(R.id.helptext);
		SaHTextView textbottom = (SaHTextView) rootView.findViewById(R.id.helptextbottom);

		// With an empty back stack there is no step to explain, so the layout's defaults are
		// shown.
		if (((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() != 0) {
			// Index of the top entry: with 3 entries this is 2.
			int currentState = ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() - 1;
			String tag = ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryAt(currentState).getName();

			if (TextUtils.equals(tag, "qrcode")) {

				image.setImageResource(R.drawable.qrcode_router_back);
				textbottom.setText(R.string.tutorial_scan_here);
				text.setText(R.string.tutorial_qrcode_reader);

			} else if (TextUtils.equals(tag, "choosenetwork_15")) {
				// Only the image changes for this step; the texts stay as in the layout.
				image.setImageResource(R.drawable.vodafone_station_2_help);

			} else if (TextUtils.equals(tag, "choosenetwork") || TextUtils.equals(tag, "enterpassword")) {
				try {
					if (preferences.getVoxColor() == 0) {
						image.setImageResource(R.drawable.station_back_password_white);
					} else {
						image.setImageResource(R.drawable.station_back_password_black);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogSipUtils.logInfo("HelpFragment", "Probably not enough memory to change image" + "\n" + e.getMessage());
				}

			}

		}

		return rootView;
	}
}
