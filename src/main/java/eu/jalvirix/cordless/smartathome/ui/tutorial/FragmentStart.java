/*
 * Shows the welcome screen and, when start is tapped, checks in the background whether the station
 * is reachable. The result is stored on the application object, then a local broadcast
 * "ACTION_CHECK_NEXT_START_SCREEN" is sent, which MainActivity receives to pick the next screen.
 * The host must be MainActivity because onCreateView casts to it. The instance is retained and its
 * view rebuilt on configuration changes.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.apache.http.HttpException;

public class FragmentStart extends Fragment {
	public static final String TAG = FragmentStart.class.getSimpleName();

	/**
	 * Created in onPreExecute and dismissed in onCheckFinished; each run of the task replaces the
	 * reference.
	 */
	private MyProgressDialogTransparent progressDialog;
	private Activity activity;

	private int currentStep = -1;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// if fragment is currently added to its activity
		if (this.isAdded() && !this.isDetached()) {
			// Detaching and reattaching makes the fragment inflate its view again for the new
			// configuration; allowing state loss lets this commit happen even after state was
			// saved.
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps it across configuration changes, and onConfigurationChanged
		// then rebuilds only its view.
		setRetainInstance(true);
		currentStep = -1;

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) activity).warnIfWifiDisabled();

		final VoxPreferences preferences = new VoxPreferences(activity);

		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.hide();
		}
		View rootView = inflater.inflate(R.layout.fragment_start_v2, container, false);

		TextView vodafone = (TextView) rootView.findViewById(R.id.vodafoneText);
		vodafone.setText("Vodafone ");
		TextView station = (TextView) rootView.findViewById(R.id.stationText);
		station.setText("Broadband");
		// Stored color 0 selects the white image, any other value the black one; a failure while
		// loading is logged and the layout's default image stays.
		try {
			if (preferences.getVoxColor() == 0) {
				((ImageView) rootView.findViewById(R.id.welcomeScreenVoxImage)).setImageResource(R.drawable.welcome_screen_vox_white);
			} else {
				((ImageView) rootView.findViewById(R.id.welcomeScreenVoxImage)).setImageResource(R.drawable.welcome_screen_vox_black);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SahLog.error(TAG, "Probably not enough memory to change image" + "\n" + e.getMessage());
		}

		TextView start = (TextView) rootView.findViewById(R.id.start);
		start.setEnabled(true);

		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new check with its own progress dialog.
				new VoxAvailabilityTask().execute();

			}
		});

		final TextView waitingActivation = (TextView) rootView.findViewById(R.id.waitingactivation);

		if (waitingActivation != null) {
			waitingActivation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, CheckMyVodafoneActivity.class);
					// The intent goes to the activity for users still waiting for activation, with
					// no transition animation.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			});
		}

		return rootView;
	}

	private class VoxAvailabilityTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = new MyProgressDialogTransparent(activity, R.drawable.spiningwheel_big);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			VoxClient voxClient = VoxClient.getInstance();
			// Stays false when the request throws, so an HTTP error is recorded as the station not
			// being reachable.
			boolean locallyAvailable = false;
			try {
				locallyAvailable = voxClient.isStationReachable();
			} catch (HttpException e) {
				e.printStackTrace();
			}

			// routeToNextScreen in MainActivity reads this flag to choose between the wizard and
			// the splash screen.
			CordlessApplication.getInstance().setVoxIsLocallyAvailable(locallyAvailable);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so dismissing the dialog and sending the broadcast are done
			// there.
			onCheckFinished(null);
		}

		protected void onCheckFinished(Void result) {
			progressDialog.dismiss();
			broadcastNextStartScreen();
		}
	}

	/**
	 * MainActivity listens only between onStart and onStop, so a broadcast sent while it is
	 * stopped goes unanswered.
	 */
	private void broadcastNextStartScreen() {
		LocalBroadcastManager.getInstance(CordlessApplication.getInstance())
				.sendBroadcast(new Intent("ACTION_CHECK_NEXT_START_SCREEN"));
	}
}
