/*
 * Lists WiFi networks from the last scan and, when one is tapped, tries to join it in the
 * background, then moves to the splash screen on success or to password entry on failure.
 * onCreateView sets the orientation, a custom action bar with back and help, and rows built from
 * WifiManager.getScanResults, showing the empty view when there are none. A tap starts
 * NetworkConnectTask, which shows the progress dialog in onPreExecute, reuses or creates a network
 * configuration and polls the connection in doInBackground, then dismisses the dialog in
 * handleResult. On failure the chosen SSID is saved under essid in the MyApp_Settings preferences
 * before EnterPasswordFragment replaces this fragment.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChooseNetworkFragment extends Fragment {

	public static final String TAG = ChooseNetworkFragment.class.getSimpleName();

	private WifiManager wifiManager;

	private Activity activity;
	private List<ScanResult> scanResults = null;
	private List<String> ssids = new ArrayList<String>();
	private int networkCount;
	/**
	 * The click handler indexes this list by list position, so it must be the same list handed to
	 * the adapter.
	 */
	private ArrayList<NetworkListsRow> rows = null;
	/**
	 * Non-null from showProgressDialog until dismissProgressDialog, so a second show does not open
	 * another dialog.
	 */
	private SahFragmentProgressDialogSwipe progressDialog = null;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept when a tablet is turned, so a running connect task ends on the new activity.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Phones are locked to portrait; tablets go back to UNSPECIFIED, clearing any lock set
		// before, so the system picks the orientation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		((FragmentActivity) activity).supportInvalidateOptionsMenu();

		View view = inflater.inflate(R.layout.fragment_choosenetwork, container, false);

		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.show();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// Inflated with no parent, because setCustomView attaches the view to the action bar.
		View actionBarView = LayoutInflater.from(activity).inflate(
				R.layout.custom_action_bar, null);
		LinearLayout back = (LinearLayout) actionBarView
				.findViewById(R.id.actionbar_navigation);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is handed to the activity, which pops the back stack entry that led here.
				activity.onBackPressed();
			}
		});
		LinearLayout help = (LinearLayout) actionBarView
				.findViewById(R.id.actionbar_help);
		help.setVisibility(View.VISIBLE);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Help replaces the container content and goes on the back stack, so back returns
				// here and onCreateView runs again.
				HelpFragment helpFragment = new HelpFragment();
				FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.container, helpFragment);
				fragmentTransaction.addToBackStack("HelpFragment");
				fragmentTransaction.commit();
			}
		});
		SaHTextView title = (SaHTextView) actionBarView
				.findViewById(R.id.title);
		title.setText(R.string.tutorial_choose_network);
		actionBar.setCustomView(actionBarView);

		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// getScanResults returns the results of the last scan and starts no new one; a null result
		// becomes an empty list.
		scanResults = wifiManager.getScanResults();
		if (scanResults == null) {
			scanResults = new ArrayList<>();
		}
		networkCount = scanResults.size();

		boolean found = false;

		// A fresh list: the view is made again when a screen above it is popped.
		rows = new ArrayList<>();

		for (ScanResult scanResult : scanResults) {
			ssids.add(scanResult.SSID);
			// A network counts as secured when its capabilities text contains WEP or WPA, and WPA
			// also matches WPA2. For example, [WPA2-PSK-CCMP][ESS] gives true and [ESS] gives
			// false.
			rows.add(new NetworkListsRow(
					scanResult.SSID,
					scanResult.level,
					scanResult.capabilities.contains("WEP")
							|| scanResult.capabilities.contains("WPA"),
					scanResult.BSSID));
			found = true;
		}

		SaHTextView emptyView = (SaHTextView) view.findViewById(R.id.emptyList);

		ListAdapter adapter = new NetworkInfoAdapter(activity, rows);
		ListView scanlist = (ListView) view.findViewById(R.id.scanlist);
		scanlist.setAdapter(adapter);

		// The empty view is only ever made visible here; a fresh inflate each time keeps the
		// layout's default otherwise.
		if (!found) {
			emptyView.setVisibility(View.VISIBLE);
		}

		scanlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NetworkListsRow row = rows.get(position);
				// Each tap starts a new task for the row at that list position.
				new NetworkConnectTask(row).execute();
			}
		});

		return view;
	}

	/**
	 * Yields true if WiFi reports CONNECTED or CONNECTING to the chosen network within 30 seconds.
	 * Otherwise the caller falls back to password entry.
	 */
	private class NetworkConnectTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The network this task tries to join; handleResult also uses its SSID when falling back
		 * to password entry.
		 */
		NetworkListsRow row = null;

		public NetworkConnectTask(NetworkListsRow row) {
			this.row = row;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is not cancelable, so it stays up until handleResult dismisses it.
			showProgressDialog(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

			WifiConfiguration wc = null;
			// getConfiguredNetworks can return null, for example while WiFi is off; the task then
			// returns false at once.
			List<WifiConfiguration> list = wifi.getConfiguredNetworks();
			if (list != null) {
				for (WifiConfiguration i : list) {
					// Configured SSIDs are stored in quotes and scan SSIDs are not, so quotes are
					// stripped first: a stored "Home" in quotes matches the scan SSID Home.
					if (i.SSID.replace("\"", "").equals(row.getSsid())) {
						wc = i;
						break;
					}
				}

				// An open network with no saved configuration gets one created here; a secured one
				// with none returns false, so the user enters a password.
				if (wc == null && !row.isSecured()) {
					// public network not configured in android. need to set it
					// on
					wc = new WifiConfiguration();
					wc.SSID = String.format("\"%s\"", row.getSsid());
					wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					// A newly constructed WifiConfiguration has networkId -1, so a freshly built
					// open configuration is always added and saved here.
					if (wc.networkId == -1) {
						// my wifi is not yet configured
						wc.networkId = wifi.addNetwork(wc);
						wifi.saveConfiguration();
					}
				} else if (wc == null) {
					// private network not configured in android. need to insert
					// passwd. failing
					Log.d(TAG,"selected WiFi is not configured. Need to insert password");
					return false;
				}
			} else {
				// list wifi does not exists.
				Log.d(TAG, "list WiFi does not exists...");
				return false;
			}

			// enableNetwork with disableOthers set to true leaves only this network eligible
			// before the reassociate and reconnect calls.
			wifi.disconnect();
			wifi.enableNetwork(wc.networkId, true);
			wifi.reassociate();

			// If reconnect returns false, the task fails without polling.
			boolean ret = wifi.reconnect();
			if (!ret) {
				Log.d(TAG,"unable to reconnect");
				return false;
			}

			// Polls once per second until 30 * 1000 ms have passed. CONNECTING to the chosen network
			// is already accepted as success.
			long endTime = Calendar.getInstance().getTimeInMillis()
					+ (30 * 1000);

			while (Calendar.getInstance().getTimeInMillis() < endTime) {
				// Each pass needs both a CONNECTED or CONNECTING WiFi state and a joined SSID,
				// with quotes stripped, equal to the chosen one. With one-second sleeps and a
				// 30000 ms deadline, there are about 30 checks.
				NetworkInfo info = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				String joined = wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getSSID() : null;
				if ((info.getState() == NetworkInfo.State.CONNECTED
						|| info.getState() == NetworkInfo.State.CONNECTING)
						&& joined != null && joined.replace("\"", "").equals(row.getSsid())) {
					Log.d(TAG, "connected without ask password");
					return true;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e(TAG, Log.getStackTraceString(e));
					// An interrupt only skips the rest of this pass; the loop still ends at
					// endTime.
					continue;
				}
			}

			Log.e(TAG, "unable to connect to selected network. Need to manually set the network");
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the main thread, so the dialog and fragment work in
			// handleResult run there too.
			handleResult(result);
		}

		protected void handleResult(Boolean result) {
			dismissProgressDialog();
			if (result) {
				// connected without key
				Intent i = new Intent(activity,
						SahSplashScreenActivity.class);
				// NEW_TASK with CLEAR_TASK clears the current task, so the splash screen starts as
				// the only activity; finish then ends this one.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(i);
				activity.finish();
			} else {
				// need to insert key
				saveEssidAndEnterPassword(row.getSsid());
			}
		}

	}

	private void saveEssidAndEnterPassword(String ssid) {

		// commit writes synchronously, so the SSID is stored before the password screen is pushed.
		SharedPreferences settings = activity.getSharedPreferences(
                "MyApp_Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("essid", ssid);
		editor.commit();

		FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.container,
				new EnterPasswordFragment());
		fragmentTransaction.addToBackStack("enterpassword");
		// The connect task can end after the user left and the state was saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void showProgressDialog(boolean cancelable) {
		Log.d(TAG, "--------------- showProgressDialog");
		// A dialog is created only when none is tracked; its tag is how dismissProgressDialog
		// finds it later.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe
					.newInstanceWithCancelable(cancelable);
			progressDialog.setOnCancelListener(null);
			progressDialog.show(getFragmentManager(),
					"CHOOSE_NETWORK_DLG_TAG");
		}
	}

	/**
	 * The dialog is found by tag rather than through the field, so a dialog the manager restored
	 * is also found, in the activity's manager, which a fragment popped by the wizard's leave hint
	 * no longer has. The field is cleared either way, so the next show creates a new dialog.
	 */
	private void dismissProgressDialog() {
		Log.d(TAG, "--------------- dismissDialog");
		if (this != null) {
			Fragment prev = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(
					"CHOOSE_NETWORK_DLG_TAG");
			if (prev != null) {
				((DialogFragment) prev).dismiss();
			}

			progressDialog = null;
		}
	}
}
