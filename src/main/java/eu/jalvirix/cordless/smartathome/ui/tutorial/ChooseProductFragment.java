/*
 * Offers three product choices, each a LinearLayout that leads to the next setup step. Like
 * ChooseNetworkFragment, it locks phones to portrait, leaves tablet orientation to the system, and
 * shows a custom centered-title action bar. The first choice pushes a fragment into the container
 * on the back stack. The second and third each start a wizard activity, Vox15_WizardActivity or
 * Vox25_WizardActivity, and in the same click also push ChooseNetworkFragment or QRFragment into
 * this activity's container.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;

public class ChooseProductFragment extends Fragment {

	public static final String TAG = ChooseProductFragment.class
			.getSimpleName();
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (!getResources().getBoolean(R.bool.isTablet)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {

			// Initialise ActionBar
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.action_bar_title_centered);

			// Show the ActionBar
			actionBar.show();
		}

		((FragmentActivity) activity).supportInvalidateOptionsMenu();

		View view = inflater.inflate(R.layout.fragment_choose_product,
				container, false);

		LinearLayout vsversion1 = (LinearLayout) view
				.findViewById(R.id.vsversion1);
		vsversion1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handle item selection
				VodafoneStationOneFragment vsOneFragment = new VodafoneStationOneFragment();
				FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.container, vsOneFragment);
				// The back stack entry lets back return to this choice screen.
				fragmentTransaction.addToBackStack("VodafoneStationOneFragment");
				fragmentTransaction.commit();
			}
		});
		LinearLayout vsversion2 = (LinearLayout) view
				.findViewById(R.id.vsversion2);
		vsversion2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// for 1.5 I need a fragment to choose network. for 2.5 I
				// wanna see qr code to pair

				Intent i = new Intent(getActivity(),
						Vox15_WizardActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);

				// The fragment swap runs right after startActivity, since starting an activity
				// does not stop this click handler.
				FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.container,
						new ChooseNetworkFragment());
				fragmentTransaction.addToBackStack("choosenetwork_15");
				fragmentTransaction.commit();
			}
		});
		LinearLayout vsversion3 = (LinearLayout) view
				.findViewById(R.id.vsversion3);
		vsversion3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
                        Vox25_WizardActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);

				FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction();

				// QRFragment replaces the container content under the back stack name qrcode,
				// after the wizard activity has been started.
				fragmentTransaction.replace(R.id.container, new QRFragment());
				fragmentTransaction.addToBackStack("qrcode");
				fragmentTransaction.commit();
			}
		});

		return view;
	}
}
