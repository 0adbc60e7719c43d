/*
 * Shows the channels that the device settings offer as a list, with an "auto" row on top, counts
 * nearby networks per channel from a Wi-Fi scan, and lets the user switch the device to another
 * channel. A settings request through VoxClient answers on the handler with message 424, which
 * rebuilds channelList, the two channel maps and the adapter, then either starts a scan or just
 * marks the selection. ScanResultsReceiver fills channelNetworkCounts and channelSignals and posts
 * scanDoneWhat, whose case works out bestChannel and redraws the list. A row click sends the new
 * channel, and the 420 reply reloads the settings so the list shows the result. The handler, both
 * receivers and the adapter share the channel fields, so the settings reply must fill channelList
 * before scan results are counted.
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

public class SahWifiChannelSwipe extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private List<String> channelList;
	/**
	 * Keyed by the same strings as channelList, including "0"; holds how many networks the last
	 * scan saw on each channel.
	 */
	private Map<String, Integer> channelNetworkCounts;
	/**
	 * Each listed channel maps to a single row {busy flag, strongest RSSI}; flag 0 with minRssi
	 * means no other network was counted there.
	 */
	private Map<Integer, int[][]> channelSignals;
	private int currentChannel;
	private ChannelAdapter channelAdapter;
    private LocalBroadcastManager localBroadcastManager;
    private ScanResultsReceiver scanReceiver;

	/**
	 * Starting RSSI for every channel, so any real reading replaces it.
	 */
	private final int minRssi = -120;
	private WifiManager wifiManager;
	private VoxClient voxClient = null;
	private FragmentActivity hostActivity = null;
	private String ssid = "";
	private boolean autoChannel = false;

    /**
     * Message code for a finished scan, kept apart from 424 (settings reply) and 420 (reply after
     * a channel change).
     */
    private final int scanDoneWhat = 100;
    /**
     * -1 means no scan result has been worked out yet; the scanDoneWhat case sets it and
     * onItemClick uses it and resets it.
     */
    private int bestChannel = -1;

	/**
	 * Static, so one shown dialog is shared by all instances; non-null means a dialog is showing
	 * and no second one is opened.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;

	public SahWifiChannelSwipe() {
	}

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // The tag is the ChannelViewHolder set in ChannelAdapter.getView; its channelNumber is "0"
        // for the auto row.
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        int selectedChannel = Integer.parseInt(holder.channelNumber);

        // Clicking the row that is already active does nothing and shows no dialog.
        if (selectedChannel==0 && autoChannel) {
            SahLog.debug("SahWifiChannel", "auto already selected");
            return;
        } else if (selectedChannel == currentChannel) {
            SahLog.debug("SahWifiChannel", "channel " + selectedChannel + " already selected");
            return;
        }
        
        // The auto row sends the channel picked by the last scan, e.g. bestChannel 11 sends 11;
        // with no scan result it sends 0.
        if (selectedChannel == 0 && bestChannel != -1) {
            // auto channel
            selectedChannel = bestChannel;
        }
        // Cleared so the next scan works out a new value.
        bestChannel = -1;
            
            showProgressDialog(true);
        
            if (voxClient != null) {
                // The reply arrives as message 420, which reloads the settings.
                voxClient.setWifiChannel(handler, selectedChannel, 1);            
            } else {
                // Without a client the 420 path sends 424 with no settings, which only dismisses
                // the dialog.
                handler.sendEmptyMessage(420);
            }
        }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here because onResume and onPause use it before any view exists.
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
	}


	@Override
	public void onAttach(Activity activity) {
		// The host must be a FragmentActivity; it supplies system services, receiver registration
		// and the fragment manager for the dialog.
		hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sah_wifi_channel_new_fragment, container, false);

		voxClient = VoxClient.getInstance();
        wifiManager = (WifiManager) hostActivity
				.getSystemService(Context.WIFI_SERVICE);
        scanReceiver = new ScanResultsReceiver(handler);
		
		listView = (ListView) view.findViewById(R.id.listView);
		// Stays empty until the 424 reply fills it; the adapter is only created then.
		channelList = new ArrayList<String>(0);
		listView.setOnItemClickListener(this);

		((SaHTextView) view.findViewById(R.id.sah_text_wifi_section_channel)).setText(getString(R.string.wifi_section_channel_recomm_label));

		// With an empty channelList this leaves both maps empty, so ScanResultsReceiver ignores
		// scans until the settings have arrived.
		resetChannelMaps();
		requestChannelSettings();
		
		return view;
	}

	/**
	 * The counts map is created only once and then overwritten per channel, while the signals map
	 * is replaced whenever it holds entries; each listed channel starts at count 0 and {{0,
	 * minRssi}}.
	 */
	private void resetChannelMaps() {
		if (channelNetworkCounts == null) {
			channelNetworkCounts = new HashMap<String, Integer>(channelList.size());
		}
		if (channelSignals == null || !channelSignals.isEmpty()) {
			channelSignals = new HashMap<Integer, int[][]>(channelList.size());
		}

	    int channelIdx;
		for (String strChannel : channelList) {
	        // Every entry must parse as an integer, or this throws NumberFormatException.
	        channelIdx = Integer.parseInt(strChannel);
			channelNetworkCounts.put(strChannel, 0);
			channelSignals.put(channelIdx, new int[][] {{0, minRssi}});
		}
	}

	/**
	 * The dialog opened here stays until the 424 case or the scanDoneWhat case calls
	 * dismissDialog.
	 */
	private void requestChannelSettings() {
		showProgressDialog(true);
		if (voxClient != null) {
			voxClient.requestWifiSettings(handler);
		} else {
			handler.sendEmptyMessage(424);
		}
	}

	@Override
	public void onPause() {
        // Unregistering a receiver that is not registered throws, e.g. after the scanDoneWhat case
        // has already removed scanReceiver; the exception is ignored.
        try {
            hostActivity.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
		}
        try {
            localBroadcastManager.unregisterReceiver(wifiConnectedReceiver);
        } catch (Exception e1) {
        }
		super.onPause();
	}

	@Override
	public void onResume() {
        registerReceivers();
		super.onResume();
	}

    private void registerReceivers() {
        try {
            // The system sends scan results; the local WIFI_CONNECTED action comes from elsewhere
            // in the app.
            hostActivity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            localBroadcastManager.registerReceiver(wifiConnectedReceiver, new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
        } catch (Exception e) {
        }
    }

    /**
     * With scanning true the rows show "-" instead of network counts.
     */
    private void selectChannel(final int channel, final boolean scanning) {
        channelAdapter.setSelectedChannel(channel,scanning);
    }

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.wifi_section_channel_2_4ghz_label);
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	/**
	 * Counts the networks in each scan result per listed channel and keeps the strongest signal
	 * seen on each channel that is not current.
	 */
	class ScanResultsReceiver extends BroadcastReceiver {

        private Handler handler;

        public ScanResultsReceiver(Handler handler) {
            this.handler = handler;
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Params channelNetworkCounts and channelSignals can be null if not yet created
				if (channelNetworkCounts != null && channelNetworkCounts.size() > 0) {
					List<ScanResult> scanResults = wifiManager.getScanResults();
					// Each scan is counted from zero, so counts do not add up over repeated scans.
					resetChannelMaps();
	
					for (ScanResult result : scanResults) {
						String ssid = result.SSID;
						int mFrequency = result.frequency;
						int channel = channelFromFrequency(mFrequency);
	
						// Only the log skips the own SSID and the current channel. The counting
						// below includes every network on a listed channel from 1 to 13.
						if (!result.SSID.equals(SahWifiChannelSwipe.this.ssid) &&
								channel >= 1 && channel <= 13 && channel != currentChannel) {
							int dBm = result.level;
							SahLog.debug("SahWifiChannel", "SSID: " + ssid + " - FREQ: " + mFrequency +" - CHANNEL: "
									+ channel + " - dBm: " + dBm);
						}
						// containsKey limits counting to channels the device offers; the count
						// includes the own SSID and the current channel.
						if ((channel >= 1) && (channel <= 13) && channelNetworkCounts.containsKey(String.valueOf(channel))) {
							String strChannel = String.valueOf(channel);
							int count = channelNetworkCounts.get(strChannel);
							channelNetworkCounts.put(strChannel, count + 1);
	
							// Only other channels get their flag set to 1, so the current channel
							// never counts as busy. The kept RSSI is the one closer to zero:
							// starting at -120, a -70 reading replaces it, and a later -80 leaves
							// -70.
							if (currentChannel != channel) {
								if (channelSignals != null) {
									int existingRssi = channelSignals.get(channel)[0][1];
									channelSignals.put(channel, new int[][] {{1, Math.abs(existingRssi) < Math.abs(result.level) ? existingRssi : result.level}});
								}
							}
						}
					}
	
					// The handler's scanDoneWhat case then works out bestChannel and redraws the
					// list.
					handler.sendEmptyMessage(scanDoneWhat);
				}
			}
		}

		/**
		 * 2.4 GHz channels are 5 MHz apart from 2412, so 2437 gives (2437-2412)/5+1 = 6; 5 GHz
		 * starts at 34, so 5180 gives 36. 2484 gives 15 by integer division, which the 1 to 13
		 * checks reject; any other frequency returns -1.
		 */
		private int channelFromFrequency(int mFrequency) {
			int channel = -1;
			if ((mFrequency >= 2412) && (mFrequency <= 2484)) {
				channel = (mFrequency - 2412) / 5 + 1;
			} else if ((mFrequency >= 5170) && (mFrequency <= 5825)) {
				channel = (mFrequency - 5170) / 5 + 34;
			}
			return channel;
		}
	}

	/**
	 * Finds the dialog by its "DIALOG" tag and clears the static reference, so the next
	 * showProgressDialog opens a new one; nothing changes while hostActivity is null.
	 */
	public void dismissDialog() {
		SahLog.debug("SahWifiChannel", "--------------- dismissDialog");
		if (hostActivity != null) {
			DialogFragment prev =
				(DialogFragment) hostActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (prev != null) {
				prev.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * The argument is passed on as the dialog's cancelable flag.
	 */
	private void showProgressDialog(boolean show) {
		SahLog.debug("SahWifiChannel", "--------------- showProgressDialog");
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(show);
			progressDialog.show(hostActivity.getSupportFragmentManager(), "DIALOG");
		}
	}

    /**
     * Reloads the settings when the app reports a Wi-Fi connection, without opening a dialog.
     */
    private BroadcastReceiver wifiConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
                if (voxClient != null) {
                    voxClient.requestWifiSettings(handler);
                } else {
                    handler.sendEmptyMessage(424);
                }
            }
        }
    };

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// A reply without a settings object, as sent by the paths that have no client,
				// only dismisses the dialog.
				case 424:
                    VoxSettings sett = (VoxSettings) msg.obj;
					if (sett!=null && sett.getWifiChannels()!=null) {
		                ssid = sett.getWifiSsid();
		                autoChannel = sett.getWifiAutoChannel();
		                currentChannel = sett.getWifiChannel();
		                String channelsString = sett.getWifiChannels();

		                // E.g. "1,6,11" gives channelList ["0", "1", "6", "11"], with row 0 as the
		                // auto row.
		                String[] avChannels = channelsString.split(",");
		                channelList.clear();
		                channelList.add("0");
		                for (int i = 0; i < avChannels.length; i++) {
		                    channelList.add(avChannels[i]);
		                }

		                // The maps must hold every new channel before the adapter draws, because
		                // getView unboxes channelNetworkCounts entries.
		                resetChannelMaps();

		                channelAdapter = new ChannelAdapter(hostActivity, channelList);
		                listView.setAdapter(channelAdapter);

		                SahLog.debug("SahWifiChannel", "SSID: " + ssid);
		                SahLog.debug("SahWifiChannel", "AutoChannel: " + autoChannel);
		                SahLog.debug("SahWifiChannel", "Channel: " + currentChannel);

		                // A scan runs only when the device is locally reachable and no connection
		                // status is pending; otherwise the list shows "-" counts and the current
		                // selection right away.
		                if (CordlessApplication.getInstance().isVoxLocallyAvailable() &&
		                		!CordlessApplication.getInstance().isConnectionStatusPending()) {
		                    // A reply after onPause must not register again: nothing would unregister
		                    // them. onResume registers them when the page shows again.
		                    if (isResumed()) {
		                        registerReceivers();
		                    }
		                    // The results come back through scanReceiver, and the dialog stays
		                    // open until scanDoneWhat.
		                    wifiManager.startScan();
		                } else {
		                    dismissDialog();
		                    if (autoChannel) {
		                        selectChannel(0,true);
		                    } else {
		                        selectChannel(currentChannel,true);
		                    }
		                }
					} else {
						dismissDialog();
					}
					break;
				case 420:
					if (voxClient != null) {
						voxClient.requestWifiSettings(handler);
					} else {
						handler.sendEmptyMessage(424);
					}
					break;
				case scanDoneWhat:
					dismissDialog();
					try {
						// Removed so that later system scans do not count again; onResume or the
						// next settings reply registers it again.
						hostActivity.unregisterReceiver(scanReceiver);
					} catch (Exception e) {
					}
					// Takes the first listed free channel other than the current one. The "0" row
					// is also free, so it is taken first and then replaced: with list ["0", "1",
					// "6", "11"], current 6 and channel 1 busy, bestChannel goes 0 then 11. A
					// value from an earlier scan other than -1 or 0 is kept.
					for (int i=0; i<channelList.size();i++) {
						if (Integer.parseInt(channelList.get(i)) != currentChannel) {
							int channel = Integer.parseInt(channelList.get(i));
							SahLog.debug("SahWifiChannel", "Channel:" + i + " - IsBusy: " + channelSignals.get(channel)[0][0] + " - RSSI:" + channelSignals.get(channel)[0][1]);
							if (channelSignals.get(channel)[0][0] == 0) {
								if (bestChannel ==-1 || bestChannel ==0) {
									bestChannel = channel;
								}
							}
						}
						
					}
					// No free channel: pick the one with the weakest interfering signal
					if (bestChannel ==-1) {
						int maxRssi = Math.abs(minRssi);
		                for (int i = 0; i < channelList.size(); i++) {
		                	int channel = Integer.parseInt(channelList.get(i));
		                	if (Math.abs(channelSignals.get(channel)[0][1]) < maxRssi) {
		                		maxRssi = Math.abs(channelSignals.get(channel)[0][1]);
		                		bestChannel = channel;
							}
		                }
					}
					
					SahLog.debug("SahWifiChannel", "Best channel is: " + bestChannel);
	                
	                // scanning false now shows the counts, and the auto row or the current channel
	                // is highlighted.
	                if (autoChannel) {
	                    selectChannel(0,false);
	                } else {
	                    selectChannel(currentChannel,false);
	                }
					break;
			default:
				break;
			}
		}
	};

    /**
     * Channel rows fill networkCountView and networksLabelView, the auto row fills
     * autoChannelView; channelNumber is set again on each getView, so a click reads the row's
     * present channel.
     */
    private class ChannelViewHolder {
        TextView channelView;
		TextView networkCountView;
		TextView networksLabelView;
		TextView autoChannelView;
		String channelNumber;
	}

	private class ChannelAdapter extends BaseAdapter {
		private Context context;
		private List<String> channels;
		private String channelFormat;
		/**
		 * -1 highlights no row until setSelectedChannel is called.
		 */
		private int selectedChannel = -1;
		private boolean scanning;
		private int normalColor = Color.parseColor("#4a4d4e");
		private int highlightColor = Color.parseColor("#00b0ca");

		public ChannelAdapter(Context context, List<String> channels) {
			this.context = context;
			this.channels = channels;
			this.channelFormat = context.getString(R.string.wifi_section_channel_label) + " %s";
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
            ChannelViewHolder holder = null;
			// The two view types below make sure a recycled view for position 0 always has the
			// auto layout, so the holder fields fit the row.
			if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(position != 0? R.layout.sah_wifi_channel_row : R.layout.sah_wifi_auto_channel_row, parent, false);
				holder = new ChannelViewHolder();
                if (position != 0) {
					holder.networkCountView = (TextView) view.findViewById(R.id.ch_netw_number);
					holder.networksLabelView = (TextView) view.findViewById(R.id.ch_networks_label);
					holder.channelView = (TextView) view.findViewById(R.id.wifi_channel_textView);
                } else {
					holder.channelView = (TextView) view.findViewById(R.id.wifi_autochannel_textView);
					holder.autoChannelView = (TextView) view.findViewById(R.id.wifi_channelauto_textView);
                }
                view.setTag(holder);
            } else {
                holder = (ChannelViewHolder) view.getTag();
            }

            holder.channelNumber = channels.get(position);
            boolean selected = ((Integer.parseInt(holder.channelNumber)) == selectedChannel);

            // The auto row's second line stays hidden unless the row is selected.
            if (position == 0) {
				holder.autoChannelView.setVisibility(View.GONE);

				holder.channelView.setTextColor(normalColor);
            } else {
				holder.channelView.setText(String.format(channelFormat, channels.get(position)));
				holder.channelView.setTextColor(normalColor);

				// Counts are read from the fragment's map, not from the adapter's list.
				int networkCount = channelNetworkCounts.get(holder.channelNumber);
				holder.networkCountView.setText(scanning?"-":networkCount + "");
				holder.networkCountView.setTextColor(normalColor);
                // Only exactly one network uses the singular label; zero uses the plural.
                if (networkCount == 1) {
					holder.networksLabelView.setText(R.string.wifi_section_network_label);
                } else {
					holder.networksLabelView.setText(R.string.wifi_section_networks_label);
                }
            }

            // Colours are set back to normal above on every call, so a recycled row does not keep
            // an old highlight.
            if (selected) {
                if (position == 0) {
					holder.autoChannelView.setVisibility(View.VISIBLE);

					holder.channelView.setTextColor(highlightColor);
					// Shows the current channel under the auto row, e.g. the channel label
					// followed by " 6".
					holder.autoChannelView.setText(String.format(channelFormat, currentChannel));
                } else {
					holder.networkCountView.setTextColor(highlightColor);
					holder.channelView.setTextColor(highlightColor);
                }
            }

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read through the holder tag, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        /**
         * notifyDataSetChanged redraws every row with the new highlight and count mode.
         */
        public void setSelectedChannel(int selectedChannel,boolean scanning) {
            this.selectedChannel = selectedChannel;
            this.scanning = scanning;
            notifyDataSetChanged();
        }

	}

}
