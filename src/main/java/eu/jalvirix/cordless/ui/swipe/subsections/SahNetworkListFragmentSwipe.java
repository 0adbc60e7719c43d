/*
 * Shows the devices on the network as a sectioned list with sticky headers, lets the user block or
 * unblock devices, and lets the user boost one device for a limited time. A DATA_READY broadcast
 * or onCreateView starts PrepareVoxHostsTask, which merges each host with its stored database row
 * off the UI thread, builds the SahNetworkHostListAdapter and then asks the station for boost
 * status. Requests run on threads that report back through the single handler, whose message codes
 * drive the loading indicator, error dialogs, boost state and reloads. Boost choices reach
 * onBoostDialogResult, which routes them to applyBoostOption or applyPendingAction, and
 * selectedMac, set in showBoostDialog, names the target host between those calls and across
 * recreation.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahCiscoLanhost;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNetworkDeviceInfoFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyNetworkMainFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.CountDownTextView;
import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.utils.AppUsage;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.BlockedDevice;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoiceProfileLine;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.widgets.NetworkListItemViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the countdown listener so that the end of a boost countdown triggers a fresh boost
 * status request through onCountDownFinished.
 */
public class SahNetworkListFragmentSwipe extends SwipePageFragment
	implements CountDownTextView.OnCountDownTextViewListener {
	/**
	 * Fragment-manager tag shared by all three boost dialogs opened in showBoostDialog.
	 */
	private static String boostDialogTag = "BOOST_DEVICE_DIALOG";
	/**
	 * Bundle keys under which onSaveInstanceState stores selectedMac and pendingAction and under
	 * which onCreateView reads them back, so both places must use the same names.
	 */
	private static String boostPositionKey = "sDeviceBoostPosition";
	private static String boostDialogOptionKey = "sDeviceBoostDialogOption";

    /**
     * Boost durations in milliseconds: 7,200,000 (two hours), 14,400,000 (four hours) and
     * 43,200,000 (twelve hours). All fit in an int; the largest is about 2% of Integer.MAX_VALUE.
     * The default equals the short duration and is used by option 4, by pending actions 10 and 11,
     * and when the station reports an active boost without an expire time.
     */
    private final int boostShortMillis = 7200 * 1000; //2 * 60 * 60 * 1000;
    private final int boostDefaultMillis = boostShortMillis;
    private final int boostMediumMillis = 4 * 60 * 60 * 1000;
    private final int boostLongMillis = 12 * 60 * 60 * 1000;
	
	/**
	 * MAC of the host the boost dialog was opened for. showBoostDialog sets it, and
	 * applyBoostOption or applyPendingAction clear it once they have issued a request. It is saved
	 * with the instance state so that an answer arriving after recreation still finds its host.
	 */
	private String selectedMac;
	//Keep the boost option during lifecycle
	private int pendingAction;

    private OnSahNetworkListFragmentListener listener;
    private FragmentActivity activity;

    private VoxClient voxClient = null;
    private static final String TAG = "SahNetworkListFragment";
	public ListView listView = null;
	private Cursor cursor = null;
	private VoxPreferences preferences;
    private SahDBAdapter dbAdapter;
    private AppUsage appUsage;
	private SahNetworkHostListAdapter hostListAdapter = null;
    /**
     * One bundle reused both for the device-info arguments built in onItemClick and for the
     * new-device count in updateNewDevicesNotification. Each user clears it first, so its contents
     * belong to whichever call ran last.
     */
    public Bundle deviceInfoArgs = new Bundle();
    private FrameLayout notificationFrame = null;
    /**
     * Switched only by enterEditMode and exitEditMode. While true, item clicks are ignored, rows
     * show remove or add controls instead of boost buttons, and getActionBarMenuBtnType returns 2.
     */
    private boolean editMode = false;
    private CountDownTextView countDownView;
    private SahNetworkTopNotificationFragmentSwipe topNotificationFragment;
    /**
     * Pattern for boost expire times that are sent to and parsed from the station.
     * SimpleDateFormat's Z letters print the offset without a colon, such as +0200, so outgoing
     * strings get the colon inserted afterwards.
     */
    private String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    private BaseThread networkSyncThread = null;
    /**
     * Handles of running requests. The handler clears refreshThread when message 445 arrives and
     * boostRequestThread when message 440 arrives, and triggerReload clears removeThread.
     */
    private BaseThread removeThread = null;
    private Thread lanHostsThread;
    private Thread boostRequestThread;
	private BaseThread refreshThread = null;
    /**
     * Created lazily with Locale.US on first use by whichever boost path needs it first, so that
     * formatted digits and parsing do not depend on the device locale.
     */
    private SimpleDateFormat dateFormat;
    private PrepareVoxHostsTask prepareTask;
    private SahMyNetworkMainFragment parentContainer;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Written on the UI thread in onAttach and onDetach and read by PrepareVoxHostsTask on its
     * background thread, which is why it is volatile. A true value makes the task stop between
     * steps and skip applying the adapter.
     */
    private volatile boolean detached;

    /**
     * Set by message 452 on models below 3, so that the next WIFI_CONNECTED broadcast performs the
     * reload. The broadcast clears it when it consumes it, so one 452 message causes at most one
     * reload.
     */
    private boolean refreshOnNetworkChange = false;

    /**
     * Static, so a reload requested by any instance stays pending for all instances. It is
     * consumed only when refreshIfRequested runs with a parent container set, for example from
     * onSlideOpen.
     */
    public static Boolean reloadPending = false;


    /**
     * The parent supplies the shared host list, the blacklist checks and page reloads.
     * findHostByMac, refreshIfRequested and onCreateView check it for null. PrepareVoxHostsTask,
     * the blacklist checks and applyBoost use it directly, so it must be set before those run.
     */
    public void setParentContainer(SahMyNetworkMainFragment parentContainer){
        this.parentContainer = parentContainer;
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * fragment is resumed. WIFI_CONNECTED reloads only when message 452 has armed
     * refreshOnNetworkChange. DATA_READY rebuilds the adapter from the parent's refreshed host
     * list.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("eu.jalvirix.cordless.WIFI_CONNECTED")) {
                SahLog.error(TAG, "mReceiver WIFI_CONNECTED_AFTER_REMOVAL_BUG ");
                if (refreshOnNetworkChange) {
                    SahLog.error(TAG, " refreshOnNetworkChange = false");
                    refreshOnNetworkChange = false;
                    triggerReload();
                }
            }else if(action.equalsIgnoreCase("eu.jalvirix.cordless.SahMyNetworkMainFragment.DATA_READY")){
                // Kept in prepareTask so that onDetach can cancel it and applyAdapter can clear it
                // when done.
                prepareTask = new PrepareVoxHostsTask();
                prepareTask.execute();
            }
        }
    };

    /**
     * Sets the static flag before calling refreshIfRequested, so that if no parent container is
     * set yet the reload stays pending for a later call. Clearing removeThread marks a block-list
     * update as finished, because a reload follows it.
     */
    private void triggerReload(){
        SahLog.error(TAG, " triggerReload");
        reloadPending = true;
        refreshIfRequested();
        removeThread = null;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onResume registers the receiver and onPause unregisters it with the
        // same manager.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
    }

    public interface OnSahNetworkListFragmentListener{
        public void openDeviceInfo(Bundle args);
    }

    @Override
    public void onAttach(Activity activity) {
        // Cast to FragmentActivity because the boost dialogs and error dialogs need its support
        // fragment manager.
        this.activity = (FragmentActivity) activity;
        // The host activity must implement OnSahNetworkListFragmentListener, since item clicks
        // open device details through it. Any other activity fails to attach with a
        // ClassCastException naming the activity.
        try {
            this.listener = (OnSahNetworkListFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement missing listener");
        }
        super.onAttach(activity);
        detached = false;
    }

    @Override
    public void onDetach() {
        // Cancels with interruption allowed. The task also checks detached after each step, so
        // work stops even if the interrupt is not observed.
        if(prepareTask != null) {
            prepareTask.cancel(true);
        }
        detached = true;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // All cleanup runs inside one try, so that a failure in any step is only logged and
        // super.onDestroyView still runs. cancelCountDown detaches the countdown from its row
        // label before the views go away.
        try{
            cancelCountDown();
            if(editMode){
                exitEditMode();
            }

            // Asks the notification side to drop the new-connected-device notification, but only
            // while the database is still open.
            if (!dbAdapter.isDatabaseClosed()){
                CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(
                        "eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_NEW_CONN_DEV"));
            }
        }catch(Exception e){
            Log.e(TAG, "Error in DestroyView", e);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Shared singletons and the database adapter are fetched on every view creation.
        // PrepareVoxHostsTask and the bind methods rely on them being set before the list is
        // built.
        voxClient = VoxClient.getInstance();
        preferences = new VoxPreferences(activity);
        dbAdapter = SahDBAdapter.getInstance(activity);
        appUsage = AppUsage.getInstance(activity);

        // After recreation, restores the boost target and the pending action code, with -1 meaning
        // none, so that a dialog answered later still applies to the right host.
        if (savedInstanceState != null) {
            selectedMac = savedInstanceState.getString(boostPositionKey, null);
            pendingAction = savedInstanceState.getInt(boostDialogOptionKey, -1);
        }

        notificationFrame = (FrameLayout) activity.findViewById(R.id.notification_frame);
        listView = (ListView)rootView.findViewById(R.id.network_list);

        attachSlidingList(listView, true);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored in edit mode, where taps go to the row's remove controls
                // instead. The list position is mapped past the section headers before the lookup.
                // For example, with headers at 0 and 4, position 5 gives host index 3, and a tap
                // on header 4 also gives index 3, the first host under that header.
                if (!editMode)
                {
                    if(notificationFrame != null) {
                        notificationFrame.setVisibility(View.GONE);
                    }

                    VoxNetworkHost host = hostListAdapter.getHost(hostListAdapter.toHostIndex(position));

                    deviceInfoArgs.clear();
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.hostnameKey, host.getHostname());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.freqBandKey, host.getWifiBand());
                    deviceInfoArgs.putInt(SahNetworkDeviceInfoFragmentSwipe.signalKey, host.getSignalStrength());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.ipAddressKey, host.getIpAddress());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.macKey, host.getMacAddress());
                    deviceInfoArgs.putInt(SahNetworkDeviceInfoFragmentSwipe.typeKey, host.getHostType().getHostType());
                    deviceInfoArgs.putInt(SahNetworkDeviceInfoFragmentSwipe.deviceTypeKey, host.getInterfaceTypeSortValue());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.vendorKey, host.getVendor());
                    deviceInfoArgs.putInt(SahNetworkDeviceInfoFragmentSwipe.imageResKey, host.getImageResourceByHostType());
                    deviceInfoArgs.putBoolean(SahNetworkDeviceInfoFragmentSwipe.beamformingKey, host.isBeamforming());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.lastSeenKey, host.getLastseen());
                    // Sort value eight is what buildSectionIndex groups under the blacklist
                    // header, and it is passed on to the details screen as the removed flag.
                    deviceInfoArgs.putBoolean(SahNetworkDeviceInfoFragmentSwipe.isRemovedKey, host.isSortValueEight());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.internalNumberKey, host.getInteralNumber());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.externalNumberKey, host.getExternalNumber());
                    deviceInfoArgs.putString(SahNetworkDeviceInfoFragmentSwipe.appNameKey, host.getAppName());

                    listener.openDeviceInfo(deviceInfoArgs);
                }
			}
        	
        });
        
		// Only shows the loading indicator. applyAdapter or a later handler message hides it once
		// the list and boost state are ready.
		refreshHosts();

        // When the adapter survived a view recreation, it is reattached and applyAdapter runs
        // synchronously, which requests boost status again. Otherwise the task builds the adapter
        // only if the parent already has hosts. If not, the DATA_READY broadcast starts the task
        // later.
        if(hostListAdapter != null){
            listView.setAdapter(hostListAdapter);

            new PrepareVoxHostsTask().applyAdapter();
        } else if(this.parentContainer != null && this.parentContainer.getAllHostList() != null) {
            new PrepareVoxHostsTask().execute();
        }

        // Starts with no new devices. applyAdapter later passes the real count from the
        // application.
        updateNewDevicesNotification(0);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the boost target and pending action so that onCreateView can restore them after
        // the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putString(boostPositionKey, selectedMac);
        outState.putInt(boostDialogOptionKey, pendingAction);
    }
	
	/**
	 * Shows the loading indicator only. The actual reload is requested through reloadPending and
	 * refreshIfRequested.
	 */
	private void refreshHosts(){
        showLoading();
	}

    /**
     * Does nothing unless a reload is pending and a parent container exists. The flag is cleared
     * before the parent reselects its current page, so a reload triggered during that call is not
     * lost.
     */
    public void refreshIfRequested(){
        SahLog.debug(TAG, "refresh called");
        if((parentContainer != null) && reloadPending) {
            reloadPending = false;
            parentContainer.selectCurrentPage();
        }
    }

    /**
     * Does nothing until the adapter exists, so edit mode cannot be entered before the list is
     * built. Clearing the selection first ensures that no row opens already in the confirm state.
     */
    public void enterEditMode(){
        SahLog.info(TAG, "edit mode");
        if(hostListAdapter != null){
            hostListAdapter.clearSelection();
            editMode = true;
            hostListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the controls of any row left in the confirm state before clearing the selection.
     * Rebinding then shows normal rows with their boost buttons again.
     */
    public void exitEditMode(){
        SahLog.info(TAG, "edit mode");
        if(hostListAdapter != null){
            hostListAdapter.closeSelectedRow();
            hostListAdapter.clearSelection();
            editMode = false;
            hostListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the header of the section keyed "802.11".
     */
    public void onEditRequested() {
        setNetworkListSelection("802.11");
    }

    public void selectGuest() {
        setNetworkListSelection("guest");
    }

    public void selectEthernet() {
        setNetworkListSelection("ethernet");
    }

    public void selectSipClient(){
        setNetworkListSelection("sipclient");
    }

    /**
     * Takes a section key, not a position, and scrolls to that section's header. For example, with
     * sectionIndex {802.11=0, ethernet=4}, "ethernet" selects position 4. A key with no section,
     * or a missing adapter, leaves the list where it is.
     */
    public void setNetworkListSelection(String position) {
        if( (hostListAdapter != null)  &&
            hostListAdapter.sectionIndex.containsKey(position) ) {
            listView.setSelection(hostListAdapter.sectionIndex.get(position));
        }
    }

    /**
     * A non-zero count is passed to the top notification fragment and sliding is enabled. Zero
     * disables sliding. topNotificationFragment must already have been set by
     * createNotificationAreaFragment before a non-zero count arrives.
     */
    private void updateNewDevicesNotification(int numNewDevices){
        if(numNewDevices != 0){
            deviceInfoArgs.clear();
            deviceInfoArgs.putInt("num_new_devices", numNewDevices);
            closeNotificationArea();
            topNotificationFragment.updateArguments(deviceInfoArgs);
            setEnableNotificationAreaSlide(true);
        }else{
            openNotificationArea();
            setEnableNotificationAreaSlide(false);
        }
    }

    /**
     * Forwards a list position, not a host index, because the adapter converts it with
     * toHostIndex.
     */
    public void removeDevice(int position) {
        hostListAdapter.removeDevice(position);
    }

    /**
     * Builds the adapter on a background thread and applies it on the UI thread in onPostExecute.
     * Checks for cancellation or detachment before and after each expensive step, so that a
     * detached fragment never touches its views.
     */
    private class PrepareVoxHostsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(isCancelled() || detached) {
                    return null;
                }

                CordlessApplication app = CordlessApplication.getInstance();
                // Counts per section come from the application, not from the host list. The
                // adapter appends SIP rows and sorts inside its constructor.
                hostListAdapter = new SahNetworkHostListAdapter(activity, R.layout.sah_network_host_item,
                        parentContainer.getAllHostList(), CordlessApplication.getInstance().getActiveSipDeviceList(),
                        getListStickyHeaderPlugin(),
                        listView,
                        app.getNumberWifiHosts(),
                        app.getNumberGuestWifiHosts(), app.getNumberEthernetHosts(), app.getNumberHistoryHosts(),
                        app.getNumberSettopboxHosts(), app.getNumberBlacklistedHosts());
                if(isCancelled() || detached) {
                    return null;
                }
                // Database values take precedence over the station's values. When a row exists for
                // the MAC, columns 2, 3 and 4 replace the hostname, host type and vendor.
                // Otherwise the station's values are stored as a new row for the next run.
                for (int i = 0; i < parentContainer.getAllHostList().size(); i++) {
                    VoxNetworkHost host = parentContainer.getAllHostList().get(i);
                    Cursor cursor = null;
                    if(dbAdapter != null) {
                        cursor = dbAdapter.queryNetworkDevicesByMac(host.getMacAddress());
                    }
                    if(cursor != null && cursor.moveToFirst()) { //does exist in db
                        host.setHostname(cursor.getString(2));
                        host.loadHostType(activity, cursor.getInt(3), host.getMacAddress());
                        host.setVendor(cursor.getString(4));
                    } else if(dbAdapter != null) {
                        dbAdapter.insertNetworkDevice(host.getMacAddress(), host.getHostname(), host.getHostType()
                                .getHostType(), host.getVendor());
                    }

                    // Each cursor is closed inside the loop, so only one is open at a time, even
                    // for long host lists.
                    if(cursor != null){
                        cursor.close();
                    }

                    // Only hosts still without a vendor after the database merge get an
                    // asynchronous lookup by MAC. The adapter is passed along with the request.
                    if (TextUtils.isEmpty(host.getVendor())) {
                        host.lookupVendorAsync(activity, hostListAdapter, host.getMacAddress());
                    }
                    if(isCancelled() || detached) {
                        return null;
                    }
                }
            } catch(Exception e) {
                // Any failure is only logged. onPostExecute still applies whatever adapter was
                // built, which is null if the failure came before construction.
                SahLog.error(TAG, "PrepareVoxHostsTask exception = " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Skips applying the adapter when the task was cancelled or the fragment detached
            // while it ran in the background.
            if(isCancelled() || detached) {
                return;
            }
            applyAdapter();
        }

        /**
         * Also called directly from onCreateView when the adapter survived a view recreation. For
         * models 3 and above outside opco 2, it requests boost status and leaves the loading
         * indicator to the handler. In every other case the indicator is hidden at once.
         */
        private void applyAdapter() {
            if(VoxDynamicObject.getInstance().getOpco() != 2) {
                if(CordlessApplication.getInstance().getVoxModel() >= 3) {
                    refreshThread = voxClient.requestBoostStatus(handler);
                }
                else {
                    hideLoading();
                }
            } else {
                hideLoading();
            }
            listView.setAdapter(hostListAdapter);
            // Passes the count of new devices held by the application, so that a non-zero count
            // enables the notification area slide.
            updateNewDevicesNotification(CordlessApplication.getInstance().getNoNewDevices());
            // Cleared so that a later onDetach does not cancel a task that has already finished.
            prepareTask = null;
        }
    }
    
    /**
     * List positions interleave section headers with hosts. sectionIndex maps each section key to
     * its header's list position, getCount adds one row per section, and toHostIndex converts a
     * list position back to a host index. Host rows bind by the value of interfaceSortValue. In
     * edit mode, removal uses two taps: one to show the confirm layout and one to confirm.
     */
    public class SahNetworkHostListAdapter extends ArrayAdapter implements View.OnClickListener,
    ListStickyHeaderPlugin.StickyHeaderPluginCallbacks {

        private String logTag = "NetworkListAdapter";
        private Context context;
        private boolean isTablet;

        private List<VoxNetworkHost> hosts;

        /**
         * A LinkedHashMap, so iteration follows insertion order, which is list order. toHostIndex
         * and sectionKeyAt rely on this only for speed, not for correctness.
         */
        public LinkedHashMap<String, Integer> sectionIndex;

        private CountDownTextView countDownView;

        private Drawable signalPoorIcon;
        private Drawable signalGoodIcon;
        private Drawable signalFullIcon;
        private Drawable offlineIcon;
        private Drawable deleteIcon;

        /**
         * This phone's Wi-Fi MAC. The matching row gets the "you" marker and never offers removal.
         */
        private String myMac;

        /**
         * Counts shown in the section headers. All except sipCount are passed in and are not
         * derived from the rows actually present.
         */
        private int wifiCount;
        private int guestCount;
        private int ethernetCount;
        private int historyCount;
        private int settopboxCount;
        private int sipCount;
        private int blacklistCount;
        /**
         * Set only through setBoostState. When false, every boost button shows the idle label.
         */
        private volatile boolean boostRunning;
        private String boostLabel;
        private ListStickyHeaderPlugin stickyHeaderPlugin;

        /**
         * selectedPosition is the list position of the row in the confirm state, or -1.
         * selectedHolder is that row's holder, which may be recycled for another position. The
         * bind methods therefore compare itemFlags with selectedPosition instead of trusting the
         * holder.
         */
        private NetworkListItemViewHolder selectedHolder = null;
        private int selectedPosition = -1;
        public SahNetworkHostListAdapter(Context context, int resource, List<VoxNetworkHost> hosts,
                List<SipDevice> sipDeviceList, ListStickyHeaderPlugin listStickyHeaderPlugin, ListView listView,
                int wifiNum, int guestNum, int ethernetNum, int historyNum, int settopboxNum, int blacklistedNum) {
            super(context, resource, hosts);
            this.context = context;
            this.hosts = hosts;
            sectionIndex = new LinkedHashMap<String, Integer>();

            wifiCount = wifiNum;
            guestCount = guestNum;
            ethernetCount = ethernetNum;
            historyCount = historyNum;
            settopboxCount = settopboxNum;
            blacklistCount = blacklistedNum;
            // Reads this phone's own Wi-Fi MAC once per adapter, for the self marker and for
            // hiding removal on this phone.
            myMac = Util.getWifiMacAddress(context);
            // SIP rows are appended before sorting, and the section index is built from the sorted
            // list. This order matters because buildSectionIndex records a header only at the
            // first host of each key.
            this.addSipDevices(sipDeviceList);
            this.hosts = Util.sortHostsByInterface(this.hosts);

            signalPoorIcon = getResources().getDrawable(R.drawable.network_list_wifi_signal_poor);
            signalGoodIcon = getResources().getDrawable(R.drawable.network_list_wifi_signal_good);
            signalFullIcon = getResources().getDrawable(R.drawable.network_list_wifi_signal_full);
            offlineIcon = getResources().getDrawable(R.drawable.network_list_iconbox_offline);
            // Holds the negation of the R.bool.isTablet resource. In resetRowState, bindEditState
            // and the row-control methods below, a true value therefore corresponds to the
            // resource being false.
            isTablet = !getResources().getBoolean(R.bool.isTablet);
            boostLabel = getString(R.string.my_network_section_boost_label);
            this.buildSectionIndex();

            stickyHeaderPlugin = listStickyHeaderPlugin;
            // The plugin is reset before new parameters are set, so that headers registered for a
            // previous adapter are dropped. The section height is converted to whole pixels by the
            // int cast.
            stickyHeaderPlugin.reset();
            stickyHeaderPlugin.setPluginParams(listView, this, (int)context.getResources()
                    .getDimension(R.dimen.section_height));
        }

        /**
         * Counts every SIP device, whether or not it matches a host. For each device, the first
         * host with the same device id is cloned and turned into a "sipclient" row carrying the
         * internal number, external number and app name. If nothing matches, or the clone fails,
         * the appended element is null.
         */
        private void addSipDevices(List<SipDevice> sipDeviceList) {
            if(sipDeviceList != null && sipDeviceList.size() > 0) {
                this.sipCount = sipDeviceList.size();
                VoxNetworkHost host = null;
                for (SipDevice device : sipDeviceList) {
                    host = null;
                    // The loop condition stops at the first match, so a device id shared by
                    // several hosts produces only one SIP row.
                    for (int i = 0; (host == null) && (i < this.hosts.size()); i++) {
                        if(this.hosts.get(i).getDeviceId() == device.getDeviceId()) {
                            try {
                                host = (VoxNetworkHost) this.hosts.get(i).clone();
                                host.setInternalNumber(device.getUsername());
                                String extNumber = "";
                                // The external number comes from the first outgoing line. Its
                                // instance number is looked up among the voice profile lines, and
                                // it stays empty if the device has no outgoing lines or no line
                                // matches.
                                if(device.getOutgoingLineList().size() >= 1) {
                                    int lineInstance = device.getOutgoingLineList().get(0);
                                    for (VoiceProfileLine line : CordlessApplication.getInstance().getVoiceProfileLines()) {
                                        if(line.getInstanceNumber() == lineInstance) {
                                            extNumber = line.getNumber();
                                            break;
                                        }
                                    }
                                }
                                host.setExternalNumber(extNumber);
                                host.setAppName(device.getDisplayName());
                                host.setInterfaceType("sipclient");
                            } catch (CloneNotSupportedException e) {
                                Log.e(logTag, Log.getStackTraceString(e));
                            }
                        }
                    }
                    this.hosts.add(host);
                }
            } else {
                this.sipCount = 0;
            }
        }

        /**
         * Starts the countdown only when a boost is running and a countdown exists. Then every
         * visible row is rebound, so boost buttons switch between the idle, active and
         * other-device states.
         */
        public void setBoostState(boolean boostRunning, CountDownTextView countDownView) {
            this.boostRunning = boostRunning;
            this.countDownView = countDownView;

            if((this.boostRunning) && (this.countDownView != null)) {
                this.countDownView = countDownView;
                this.countDownView.start();
            }
            this.notifyDataSetChanged();
        }

        /**
         * Example: for sorted hosts wifi, wifi, wifi, ethernet, host 0 records 802.11 → 0 (0 plus
         * 0 earlier headers) and host 3 records ethernet → 4 (3 plus 1). The list then shows a
         * header, three hosts, a header and one host, which are the six rows getCount reports.
         */
        private void buildSectionIndex() {
            sectionIndex.clear();
            int numberOfSectionsInList = 0;
            for (int i = 0; i < hosts.size(); i++) {
                String surname = "";

                // Guest and blacklist rows (sort values 2 and 8) and SIP clones (sort value 7) get
                // fixed keys. All others use their interface type string, so the keys must match
                // those tested in sectionLabel and iconForSection.
                if(hosts.get(i).getInterfaceTypeSortValue() == 2) {
                    surname = "guest";
                }
                else {
                    if(hosts.get(i).getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
                    }

                    if(hosts.get(i).getInterfaceTypeSortValue() == 7) {
                        surname = "sipclient";
                    }
                    else if(hosts.get(i).getInterfaceTypeSortValue() == 8) {
                        surname = "blacklist";
                    }
                    else {
                        surname = hosts.get(i).getInterfaceType();
                    }
                }

                // Each section header shifts the list position of the following rows
                if (!sectionIndex.containsKey(surname)) {
                    sectionIndex.put(surname, i + numberOfSectionsInList);
                    SahLog.debug(logTag, "Found section key: " + surname + " - value: " + (i + numberOfSectionsInList));
                    numberOfSectionsInList++;
                }
            }
        }

        @Override
        public int getCount() {
            // One row per host plus one header per distinct section key.
            return this.hosts.size() + sectionCount();
        }

        @Override
        public Object getItem(int position) {
            // Indexes the host list directly. Callers holding list positions convert them with
            // toHostIndex first, as onItemClick and buildView do.
            return getHost(position);
        }

        public VoxNetworkHost getHost(int position) {
            return this.hosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildView(position, convertView, parent, getItemViewType(position));
        }

        /**
         * Inflates one of two layouts by view type and keeps the holder in the view tag, so
         * recycled views skip the lookups. The ListView recycles only views of the same type,
         * which getViewTypeCount and getItemViewType make possible. Host rows register this
         * adapter as the click listener for their confirm, remove and boost controls.
         */
        private View buildView(int position, View convertView, ViewGroup parent, int viewType) {
            View view;
            NetworkListItemViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        switch(viewType) {
                            // SECTION HEADER
                            case 0:
                                view = inflater.inflate(R.layout.sah_network_host_item_section, parent, false);
                                holder = new NetworkListItemViewHolder(view);
                                break;
                            default:
                                view = inflater.inflate(R.layout.sah_network_host_item, parent, false);
                                holder = new NetworkListItemViewHolder(view);
                                holder.confirmRemoveButton.setOnClickListener(this);
                                holder.removeLayout.setOnClickListener(this);
                                holder.boostLayout.setOnClickListener(this);
                        }
                        view.setTag(holder);

                    } else {
                        holder = (NetworkListItemViewHolder) convertView.getTag();
                        view = convertView;
                    }

                    // Records the list position on the holder, so that confirm-state checks and
                    // onClick can tell which row a recycled holder currently shows.
                    holder.itemFlags = position;
                    int type;
                    // Header positions also resolve to a host. toHostIndex of a header gives the
                    // first host under it, so the lookup stays in range as long as every header is
                    // followed by at least one host. The host and type are used only for host
                    // rows.
                    VoxNetworkHost host = getHost(toHostIndex(position));

                    type = interfaceSortValue(host);
            switch (viewType) {
            case 0:
                bindSectionHeader(position,(ListHeaderItemLayout) view, holder);
                break;

            default:
                bindHostItem(position, holder, host, type);
                break;
            }

            if(cursor != null){
                cursor.close();
            }
            return view;
        }

        private void bindSectionHeader(int position, ListHeaderItemLayout layout, NetworkListItemViewHolder holder) {
            stickyHeaderPlugin.registerHeader(layout, position);
            bindSectionLabel(position, holder);
        }

        /**
         * Every optional view is hidden first because rows are recycled. The type-specific binders
         * then show only what their type needs, so no state from a previous host remains. Names
         * fall back to the MAC when the hostname is empty.
         */
        private void bindHostItem(int position, NetworkListItemViewHolder holder, VoxNetworkHost host, int type) {

            holder.iconImage.setImageResource(host.getImageResourceByHostType());
            if(TextUtils.isEmpty(host.getHostname())) {
                holder.hostNameText.setText(host.getMacAddress());
            } else {
                holder.hostNameText.setText(host.getHostname());
            }
            holder.historyStatus.setVisibility(View.GONE);

            holder.historyInfoLayout.setVisibility(View.GONE);
            holder.appClientInfoLayout.setVisibility(View.GONE);
            holder.wifiInfoLayout.setVisibility(View.GONE);
            holder.sipInternalNumberText.setVisibility(View.GONE);
            holder.newLayout.setVisibility(View.GONE);
            holder.newRed.setVisibility(View.GONE);

            bindSelfMarker(holder, host);

            bindNameColor(holder, host);

            bindVendor(holder, host);

            // Types 1, 2 and 6 share the Wi-Fi layout. An unknown type such as -1 shows only the
            // common fields.
            switch (type) {
            case 1: //WIFI
            case 2: //Guest
            case 6: //Settop box
                bindWifiRow(holder, host);
            break;

            case 3: //Ethernet
                bindEthernetRow(holder);
            break;

            case 5: //History
                bindHistoryRow(holder, host);
            break;

            case 7: //SIP
                bindSipRow(holder, host);
            break;

            case 8: //Blacklist
                bindDisconnectedRow(holder, host);
            break;

            default:
            break;
            }

            // Only Wi-Fi, guest and Ethernet rows can be boosted. Every other type hides the boost
            // button.
            switch(type){
            case 1:
            case 2:
            case 3:
                bindBoostButton(position, holder, host);
            break;
            default:
                holder.boostLayout.setVisibility(View.GONE);
            break;
            }

            // Edit state is applied last, because it overrides the boost button visibility set
            // above.
            if (editMode) {
                bindEditState(position, holder, host, type);
            }
            else {
                resetRowState(holder);
            }
        }

        /**
         * In normal mode the remove controls are always hidden, and the icon box is shown again
         * when isTablet is true.
         */
        private void resetRowState(NetworkListItemViewHolder holder) {
            if (isTablet){
                holder.iconLayout.setVisibility(View.VISIBLE);
            }
            holder.removeLayout.setVisibility(View.GONE);
        }

        /**
         * The boost button is always hidden in edit mode. Wi-Fi, guest and set-top box rows can be
         * deleted. Ethernet rows get no remove control. History and type 8 rows go through
         * bindRemoveAction, which offers delete or re-add.
         */
        private void bindEditState(int position, NetworkListItemViewHolder holder, VoxNetworkHost host, int type) {
            if (isTablet){
                holder.iconLayout.setVisibility(View.GONE);
            }
            holder.boostLayout.setVisibility(View.GONE);
            switch(type) {
                case 1: //WIFI
                case 2: //Guest
                case 6: //Settop box
                    bindDeleteAction(position, holder, host);
                break;
                case 3: //Ethernet
                    holder.removeLayout.setVisibility(View.GONE);
                break;
                case 5: //History
                case 8:
                    bindRemoveAction(position, holder, host);
                break;
            }
        }

        /**
         * Hosts that are neither removed nor blacklisted get the delete icon and the two-tap
         * confirm flow, except this phone's own row. Removed or blacklisted hosts get the add icon
         * instead, and onClick then unblocks them on the first tap.
         */
        private void bindRemoveAction(int position, NetworkListItemViewHolder holder, VoxNetworkHost host) {
            SahLog.debug(logTag, "Host " + host.getHostname() + " " + host.getInterfaceType() + " " + host.getHostType()
                    .getHostType() + " " + host.getInterfaceTypeSortValue());
            if (!host.isSortValueEight() && !parentContainer.isBlacklisted(host)) {
                holder.removeLayout.setVisibility(View.GONE);

                if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX){
                }
                holder.removeLayout.setVisibility(View.VISIBLE);
                holder.removeLayout.setTag(position);
                holder.confirmRemoveButton.setTag(position);
                if (deleteIcon == null) {
                    deleteIcon = getResources().getDrawable(R.drawable.list_delete);
                }
                holder.removeImage.setImageDrawable(deleteIcon);
                // A recycled row shows the confirm layout only when its current position is the
                // selected one. All other rows show their normal controls.
                if (holder.itemFlags == getSelectedPosition())
                {
                    hideRowControls(holder);
                } else {
                    showRowControls(holder);
                }
                // Checked after the controls are set, so that this phone's own row ends with no
                // remove control, even in the confirm state.
                if(TextUtils.equals(myMac, host.getMacAddress())) {
                    holder.removeLayout.setVisibility(View.GONE);
                }
            }
            else {
                //Add to blacklist
                holder.removeLayout.setVisibility(View.VISIBLE);
                holder.removeLayout.setTag(position);
                holder.removeImage.setImageResource(R.drawable.list_add);

            }
        }

        /**
         * Same confirm handling as bindRemoveAction, but without the add path. This phone's own
         * row never gets a remove control.
         */
        private void bindDeleteAction(int position, NetworkListItemViewHolder holder, VoxNetworkHost host) {
            if(TextUtils.equals(myMac, host.getMacAddress())) {
                SahLog.debug(logTag, "MyMAC: " + myMac + "  host mac: " + host.getMacAddress() + " "+ host.getHostname());
                holder.removeLayout.setVisibility(View.GONE);
            } else {
                if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX){
                }
                holder.removeLayout.setVisibility(View.VISIBLE);
                holder.removeLayout.setTag(position);
                holder.confirmRemoveButton.setTag(position);
                if (deleteIcon == null) {
                    deleteIcon = getResources().getDrawable(R.drawable.list_delete);
                }
                holder.removeImage.setImageDrawable(deleteIcon);
                if (holder.itemFlags == getSelectedPosition())
                {
                    hideRowControls(holder);
                } else {
                    showRowControls(holder);
                }
            }
        }

        /**
         * Hidden when the model or the opco equals 2. Otherwise there are three states: no boost
         * anywhere shows the idle label, this host boosted shows the live countdown, and another
         * host boosted shows the inactive state.
         */
        private void bindBoostButton(int position, NetworkListItemViewHolder holder, VoxNetworkHost host) {
            if((VoxDynamicObject.getInstance().getModel() != 2) &&
                !(VoxDynamicObject.getInstance().getOpco() == 2)) {
                holder.boostLayout.setVisibility(View.VISIBLE);
                holder.boostLayout.setTag(position);

                if(!boostRunning) { //No Boost device active
                    holder.boostLayout.setBoostIdle(true);
                    holder.boostLabel.setText(boostLabel);

                } else if(host.isBoost()) {
                    holder.boostLayout.setBoost(true);
                    if (countDownView != null) {
                        // Points the single countdown at this row's label, so that its ticks write
                        // there. When a row is recycled, the countdown follows whichever row bound
                        // the boosted host last.
                        countDownView.setTextViewReference(holder.boostLabel);
                        holder.boostLabel.setText(countDownView.getCountDownString());
                    }

                } else { //Other Boost device active
                    holder.boostLayout.setBoost(false);
                }
            } else {
                holder.boostLayout.setVisibility(View.GONE);
            }
        }

        /**
         * SIP rows show the internal number and the app-client block with a fixed connected text
         * and the vendor.
         */
        private void bindSipRow(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            holder.sipInternalNumberText.setVisibility(View.VISIBLE);
            holder.sipInternalNumberText.setText(host.getInteralNumber());

            holder.appClientInfoLayout.setVisibility(View.VISIBLE);
            holder.appClientConnectedStatus.setText(R.string.my_network_section_app_client_connected);
            holder.appClientDeviceVendor.setText(host.getVendor());
        }

        /**
         * History rows show the last-seen text and the red new marker only for hosts flagged new.
         */
        private void bindHistoryRow(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            SahLog.debug(logTag, "getView type history");
            holder.historyStatus.setText("");
            holder.historyStatus.setVisibility(View.GONE);
            holder.historyInfoLayout.setVisibility(View.VISIBLE);
            holder.historyLastSeen.setText(host.getLastseen());
            if (!host.isNew()) {
                holder.newRed2.setVisibility(View.GONE);
            }
            else {
                if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
                }
                holder.newRed2.setVisibility(View.VISIBLE);
            }

            // Replaces the icon set earlier in bindHostItem, so history rows always show the
            // offline icon whatever their host type.
            holder.iconImage.setImageDrawable(offlineIcon);
        }

        /**
         * Rows of sort type 8 reuse the history block but always show the removed label and the
         * disconnected icon.
         */
        private void bindDisconnectedRow(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            holder.historyStatus.setText("");
            holder.historyStatus.setVisibility(View.GONE);
            holder.historyInfoLayout.setVisibility(View.VISIBLE);
            holder.historyLastSeen.setText(host.getLastseen());
            // The new marker appears only for a new host that is neither removed nor history. A
            // host with sort value eight, the usual case here, never shows it.
            if (!host.isNew() || host.isSortValueEight() || host.isHistory()) {
                holder.newRed2.setVisibility(View.GONE);
            }
            else {
                if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
                }
                holder.newRed2.setVisibility(View.VISIBLE);
            }
            holder.historyStatus.setText(R.string.my_network_section_removed_label);
            holder.iconImage.setImageResource(R.drawable.network_list_iconbox_disconnected);
        }

        /**
         * Ethernet rows use the Wi-Fi block only for its layout space and hide both the signal
         * icon and the band text.
         */
        private void bindEthernetRow(NetworkListItemViewHolder holder) {
            holder.historyInfoLayout.setVisibility(View.GONE);
            holder.wifiInfoLayout.setVisibility(View.VISIBLE);
            holder.wifiStrengthImage.setVisibility(View.GONE);
            holder.newRed.setVisibility(View.GONE);
            holder.ghzText.setVisibility(View.GONE);
        }

        /**
         * Signal levels 1–2 show the poor icon and 3–4 the good icon. Any other value, including
         * 0, 5 or a negative value, shows the full icon. The band text checks "2G" before "5G", so
         * a band string containing both shows 2.4Ghz.
         */
        private void bindWifiRow(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            holder.wifiInfoLayout.setVisibility(View.VISIBLE);
            holder.wifiStrengthImage.setVisibility(View.VISIBLE);

            switch (host.getSignalStrength()) {
                case 1:
                case 2:
                    holder.wifiStrengthImage.setImageDrawable(signalPoorIcon);
                    break;
                case 3:
                case 4:
                    holder.wifiStrengthImage.setImageDrawable(signalGoodIcon);
                    break;
                default:
                    holder.wifiStrengthImage.setImageDrawable(signalFullIcon);
                    break;
            }

            holder.ghzText.setVisibility(View.VISIBLE);
            if (host.getWifiBand().contains("2G")) {
                holder.ghzText.setText("2.4Ghz");
            }
            else if (host.getWifiBand().contains("5G")) {
                holder.ghzText.setText("5Ghz");
            }
            else {
                holder.ghzText.setVisibility(View.GONE);
            }
        }

        /**
         * MACs are compared with TextUtils.equals, so a null MAC on both sides also counts as a
         * match. INVISIBLE rather than GONE keeps the marker's space, so all rows stay aligned.
         */
        private void bindSelfMarker(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            if (TextUtils.equals(myMac, host.getMacAddress())) {
                //This is my phone
                holder.youLayout.setVisibility(View.VISIBLE);
            } else {
                holder.youLayout.setVisibility(View.INVISIBLE);
            }
        }

        private void bindVendor(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            if(!TextUtils.isEmpty(host.getVendor())){
                holder.vendorText.setVisibility(View.VISIBLE);
                holder.vendorText.setText(host.getVendor());
            } else {
                holder.vendorText.setVisibility(View.GONE);
            }
        }

        /**
         * Removed hosts keep the normal name color. Only a host that is both history and new gets
         * the red name and the new markers. Every other host gets the normal color, which also
         * resets recycled rows.
         */
        private void bindNameColor(NetworkListItemViewHolder holder, VoxNetworkHost host) {
            if(host.isSortValueEight()) { //Old device
                SahLog.debug(logTag, "old device ");
                holder.hostNameText.setTextColor(getResources().getColor(R.color.contact_name));
            } else {
                if(host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
                }
                if(host.isHistory() && host.isNew()) {
                    SahLog.debug(logTag, "new device ");
                    holder.newLayout.setVisibility(View.VISIBLE);
                    holder.newRed.setVisibility(View.VISIBLE);
                    holder.hostNameText.setTextColor(getResources()
                            .getColor(R.color.vodafone_red));
                } else {
                    SahLog.debug(logTag, "any other device");
                    holder.hostNameText.setTextColor(getResources().getColor(R.color.contact_name));
                }
            }
        }

        /**
         * Supplies the floating header for the sticky header plugin, with the same layout and
         * labels as the in-list headers.
         */
        @Override
        public View getHeaderView(int position, View view, ViewGroup parent) {

            NetworkListItemViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.sah_network_host_item_section, parent, false);
                            holder = new NetworkListItemViewHolder(view);
                            view.setTag(holder);
                        }
                        else {
                            holder = (NetworkListItemViewHolder) view.getTag();
                }

                this.bindSectionLabel(position, holder);

                return view;
        }

        /**
         * The position must be a header position. For any other position sectionKeyAt returns
         * null, and the label and icon lookups cannot use it.
         */
        private void bindSectionLabel(int position, NetworkListItemViewHolder holder) {
            String section = sectionKeyAt(position);
            holder.sectionTitle.setText(sectionLabel(section));
            holder.sectionIcon.setImageResource(iconForSection(section));
        }

        /**
         * Matches keys without regard to case. Sections such as history and blacklist get 0,
         * meaning no icon resource.
         */
        private int iconForSection(String section){
            int sectionIcon = 0;
            if (section.equalsIgnoreCase("802.11") || (section.equalsIgnoreCase("guest"))) {
                sectionIcon = R.drawable.network_list_category_wifi;
            }
            else if (section.equalsIgnoreCase("ethernet")) {
                sectionIcon = R.drawable.network_list_category_ethernet;
            }
            else if (section.equalsIgnoreCase("settopbox")) {
                sectionIcon = R.drawable.network_list_category_settopbox;
            }
            else if (section.equalsIgnoreCase("sipclient")) {
                sectionIcon = R.drawable.networkmap_clients_list;
            }
            return sectionIcon;
        }

        /**
         * Each label appends its count in parentheses. For example, 802.11 with wifiCount 3 gives
         * the Wi-Fi label followed by " (3)". The guest label wording follows the stored family or
         * business tag, and an unmatched key shows "unknown".
         */
        private String sectionLabel(String section){
            String sectionTitle = "unknown";
            if(section.equalsIgnoreCase("802.11")) {
                sectionTitle = getString(R.string.wifi_section_wifi_devices_label) + " (" + wifiCount + ")";
            } else if(section.equalsIgnoreCase("ethernet")) {
                sectionTitle = getString(R.string.ethernet) + " (" + ethernetCount + ")";
            } else if(section.equalsIgnoreCase("guest")) {
                if(preferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
                    sectionTitle = getString(R.string.wifi_section_guest_wifi_label_family) + " (" + guestCount + ")";
                } else if(preferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
                    sectionTitle = getString(R.string.wifi_section_guest_wifi_label_business) + " (" + guestCount + ")";
                } else {
                    sectionTitle = getString(R.string.wifi_section_guest_wifi_label) + " (" + guestCount + ")";
                }
            } else if(section.equalsIgnoreCase("history")) {
                sectionTitle = getString(R.string.my_network_section_history_label) + " (" + historyCount + ")";
            } else if(section.equalsIgnoreCase("settopbox")) {
                sectionTitle = getString(R.string.my_network_section_settopbox_label) + " (" + settopboxCount + ")";
            } else if(section.equalsIgnoreCase("sipclient")) {
                sectionTitle = getString(R.string.my_network_section_app_client_label) + " (" + sipCount + ")";
            } else if(section.equalsIgnoreCase("blacklist")) {
                sectionTitle = getString(R.string.my_network_section_blacklist) + " (" + blacklistCount + ")";
            }
            return sectionTitle;
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions are exactly the values of sectionIndex. Type 0 selects the header
            // layout and type 1 the host layout in buildView.
            return sectionIndex.values().contains(position) ? 0 : 1;
        }

        /**
         * Maps the interface type, ignoring case, to the row type used by the binders: 802.11
         * gives 1, or 2 when the host is a guest; ethernet gives 3, history 5, settopbox 6,
         * sipclient 7 and blacklist 8. Any other string gives -1.
         */
        public int interfaceSortValue(VoxNetworkHost host) {
            int returnValue = -1;

            if(host.getInterfaceType().equalsIgnoreCase("802.11")) {
                returnValue = (host.isGuest() ? 2 : 1);
            }

            if(host.getInterfaceType().equalsIgnoreCase("ethernet")) {
                returnValue = 3;
            }



                else if(host.getInterfaceType().equalsIgnoreCase("history")) {
                    returnValue = 5;
                }

                else if(host.getInterfaceType().equalsIgnoreCase("settopbox")) {
                    returnValue = 6;
                }

            if(host.getInterfaceType().equalsIgnoreCase("sipclient")) {
                returnValue = 7;
            }

            if(host.getInterfaceType().equalsIgnoreCase("blacklist")) {
                returnValue = 8;
            }

            return returnValue;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, header and host, matching the values returned by getItemViewType.
            return 2;
        }

        /**
         * Subtracts one for each header that lies strictly before the position. With headers at 0
         * and 4, position 3 gives 2 and position 5 gives 3. A header position itself gives the
         * index of the first host under it.
         */
        public int toHostIndex(int position) {
            int hostPosition = position;
            for (Map.Entry<String, Integer> entry : sectionIndex.entrySet()) {
                hostPosition = entry.getValue() < position ? hostPosition -1 : hostPosition;
            }
            return hostPosition;
        }

        private int sectionCount() {
            return sectionIndex.size();
        }

        /**
         * Linear search over the section entries. Returns null when no header sits at the
         * position.
         */
        private String sectionKeyAt(int position) {
            for (Map.Entry<String, Integer> entry : sectionIndex.entrySet()) {
                if (entry.getValue() == position)
                    return entry.getKey();
            }
            return null;
        }

        /**
         * Stores both the holder and its current list position, so that bind methods can recognise
         * the selected row after recycling.
         */
        private void selectHolder(NetworkListItemViewHolder holder) {
            selectedHolder = holder;
            selectedPosition = holder.itemFlags;
        }

        private int getSelectedPosition() {
            return selectedPosition;
        }

        public void clearSelection(){
            selectedHolder = null;
            selectedPosition = -1;
        }

        /**
         * Safe to call with no selection, because showRowControls ignores a null holder.
         * Afterwards no row is in the confirm state.
         */
        protected void closeSelectedRow() {
            showRowControls(selectedHolder);
            clearSelection();
        }

        /**
         * Leaves the confirm state and shows the row's normal controls. The icon box is shown only
         * when isTablet is false.
         */
        private void showRowControls(NetworkListItemViewHolder holder) {
            if (holder != null)
            {
                holder.wifiInfoLayout.setVisibility(View.VISIBLE);
                holder.deviceLayout.setVisibility(View.VISIBLE);
                holder.removeLayout.setVisibility(View.VISIBLE);
                if (!isTablet){
                    holder.iconLayout.setVisibility(View.VISIBLE);
                }
                holder.historyInfoLayout.setVisibility(View.GONE);
                holder.confirmRemoveLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Enters the confirm state by hiding the row's normal controls and showing the confirm
         * layout. The holder must not be null.
         */
        private void hideRowControls(NetworkListItemViewHolder holder) {
            holder.wifiInfoLayout.setVisibility(View.GONE);
            holder.deviceLayout.setVisibility(View.GONE);
            holder.removeLayout.setVisibility(View.GONE);
            if (!isTablet){
                holder.iconLayout.setVisibility(View.GONE);
            }
            holder.historyInfoLayout.setVisibility(View.GONE);
            holder.confirmRemoveLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Adds the host's MAC to the application's blocked devices and starts the block-list
         * update. The loading indicator stays up until the handler processes the reply and a
         * reload follows.
         */
        public void removeDevice(int position) {
            VoxNetworkHost host = getHost(toHostIndex(position));
            CordlessApplication.getInstance().addBlockedDevice(new BlockedDevice(host.getMacAddress()));

            showLoading();
            removeThread = voxClient.updateBlockList(handler);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the row currently in confirm state may block. The host's MAC is added to the
            // blocked devices and the block list is written to the station, whose reply arrives through handler.
            if (id == R.id.confirm_remove_button) {
                int position = (Integer)view.getTag();
                if(getSelectedPosition() == position) {
                    removeDevice(position);
                }
            } else if (id == R.id.remove_layout) {
                int position = (Integer)view.getTag();
                // Reads the row holder from the parent view's tag, so remove_layout must be a
                // direct child of the row root that carries the holder.
                NetworkListItemViewHolder holder = (NetworkListItemViewHolder) ((View) view.getParent()).getTag();
                VoxNetworkHost host = getHost(toHostIndex(position));
                String deviceMac = host.getMacAddress();
                // For removed or blacklisted hosts a tap unblocks the MAC and writes the block list again.
                // For others it moves the confirm state to this row, restoring the controls of the
                // previously selected row first.
                if(host.isSortValueEight() || parentContainer.isBlacklisted(host)) {
                    CordlessApplication.getInstance().removeBlockedDevice(new BlockedDevice(deviceMac));

                    showLoading();
                    removeThread = voxClient.updateBlockList(handler);
                } else {
                    // Restores the previous row's controls before moving the selection here, so
                    // that only one row is in the confirm state at a time.
                    if (getSelectedPosition() != holder.itemFlags) {
                            showRowControls(selectedHolder);
                            selectHolder(holder);
                        }
                        hideRowControls(holder);
                    }
            } else if (id == R.id.boost_layout) {
                int position = (Integer)view.getTag();
                showBoostDialog(position);
            }
        }
    }
    
    /**
     * Resolves the tapped host and remembers its MAC for the later choice. It then picks one of
     * three dialogs by comparing that MAC with the stored active boost MAC, which may be empty,
     * the same device or another device. Display names fall back to MACs when hostnames are
     * missing.
     */
    private void showBoostDialog(int position) {
        VoxNetworkHost host = hostListAdapter.getHost(hostListAdapter.toHostIndex(position));
        selectedMac = host.getMacAddress();

        String boostedDevice = preferences.getActiveBoostDeviceMac();
        String hostname = host.getHostname();
        if(hostname == null) {
            hostname = host.getMacAddress();
        }

        String boostedDeviceName = null;
        // The name of the boosted device comes from the current host list. A boosted device no
        // longer listed is shown by its MAC.
        if(findHostByMac(boostedDevice) != null) {
            boostedDeviceName = findHostByMac(boostedDevice).getHostname();
        }

        if(boostedDeviceName == null) {
            boostedDeviceName =  boostedDevice;
        }

        // Both null and an empty stored MAC mean that no device is boosted, so a boost recorded as
        // disconnected with "" also offers a fresh boost.
        if(TextUtils.isEmpty(boostedDevice)) { //No boosted device yet
            SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstanceCancelable(
                    42,
                    String.format(getString(R.string.my_network_section_boost_new_device_dialog_message1) + "\n\n" +
                            getString(R.string.my_network_section_boost_new_device_dialog_message2), hostname),
                    0);
            dialog.show(activity.getSupportFragmentManager(), boostDialogTag);
        } else if(boostedDevice.equals(selectedMac)) { //Reboost
            SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstanceCancelable(
                    42,
                    String.format(getString(R.string.my_network_section_boost_same_device_dialog_message),
                        hostname),
                    1);
            dialog.show(activity.getSupportFragmentManager(), boostDialogTag);
        } else { //Other Boost device active
            SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstanceCancelable(
                    42,
                    String.format(getString(R.string.my_network_section_boost_other_device_dialog_message),
                        hostname, boostedDeviceName),
                        2);
            dialog.show(activity.getSupportFragmentManager(), boostDialogTag);
        }

    }

    // Boost end time cancels boost if too much in the past
    private void applyBoost(String boostMac, long endTime, boolean disconnected) {
        // endTime minus now is the remaining time, and it must exceed 5,000 ms for the boost to
        // count as active. For example, an end two hours ahead leaves 7,200,000 ms, marks only
        // that MAC as boosted and starts a countdown of that length. An end time of 0 makes the
        // remaining time negative and clears the boost. Nothing happens while the adapter is
        // missing.
        if(hostListAdapter != null) {
            if(boostMac == null) { //Boost not active
                hostListAdapter.setBoostState(false, null);

                // A boost that is active but whose device is not connected is stored as an empty
                // MAC, while no boost at all is stored as null. The handler for message 440 treats
                // the two differently when it looks up the previous device.
                if(disconnected) {
                    preferences.setActiveBoostDeviceMac("");
                } else {
                    preferences.setActiveBoostDeviceMac(null);
                }
            } else {
                long now = Calendar.getInstance().getTimeInMillis();
                long msPast = endTime - now;
                if(msPast > 5000) { //Only if not too much in the past
                    preferences.setActiveBoostDeviceMac(boostMac);

                    // Set the boost true for the still boosted device
                    // and false for all others
                    List<VoxNetworkHost> hostsToUpdate = parentContainer.getAllHostList();
                    // Every host in the shared list is updated, so that exactly the hosts whose
                    // MAC equals boostMac show as boosted.
                    for (VoxNetworkHost host : hostsToUpdate) {
                        if (!host.getMacAddress().equals(boostMac))
                            host.setBoost(false);
                        else
                            host.setBoost(true);
                    }
                    hostListAdapter.setBoostState(true, startCountDown(msPast));

                } else {
                    VoxNetworkHost host = findHostByMac(boostMac);
                    if (host != null) { host.setBoost(false); }
                    hostListAdapter.setBoostState(false, null);
                    preferences.setActiveBoostDeviceMac(null);
                }
            }

        }
    }


    /**
     * Options 1 to 4 start a boost on the selected host, with two, four, twelve hours or the
     * default duration. Option 5 stops it. The request runs on its own thread and reports back as
     * message 440. When the host is no longer in the list, the method returns without a request
     * and without clearing selectedMac.
     */
    public void applyBoostOption(int option){
        VoxNetworkHost host;
        switch(option){
            case 1:
            case 2:
            case 3:
            case 4:
                host = findHostByMac(selectedMac);
                if(host != null) {
                    if(dateFormat == null) {
                        dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
                    }

                    String expiretime = "";
                    Calendar expiretimeCalendar = Calendar.getInstance();

                    long currentTime = expiretimeCalendar.getTimeInMillis();

                    if(option == 1) {
                        expiretimeCalendar.add(Calendar.MILLISECOND, boostShortMillis);
                    } else if(option == 2) {
                        expiretimeCalendar.add(Calendar.MILLISECOND, boostMediumMillis);
                    } else if(option == 3) {
                        expiretimeCalendar.add(Calendar.MILLISECOND, boostLongMillis);
                    } else {
                        expiretimeCalendar.add(Calendar.MILLISECOND, boostDefaultMillis);
                    }

                    // Caps the end at twelve hours from now. With the current durations the cap
                    // never shortens a boost, since the longest option is exactly twelve hours.
                    int maxBoostTime = 12 * 60 * 60 * 1000;

                    if(expiretimeCalendar.getTimeInMillis() > (maxBoostTime + currentTime)) {
                        expiretimeCalendar.setTimeInMillis(currentTime + maxBoostTime);
                    }

                    // Insert the colon into the time zone offset (e.g. +0200 -> +02:00)
                    expiretime = dateFormat.format(expiretimeCalendar.getTime());
                    // Skips the insertion when the offset already ends in ":mm". Otherwise the
                    // colon goes before the last two characters of the offset.
                    if (expiretime.lastIndexOf(":") != expiretime.length() - 3) {
                        expiretime = expiretime.substring(0, expiretime.length() - 2) + ":" +
                                    expiretime.substring(expiretime.length() - 2);
                    }

                    // Option 4 sends an empty expire time, leaving the duration to the station.
                    // The default end time computed above is then not used.
                    if(option == 4) {
                        expiretime = "";
                    }

                    showLoading();
                    boostRequestThread = SahRequestsClient.getInstance().newPutCiscoLanhostsThread(handler, host.getMacAddress(), true, expiretime);
                    boostRequestThread.start();
                } else {
                    return;
                }


            break;
            // Sends a disable request with no expire time for the selected host.
            case 5:
                host = findHostByMac(selectedMac);
                if(host != null) {
                    showLoading();
                    boostRequestThread = SahRequestsClient.getInstance().newPutCiscoLanhostsThread(handler, host.getMacAddress(), false, null);
                    boostRequestThread.start();
                } else {
                    return;
                }

            break;
            default:
                break;
        }
        // Reached only after a request was issued or for an unknown option, so the target is
        // consumed once.
        selectedMac = null;
    }

    /**
     * Acts only while a boost target is remembered. Codes 10 and 11 boost for the default two
     * hours without the twelve-hour cap. Code 12 disables the boost. Any other code returns with
     * selectedMac kept. A refused permission clears the target without sending anything.
     */
    public void applyPendingAction(boolean permissionGranted) {
        if(selectedMac != null) {
            VoxNetworkHost host;
            if(permissionGranted) {
                switch(pendingAction) {
                    case 10:
                    case 11:
                        host = findHostByMac(selectedMac);
                        if(host == null) {
                            return;
                        }
                        String expiretime = "";

                        if(dateFormat == null) {
                            dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
                        }

                        Calendar expiretimeCalendar = Calendar.getInstance();
                        expiretimeCalendar.add(Calendar.MILLISECOND, boostDefaultMillis);
                        expiretime = dateFormat.format(expiretimeCalendar.getTime());
                        if (expiretime.lastIndexOf(":") != expiretime.length() - 3) {
                            expiretime = expiretime.substring(0, expiretime.length() - 2) + ":" +
                                    expiretime.substring(expiretime.length() - 2);
                        }

                        boostRequestThread = SahRequestsClient.getInstance().newPutCiscoLanhostsThread(handler, host.getMacAddress(),
                                true, expiretime);
                        boostRequestThread.start();
                        break;
                    case 12:
                        host = findHostByMac(selectedMac);
                        if(host == null) {
                            return;
                        }
                        boostRequestThread = SahRequestsClient.getInstance().newPutCiscoLanhostsThread(handler, host.getMacAddress(), false, null);
                        boostRequestThread.start();
                        break;
                    default:
                        return;
                }

                // Shown after the thread has started. The handler hides it when message 440
                // arrives.
                showLoading();
            }
            selectedMac = null;
        }
    }


    /**
     * Cancels any running countdown first, so only one countdown ticks at a time. The new one
     * counts the remaining milliseconds in one-second steps and reports its end to
     * onCountDownFinished.
     */
    private CountDownTextView startCountDown(long millisSinceBoost) {
        cancelCountDown();
        countDownView = new CountDownTextView(millisSinceBoost, 1000);
        countDownView.setOnCountDownTextViewListener(this);
        return countDownView;
    }

    /**
     * When the countdown ends, the boost status is requested again instead of being cleared
     * locally, so the station decides whether the boost is still active.
     */
    @Override
    public void onCountDownFinished() {
        refreshThread = voxClient.requestBoostStatus(handler);
        showLoading();
    }

    /**
     * Receives the replies of all request threads on the UI thread, keyed by msg.what. Each branch
     * that finishes a request hides the loading indicator. Messages arriving after the fragment
     * has lost its activity are dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            WebServiceResponse response;
            boolean disconnected = false;
            boolean boostSupported = true;
            String mac= null;
            switch(msg.what) {
                // The reply to a block-list update. Statuses 207, 209, 210 and 211 show the
                // generic server error, but only while the fragment is added. Other statuses pass
                // silently.
                case 202:
                    hideLoading();
                    if(msg.obj != null && SahNetworkListFragmentSwipe.this.isAdded()) {
                        response = (WebServiceResponse)msg.obj;

                        switch(response.getStatus()) {
                        case 207:
                        case 209:
                        case 210:
                        case 211:
                            SahCustomAlertDialogSwipe dialog = SahCustomAlertDialogSwipe.newInstance(R.string.server_generic_error);
                            dialog.show(getActivity().getSupportFragmentManager(), "dialog");

                            break;
                        default:
                            break;
                        }
                    }
                break;

                // Reports one host's boost data. activeBoost needs both an enabled boost and the
                // host in the current list. With an expire time, that time drives applyBoost.
                // Without one, an active boost assumes the default duration. Otherwise the boost
                // is cleared.
                case 439:
                    if(msg.obj != null) {
                        response = (WebServiceResponse)msg.obj;

                        if(response.getStatus() == 201) {
                            SahCiscoLanhost host = (SahCiscoLanhost)response.getObject();
                            if(dateFormat == null) {
                                dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
                            }

                            VoxNetworkHost listHost = findHostByMac(host.getMacAddress());
                            boolean activeBoost = host.getBoost() != null ? host.getBoost().isEnable() && (listHost != null)  : false;

                            if((host.getBoost() != null) && (!TextUtils.isEmpty(host.getBoost().getExpireTime()))) {
                                try {
                                    Date time = dateFormat.parse(host.getBoost().getExpireTime());
                                    applyBoost(host.getMacAddress(), time.getTime(), false);
                                    listHost.setBoostExpireTime(time.getTime());

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    SahLog.error(TAG, "Error parsing time!!!!: " + host.getExpiretime());
                                    listHost.setBoostExpireTime(0);
                                }
                            }
                            else if(activeBoost) {
                                // No expire time returned: assume the default boost duration
                                Calendar then = Calendar.getInstance();
                                then.add(Calendar.MILLISECOND, boostDefaultMillis);

                                // With the default two-hour end, applyBoost sees about 7,200,000
                                // ms remaining and starts a full-length countdown.
                                applyBoost(host.getMacAddress(), then.getTimeInMillis(), false);
                                listHost.setBoostExpireTime(0);
                            } else {
                                // An end time of 0 leaves a negative remaining time, so applyBoost
                                // clears the boost state and the stored MAC.
                                applyBoost(host.getMacAddress(), 0, false);
                                listHost.setBoostExpireTime(0);
                            }
                        }
                    }
                    hideLoading();
                break;

                // The reply to a boost set or clear request. On status 201, the old boost flag is
                // removed and either the new boost is applied with its expire time or all boost
                // state is cleared. Any other status shows the generic error. In both cases the
                // request handle is dropped.
                case 440:
                    if(msg.obj != null) {
                        response = (WebServiceResponse)msg.obj;

                        if(response.getStatus() == 201) {
                            SahCiscoLanhost host = (SahCiscoLanhost)response.getObject();
                            VoxNetworkHost listHost = null;

                            //Remove boost icon from previously boosted device
                            if(preferences.getActiveBoostDeviceMac() != null) {
                                // The stored MAC may be empty for a boost recorded as
                                // disconnected, and then no host matches.
                                listHost = findHostByMac(preferences.getActiveBoostDeviceMac());
                                if(listHost != null) {
                                    listHost.setBoost(false);
                                }
                            }
                            if( (host.getBoost() != null) && (host.getBoost().isEnable())
                                  && (findHostByMac(host.getMacAddress()) != null) ) {
                                preferences.setActiveBoostDeviceMac(host.getMacAddress());
                                //Apply timer
                                listHost = findHostByMac(host.getMacAddress());

                                try {

                                    long timeToExpire = 0;
                                    // An empty expire time leaves timeToExpire at 0, so applyBoost
                                    // clears the boost even though the MAC was just stored.
                                    if(!TextUtils.isEmpty(host.getBoost().getExpireTime())) {
                                        Date time = dateFormat.parse(host.getBoost().getExpireTime());
                                        timeToExpire = time.getTime();
                                    }


                                    listHost.setBoostExpireTime(timeToExpire);
                                    applyBoost(host.getMacAddress(), timeToExpire, false);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    SahLog.error(TAG, "Error parsing time!!!!: " + host.getExpiretime());
                                }

                            } else {
                                // Stops the countdown and forgets it before turning off every
                                // boost button and the stored MAC.
                                cancelCountDown();
                                countDownView = null;
                                hostListAdapter.setBoostState(false, null);
                                preferences.setActiveBoostDeviceMac(null);
                            }
                        } else {
                            SahCustomAlertDialogSwipe dialog = SahCustomAlertDialogSwipe.newInstance(R.string.server_generic_error);
                            dialog.show(getActivity().getSupportFragmentManager(), "dialog");

                        }
                    }
                    boostRequestThread = null;
                    hideLoading();
                break;

                // A plain-text boost status. "unavailable" means the firmware lacks boost. Text
                // without "false" is taken as the IP address of the boosted host and mapped to its
                // MAC. An empty or missing text counts as no boost.
                case 445:
                    if(msg.obj != null) {
                        String responseText = (String)msg.obj;
                        if(!TextUtils.isEmpty(responseText)) {
                            if(responseText.contains("unavailable")) {
                                // Boost not supported in firmware
                                SahLog.error(TAG, "boost api call unavailable in firmware!!");
                                boostSupported = false;
                            }
                            else if(!responseText.contains("false")) {
                                // Boost active: find the host whose IP address matches the response
                                disconnected = true;
                                if(parentContainer != null) {
                                    for (VoxNetworkHost host : parentContainer.getAllHostList()) {
                                        if (responseText.equalsIgnoreCase(host.getIpAddress())) {
                                            mac = host.getMacAddress();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A known MAC leads to a request for that host's detailed boost data, which
                    // keeps the loading indicator up. An IP with no matching host records a
                    // disconnected boost, and "false" or empty text records no boost.
                    if(boostSupported) {
                        if(mac != null) {
                            SahLog.error(TAG, "Boost device! Requesting cisco lan hosts data for mac: " + mac);
                            lanHostsThread = SahRequestsClient.getInstance().newCiscoLanhostsThread(handler, "id="
                                    + mac);
                            lanHostsThread.start();
                        } else {
                            SahLog.error(TAG, disconnected ? "Boost device active but not currently connected" : "No Boost device active!");
                            applyBoost(null, 0, disconnected);
                            hideLoading();
                        }
                    } else {
                       hideLoading();
                    }

                    // The status request is finished whatever the outcome, so a new one may start.
                    refreshThread = null;
                break;

                // Models 3 and above reload at once. Lower models wait for the WIFI_CONNECTED
                // broadcast, because the break inside the if skips arming the flag only for the
                // immediate case.
                case 452:
                    if(VoxDynamicObject.getInstance().getModel() >= 3) {
                        triggerReload();
                        break;
                    }
                    refreshOnNetworkChange = true;
                break;

                default:
                break;
            }
        }
    };

    /**
     * Linear search of the parent's shared host list by exact MAC. Returns null when there is no
     * parent or list, or when nothing matches, including for a null MAC, since equals(null) is
     * false.
     */
    private VoxNetworkHost findHostByMac(String mac) {
        if(parentContainer == null || parentContainer.getAllHostList() == null){
            return null;
        }
        for (VoxNetworkHost host : parentContainer.getAllHostList()) {
            if(host.getMacAddress().equals(mac)) {
                return host;
            }
        }
        return null;
    }


    /**
     * Also detaches the label, so that a stopped countdown no longer writes into a row that may
     * have been recycled or destroyed.
     */
    private void cancelCountDown() {
        if(countDownView != null) {
            countDownView.cancel();
            countDownView.setTextViewReference(null);
        }
    }

    /**
     * Option 0 boosts for the default duration through pending action 10. Options 1 to 3 count a
     * boost use and then fall through to 4, so all four reach applyBoostOption. Option 5 stops the
     * boost through pending action 12.
     */
    public void onBoostDialogResult(int option) {
        switch(option) {
            case 0:
                pendingAction = 10;
                applyPendingAction(true);
            break;
            case 1:
            case 2:
            case 3:
                appUsage.incrementBoost();
            case 4:
                applyBoostOption(option);
            break;
            case 5:
                pendingAction = 12;
                applyPendingAction(true);
            break;
            default:
            break;
        }
    }

    /**
     * In edit mode the back action is consumed: the first press closes a row in the confirm state,
     * and the next press leaves edit mode and refreshes the action bar. Outside edit mode the base
     * class decides.
     */
    @Override
	public boolean canHandleActionButton() {
    	if(this.editMode) {
            if( hostListAdapter.getSelectedPosition() > -1) {
                hostListAdapter.closeSelectedRow();
            }
            else {
                exitEditMode();
                requestActionBarButton();
                requestActionBarMenu();
            }
            return false;
    	} else {
            return super.canHandleActionButton();
        }
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// Toggles edit mode and then refreshes the action bar, so that its button type and the
		// edit item title follow the new state.
		if (itemId == R.id.menu_item_my_network_edit) {
			if(this.editMode) {
				exitEditMode();
			}
			else {
				enterEditMode();
			}
            requestActionBarButton();
            requestActionBarMenu();
			
		} else if (itemId == R.id.menu_item_my_network_refresh) {
			refreshHosts();
            reloadPending = true;
            refreshIfRequested();
		} else {
			handled = false;
		}
		return handled;
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.menu_item_my_network_edit);
        // Hidden for opco 2, which also gets no boost status request in applyAdapter. The title
        // then shows Done or Edit according to the current mode.
        if(VoxDynamicObject.getInstance().getOpco() == 2){
            item.setVisible(false);
        }
    	if (item != null) {
        	if (editMode) {
        		item.setTitle(R.string.menu_item_done);
        	} else {
     	        item.setTitle(R.string.phone_section_edit_label);
        	}
        }
	}

    /**
     * Unregisters the receiver registered in onResume. Failures are only printed, so a missing
     * registration does not stop the pause.
     */
    @Override
    public void onPause() {
        try {
            localBroadcastManager.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

	@Override
	public String getFragmentTag() {
		return TAG;
	}
 
	@Override
	public String getTitle() {
		return getString(R.string.my_network_section_network_lists_label);
	}
	
	@Override
	public int getActionBarMenuBtnType() {
		// Returns 2 in edit mode and 0 otherwise. The action bar is refreshed after each mode
		// change.
		return editMode ? 2 : 0;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_network_list_layout;
	}

	/**
	 * Reuses a fragment passed in, for example one restored by the fragment manager, and creates
	 * one otherwise. The field it sets is used later by updateNewDevicesNotification.
	 */
	@Override
	public Fragment createNotificationAreaFragment(Fragment fragment) {
		if ( fragment == null)
        {
            topNotificationFragment = new SahNetworkTopNotificationFragmentSwipe();
        }
        else
        {
            topNotificationFragment = (SahNetworkTopNotificationFragmentSwipe)fragment;
        }
		return topNotificationFragment; 
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return true;
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}
	
	@Override
	public void onSlideOpen() {
        // Each time the page slides open, any reload requested while it was hidden is carried out.
        refreshIfRequested();
        SahLog.debug(TAG, "onPageResume called");
	}
	
	@Override
	public void onSlideClose() {
		
	}

	@Override
	public int getMenuResId() {
		return R.menu.in_my_network_list_menu;
	}
	
	@Override
	public boolean isActionButtonEnabled() {
		// In edit mode this closes the confirm row, leaves edit mode, refreshes the action bar and
		// reports true. Outside edit mode it reports false and changes nothing.
		if (editMode) {
			hostListAdapter.closeSelectedRow();
            exitEditMode();
            requestActionBarButton();
            requestActionBarMenu();
			return true;
		} else {
			return false;
		}
	}

    @Override
    public String getSectionTitle() {
        return getString(R.string.my_network_section_connected_devices_label);
    }

    @Override
    public void onResume() {
        try {

            // Listens for both the Wi-Fi reconnect and the parent's data-ready action. The pair is
            // registered here and removed in onPause.
            IntentFilter networkFilter = new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED");
            networkFilter.addAction("eu.jalvirix.cordless.SahMyNetworkMainFragment.DATA_READY");
            localBroadcastManager.registerReceiver(networkReceiver, networkFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all queued messages and callbacks, so that no reply from a still-running request
        // is handled after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
