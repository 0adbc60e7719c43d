/*
 * Lists the 5 GHz Wi-Fi channels from the device settings, marks the current or automatic choice,
 * and counts nearby networks on each channel from the phone's own Wi-Fi scan. onCreateView asks
 * VoxClient for the settings, and the handler's message 424 builds channelList: an auto row "0"
 * first, then the reported channels, filtered to allowedChannels when the flag is set. It then
 * resets the per-channel maps and starts a scan. ScanResultReceiver fills channelNetworkCounts and
 * channelScanData and posts scanDoneMessage, which picks bestChannel and redraws the list through
 * applySelection. Tapping a row sends the choice through vox and shows a progress dialog while it
 * waits.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SahWifiChannel5GHzSwipe extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "SahWifiChannel5GHz";

	/**
	 * Starting value for a channel's strongest RSSI before any scan result is seen. Every real
	 * level replaces it, because the absolute value of a real level is smaller.
	 */
	private final int minRssi = -120;

	/**
	 * When true, both the settings list and the scan results are cut down to the channels in
	 * allowedChannels. These are static, so every instance shares them.
	 */
	private static boolean filterToAllowedChannels = true;
	private static String[] allowedChannels = { "36", "40", "44", "48" };

	private ListView listView;
	private ChannelAdapter channelAdapter;
	private WifiManager wifiManager;

	/**
	 * Channel number reported by the settings, not a list position. The scan never records busy
	 * state or RSSI for it, and it is never chosen as bestChannel.
	 */
	private int selectedChannel;

	private List<String> channelList;
	private Map<String, Integer> channelNetworkCounts;
	// per channel: {{busy flag, strongest RSSI}}
	private Map<Integer, int[][]> channelScanData;

	private VoxClient vox = null;
	private FragmentActivity hostActivity = null;
	/**
	 * Static, so one progress dialog is shared by every instance. The show methods do nothing
	 * while it is non-null, and only dismissDialog clears it.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;

	private String ssid = "";
	private boolean autoChannel = false;

	private static final int scanDoneMessage = 100;

	private ScanResultReceiver scanResultReceiver;
	/**
	 * -1 means no candidate yet. It is set by the scanDoneMessage branch and reset on each tap, so
	 * a later auto tap only uses a result from a newer scan.
	 */
	private int bestChannel = -1;

	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The holder keeps the channel string for the row, so position is not needed; "0" is the
		// auto row.
		int channel = Integer
				.parseInt(((ChannelViewHolder) view.getTag()).channel);
		if (channel == 0 && autoChannel) {
			SahLog.debug(TAG, "auto already selected");
		} else if (channel == selectedChannel) {
			SahLog.debug(TAG, "channel " + channel + " already selected");
		} else {
			// Choosing auto sends the channel the last scan found best rather than 0, when one is
			// known. For example, bestChannel 44 sends 44; if no scan finished, 0 is sent.
			channel = channel == 0 && bestChannel != -1 ? bestChannel : channel;
			bestChannel = -1;

			showScanProgressDialog();
			if (vox != null) {
				vox.setWifiChannel(handler, channel, 2);
			} else {
				// With no client, the handler path that would request settings is taken directly,
				// and it ends in an empty 424 message.
				handler.sendEmptyMessage(420);
			}
		}
	}

	public SahWifiChannel5GHzSwipe() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
	}

	@Override
	public void onAttach(Activity activity) {
		this.hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.sah_wifi_channel_new_fragment, container, false);

		this.vox = VoxClient.getInstance();

		wifiManager = (WifiManager) this.hostActivity
				.getSystemService(Context.WIFI_SERVICE);
		scanResultReceiver = new ScanResultReceiver(handler);

		listView = (ListView) rootView.findViewById(R.id.listView);
		// Empty until the settings arrive, so the initChannelMaps call below creates empty maps
		// and the scan receiver ignores broadcasts until then.
		channelList = new ArrayList<String>(0);
		listView.setOnItemClickListener(this);

		((SaHTextView) rootView.findViewById(R.id.sah_text_wifi_section_channel)).setText(R.string.wifi_section_channel_recomm_label_5gz);

		initChannelMaps();

		startChannelScan();

		return rootView;
	}

	private void initChannelMaps() {
		if(channelNetworkCounts == null){
			// The capacity hint only; entries are (re)set in the loop below.
			channelNetworkCounts = new HashMap<String, Integer>(
					channelList.size());	
		}
		
		// A non-empty map is replaced by a new one, so channels from an earlier list do not stay
		// behind. The counts map is reused, and the loop only overwrites the keys in the current
		// list.
		if(channelScanData == null || !channelScanData.isEmpty()){
			channelScanData = new HashMap<Integer, int[][]>(channelList.size());
		}
		
		for (String channel : channelList) {
			int channelNumber = Integer.parseInt(channel);
			channelNetworkCounts.put(channel, 0);
			// One row per channel: busy flag 0 (no network seen) and the minRssi placeholder. The
			// auto row "0" gets an entry too.
			channelScanData.put(channelNumber, new int[][] { { 0, minRssi } });
		}
	}

	private void startChannelScan() {
		showProgressDialog(true);
		if (vox != null) {
			vox.requestWifiSettings(handler);
		} else {
			handler.sendEmptyMessage(424);
		}
	}

	/**
	 * Shared by the vox calls and the scan receiver. Message 424 carries the settings in msg.obj,
	 * or null when no client exists; scanDoneMessage closes a scan; 420 requests settings again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 424: {
				VoxSettings settings = (VoxSettings) msg.obj;
				// A null settings object or a missing channel string ends the load with only a
				// warning, and the list stays as it was.
				if (settings != null
						&& settings.getWifiVox2_5_5GHzChannels() != null) {
					ssid = settings.getWifiSsid();
					autoChannel = settings.isWifiVox2_5_5GHzAutoChannel();
					selectedChannel = settings.getWifiVox2_5_5GHzChannel();

					String[] channels = settings.getWifiVox2_5_5GHzChannels()
							.split(",");
					channelList.clear();
					// Row 0 is always the auto entry, and the adapter inflates a different layout
					// for it.
					channelList.add("0");

					if (filterToAllowedChannels) {
						// Keeps the order of the reported channels. A channel listed twice in the
						// settings is added twice.
						for (int i = 0; i < channels.length; i++) {
							for (String allowed : allowedChannels) {
								if (allowed.equals(channels[i])) {
									channelList.add(channels[i]);
								}
							}
						}
					} else {
						for (int i = 0; i < channels.length; i++) {
							channelList.add(channels[i]);
						}
					}

					initChannelMaps();

					channelAdapter = new ChannelAdapter(hostActivity, channelList);

					listView.setAdapter(channelAdapter);

					SahLog.debug(TAG, "SSID: " + ssid);
					SahLog.debug(TAG, "AutoChannel: " + autoChannel);
					SahLog.debug(TAG, "Channel: " + selectedChannel);

					// Without a local connection, or while the connection status is pending, no
					// phone scan is run. The list is shown at once in the scanning state, so every
					// count reads "-".
					if(!CordlessApplication.getInstance().isVoxLocallyAvailable() || CordlessApplication.getInstance().isConnectionStatusPending()) {
						dismissDialog();
						if (autoChannel) {
							applySelection(0, true);
						} else {
							applySelection(selectedChannel, true);
						}
					}else {
						// As on the 2.4 GHz page: a reply after onPause registers nothing, and
						// onResume registers the receivers when the page shows again.
						if (isResumed()) {
							registerReceivers();
						}
						// The result arrives as SCAN_RESULTS_AVAILABLE_ACTION on
						// scanResultReceiver, which then posts scanDoneMessage.
						wifiManager.startScan();
						
					}
				} else {
					dismissDialog();
					SahLog.warn(TAG, "App not connected to wifi");
				}
				break;
			}
			case scanDoneMessage: {
				dismissDialog();
				// Unregistering a receiver that is not registered throws, and that exception is
				// swallowed here. The same applies in onPause().
				try {
					hostActivity.unregisterReceiver(scanResultReceiver);
				} catch (Exception e) {
				}
				// First pass: bestChannel becomes the first channel in list order with no network
				// seen, skipping the selected one. Row "0" is never busy, so it may be taken
				// first, and the check against 0 lets the next free channel replace it. With list
				// [0,36,40,44], selected 36 and 40 busy: 0 is taken, 40 is skipped, and 44 is
				// kept.
				for (int i = 0; i < channelList.size(); i++) {
					if (Integer.parseInt(channelList.get(i)) != selectedChannel) {
						int channel = Integer.parseInt(channelList.get(i));
						SahLog.debug(TAG, "Channel:" + i + " - IsBusy: "
								+ channelScanData.get(channel)[0][0]
								+ " - RSSI:" + channelScanData.get(channel)[0][1]);
						if (channelScanData.get(channel)[0][0] == 0
								&& (bestChannel == -1 || bestChannel == 0)) {
							bestChannel = channel;
						}
					}
				}
				// Second pass, only when every other channel is busy. It picks the channel whose
				// strongest network is weakest (the largest absolute RSSI). For example, 40 at -80
				// and 44 at -60 gives 40.
				if (bestChannel == -1 || bestChannel == 0) {
					int temp = 0;
					for (int i = 0; i < channelList.size(); i++) {
						int channel = Integer.parseInt(channelList.get(i));
						if (channel != 0 && channel != selectedChannel
								&& Math.abs(channelScanData.get(channel)[0][1]) > temp) {
							temp = Math.abs(channelScanData.get(channel)[0][1]);
							bestChannel = channel;
						}
					}
				}
				SahLog.debug(TAG, "Best channel is: " + bestChannel);
				if (autoChannel) {
					// Redraws the list with real counts; selection 0 highlights the auto row.
					applySelection(0, false);
				} else {
					applySelection(selectedChannel, false);
				}
				break;
			}
			case 420:
				if (vox != null) {
					vox.requestWifiSettings(handler);
				} else {
					handler.sendEmptyMessage(424);
				}
				break;
			}
		}
	};

	class ScanResultReceiver extends BroadcastReceiver {
		private Handler handler;

		public ScanResultReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Empty until a settings reply has filled channelList, so scans finishing before
				// that are dropped.
				if (channelNetworkCounts == null
						|| channelNetworkCounts.size() <= 0) {
					return;
				}

				List<ScanResult> scanResults = wifiManager.getScanResults();

				// Each scan starts from zeroed counts and placeholder RSSI, so results are not
				// summed across scans.
				initChannelMaps();

				for (ScanResult scanResult : scanResults) {
					int channel5GHz = frequencyToChannel(scanResult.frequency);
					// 2.4 GHz results map to channels 1–14, and unknown frequencies map to -1, so
					// both are skipped here.
					if (channel5GHz < 36 || channel5GHz > 140) {
						continue;
					}

					String channel = String.valueOf(channel5GHz);

					if (filterToAllowedChannels) {
						boolean allowed = false;
						for (String allowedChannel : allowedChannels) {
							if (allowedChannel.equals(channel)) {
								allowed = true;
								break;
							}
						}
						if (!allowed) {
							continue;
						}
					}

					// The map value is unboxed, so channels that are not a key, put there by
					// initChannelMaps from channelList, are skipped.
					if (!channelNetworkCounts.containsKey(channel)) {
						continue;
					}
					int currentNetworkCount = channelNetworkCounts.get(channel);
					channelNetworkCounts.put(channel, currentNetworkCount + 1);
					// The selected channel is counted but never marked busy. Its RSSI entry keeps
					// the placeholder, so the best-channel search never considers it.
					if (selectedChannel != channel5GHz && channelScanData != null) {
						int current = channelScanData.get(channel5GHz)[0][1];
						channelScanData
								.put(channel5GHz,
										new int[][] { {
												1,
												Math.abs(current) < Math
														.abs(scanResult.level) ? current
														: scanResult.level } });
					}
				}

				handler.sendEmptyMessage(scanDoneMessage);
			}
		}

		/**
		 * 5 MHz steps from each band's base. For example, 5180 gives (5180-5170)/5+34 = 36, and
		 * 2437 gives 6.
		 */
		private int frequencyToChannel(int frequency) {
			if (frequency >= 2412 && frequency <= 2484) {
				return (frequency - 2412) / 5 + 1;
			} else if (frequency >= 5170 && frequency <= 5825) {
				return (frequency - 5170) / 5 + 34;
			} else {
				return -1;
			}
		}
	}

	@Override
	public void onPause() {
		try {
			this.hostActivity.unregisterReceiver(scanResultReceiver);
		} catch (Exception e) {
		}
		try {
			localBroadcastManager.unregisterReceiver(wifiConnectedReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		registerReceivers();
		super.onResume();
	}

	private void registerReceivers() {
		// Registering again without unregistering first is not guarded. Any exception is
		// swallowed, so onResume() can run more than once without failing.
		try {
			hostActivity.registerReceiver(scanResultReceiver,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			localBroadcastManager.registerReceiver(wifiConnectedReceiver,
					new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
		} catch (Exception e) {

		}
	}

	/**
	 * Row 0 uses the auto layout, and each other row shows its channel label and network count.
	 * Highlighting follows the channel number stored by setSelection.
	 */
	private class ChannelAdapter extends BaseAdapter {

		/**
		 * Holds a channel number, compared against each row's parsed channel string, so 0
		 * highlights the auto row.
		 */
		private int selectedPosition = -1;
		private boolean scanInProgress;
		/**
		 * Colors for unselected and selected rows. Every bind resets to the normal color first, so
		 * recycled views lose any old highlight.
		 */
		private int textColorNormal = Color.parseColor("#4a4d4e");
		private int textColorSelected = Color.parseColor("#00b0ca");

		private Context context;
		private List<String> channels;
		private String labelFormat;
		private boolean hideNetworkCounts;

		public ChannelAdapter(Context context, List<String> channels) {
			this.context = context;
			this.channels = channels;
			this.labelFormat = context.getString(R.string.wifi_section_channel_label) + " %s";
			hideNetworkCounts = false;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ChannelViewHolder holder;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout follows the position, and getItemViewType below keeps the two layouts
				// from being recycled into each other's rows.
				view = vi.inflate(
						position == 0 ? R.layout.sah_wifi_auto_channel_row
								: R.layout.sah_wifi_channel_row, parent, false);

				holder = new ChannelViewHolder();
				// Only the channel rows have the count views; for row 0 these holder fields stay
				// null.
				if (position != 0) {
					holder.buttonContainer = view.findViewById(R.id.button);
					holder.networkNumberText = (TextView) holder.buttonContainer
							.findViewById(R.id.ch_netw_number);
					holder.networksLabel = (TextView) holder.buttonContainer
							.findViewById(R.id.ch_networks_label);
					holder.channelText = (TextView) view
							.findViewById(R.id.wifi_channel_textView);
				} else {
					holder.channelText = (TextView) view
							.findViewById(R.id.wifi_autochannel_textView);
					holder.autoChannelText = (TextView) view
							.findViewById(R.id.wifi_channelauto_textView);
				}

				view.setTag(holder);
			}

			holder = (ChannelViewHolder) view.getTag();
			holder.channel = channels.get(position);

			boolean selected = Integer.parseInt(holder.channel) == selectedPosition;

			if (position == 0) {
				holder.autoChannelText.setVisibility(View.GONE);
				holder.channelText.setTextColor(textColorNormal);
			} else {
				holder.channelText.setText(String.format(labelFormat,
						channels.get(position)));
				holder.channelText.setTextColor(textColorNormal);
				if (hideNetworkCounts) {
					holder.buttonContainer.setVisibility(View.GONE);
				} else {
					// Unboxes the count map entry. Every row but the auto row has a key, because
					// initChannelMaps runs on the same channelList.
					int count = channelNetworkCounts.get(holder.channel);
					holder.networkNumberText
							.setText(scanInProgress ? "-" : "" + count);
					holder.networkNumberText.setTextColor(textColorNormal);
					// A count of 1 uses the singular label and any other count uses the plural.
					if (count == 1) {
						holder.networksLabel
								.setText(R.string.wifi_section_network_label);
					} else {
						holder.networksLabel
								.setText(R.string.wifi_section_networks_label);
					}
				}
			}

			if (selected) {
				if (position == 0) {
					holder.autoChannelText.setVisibility(View.VISIBLE);
					holder.channelText.setTextColor(textColorSelected);
					// The auto row shows the channel the device reports as currently in use.
					holder.autoChannelText.setText(String.format(labelFormat,
							selectedChannel));
				} else {
					holder.networkNumberText.setTextColor(textColorSelected);
					holder.channelText.setTextColor(textColorSelected);
				}
			}

			return view;
		}

		public void setSelection(int position, boolean scanInProgress) {
			this.selectedPosition = position;
			this.scanInProgress = scanInProgress;

			// Counts are hidden when the phone lacks 5 GHz support or no network was counted on
			// any listed channel.
			channelAdapter.hideNetworkCounts = !hasNearbyNetworks();

			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Matches the two layouts used in getView, so a recycled view always has the right
			// holder fields.
			return position == 0 ? 0 : 1;
		}
	}

	private void applySelection(int position, boolean scanInProgress) {
		channelAdapter.setSelection(position, scanInProgress);
	}

	private class ChannelViewHolder {
		String channel;
		TextView channelText;
		TextView autoChannelText;
		TextView networkNumberText;
		TextView networksLabel;
		View buttonContainer;
	}

	private boolean hasNearbyNetworks() {
		// is5GHzBandSupported exists only from Lollipop on. Older devices skip the check and go
		// only by the counts.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			WifiManager wifi = (WifiManager) hostActivity
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifi.is5GHzBandSupported()) {
				return false;
			}
		}
		for (int count : channelNetworkCounts.values()) {
			if (count > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * dismiss dialog
	 */
	public void dismissDialog() {

		final String DIALOG_TAG = "DIALOG";
		SahLog.debug(TAG, "--------------- dismissDialog");

		if (hostActivity != null) {
			// Finds the dialog by the tag the show methods use, so it also finds a dialog shown by
			// another instance.
			Fragment fragment = hostActivity.getSupportFragmentManager()
					.findFragmentByTag(DIALOG_TAG);

			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}

			// Cleared only when an activity is attached, so the next show call can create a new
			// dialog.
			progressDialog = null;
		}
	}

	/**
	 * display progress dialog
	 */
	private void showScanProgressDialog() {
		final String DIALOG_TAG = "DIALOG";
		SahLog.debug(TAG, "--------------- showProgressDialog");

		if (progressDialog == null) {
			// Unlike showProgressDialog, this takes the factory's default cancel behaviour.
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();

			progressDialog.show(hostActivity.getSupportFragmentManager(), DIALOG_TAG);
		}
	}

	private void showProgressDialog(boolean cancelable) {
		final String DIALOG_TAG = "DIALOG";
		SahLog.debug(TAG, "--------------- showProgressDialog");

		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);

			progressDialog.show(hostActivity.getSupportFragmentManager(), DIALOG_TAG);
		}
	}

	// Broadcast Receiver
	private BroadcastReceiver wifiConnectedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
				// A Wi-Fi connection broadcast reloads the settings, and that reply rebuilds the
				// list and starts a new scan.
				if (vox != null) {
					vox.requestWifiSettings(handler);
				} else {
					handler.sendEmptyMessage(424);
				}
			}
		}
	};

	@Override
	public int getActionBarMenuBtnType() {
		// These overrides set up the action bar for this page: menu button type 1, no menu
		// resource, and options items left unhandled.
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

	@Override
	public String getTitle() {
		return getString(R.string.wifi_section_channel_5ghz_label);
	}
}
