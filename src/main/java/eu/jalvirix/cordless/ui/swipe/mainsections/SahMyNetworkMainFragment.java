/*
 * Loads and classifies the devices seen on the home network for a two-page swipe section (a map at
 * index 0 and a list at index 1) and publishes the counts to CordlessApplication. startDataLoad
 * runs a background thread that waits on a latch of two counts: one comes from the USB device
 * query, the other from the guest Wi-Fi settings reply that ends the host-loading chain. For model
 * 3 or above that chain first fetches a server history list (message 443), writes it to the local
 * database on a separate thread and then requests the device list (message 444); older models
 * request the device list directly. The 444 handling merges connected hosts, database history and
 * blocked devices into three lists, sets the per-interface and new-device counts, and then
 * requests the guest Wi-Fi settings (message 425). resetCentralButtons stops every pending request
 * and thread, and is called from onStop and onPagesClosing.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahConnectedDevice;
import eu.jalvirix.cordless.async.SahConnectedDeviceList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahNetworkListFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahNetworkMapFragmentSwipe;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.BlockedDevice;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpException;

/**
 * The base class handles paging; this fragment owns the data and, in onCreateView, gives itself to
 * both pages as their parent container.
 */
public class SahMyNetworkMainFragment extends SwipeMainFragment {

	public static final String TAG = SahMyNetworkMainFragment.class
			.getSimpleName();

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Set by onPagesClosing; onCreate fetches the broadcast manager only while this is still
	 * false.
	 */
	private boolean isClosing;
	private VoxClient voxClient = null;
	/**
	 * The request handles below are returned by VoxClient calls; each is nulled when its reply
	 * arrives, or stopped and nulled in resetCentralButtons.
	 */
	private BaseThread devicesRequest = null;
	private BaseThread secondaryRequest = null;
	private BaseThread guestWifiRequest = null;
	private BaseThread extraRequest = null;
	private Thread deviceThread;
	private Thread refreshThread;
	private Thread dataThread;
	private boolean isAdslMode;
	/**
	 * Created with a count of 2 for each load inside dataThread; counted down by the USB task and
	 * by the 425 handler, or by getNetworkHosts when the history thread fails to start.
	 */
	private CountDownLatch latch;

	// page data
	private List<VoxNetworkHost> networkHosts = null;

	private List<SipDevice> sipDevices = null;
	private SahDBAdapter dbAdapter;
	/**
	 * Set by handleHistoryResponse only on status 201 and null otherwise; when null, the 444
	 * handler builds history from the local list.
	 */
	private SahConnectedDeviceList serverHistoryList = null;
	/**
	 * Database rows that are still recent, rebuilt by loadConnectedDevices with every entry marked
	 * not new.
	 */
	private SahConnectedDeviceList localHistoryList = null;
	/**
	 * Besides past devices, this holds copies of blocked hosts retyped as history, added in the
	 * 444 handler.
	 */
	private List<VoxNetworkHost> historyHostList = null;
	private List<VoxNetworkHost> blacklistedHostList = null;
	private int guestWifiHosts;
	private int wifiHosts;
	private int ethernetHosts;
	private int settopboxHosts;
	private int blacklistedHosts;
	private int historyHosts;
	private int usbHosts;

	private VoxSettings voxSettings;

	/**
	 * Static, so it is shared by every instance of this fragment; it is registered with
	 * CordlessApplication while running and unregistered on the 443 reply or on reset.
	 */
	private static Thread historyThread = null;
	private Thread connectedDeviceThread;

	/**
	 * Index 0 counts new hosts now on guest Wi-Fi, 1 on normal Wi-Fi, 2 on Ethernet, and 3 all new
	 * history hosts; values are only ever incremented during a load, so deselectCurrentPage zeroes
	 * them first.
	 */
	private int[] newDevicesCounts = new int[4];

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public interface OnSahMyNetworkListener {

		/**
		 * Dispatches notification: devices has been just loaded.
		 */
		void onDataLoaded();
	}

	/**
	 * Set in onAttach from the hosting activity, which must implement the interface.
	 */
	private OnSahMyNetworkListener listener;
	private Activity activity;

