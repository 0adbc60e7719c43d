/*
 * Shows the hosts reported by the gateway as either the regular Wi-Fi list or, when the "802.11"
 * argument is 2, the guest Wi-Fi list. onCreateView shows a shared progress dialog and asks
 * VoxClient for the device list, passing messageHandler. On message 444 the handler dismisses the
 * dialog and builds the adapter. It then stores Wi-Fi and guest counts on the application, adds a
 * footer that calls back to the activity, and fills host names, types and vendors from the local
 * database. Only then does it set the adapter. The adapter keeps a filtered, sorted copy of the
 * hosts and mixes section header rows into it, tracked by sectionPositions.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.widgets.NetworkListItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SahNetworkWifiListFragmentSwipe extends BaseFragment {
	private ListView networkListView;
	private VoxClient voxClient = null;
	private VoxPreferences voxPreferences = null;
	private FragmentActivity fragmentActivity;
	public SahNetworkHostListAdapter hostListAdapter = null;
	/**
	 * Static, so it is shared by every instance; showProgressDialog shows a dialog only while this
	 * is null, and dismissDialog resets it.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;
	private FrameLayout rootLayout;

	/**
	 * 2 selects guest hosts and any other value selects regular Wi-Fi hosts; assigned in
	 * onCreateView and read by the adapter constructor to pick its filter.
	 */
	private int networkType;

	public interface OnNetworkWifiListFragmentCallbacks {
		public void onGoToMyNetworkList();
	}

	private OnNetworkWifiListFragmentCallbacks callbacks;

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	};

	@Override
	public String getTitle() {
		String title;
		// Before onCreateView runs, networkType is still 0, so this takes the station label
		// branch; the guest branch needs voxPreferences, which is only assigned in onCreateView.
		if (networkType != 2) {
			title = getString(R.string.wifi_section_station_wifi_label);
		} else {
			if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
				title = getString(R.string.wifi_section_guest_wifi_label_family);
			} else if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
				title = getString(R.string.wifi_section_guest_wifi_label_business);
			} else {
				title = getString(R.string.wifi_section_guest_wifi_label);
			}
		}
		return title;
	};

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before the listener check, and the cast itself throws if the
		// activity is not a FragmentActivity.
		fragmentActivity = (FragmentActivity) activity;
		try {
			callbacks = (OnNetworkWifiListFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SahLog.debug("SahNetworkWifiList", " onCreateView ");
		// The inflated list is wrapped in this FrameLayout, which is handed to attachStickyHeader
		// together with the list view.
		rootLayout = new FrameLayout(fragmentActivity);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(params);
		// Alpha 0, so the frame is fully transparent.
		rootLayout.setBackgroundColor(0x00FFFFFF);
		final View root = inflater.inflate(R.layout.sah_network_list_layout, rootLayout, false);
		rootLayout.addView(root);
		// Must be read before the device list comes back, because the adapter built in the handler
		// filters by it; defaults to 1 (regular Wi-Fi).
		networkType = getArguments().getInt("802.11", 1);
		networkListView = (ListView) root.findViewById(R.id.network_list);
		voxClient = VoxClient.getInstance();
		voxPreferences = new VoxPreferences(fragmentActivity);

		attachStickyHeader(rootLayout, networkListView);

		showProgressDialog();

		if (voxClient != null) {
			voxClient.requestDevicesList(messageHandler);
		} else {
			// Without a client, an empty 444 message still dismisses the progress dialog; obj is
			// null, so no adapter is set and the list stays empty.
			messageHandler.sendEmptyMessage(444);
		}

		return rootLayout;
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the fragment;
	 * only what == 444 does anything.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 444:
				dismissDialog();
				if (msg.obj != null) {
					final List<VoxNetworkHost> listHosts = (List<VoxNetworkHost>) msg.obj;
					// The adapter works on its own filtered copy, while listHosts keeps every host
					// for the counts and the database loop below.
					hostListAdapter = new SahNetworkHostListAdapter(fragmentActivity,
							R.layout.sah_network_host_item, listHosts,
							getListStickyHeaderPlugin(), networkListView);
					// Counts are stored before setAdapter, so the section titles bound later show
					// them.
					updateCounts((List<VoxNetworkHost>) msg.obj);
					
					// add footer Go to my network
					View goToMyNetworkFooter = fragmentActivity.getLayoutInflater().inflate(R.layout.gotomynetworklist,
							networkListView, false);
					// If the footer layout lacks either text view, the NullPointerException is
					// logged and the footer keeps its inflated text.
					try{
						((SaHTextView) goToMyNetworkFooter.findViewById(R.id.sah_text_section)).setText(R.string.wifi_section_go_to_my_network_list2);
						((SaHTextView) goToMyNetworkFooter.findViewById(R.id.go_to_my_network_list)).setText(R.string.wifi_section_go_to_my_network_list);
					}catch(NullPointerException npe){
						npe.printStackTrace();
						SahLog.error("SahNetworkWifiList", npe.getMessage());
					}
					// The footer is added before setAdapter, which older ListView versions
					// require.
					networkListView.addFooterView(goToMyNetworkFooter, null, true);
					
					LinearLayout wifiFooterItem = (LinearLayout) goToMyNetworkFooter
							.findViewById(R.id.gotomynet);
					wifiFooterItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callbacks.onGoToMyNetworkList();
						}
					});

					// Each host is looked up by MAC address; a matching row supplies hostname
					// (column 2), host type (3) and vendor (4). The host objects are the same
					// instances held in the adapter's copied list, so these edits show up in its
					// rows.
					Cursor cursor = null;
					for (int i = 0; i < listHosts.size(); i++) {
						VoxNetworkHost networkHost = listHosts.get(i);
						SahDBAdapter sahDbAdapter = SahDBAdapter.getInstance(fragmentActivity);
						if (sahDbAdapter != null) {
							cursor = sahDbAdapter.queryNetworkDevicesByMac(networkHost
									.getMacAddress());
						}
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								networkHost.setHostname(cursor.getString(2));
								networkHost.loadHostType(fragmentActivity, cursor.getInt(3), networkHost.getMacAddress());
								networkHost.setVendor(cursor.getString(4));
							}
							cursor.close();
						}

						// A vendor lookup is started only when neither the gateway nor the
						// database supplied one.
						if (TextUtils.isEmpty(networkHost.getVendor())) {
							networkHost.lookupVendorAsync(fragmentActivity, hostListAdapter,
									networkHost.getMacAddress());
						}
					}

					// Set last, so the first draw already sees the names loaded from the database.
					networkListView.setAdapter(hostListAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The dialog is found by its "DIALOG" tag, not through the static field.
	 * dismissAllowingStateLoss avoids an exception if the activity state is already saved. The
	 * static field is cleared only when an activity is present.
	 */
	public void dismissDialog() {
		SahLog.debug("SahNetworkWifiList", "--------------- dismissDialog");
		if (fragmentActivity != null) {
			DialogFragment diag = (DialogFragment) fragmentActivity
					.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (diag != null) {
				diag.dismissAllowingStateLoss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		SahLog.debug("SahNetworkWifiList", "--------------- showProgressDialog");
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(fragmentActivity.getSupportFragmentManager(),"DIALOG");
		}
	}

	/**
	 * Counts the full, unfiltered list, and only hosts whose interface is "802.11". Example: two
	 * Wi-Fi hosts, one of them guest, plus one ethernet host give wifiHosts 1 and guestHosts 1.
	 */
	private void updateCounts(List<VoxNetworkHost> networkHosts) {
		if (networkHosts != null) {
			int wifiHosts = 0;
			int guestHosts = 0;

			for (VoxNetworkHost voxNetworkHost : networkHosts) {
				if (voxNetworkHost.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {

				}
				if (voxNetworkHost.getInterfaceType().equalsIgnoreCase("802.11")) {
					if (voxNetworkHost.isGuest()) {
						guestHosts++;
					} else {
						wifiHosts++;
					}
				}
			}

			CordlessApplication.getInstance().setNumberWifiHosts(wifiHosts);
			CordlessApplication.getInstance().setNumberWifiGuestHosts(guestHosts);
			CordlessApplication.getInstance().setVoxNetworkList(networkHosts);
		}
	}

	/**
	 * Adapter positions cover both header rows and hosts; getCount, getView and getItemViewType
	 * override the ArrayAdapter behaviour and use items and sectionPositions instead of the list
	 * passed to super.
	 */
	public class SahNetworkHostListAdapter extends ArrayAdapter implements
			ListStickyHeaderPlugin.StickyHeaderPluginCallbacks {
		private String logTag = "SahNetworkHostListCursorAdapter";
		private String userMacAddress;
		private Context context;
		private List<VoxNetworkHost> items;
		private LinkedHashMap<String, Integer> sectionPositions;
		private Drawable goodSignalIcon;
		private Drawable fullSignalIcon;
		private Drawable poorSignalIcon;

		private ListStickyHeaderPlugin stickyHeaderPlugin;

		@Override
		public Object getItem(int position) {
			// Indexes the filtered list directly, without the header offset that getView applies
			// through getDataPosition.
			return getHost(position);
		}

		public SahNetworkHostListAdapter(Context context, int textViewResourceId,
				List<VoxNetworkHost> objects, ListStickyHeaderPlugin plugin, ListView listview) {
			super(context, textViewResourceId, objects);
			this.context = context;
			// The order matters: filter, then sort, then build the section map. Headers are placed
			// at the first host of each key, and getDataPosition assumes the hosts of a section
			// follow its header in a contiguous run.
			this.items = new ArrayList<VoxNetworkHost>(objects);
			if (networkType == 2) {
				keepGuestHosts(items);
			} else {
				keepWifiHosts(items);
			}
			this.userMacAddress = Util.getDeviceMacAddress(context);
			sortHosts(items);
			sectionPositions = new LinkedHashMap<String, Integer>();
			buildSectionMap();

			// If the fragment is not attached, the signal icons and stickyHeaderPlugin stay null.
			if (isAdded() && !isDetached()) {
				poorSignalIcon = getResources().getDrawable(
						R.drawable.network_list_wifi_signal_poor);
				goodSignalIcon = getResources().getDrawable(
						R.drawable.network_list_wifi_signal_good);
				fullSignalIcon = getResources().getDrawable(
						R.drawable.network_list_wifi_signal_full);

				stickyHeaderPlugin = plugin;
				// The section height dimension is truncated to whole pixels for the plugin.
				stickyHeaderPlugin.setPluginParams(listview, this, (int) context.getResources()
						.getDimension(R.dimen.section_height));
			}
		}

		private void sortHosts(List<VoxNetworkHost> items) {
			if (items != null)
				Collections.sort(items);
		}

		private void keepWifiHosts(List<VoxNetworkHost> items) {
			if (items != null) {
				// Removing through the iterator avoids ConcurrentModificationException while
				// filtering in place.
				final ListIterator<VoxNetworkHost> iter = items
						.listIterator();
				while (iter.hasNext()) {
					final VoxNetworkHost it = iter.next();
					if (getHostCategory(it) != 1)
						iter.remove();
				}
			}
		}

		private void keepGuestHosts(List<VoxNetworkHost> items) {
			if (items != null) {
				final ListIterator<VoxNetworkHost> iter = items
						.listIterator();
				while (iter.hasNext()) {
					final VoxNetworkHost it = iter.next();
					if (getHostCategory(it) != 2)
						iter.remove();
				}
			}
		}

		// maps each section key to its list position, counting the headers already placed
		private void buildSectionMap() {
			String interfaceType;
			sectionPositions.clear();
			int sections = 0;
			// Example: keys 802.11, 802.11, 802.11, guest, guest give 802.11 at 0+0 = 0 and guest
			// at 3+1 = 4. The rows are header 0, hosts 1 to 3, header 4 and hosts 5 to 6, so
			// getCount returns 5 + 2 = 7.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getInterfaceTypeSortValue() == 2) {
					interfaceType = "guest";
				} else {
					interfaceType = items.get(i).getInterfaceType();
				}
				if (!sectionPositions.containsKey(interfaceType)) {
					sectionPositions.put(interfaceType, i + sections);
					SahLog.debug(logTag, "Found section key: " + interfaceType + " - value: "
							+ (i + sections));
					sections++;
				}
			}
			return;
		}

		@Override
		public int getCount() {
			// One extra row per section header on top of the hosts.
			return items.size() + getSectionCount();
		}

		public VoxNetworkHost getHost(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetworkListItemViewHolder holder;
			// A position is a header (type 0) exactly when it is one of the values in
			// sectionPositions; recycled views keep their holder in the tag, so each type must
			// inflate its own layout.
			int viewType = getItemViewType(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				switch (viewType) {
				case 0:
					convertView = inflater
							.inflate(R.layout.sah_network_host_item_section, parent, false);
					holder = new NetworkListItemViewHolder(convertView);
					break;
				default:
					convertView = inflater.inflate(R.layout.sah_network_host_item, parent, false);
					holder = new NetworkListItemViewHolder(convertView);

					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (NetworkListItemViewHolder) convertView.getTag();
			}
			switch (viewType) {
			case 0: // section
				// Header rows are registered with the plugin at their position so it can track
				// them for the sticky header.
				stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) convertView, position);
				bindSectionHeader(position, holder);
				break;
			default: // host element
				// List position is converted to an index into items by subtracting the headers
				// above it.
				VoxNetworkHost host = getHost(getDataPosition(position));
				holder.iconImage.setImageResource(host.getImageResourceByHostType());
				holder.hostNameText.setText(host.getHostname());
				// Shows the "you" marker on the row whose MAC equals this device's MAC address.
				if (userMacAddress.equalsIgnoreCase(host.getMacAddress())) {
					holder.youLayout.setVisibility(View.VISIBLE);
				} else {
					holder.youLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(host.getVendor())) {
					holder.vendorText.setVisibility(View.VISIBLE);
					holder.vendorText.setText(host.getVendor());
				} else {
					holder.vendorText.setVisibility(View.GONE);
				}

				switch (getHostCategory(host)) {
				case 1:
					holder.wifiInfoLayout.setVisibility(View.VISIBLE);
					// For opco 3, the signal icon and the band text are both hidden.
					if (VoxDynamicObject.getInstance().getOpco() == 3){
						holder.wifiStrengthImage.setVisibility(View.GONE);
					}else {
						// Strength 1 or 2 shows the poor icon and 3 or 4 the good icon; any other
						// value, including 0, shows the full icon.
						switch (host.getSignalStrength()){
							case 1:
							case 2:
								holder.wifiStrengthImage.setImageDrawable(poorSignalIcon);
										break;
							case 3:
							case 4:
								holder.wifiStrengthImage.setImageDrawable(goodSignalIcon);
									break;
							default:
								holder.wifiStrengthImage.setImageDrawable(fullSignalIcon);
									break;
						}
					}
					if (VoxDynamicObject.getInstance().getOpco() == 3){
						holder.ghzText.setVisibility(View.GONE);
					}else {
						// The band is matched by substring, so a value containing "2G" wins over
						// "5G".
						if (host.getWifiBand().contains("2G")) {
							holder.ghzText.setVisibility(View.VISIBLE);
							holder.ghzText.setText("2.4Ghz");
						} else if (host.getWifiBand().contains("5G")) {
							holder.ghzText.setVisibility(View.VISIBLE);
							holder.ghzText.setText("5Ghz");
						} else {
							holder.ghzText.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
				}
				break;
			}

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			NetworkListItemViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sah_network_host_item_section, parent,
						false);
				holder = new NetworkListItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (NetworkListItemViewHolder) convertView.getTag();
			}
			bindSectionHeader(position, holder);
			return convertView;
		}

		/**
		 * The position must be a header position; otherwise getSectionKey returns null and
		 * getSectionTitle dereferences it.
		 */
		private void bindSectionHeader(int position, NetworkListItemViewHolder holder) {
			String section = getSectionKey(position);
			holder.sectionTitle.setText(getSectionTitle(section));
			holder.sectionIcon.setImageResource(getCategoryIcon(section));
		}

		private int getCategoryIcon(String section) {
			int resId = 0;
			// Only "802.11" and "ethernet" have icons; other keys, such as "guest", get resource
			// id 0.
			if (section.equalsIgnoreCase("802.11")) {
				resId = R.drawable.network_list_category_wifi;
			} else if (section.equalsIgnoreCase("ethernet")) {
				resId = R.drawable.network_list_category_ethernet;
			}
			return resId;
		}

		private String getSectionTitle(String section) {
			String value = "unknown";
			// Counts come from the application, as set by updateCounts; keys other than "802.11"
			// and "guest" keep the title "unknown".
			if (section.equalsIgnoreCase("802.11")) {
				value = getResources().getString(R.string.wifi_section_wifi_devices_label) + " ("
						+ CordlessApplication.getInstance().getNumberWifiHosts() + ")";
			} else if (section.equalsIgnoreCase("guest")) {
				if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
					value = getResources().getString(R.string.wifi_section_guest_wifi_label_family)
							+ " (" + CordlessApplication.getInstance().getNumberWifiGuestHosts()
							+ ")";
				} else if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
					value = getResources().getString(
							R.string.wifi_section_guest_wifi_label_business)
							+ " (" + CordlessApplication.getInstance().getNumberWifiGuestHosts()
							+ ")";
				} else {
					value = getResources().getString(R.string.wifi_section_guest_wifi_label)
							+ " (" + CordlessApplication.getInstance().getNumberWifiGuestHosts()
							+ ")";
				}
			}
			return value;
		}

		@Override
		public int getItemViewType(int position) {
			// A linear search over the header positions.
			return (sectionPositions.values().contains(position) ? 0 : 1);
		}

		// 1: Wi-Fi device, 2: Wi-Fi guest, 3: ethernet, -1: other
		public int getHostCategory(VoxNetworkHost host) {
			if (host.getInterfaceType().equalsIgnoreCase("802.11")) {
				if (host.isGuest()) {
					return 2;
				} else {
					return 1;
				}
			} else if (host.getInterfaceType().equalsIgnoreCase("ethernet")) {
				return 3;
			}
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public int getDataPosition(int position) {

			// Counts the headers strictly before the position. With headers at 0 and 4, position 5
			// maps to 5 - 2 = 3, and position 2 maps to 2 - 1 = 1.
			int sections = 0;
			for (Map.Entry<String, Integer> entry : sectionPositions.entrySet()) {
				if (entry.getValue() < position) {
					sections++;
				}
			}
			return position - sections;
		}

		private int getSectionCount() {
			return sectionPositions.size();
		}

		private String getSectionKey(int position) {
			String key = null;
			for (Map.Entry<String, Integer> entry : sectionPositions.entrySet()) {
				// The Integer value is unboxed, so this compares numbers rather than object
				// identity.
				if (entry.getValue() == position) {
					key = entry.getKey();
					break;
				}
			}
			return key;
		}
	}
}