	/**
	 * Matches by MAC with TextUtils.equals, which handles nulls but is case-sensitive, whereas
	 * entries read from the database are matched with compareToIgnoreCase.
	 */
	private boolean isHostInArray(VoxNetworkHost host, List<VoxNetworkHost> list) {
		for (VoxNetworkHost hostFromList : list) {
			if (TextUtils.equals(hostFromList.getMacAddress(),
					host.getMacAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same MAC test as isHostInArray; used by excludeHosts.
	 */
	private boolean isNetworkHostInList(VoxNetworkHost host,
			List<VoxNetworkHost> list) {
		for (VoxNetworkHost hostFromList : list) {
			if (TextUtils.equals(hostFromList.getMacAddress(),
					host.getMacAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the order of mainList and fills a new list, so neither input changes. For example,
	 * main A,B,C minus secondary B gives A,C, and an empty secondary gives a copy of main.
	 */
	private List<VoxNetworkHost> excludeHosts(List<VoxNetworkHost> mainList,
			List<VoxNetworkHost> secondaryList) {
		// the mainList minus the secondaryList
		List<VoxNetworkHost> excludedlist = new ArrayList<VoxNetworkHost>();
		for (VoxNetworkHost h : mainList) {
			if (!isNetworkHostInList(h, secondaryList)) {
				excludedlist.add(h);
			}
		}
		return excludedlist;
	}

	/**
	 * Changes normalHosts in place and returns it; when it is null nothing is added and null is
	 * returned. Each host of the second list whose MAC is absent is added as a copy retyped
	 * history, so the original keeps its own type.
	 */
	private List<VoxNetworkHost> addHistoryHosts(
			List<VoxNetworkHost> normalHosts, List<VoxNetworkHost> historyHosts) {
		if (normalHosts != null) {
			for (VoxNetworkHost hostHistory : historyHosts) {
				if (!isHostInArray(hostHistory, normalHosts)) {
					VoxNetworkHost histHost = new VoxNetworkHost(hostHistory);
					histHost.setInterfaceType("history");
					normalHosts.add(histHost);
				}
			}
		}
		return normalHosts;
	}

	
	
	/**
	 * Receives the replies to the requests made here; codes 425, 443 and 444 are handled as their
	 * comments name, and any other code is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {

			// guest wifi settings received
			case 425: {
				SahLog.debug(TAG,
						"MSG_SETTINGS_GET_GUEST_WIFI_SETTINGS_DONE");
				guestWifiRequest = null;
				VoxSettings result = (VoxSettings) message.obj;
				if (result != null) {
					SahLog.debug(TAG, "Band: " + result.getGuestWifiBand());
					// The guest total is the sum of the two association counters, so 3 plus 2
					// gives 5; with guest Wi-Fi off it is 0. An empty 425 message leaves the
					// stored count unchanged.
					if (result.getGuestWifiStatus()) {
						int guestVoxNumHosts = result
								.getGuestWifiTotalAssociations();
						int guestVox5NumHosts = result
								.getGuestVox2_5_5GHzWifiTotalAssociations();
						CordlessApplication.getInstance()
								.setNumberGuestWifiHosts(
										guestVox5NumHosts + guestVoxNumHosts);
					} else {
						CordlessApplication.getInstance()
								.setNumberGuestWifiHosts(0);
					}
				}
				// Counted down whatever the outcome, so the waiting dataThread is released even
				// when no settings arrived.
				latch.countDown();
			}
				break;
			// connected device history list received
			case 443: {
				// The history thread has finished, so it is removed from the application registry
				// before its reply is handled.
				CordlessApplication.getInstance().unregisterThread(historyThread);
				historyThread = null;

				// The database writes and the following device-list request run on a new thread
				// started there.
				handleHistoryResponse((WebServiceResponse) message.obj);

			}
				break;
			// network hosts received
			case 444: {
				SahLog.debug(
						TAG,
						"Map: received network hosts...");

				if (message.obj != null) {

					networkHosts = (List<VoxNetworkHost>) message.obj;

					// Loading also deletes rows that are no longer recent, so only valid history
					// is compared below.
					localHistoryList = loadConnectedDevices();

					blacklistedHostList = buildBlacklistHosts(CordlessApplication
							.getInstance().getBlockedDeviceList());

					// Every connected host is written as not new with the current date: updated
					// when its MAC is already in the local history, inserted otherwise.
					saveHostsToDb(networkHosts, localHistoryList);

					// we save into db data obtained from server
					removeStaleDevices(serverHistoryList, localHistoryList);

					// Reloaded so the list includes the rows written by the two calls above.
					localHistoryList = loadConnectedDevices();

					// Server history is used on model 3 or above when it was received; otherwise
					// the local list is used, and loadConnectedDevices never returns null.
					if (VoxDynamicObject.getInstance().getModel() >= 3
							&& serverHistoryList != null) {

						historyHostList = serverHistoryList.toVoxNetworkHosts(5,
								"history");

					} else {

						// we can use local data instead
						historyHostList = localHistoryList.toVoxNetworkHosts(5,
								"history");

					}

					// The blacklist is merged into history before it is removed from the connected
					// list, so a blocked host appears in the blacklist and history lists but not
					// among connected hosts.
					historyHostList = addHistoryHosts(historyHostList,
							blacklistedHostList);

					networkHosts = excludeHosts(networkHosts,
							blacklistedHostList);
					updateHostCounts(networkHosts, blacklistedHostList,
							historyHostList);

					// Runs after the counts above because it reads the final history list and the
					// connected list without blocked hosts.
					updateNewDeviceCounts(historyHostList, networkHosts);
					CordlessApplication.getInstance().setVoxNetworkList(
							networkHosts);
				} else {

					// This branch also runs when VoxClient was null, since the 444 message is then
					// sent with no object.
					Toast.makeText(
							activity,
							activity.getString(R.string.call_sett_alert_onerror),
							Toast.LENGTH_SHORT).show();
				}

				devicesRequest = null;

				// Requested even after a failed host load, because its reply is what counts the
				// latch down.
				requestGuestWifiSettings();

				// Called on failure as well, so the activity always learns that loading ended.
				if (listener != null) {
					listener.onDataLoaded();
				}

				break;
			}
			default: {
				break;
			}
			}

		}

	};

	/**
	 * Deletes nothing: each server device whose ID is missing from the local history (compared
	 * ignoring case) is inserted as not new with its server connection date. Nothing happens when
	 * either list is null.
	 */
	private void removeStaleDevices(SahConnectedDeviceList serverHistoryList,
			SahConnectedDeviceList localHistoryList) {

		if (serverHistoryList != null && localHistoryList != null) {
			// now we look for stale devices
			for (SahConnectedDevice serverDevice : serverHistoryList
					.getConnectedDeviceList()) {
				SahLog.debug(
						TAG,
						"searching for host dev with mac addr = "
								+ serverDevice.getDevId()
								+ " in the server list ");

				boolean hostFound = false;

				// server devices missing from the local history are stored
				// as not new
				for (SahConnectedDevice localHistoryDev : localHistoryList
						.getConnectedDeviceList()) {

					if (localHistoryDev.getDevId().compareToIgnoreCase(
							serverDevice.getDevId()) == 0) {
						hostFound = true;
						break;
					}

				}

				if (!hostFound) {
					dbAdapter
							.insertConnectedDevice(serverDevice.getDevId(), false,
									serverDevice.getConnectedDate());
				}
			}
		}

	}
	
	/**
	 * Runs only when both lists are non-null; an empty host list writes nothing.
	 */
	private void saveHostsToDb(List<VoxNetworkHost> hostList,
			SahConnectedDeviceList currentHistoryList) {

		if (hostList != null && currentHistoryList != null) {
			for (VoxNetworkHost host : hostList) {
				SahLog.debug(
						TAG,
						"searching for host dev with mac addr = "
								+ host.getMacAddress() + " in the server list ");

				boolean hostFound = false;

				// hosts already in the history list are updated, the others
				// are added
				for (SahConnectedDevice serverDevice : currentHistoryList
						.getConnectedDeviceList()) {

					if (serverDevice.getDevId().compareToIgnoreCase(
							host.getMacAddress()) == 0) {
						hostFound = true;
						break;
					}

				}

				if (!hostFound) {

					dbAdapter
							.insertConnectedDevice(host.getMacAddress(), false, new Date());

				} else {
					dbAdapter.updateConnectedDevice(
							host.getMacAddress(), false, new Date());

				}
			}

		}

	}

	/**
	 * Every row becomes a device marked not new; rows whose date DateTimeUtils.isRecent rejects
	 * are deleted from the database instead of returned. A null cursor gives an empty list.
	 */
	private SahConnectedDeviceList loadConnectedDevices() {

		SahConnectedDeviceList deviceList = new SahConnectedDeviceList();
		// now I load the saved data, to have the history

		// Load the local history
		Cursor historyCursor = dbAdapter.getConnectedDevices();

		if (historyCursor != null && historyCursor.moveToFirst()) {

			while (!historyCursor.isAfterLast()) {
				SahConnectedDevice sahConnectedDevice = new SahConnectedDevice(
						historyCursor);
				sahConnectedDevice.setIsNew(false);

				// data received from db is still valid
				if (DateTimeUtils.isRecent(sahConnectedDevice
						.getConnectedDate())) {
					deviceList.addDevice(sahConnectedDevice);
				} else {
					dbAdapter.deleteConnectedDevice(sahConnectedDevice
							.getDevId());

				}

				historyCursor.moveToNext();
			}

		}
		if (historyCursor != null) {
			historyCursor.close();
		}

		return deviceList;

	}

	/**
	 * Runs on its own thread because it writes every server device to the database before
	 * requesting the device list, which leads to the 444 message.
	 */
	private void handleHistoryResponse(final WebServiceResponse result) {

		connectedDeviceThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Only status 201 is handled as success; any other status clears serverHistoryList
				// so the later merge uses local history.
				if (result.getStatus().intValue() == 201) {
					SahLog.error(
							TAG,
							"MSG_GET_CONNECTED_DEVICE_HISTORY_LIST OK adding history");
					serverHistoryList = (SahConnectedDeviceList) result
							.getObject();

					// now it's time to store the devices to db
					// if present we refresh the date, otherwise we add the
					// device
					SahLog.debug(
							TAG,
							"dumping serv list START");
					if (serverHistoryList != null) {
						for (SahConnectedDevice devItem : serverHistoryList
								.getConnectedDeviceList()) {
							SahLog.debug(
									TAG,
									"device item from server list = "
											+ devItem.getDevId()
											+ " is new = " + devItem.isNew());
							// The server's own isNew flag is stored here, unlike the later writes
							// in the 444 handler, which always store false.
							dbAdapter
									.insertConnectedDevice(devItem.getDevId(),
											devItem.isNew(),
											devItem.getConnectedDate());

						}
					}

					SahLog.debug(
							TAG,
							"dumping serv list END");
				} else {
					SahLog.error(
							TAG,
							"MSG_GET_CONNECTED_DEVICE_HISTORY_LIST KO");
					serverHistoryList = null;
				}

				SahLog.error(TAG, "calling getDevicesList...");
				// Without a VoxClient an empty 444 is sent, so the chain still reaches the guest
				// Wi-Fi step.
				if (voxClient != null) {
					devicesRequest = voxClient
							.requestDevicesList(messageHandler);
				} else {
					messageHandler
							.sendEmptyMessage(444);
				}

			}
		});

		connectedDeviceThread.start();

	}

	/**
	 * Matches by MAC against the blacklist built during the last 444 handling.
	 */
	public boolean isBlacklisted(VoxNetworkHost host) {
		if (host != null) {

			for (VoxNetworkHost blacklistHost : blacklistedHostList) {
				if (TextUtils.equals(blacklistHost.getMacAddress(),
						host.getMacAddress())) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		SahLog.debug(TAG,"onAttach");

		this.activity = activity;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			listener = (OnSahMyNetworkListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		voxClient = VoxClient.getInstance();
		dbAdapter = SahDBAdapter.getInstance(activity);
		// Compared ignoring case, so any casing of ADSL sets the flag.
		isAdslMode = CordlessApplication.getInstance().getWanMode()
				.equalsIgnoreCase("ADSL");

		if (isClosing == false) {
			localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
			connectedDeviceThread = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (messageHandler != null) {
			// Dropping pending replies prevents any handler case from running after the fragment
			// has stopped.
			messageHandler.removeCallbacksAndMessages(null);
		}

		if (dataThread != null) {
			// Interrupting the waiting thread makes latch.await throw, so the DATA_READY broadcast
			// is skipped.
			dataThread.interrupt();
			dataThread = null;
		}

		resetCentralButtons();

		
	}

	/**
	 * Zeroes the page counters and the new-device array; this must happen before a reload because
	 * updateNewDeviceCounts only adds to the array.
	 */
	public void deselectCurrentPage() {
		guestWifiHosts = 0;
		blacklistedHosts = 0;
		historyHosts = 0;
		wifiHosts = 0;
		ethernetHosts = 0;
		usbHosts = 0;
		newDevicesCounts[0] = 0;
		newDevicesCounts[1] = 0;
		newDevicesCounts[2] = 0;
		newDevicesCounts[3] = 0;
	}

	public void selectCurrentPage() {
		SahLog.debug(TAG,"refresh called");

		deselectCurrentPage();
		startDataLoad();
	}

	private void requestGuestWifiSettings() {
		guestWifiRequest = null;

		if (voxClient != null) {
			guestWifiRequest = voxClient.requestGuestWifiSettings(messageHandler);
		} else {
			// An empty 425 still reaches the handler, which counts the latch down without changing
			// the guest count.
			messageHandler
					.sendEmptyMessage(425);
		}
	}

	/**
	 * Starts the host-loading chain; each branch ends in a 444 message, either directly or after
	 * the history reply.
	 */
	public void getNetworkHosts() {
		// we invoke getDeviceList

		if (VoxDynamicObject.getInstance().getModel() >= 3) {
			// we invoke getConnectedDevicesList
			try {
				SahLog.debug(TAG, "VOX MODEL >> 2_5 preparing thread for retrieving history list");
				historyThread = SahRequestsClient
						.getInstance()
						.newConnectedDeviceListThread(messageHandler, activity);
				CordlessApplication.getInstance().registerThread(historyThread);

				historyThread.start();
			} catch (Exception e) {
				SahLog.error(TAG,e.getMessage());
				// The history thread did not start, so no 444 or 425 will follow; counting down
				// here keeps dataThread from waiting for them.
				latch.countDown();
			}
		} else {
			SahLog.debug(TAG, "VOX MODEL >> 1.5 OR UK OR DE, going to get devices");
			if (voxClient != null) {
				devicesRequest = voxClient
						.requestDevicesList(messageHandler);
			} else {
				messageHandler
						.sendEmptyMessage(444);
			}
		}
	}

	/**
	 * Returns an empty list for null or empty input. Each blocked MAC is looked up in the
	 * database; a stored host is retyped, and an unknown MAC gets a host built from the MAC alone.
	 */
	private List<VoxNetworkHost> buildBlacklistHosts(
			List<BlockedDevice> blacklistDeviceList) {

		List<VoxNetworkHost> blacklistHosts = new ArrayList<VoxNetworkHost>();
		if (blacklistDeviceList != null && blacklistDeviceList.size() > 0) {
			for (BlockedDevice item : blacklistDeviceList) {

				VoxNetworkHost host = dbAdapter.getNetworkHost(item
						.getMacAddress());
				if (host != null) {
					// Both the stored host and the newly built one get sort value 8 and type
					// blacklist, so every entry in this list carries the same values.
					host.setInterfaceTypeSortValue(8);
					host.setInterfaceType("blacklist");
				} else {
					host = new VoxNetworkHost("",
							item.getMacAddress(), 8, "blacklist", "", false);
				}
				blacklistHosts.add(host);

			}
		}

		return blacklistHosts;

	}

	/**
	 * Counts depend only on interface type: 802.11 hosts split into guest and normal Wi-Fi by
	 * isGuest, ethernet hosts are counted apart, and other types are not counted. The blacklist
	 * and history figures are list sizes, and each figure is pushed to CordlessApplication only
	 * when its list is non-null.
	 */
	private void updateHostCounts(List<VoxNetworkHost> hostList,
			List<VoxNetworkHost> blacklistedHostList,
			List<VoxNetworkHost> historyHostList) {
		wifiHosts = 0;
		guestWifiHosts = 0;
		ethernetHosts = 0;
		settopboxHosts = 0;
		blacklistedHosts = 0;
		historyHosts = 0;
		if (hostList != null) {
			for (VoxNetworkHost host : hostList) {
				// set-top boxes are not counted separately
				if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
				}

				if (host.getInterfaceType().equalsIgnoreCase(
						"802.11")) {
					if (host.isGuest()) {
						guestWifiHosts++;
					} else {
						wifiHosts++;
					}

				} else if (host.getInterfaceType().equalsIgnoreCase(
						"ethernet")) {
					ethernetHosts++;
				}
			}

			CordlessApplication.getInstance().setNumberWifiHosts(wifiHosts);
			CordlessApplication.getInstance().setNumberWifiGuestHosts(
					guestWifiHosts);
			CordlessApplication.getInstance()
					.setNumberEthernetHosts(ethernetHosts);
			CordlessApplication.getInstance().setNumberSettopboxHosts(
					settopboxHosts);
		}

		if (blacklistedHostList != null) {
			blacklistedHosts = blacklistedHostList.size();

			CordlessApplication.getInstance().setNumberBlacklistedHosts(
					blacklistedHosts);

		}

		if (historyHostList != null) {
			historyHosts = historyHostList.size();

			CordlessApplication.getInstance().setNumberHistoryHosts(
					historyHosts);
		}

	}

	/**
	 * Example: three new history hosts A, B and C, where A is connected on guest 802.11, B on
	 * ethernet and C is not connected, turn a zeroed array into 1,0,1,3.
	 */
	private void updateNewDeviceCounts(List<VoxNetworkHost> history,
			List<VoxNetworkHost> connected) {
		// check if there are new devices
		if (history != null && connected != null) {
			// here we check if new devices are present
			String ownWifiMac = Util.getWifiMacAddress(activity);

			for (VoxNetworkHost host : history) {

				// this device itself is never counted as new
				if (ownWifiMac != null
						&& ownWifiMac.equalsIgnoreCase(host
								.getMacAddress())) {

					host.setIsNew(false);
					continue;

				}

				if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
				}

				if (host.isNew()) {

					// check if new host is connected and count it
					newDevicesCounts[3]++;

					for (VoxNetworkHost connectedHost : connected) {
						if (TextUtils.equals(connectedHost.getMacAddress(),
								host.getMacAddress())) {
							if (connectedHost.getInterfaceType().equalsIgnoreCase(
									"802.11")) {
								if (connectedHost.isGuest()) {
									newDevicesCounts[0]++;
								} else {
									newDevicesCounts[1]++;
								}
							} else if (connectedHost.getInterfaceType().equalsIgnoreCase(
									"ethernet")) {
								newDevicesCounts[2]++;
							}
						}
					}

				}
			}

			// Only the total at index 3 is sent to the application; the per-interface counts are
			// read through getNewDevicesArray.
			CordlessApplication.getInstance().updateNewDevicesCount(activity,
					newDevicesCounts[3]);

		} else {
			// When either list is missing the application gets zero, while the array keeps its
			// current values.
			CordlessApplication.getInstance().updateNewDevicesCount(activity, 0);
		}

	}

	/**
	 * Does nothing while a load is running, because dataThread stays set until that load ends or
	 * is interrupted.
	 */
	private void startDataLoad() {
		if (dataThread == null) {
			// The shared host list and blocked list are cleared first, so nothing from an earlier
			// load remains.
			CordlessApplication.getInstance().setVoxNetworkList(null);
			if (CordlessApplication.getInstance().getBlockedDeviceList() != null) {
				CordlessApplication.getInstance().getBlockedDeviceList().clear();
				CordlessApplication.getInstance().setBlockedDeviceList(null);
			}
			dataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Two counts: one for the USB task and one for the guest Wi-Fi reply at the
					// end of the host chain.
					latch = new CountDownLatch(2);

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							loadUsbHostCount();
							latch.countDown();
							return null;
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					// Both tasks run on the thread pool executor, so the USB query and the host
					// chain proceed in parallel.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							getNetworkHosts();
							return null;
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					try {
						if (latch != null) {
							latch.await();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from onStop or resetCentralButtons ends the load here
						// without broadcasting DATA_READY.
						return;
					}

					// Notify that data is ready
					localBroadcastManager.sendBroadcast(new Intent(
							"eu.jalvirix.cordless.SahMyNetworkMainFragment.DATA_READY"));
					dataThread = null;
				}
			});

			dataThread.start();

		}
	}

	/**
	 * An HttpException gives a count of 0, and the result is published to the application in both
	 * cases.
	 */
	private void loadUsbHostCount() {
		try {
			usbHosts = voxClient.getUsbDevicesNumber();
		} catch (HttpException e) {
			SahLog.error(TAG, e.getMessage());
			usbHosts = 0;
		}
		CordlessApplication.getInstance().setNumberUsbHosts(usbHosts);

	}

	/**
	 * Relies on the list page sitting at index 1, the order in which createPages adds the pages.
	 */
	public void boostDevice(boolean isRefreshing) {
		((SahNetworkListFragmentSwipe) getPageAt(1))
				.applyPendingAction(isRefreshing);
	}

	public VoxSettings getVoxSettings() {
		return voxSettings;
	}

	/**
	 * Concatenates connected, blocked and history hosts in that order; a blocked host can appear
	 * twice, once typed blacklist and once as its history copy.
	 */
	public List<VoxNetworkHost> getAllHostList() {
		List<VoxNetworkHost> totalList = new ArrayList<VoxNetworkHost>();

		if (networkHosts != null) {
			totalList.addAll(networkHosts);
		}
		if (blacklistedHostList != null) {
			totalList.addAll(blacklistedHostList);
		}

		if (historyHostList != null) {
			totalList.addAll(historyHostList);
		}

		return totalList;
	}

	public List<SipDevice> getSipDeviceList() {
		return sipDevices;
	}

	public int[] getNewDevicesArray() {
		return newDevicesCounts;
	}

	@Override
	protected int[] getTabIds() {
		return new int[] { R.id.my_network_btn_left, R.id.my_network_btn_right };
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		return R.layout.sah_mynetwork_2_button_layout;
	}

	@Override
	public int getNumberOfPages() {
		return 2;
	}

	@Override
	protected List<SwipePageFragment> createPages() {
		List<SwipePageFragment> pages = new ArrayList<SwipePageFragment>(
				getNumberOfPages());

		// New map and list pages are built only when the child FragmentManager holds no fragments;
		// otherwise null is returned.
		if (getChildFragmentManager().getFragments() == null) {
			pages.add(new SahNetworkMapFragmentSwipe());
			pages.add(new SahNetworkListFragmentSwipe());
		} else {
			pages = null;
		}
		return pages;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		((SahNetworkMapFragmentSwipe) getPageAdapter().getItem(0))
				.setParentContainer(this);
		((SahNetworkListFragmentSwipe) getPageAdapter().getItem(1))
				.setParentContainer(this);

		// Loading starts once the pages know their parent, so they can read this fragment's data.
		startDataLoad();

		return rootView;
	}

	@Override
	protected int getSubSectionIndex() {
		return R.drawable.title_connected_device;
	}

	@Override
	public void onPagesClosing() {
		// Notifies the listener before stopping work, so the activity still gets its loaded
		// callback when the pages close.
		isClosing = true;
		if (listener != null) {
			listener.onDataLoaded();
		}

		resetCentralButtons();

		List<Fragment> addedFragments = getChildFragmentManager()
				.getFragments();
		if (addedFragments != null) {
			for (Fragment p : addedFragments) {
				// Each child page is marked as closing; other fragments and null entries are
				// skipped.
				if (p != null && p instanceof SwipePageFragment) {
					((SwipePageFragment) p).setIsClosing(true);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each handle is nulled after it is stopped or interrupted, so a repeated call does nothing
	 * more; unregistering the static historyThread affects every instance that shares it.
	 */
	public void resetCentralButtons() {
		if (devicesRequest != null) {
			devicesRequest.stopRunnable();
			devicesRequest = null;
		}
		if (secondaryRequest != null) {
			secondaryRequest.stopRunnable();
			secondaryRequest = null;
		}
		if (guestWifiRequest != null) {
			guestWifiRequest.stopRunnable();
			guestWifiRequest = null;
		}
		if (extraRequest != null) {
			extraRequest.stopRunnable();
			extraRequest = null;
		}

		if (deviceThread != null) {
			deviceThread.interrupt();
			deviceThread = null;
		}
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
		
		if (dataThread != null) {
			dataThread.interrupt();
			dataThread = null;
		}

		if (historyThread != null) {
			CordlessApplication.getInstance().unregisterThread(historyThread);
			historyThread.interrupt();
			historyThread = null;
		}

		if (connectedDeviceThread != null) {
			try {
				connectedDeviceThread.interrupt();
			} catch (Exception e) {
				SahLog.errorWithThrowable(TAG,
						"Error interrupting connected device thread", e);
			}
			connectedDeviceThread = null;
		}
	}

	/**
	 * Switches to the list page first, then positions 1 to 4 trigger edit, Ethernet, guest and SIP
	 * client selection; any other value only switches the page.
	 */
	public void showMapDevice(int position) {
		setCurrentPage(1);

		SahNetworkListFragmentSwipe listPage = (SahNetworkListFragmentSwipe) getPageAdapter()
				.getItem(1);
		switch (position) {
		case 1:
			listPage.onEditRequested();
			break;
		case 2:
			listPage.selectEthernet();
			break;
		case 3:
			listPage.selectGuest();
			break;
		case 4:
			listPage.selectSipClient();
			break;
		default:
			break;
		}
	}
}
