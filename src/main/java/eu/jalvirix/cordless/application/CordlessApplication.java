/*
 * Holds process-wide state for the app in a single Application subclass. onCreate inserts a
 * default SIP account when none is active, loads API keys from an encrypted config file, and
 * creates the preferences, station list and thread pool that other code reaches through
 * getInstance. Most members are plain fields that screens and services read and write. Connection
 * status lives in VoxPreferences, and setters for connection, SIP and badge counts also notify the
 * registered AppConnectionListener or send badge broadcasts. getInstance returns null until
 * onCreate has run, and setupDemoApp switches the process into demo mode with canned station data
 * and hotspots.
 */
package eu.jalvirix.cordless.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.normetix.c.DbStrings;
import com.normetix.models.VoiceMailNotice;
import com.normetix.service.NotifyFlags;

import eu.jalvirix.cordless.async.SahCiscoWifiRecurrenceList;
import eu.jalvirix.cordless.async.SahCiscoWifiScheduleList;
import eu.jalvirix.cordless.async.SahEmazeCategoryLabels;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.async.SahEmazeWebFilterProfile;
import eu.jalvirix.cordless.async.ThreadAlreadyInPoolException;
import eu.jalvirix.cordless.async.ThreadsPool;
import eu.jalvirix.cordless.constants.AccountConstants;
import eu.jalvirix.cordless.constants.ApplicationConstants;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.service.ConnectionStateManager;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraEventHistoryFragment;
import eu.jalvirix.cordless.ui.swipe.interfaces.AppConnectionListener;
import eu.jalvirix.cordless.ui.swipe.subsections.SahContactListFragmentSwipe;
import eu.jalvirix.cordless.utils.LanguageUtils;
import eu.jalvirix.cordless.utils.MyCrashlytics;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.BlockedDevice;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoiceProfileLine;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxElement;
import eu.jalvirix.cordless.vox.VoxElementList;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxWlanObject;

import java.lang.ref.WeakReference;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process. onCreate stores it in instance, so static helpers such as
 * getSipDeviceFromPreferredVox only work after Android has created the application.
 */
public class CordlessApplication extends Application {

	/**
	 * Set near the end of onCreate, after the preferences and station list exist; null before
	 * that.
	 */
	private static CordlessApplication instance;
	/**
	 * Created first in onCreate and used by every badge update, so those update methods need
	 * onCreate to have run.
	 */
	private LocalBroadcastManager localBroadcastManager;

	// Upon startup of application Rotation
	// is set to unspecified
	public static int startingRotation = -1;

	/**
	 * Static process-wide flags shared by all code in the process; appVisible is also read and
	 * written through isAppVisible and setAppVisible.
	 */
	public static boolean sipServiceRunning = false;
	public static boolean appVisible = false;
	public static boolean certificatePopupShown = false;
	public static int lastRotation = -1;
	private static String TAG = "CordlessApplication";

	private boolean showMenu = true;

	public static boolean mainActivityVisible = false;

	private int displaySectionId = -1;

	public boolean voxSwitchPending = false;

	private boolean unpairStatus = false;
	/**
	 * Null until setDefaultTimelockMap is called; the getter returns it as stored.
	 */
	private HashMap<Integer, List<Boolean>> defaultTimelockMap = null;

	private List<SahEmazeDevice> devicesList = null;

	private List<BlockedDevice> blockedDeviceList = null;

	/**
	 * Starts as an empty string rather than null, so getWanMode returns null only if a caller
	 * stored null.
	 */
	private String wanMode = "";

	private String tokenIdForUnlock;

	private String startTimeForWifiSchedRule;
	private String endTimeForWifiSchedRule;
	private SahCiscoWifiRecurrenceList recurrenceList = null;
	private String recurrenceRuleForWifiSchedule;
	private String daysForWifiSchedule;
	private SahCiscoWifiScheduleList currentWifiSchedList;
	private String wifiScheduleTimeFrameStart;

	private String wifiScheduleTimeFrameEnd;

	/**
	 * Both lists start empty. setDefaultProfile refills defaultProfile in place, so a list already
	 * handed out by getDefaultProfile sees the new entries, while setEmptyProfile replaces
	 * defaultEmptyProfile outright.
	 */
	private List<SahEmazeWebFilterProfile> defaultProfile = new ArrayList<>();
	private List<SahEmazeWebFilterProfile> defaultEmptyProfile = new ArrayList<>();

	private ArrayList<SahEmazeCategoryLabels> categoryLabels;

	/**
	 * Held weakly so the application, which lives as long as the process, does not keep the
	 * activity from being garbage-collected.
	 */
	private WeakReference<Activity> fonActivityReference = null;

	/**
	 * Single listener: a second setOnAppConnectionListener call replaces the first, and null stops
	 * all notifications.
	 */
	private AppConnectionListener onAppConnectionListener;

	/**
	 * Public and null at start; this class never opens or closes it.
	 */
	public MulticastSocket multicastSocket = null;

	/**
	 * Null until setFONSSIDList receives a non-null list.
	 */
	private ArrayList<String> fonSsidList = null;

	private String voxPwd = null;

	private boolean newAuthProcedure = false;

	/**
	 * Read by isForcedViewMode as well as isAddingNewCall.
	 */
	private boolean addingNewCall = false;

	private String username190 = null;

	private String password190 = null;

	private String fonSecretCode = null;

	private String fonPhoneNumber = null;

	private String fonEmail = null;

	private boolean needToEnrollFonUser = false;

	private ArrayList<VoiceProfileLine> voiceProfileLines = null;

	private boolean sipRegistered = false;

	private String guestWifiSsid = null;

	/**
	 * Both channels stay -1 until a setter stores a value.
	 */
	private int wifiChannel24Ghz = -1;

	private int wifiChannel5Ghz = -1;

	private String myWifiBand = null;
	
	private boolean fonStatusEnabled = false;

	private String market;

	private boolean guestWifiStatus = false;
	
	private boolean mainWifiStatus = false;

	public boolean sipStarted = false;

	/**
	 * Cleared when the user quits the app.
	 */
	public boolean running = true;

	/**
	 * Nothing in the app sets it yet, so resuming never opens the My Line section by itself.
	 */
	private boolean showMyLine = false;

	/**
	 * Non-null only after setupDemoApp; isDemoMode tests for it.
	 */
	private Bundle demoBundle;

	public boolean isFonStatusEnabled() {
		return fonStatusEnabled;
	}

	public void setIsFonStatusEnabled(boolean fonDemoModeEnabled) {
		this.fonStatusEnabled = fonDemoModeEnabled;
	}

	private HashMap<String, Integer> noMissedCallsLineDE = null;

	/**
	 * In-memory copy of the line-name map; getEasyBoxLineNameMap reloads it from VoxPreferences
	 * when it is null.
	 */
	private HashMap<Integer, String> easyBoxLineNameMap = null;

	/**
	 * Each stays the empty string when the config file or its key is missing; loadConfig
	 * overwrites them.
	 */
	private String gmapsKey = "", serverToken = "", pnsServerUrl = "", pnsCommonName = "", cameraAuthorization = "",
			cameraToken = "";

	private VoxElementList voxElementList;

	/**
	 * Package-private so StartServiceThread can pass it to startService.
	 */
	Intent serviceIntent = null;

	/**
	 * Volatile so a value written on one thread is seen by reads on other threads without locking;
	 * it does not make a read followed by a write atomic.
	 */
	private volatile boolean canUseJungoApi = false;
	private volatile boolean connectionToSipServerSucceeded = false;

	private volatile boolean singleAnonymousCall = false;

	private volatile boolean userBlackListed = false;

	private volatile boolean appIsConnected = false;

	private boolean handleUnknownCallActivityRunning = false;

	private boolean voxChangePopupToBeShown = false;

	/**
	 * Mirrored into NotifyFlags.enabled by setSipServiceEnabled.
	 */
	private boolean sipServiceEnabled = false;

	private boolean unknownCallPending = false;
	
	private boolean sipInitFlag = false;

	private boolean voxLineReady = false;

	private boolean sipAccountPending = false;

	private boolean fonHotspotReady = false;

	private boolean voxLocallyAvailable = false;

	private boolean corporateLine = false;

	private boolean secondLineEnabled = false;

	private boolean adslConnected = false;

	/**
	 * Holds the connection status; getConnectionStatus, isConnected and the other status checks
	 * all read it from here.
	 */
	private VoxPreferences voxPreferences;

	/**
	 * Empty at start, so isLastSeenCleanupNeeded reports true for any stored serial until
	 * setCurrentSerialNumber stores a matching one.
	 */
	private String currentSerialNumber = "";

	private int noUnreadCommunications = -1;

	/**
	 * Line counters start at 0 and change only while missedCallsUpdatable is true.
	 */
	private int noMissedCallsLine1 = 0, noMissedCallsLine2 = 0;

	private int noVMCalls = 0;

	private int noNewDevices = 0;

	/**
	 * Lists are kept as passed, not copied, so callers share them with this object.
	 */
	private List<VoxNetworkHost> voxNetworkList = null;
	private List<SipDevice> activeSipDeviceList = null;

	private int numberWifiHosts = 0;

	private int numberGuestWifiHosts = 0;

	private int numberEthernetHosts = 0;

	private int numberSettopboxHosts = 0;

	private int numberUsbHosts = 0;
	
	private int linesNumber = 0;
	
	private int numberWifiGuestHosts = 0;

	private int numberBlacklistedHosts = 0;

	private int numberHistoryHosts = 0;

	/**
	 * 0 until setVoxModel maps a model string to 1, 2 or 3.
	 */
	private int voxModel;

	/**
	 * Created in onCreate; addThread, removeThread and clearThreads dereference it, so they need
	 * onCreate to have run.
	 */
	private ThreadsPool threadsPool = null;

	private String numberToSaveInVox = "";

	/**
	 * False at start, so missed-call updates are dropped until something sets it true.
	 */
	private boolean missedCallsUpdatable = false;

	private int preferredOrientation = -1;

	private boolean landscapeLocked = false;

	private boolean portraitLocked = false;

	private SahCameraEventHistoryFragment.SahEventsHistoryAdapter retainedCameraEventHistoryAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before anything that sends badge broadcasts.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Looks for any account row whose active column is 1; only an empty result leads to
		// inserting the default account.
		Cursor cursor = this.getContentResolver().query(VoiceMailNotice.ACCOUNTS_URI, DbStrings.getValues(), "active=?",
				new String[] { "1" }, null);
		if (cursor != null) {
			try {
				// A null cursor skips seeding entirely. Any exception while counting or inserting
				// is swallowed, and the finally block still closes the cursor.
				if (cursor.getCount() == 0) {
					SahDBAdapter db = SahDBAdapter.getInstance(this);
					if (db != null)
						addDefaultAccount(db);
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
		}

		MyCrashlytics.init(this);

		// Obtains the adapter again outside the seeding block, so this step also runs when the
		// account table already had active rows.
		SahDBAdapter.getInstance(this);
		voxPreferences = VoxPreferences.getInstance(this);

		LanguageUtils.applyLanguage(this, LanguageUtils.DEFAULT_LANGUAGE);

		voxElementList = new VoxElementList(this);

		// instance is assigned only here, after the preferences and station list exist, so
		// getInstance returns null to any code that runs earlier in onCreate.
		instance = this;
		threadsPool = new ThreadsPool();
		
		//get API Keys
		loadConfig();
	}

	/**
	 * Builds one active Digest account from AccountConstants and inserts it; with no user name
	 * nothing is inserted. For user name u1, server address A and port P, accId becomes <sip:u1@A>
	 * and regUri becomes sip:A:P.
	 */
	private void addDefaultAccount(SahDBAdapter db) {

		String userName = AccountConstants.getUserName(getApplicationContext());
		if (userName != null) {
			VoiceMailNotice account = new VoiceMailNotice();
			account.displayName = userName;
			account.accId = "<sip:" + userName + "@" + AccountConstants.getServerIpAddr() + ">";
			account.regUri = "sip:" + AccountConstants.getServerIpAddr() + ":" + AccountConstants.getServicePort();
			account.username = userName;
			account.data = AccountConstants.getUserPassword();
			account.realm = "*";
			account.proxy = null;
			account.active = true;
			account.priority = 1;
			account.scheme = "Digest";
			account.datatype = 0;
			db.insertAccount(account);
			
		}

	}

	/**
	 * Returns the live list, which is never null because the field is never reassigned; the loop
	 * only logs each entry.
	 */
	public List<SahEmazeWebFilterProfile> getDefaultProfile() {

		for (SahEmazeWebFilterProfile def : defaultProfile) {
			SahLog.debug(TAG, "getDefaultProfile " + " name = " + def.getName() + " is active = " + def.isCategoryActive());
		}
		return defaultProfile;
	}

	public List<SahEmazeWebFilterProfile> getDefaultEmptyProfile() {
		return defaultEmptyProfile;
	}

	/**
	 * Builds new profile objects from p before clearing defaultProfile. Because of this order,
	 * passing the very list that getDefaultProfile returned still works: its entries are taken
	 * before the clear. A null p throws at p.size(); that exception is caught and logged, and
	 * defaultProfile stays as it was.
	 */
	public void setDefaultProfile(List<SahEmazeWebFilterProfile> p) {

		try {

			List<SahEmazeWebFilterProfile> aux = new ArrayList<>(p.size());

			for (SahEmazeWebFilterProfile pf : p) {
				aux.add(new SahEmazeWebFilterProfile(pf));
			}

			if (defaultProfile != null)
				defaultProfile.clear();

			for (SahEmazeWebFilterProfile a : aux) {
				SahLog.debug(TAG, "setDefaultProfile " + " name = " + a.getName() + " is active = " + a.isCategoryActive());
				defaultProfile.add(a);
			}
			SahLog.debug(TAG, "setDefaultProfile ok");
		} catch (NullPointerException e) {
			SahLog.debug(TAG, "setDefaultProfile " + e.getMessage());
		}
	}

	/**
	 * Fills defaultEmptyProfile with a blank filter derived from p. Category entries are kept but
	 * forced inactive, add and section entries are kept unchanged, and anything else, including
	 * blacklist and whitelist entries, is dropped. The checks run in order, so an entry that is
	 * both a category and a blacklist entry is kept as an inactive category. Example: [category A
	 * active, section S, blacklist B] gives [A inactive, S].
	 */
	public void createEmptyProfile(List<SahEmazeWebFilterProfile> p) {

		try {

			List<SahEmazeWebFilterProfile> aux = new ArrayList<>(p.size());

			for (SahEmazeWebFilterProfile pf : p) {
				aux.add(new SahEmazeWebFilterProfile(pf));
			}

			// defaultEmptyProfile is null after setEmptyProfile(null). Then the clear is skipped
			// and the first add throws a NullPointerException, which is caught below, and the
			// field stays null.
			if (defaultEmptyProfile != null)
				defaultEmptyProfile.clear();

			for (SahEmazeWebFilterProfile a : aux) {

				if (a.isCategory()) {
					a.setCategoryActive(false);
					defaultEmptyProfile.add(a);
				} else if (a.isAdd() || a.isSection()) {
					defaultEmptyProfile.add(a);
				} else if (a.isBlackList()) {

				} else if (a.isWhiteList()) {

				}

			}

		} catch (NullPointerException e) {
			SahLog.debug(TAG, "createEmptyProfile " + e.getMessage());
		}
	}

	/**
	 * Replaces the list object itself, unlike createEmptyProfile, which refills the existing list
	 * in place.
	 */
	public void setEmptyProfile(List<SahEmazeWebFilterProfile> p) {
		this.defaultEmptyProfile = p;
	}

	/**
	 * @return the categoryLabels
	 */
	public ArrayList<SahEmazeCategoryLabels> getCategoryLabels() {
		return categoryLabels;
	}

	/**
	 * @param cl
	 *            the categoryLabels to set
	 */
	public void setCategoryLabels(ArrayList<SahEmazeCategoryLabels> cl) {
		this.categoryLabels = cl;
	}

	/**
	 * Null until onCreate has set it.
	 */
	public static CordlessApplication getInstance() {
		return instance;
	}

	public static void setStartingRotation(int startingRotation) {
		CordlessApplication.startingRotation = startingRotation;
	}

	public static int getStartingRotation() {
		return startingRotation;
	}

	public void setBlockedDeviceList(List<BlockedDevice> blockedDeviceList) {
		this.blockedDeviceList = blockedDeviceList;
	}

	public List<BlockedDevice> getBlockedDeviceList() {
		return blockedDeviceList;
	}

	/**
	 * Does nothing when no list has been set, and a device already present by equals is not added
	 * twice. Returns the same list object, which may be null.
	 */
	public List<BlockedDevice> addBlockedDevice(BlockedDevice bd) {
		if (this.blockedDeviceList != null) {
			if (!this.blockedDeviceList.contains(bd))
				this.blockedDeviceList.add(bd);
		}
		return this.blockedDeviceList;
	}

	/**
	 * Removes the first entry equal to bd. A null list or an absent device leaves everything
	 * unchanged.
	 */
	public List<BlockedDevice> removeBlockedDevice(BlockedDevice bd) {
		if (this.blockedDeviceList != null) {
			if (this.blockedDeviceList.contains(bd))
				this.blockedDeviceList.remove(bd);
		}
		return this.blockedDeviceList;
	}

	public void setSecondLineEnabled(boolean secondLineEnabled) {
		this.secondLineEnabled = secondLineEnabled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void loadConfig(){
		JSONObject result = Util.loadEncryptedJson(this, "file.dat", Util.deriveAesKey("Double", ApplicationConstants.CONFIG_FILE_KEY));
        if(result != null){
        	if(result.has("GOOGLE_MAPS_KEY")){
        		try {
					gmapsKey = result.getString("GOOGLE_MAPS_KEY");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	if(result.has("PNS_SECURITY_TOKEN_Prod")){
        		try {
					serverToken = result.getString("PNS_SECURITY_TOKEN_Prod");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}        	
        	if(result.has("PUSH_NOTIFICATION_URL_Prod")){
        		try {
					pnsServerUrl = "https://"+result.getString("PUSH_NOTIFICATION_URL_Prod");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	if(result.has("PNS_COMMON_NAME_Prod")){
        		try {
					pnsCommonName = result.getString("PNS_COMMON_NAME_Prod");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	if(result.has("CAMERA_AUTHOTIZATION_BASIC")){
        		try {
					cameraAuthorization = result.getString("CAMERA_AUTHOTIZATION_BASIC");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	if(result.has("CAMERA_NOTIFICATION_TOKEN")){
        		try {
					cameraToken = result.getString("CAMERA_NOTIFICATION_TOKEN");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}        	
        }
	}

	public LocalBroadcastManager getLocalBroadcastManager() {
		return localBroadcastManager;
	}

	/**
	 * MultiDex.install runs here because attachBaseContext precedes onCreate, so classes from the
	 * secondary dex files can be loaded before onCreate uses them.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void setCanUseJungoApi(boolean canUseJungoApi) {
		this.canUseJungoApi = canUseJungoApi;
	}

	public void setIsConnectionToSipServerSucceeded(boolean isConnectionToSipSucceeded) {
		this.connectionToSipServerSucceeded = isConnectionToSipSucceeded;
	}

	public boolean isCanUseJungoApi() {
		return canUseJungoApi;
	}

	public boolean isConnectionToSipServerSucceeded() {
		return connectionToSipServerSucceeded;
	}

	public boolean isAppConnected() {
		return appIsConnected;
	}

	/**
	 * Also copies the value into canUseJungoApi through the singleton, then passes the new state
	 * and the stored connection status to the listener.
	 */
	public void setAppIsConnected(boolean isConn) {
		this.appIsConnected = isConn;
		CordlessApplication.getInstance().setCanUseJungoApi(isConn);

		if (onAppConnectionListener != null) {
			onAppConnectionListener.onConnectionStateChanged(appIsConnected, voxPreferences.getConnectionstatus());
		}
	}

	public void setSingleAnonymousCall(boolean singleAnonymousCall) {
		this.singleAnonymousCall = singleAnonymousCall;
	}

	public void setUserBlackListed(boolean userBlackListed) {
		this.userBlackListed = userBlackListed;
	}

	public boolean isUserBlackListed() {
		return this.userBlackListed;
	}

	public void setHandleUnknownCallActivityRunning(boolean isRunning) {
		this.handleUnknownCallActivityRunning = isRunning;
	}

	/**
	 * Synchronized on the application to pair with setConnectionStatus; the other status checks
	 * read VoxPreferences without this lock.
	 */
	public synchronized int getConnectionStatus() {
		return voxPreferences.getConnectionstatus();
	}

	/**
	 * Stores the status; the listener receives it through onConnectionFailed only while
	 * appIsConnected is true.
	 */
	public synchronized void setConnectionStatus(int conn) {
		voxPreferences.setConnectionStatus(conn);
		if (onAppConnectionListener != null) {
			if (appIsConnected)
				onAppConnectionListener.onConnectionFailed(conn);
		}
	}

	/**
	 * Status codes as compared in this class: 3 here, 0 in isDisconnected, 4 in
	 * isConnectionFailed. isConnectionStatusPending also counts 3, and isLocallyConnected also
	 * uses 0.
	 */
	public boolean isConnected() {
		return (voxPreferences.getConnectionstatus() == 3);
	}

	public boolean isDisconnected() {
		return (voxPreferences.getConnectionstatus() == 0);
	}

	public boolean isConnectionFailed() {
		return (voxPreferences.getConnectionstatus() == 4);
	}

	public boolean isAdslConnected() {
		return adslConnected;
	}

	public void setADSLConnected(boolean conn) {
		this.adslConnected = conn;
	}

	public void setVoxChangePopupToBeShown(boolean flag) {
		this.voxChangePopupToBeShown = flag;
	}

	public boolean isVoxChangePopupToBeShown() {
		return voxChangePopupToBeShown;
	}

	public boolean isSipServiceEnabled() {
		return sipServiceEnabled;
	}

	/**
	 * Copies the flag into the static NotifyFlags.enabled so notification code sees it. The
	 * listener is told the current state only when the service is enabled, not when it is
	 * disabled.
	 */
	public void setSipServiceEnabled(boolean sipServiceEnabled) {

		this.sipServiceEnabled = sipServiceEnabled;
		NotifyFlags.enabled = this.sipServiceEnabled;

		if (this.sipServiceEnabled)
			if (onAppConnectionListener != null) {
				onAppConnectionListener.onConnectionStateChanged(appIsConnected, voxPreferences.getConnectionstatus());
			}
	}

	public void setUnknownCallPending(boolean unknownCallPending) {
		this.unknownCallPending = unknownCallPending;
	}

	public void setVoxLineReady(boolean voxLineReady) {
		this.voxLineReady = voxLineReady;
	}

	public boolean isVoxLineReady() {
		return voxLineReady;
	}

	public void setSipAccountPending(boolean flag) {
		this.sipAccountPending = flag;
	}

	public boolean isSipAccountPending() {
		return sipAccountPending;
	}

	public void setFonHotspotReady(boolean flag) {
		this.fonHotspotReady = flag;
	}

	public void setVoxIsLocallyAvailable(boolean voxLocal) {
		this.voxLocallyAvailable = voxLocal;
	}

	/**
	 * Sets whether the SIP Extra Line is on
	 * 
	 * @param corp
	 *            - flag indicating if SIP Extra line is on
	 */

	public void setCorporateLine(boolean corp) {
		this.corporateLine = corp;
	}

	public boolean isCorporateLine() {
		return this.corporateLine;
	}

	public boolean isVoxLocallyAvailable() {
		return this.voxLocallyAvailable;
	}

	public int getNoUnreadCommunications() {
		return noUnreadCommunications;
	}

	public void setNumbertoSaveinVOX(String fon) {
		this.numberToSaveInVox = fon;
	}

	public String getNumbertoSaveinVOX() {
		return this.numberToSaveInVox;
	}

	public int getNoMissedCallsLine1() {
		return noMissedCallsLine1;
	}

	public int getNoMissedCallsLine2() {
		return noMissedCallsLine2;
	}

	public int getNoNewDevices() {
		return noNewDevices;
	}

	public HashMap<String, Integer> getNoMissedCallsLineDE() {
		return noMissedCallsLineDE;
	}

	public void setMissedCallsUpdatable(boolean flag) {
		this.missedCallsUpdatable = flag;
	}

	/**
	 * The count and its badge broadcast apply only while missedCallsUpdatable is true; otherwise
	 * the new value is discarded, not kept for later.
	 */
	public void updateMissedCallsLine1(Context ctx, int noMissedCalls) {
		if (missedCallsUpdatable) {
			this.noMissedCallsLine1 = noMissedCalls;
			localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_BADGE_ICON_UPDATE"));
		}
	}

	public void updateMissedCallsLine2(Context ctx, int noMissedCalls) {
		if (missedCallsUpdatable) {
			this.noMissedCallsLine2 = noMissedCalls;
			localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_BADGE_ICON_UPDATE"));
		}

	}

	/**
	 * Unlike the missed-call updates, this always stores the count and broadcasts. All badge
	 * updates share the same broadcast action.
	 */
	public void updateNoNewDevices(Context ctx, int newDevices) {
		this.noNewDevices = newDevices;
		localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_BADGE_ICON_UPDATE"));
	}

	public void setVoxNetworkList(List<VoxNetworkHost> list) {
		this.voxNetworkList = list;
	}

	public void setActiveSipDeviceList(List<SipDevice> list) {
		this.activeSipDeviceList = list;
	}

	public void setNumberWifiHosts(int nr) {
		this.numberWifiHosts = nr;
	}

	public void setNumberGuestWifiHosts(int nr) {
		this.numberGuestWifiHosts = nr;
	}

	public void setNumberWifiGuestHosts(int nr) {
		this.numberWifiGuestHosts = nr;
	}

	public void setNumberEthernetHosts(int nr) {
		this.numberEthernetHosts = nr;
	}

	public void setNumberSettopboxHosts(int nr) {
		this.numberSettopboxHosts = nr;
	}

	public void setNumberUsbHosts(int nr) {
		this.numberUsbHosts = nr;
	}
	
	public void setNumberBlacklistedHosts(int nr) {
		this.numberBlacklistedHosts = nr;
	}

	public void setNumberHistoryHosts(int nr) {
		this.numberHistoryHosts = nr;
	}

	public void setLinesNumber(int ln) {
		this.linesNumber = ln;
	}

	public List<VoxNetworkHost> getVoxNetworkList() {
		return this.voxNetworkList;
	}

	public List<SipDevice> getActiveSipDeviceList() {
		return this.activeSipDeviceList;
	}

	public int getNumberEthernetHosts() {
		return numberEthernetHosts;
	}

	public int getNumberSettopboxHosts() {
		return this.numberSettopboxHosts;
	}

	public int getNumberHistoryHosts() {
		return this.numberHistoryHosts;
	}

	public int getNumberWifiHosts() {
		return numberWifiHosts;
	}

	public int getNumberGuestWifiHosts() {
		return numberGuestWifiHosts;
	}

	public int getNumberWifiGuestHosts() {
		return numberWifiGuestHosts;
	}

	public int getNumberUsbHosts() {
		return numberUsbHosts;
	}

	public int getNumberBlacklistedHosts() {
		return numberBlacklistedHosts;
	}

	public int getLinesNumber() {
		return linesNumber;
	}

	public int getNoVMCalls() {
		return noVMCalls;
	}

	public void updateNoVMCalls(Context ctx, int cnt) {
		this.noVMCalls = cnt;
		localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_BADGE_ICON_UPDATE"));
	}

	/**
	 * A thread already in the pool is logged instead of being thrown to the caller.
	 */
	public void addThread(Thread thread) {
		try {
			threadsPool.addThread(thread);
		} catch (ThreadAlreadyInPoolException e) {
			SahLog.error(TAG, "Cannot push the thread: " + thread);
			SahLog.error(TAG, SahLog.getStackTraceString(e));
		}
	}

	public void removeThread(Thread thread) {
		threadsPool.removeThread(thread);
	}

	/**
	 * Interrupts every pooled thread; each thread must react to the interruption itself to stop.
	 */
	public void clearThreads() {
		threadsPool.interruptAll();
	}

	public HashMap<Integer, List<Boolean>> getDefaultTimelockMap() {
		return defaultTimelockMap;
	}

	public void setDefaultTimelockMap(HashMap<Integer, List<Boolean>> defaultTimelockMap) {
		this.defaultTimelockMap = defaultTimelockMap;
	}

	public List<SahEmazeDevice> getDevicesList() {
		return devicesList;
	}

	public void setDevicesList(List<SahEmazeDevice> devicesList) {

		this.devicesList = devicesList;

	}

	public int getVoxModel() {
		return voxModel;
	}

	public String getWanMode() {
		return wanMode;
	}

	/**
	 * Trims the string and compares it case-insensitively: " 2.5 " gives 3, "1.5" gives 2, and any
	 * other string, such as "2.0" or "", gives 1. A null model throws a NullPointerException.
	 */
	public void setVoxModel(String model) {

		if (model.trim().equalsIgnoreCase("2.5")) {
			voxModel = 3;
		} else if (model.trim().equalsIgnoreCase("1.5")) {
			voxModel = 2;
		} else {
			voxModel = 1;
		}
	}

	public void setWanMode(String value) {
		this.wanMode = value;
	}

	public boolean isShowMenu() {
		return showMenu;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}

	private int navDrawerSelectedPos = -1;

	public int getNavDrawerSelectedPos() {
		return navDrawerSelectedPos;
	}

	public void setNavDrawerSelectedPos(int pos) {
		this.navDrawerSelectedPos = pos;
	}

	public void setTokenIdForUnlock(String token) {
		this.tokenIdForUnlock = token;
	}

	public String getTokenIdForUnlock() {
		return this.tokenIdForUnlock;
	}

	public void setStartTimeforWifiSchedRule(String pause) {
		this.startTimeForWifiSchedRule = pause;
	}

	public void setEndTimeforWifiSchedRule(String resume) {
		this.endTimeForWifiSchedRule = resume;
	}

	public String getStartTimeforWifiSchedRule() {
		return this.startTimeForWifiSchedRule;
	}

	public String getEndTimeforWifiSchedRule() {
		return this.endTimeForWifiSchedRule;
	}

	public void setRecurrenceRuleForWifiSchedule(String byDay) {
		this.recurrenceRuleForWifiSchedule = byDay;
	}

	public String getRecurrenceRuleForWifiSchedule() {
		return this.recurrenceRuleForWifiSchedule;
	}

	public void setRecurrenceList(SahCiscoWifiRecurrenceList recurrenceList) {
		this.recurrenceList = recurrenceList;
	}

	public SahCiscoWifiRecurrenceList getRecurrenceList() {
		return this.recurrenceList;
	}

	public String getDaysForWifiSchedule() {
		return this.daysForWifiSchedule;
	}

	public void setDaysForWifiSchedule(String daysForWifiSchedule) {
		this.daysForWifiSchedule = daysForWifiSchedule;
	}

	public SahCiscoWifiScheduleList getCurrentWifiSchedList() {
		return currentWifiSchedList;
	}

	public void setCurrentWifiSchedList(SahCiscoWifiScheduleList currentWifiSchedList) {
		this.currentWifiSchedList = currentWifiSchedList;
	}

	public void setOnAppConnectionListener(AppConnectionListener listener) {
		this.onAppConnectionListener = listener;
	}


	public int getPreferredOrientation() {
		return preferredOrientation;
	}

	public void setPreferredOrientation(int orientation) {
		this.preferredOrientation = orientation;
	}

	public void setLandscapeLocked(boolean lock) {
		this.landscapeLocked = lock;
	}

	public void setPortraitLocked(boolean lock) {
		this.portraitLocked = lock;
	}

	public boolean isLandscapeLocked() {
		return landscapeLocked;
	}

	public boolean isPortraitLocked() {
		return portraitLocked;
	}

	/**
	 * A null argument still stores a reference, and its get then returns null.
	 */
	public void setFonActivityReference(Activity fonActivityRef) {
		this.fonActivityReference = new WeakReference<>(fonActivityRef);
	}

	/**
	 * Null when the reference was never set or the activity has been collected.
	 */
	public Activity getFonActivityReference() {
		return (fonActivityReference != null) ? fonActivityReference.get() : null;
	}

	public void setWisprLoginDone(boolean val) {
		// commit writes synchronously and returns false on failure,
		// and a failure is only left out of the log.
		SharedPreferences pref = getSharedPreferences("FON_WISPR_LOGIN_FILE", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("FON_KEY", val);
		if (editor.commit()) {
			SahLog.debug(TAG, "commit ok");
		}
	}

	public String getWifiScheduleTimeFrameStart() {
		return this.wifiScheduleTimeFrameStart;
	}

	public String getWifiScheduleTimeFrameEnd() {
		return this.wifiScheduleTimeFrameEnd;
	}

	public void setWifiScheduleTimeFrameStart(String start) {
		this.wifiScheduleTimeFrameStart = start;
	}

	public void setWifiScheduleTimeFrameEnd(String end) {
		this.wifiScheduleTimeFrameEnd = end;
	}

	/**
	 * Keeps a strong reference until clearRetainedCameraEventHistoryAdapter is called, so the
	 * adapter outlives the fragment that stored it.
	 */
	public void setRetainedCameraEventHistoryAdapter(SahCameraEventHistoryFragment.SahEventsHistoryAdapter adapter) {
		this.retainedCameraEventHistoryAdapter = adapter;
	}

	public void clearRetainedCameraEventHistoryAdapter() {
		this.retainedCameraEventHistoryAdapter = null;
	}

	public SahCameraEventHistoryFragment.SahEventsHistoryAdapter getRetainedCameraEventHistoryListViewAdapter() {
		return this.retainedCameraEventHistoryAdapter;
	}

	/**
	 * A null list is ignored and the previous list kept. Otherwise a new ArrayList is built from
	 * it, so later changes to the caller's list do not show here.
	 */
	public void setFONSSIDList(List<String> ssidList) {
		if (ssidList != null) {
			this.fonSsidList = new ArrayList<>(ssidList);
		}
	}

	/**
	 * Returns the stored list itself, not a copy; null until set.
	 */
	public ArrayList<String> getFONSSIDList() {
		return this.fonSsidList;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String mar) {
		this.market = mar;
	}

	public String getUsername190() {
		return username190;
	}

	public void setUsername190(String username190) {
		this.username190 = username190;
	}

	public String getPassword190() {
		return password190;
	}

	public void setPassword190(String password190) {
		this.password190 = password190;
	}

	public String getFonSecretCode() {
		return fonSecretCode;
	}

	public void setFonSecretCode(String fonSecretCode) {
		this.fonSecretCode = fonSecretCode;
	}

	public String getFonPhoneNumber() {
		return fonPhoneNumber;
	}

	public void setFonPhoneNumber(String fonPhoneNum) {
		this.fonPhoneNumber = fonPhoneNum;
	}

	public String getFonEmail() {
		return fonEmail;
	}

	public void setFonEmail(String email) {
		this.fonEmail = email;
	}

	public boolean isNeedToEnrollFonUser() {
		return needToEnrollFonUser;
	}

	public void setNeedToEnrollFonUser(boolean needToEnroll) {
		this.needToEnrollFonUser = needToEnroll;
	}

	/**
	 * Resets only the FON credentials and the enrollment flag; market, FON status and the SSID
	 * list are left as they are.
	 */
	public void clearFonUserData() {
		this.username190 = null;
		this.password190 = null;
		this.fonSecretCode = null;
		this.fonPhoneNumber = null;
		this.fonEmail = null;
		this.needToEnrollFonUser = false;
	}

	public String getCurrentSerialNumber() {
		return currentSerialNumber;
	}

	public void setCurrentSerialNumber(String sn) {
		this.currentSerialNumber = sn;
	}

	public boolean isAddingNewCall() {
		return this.addingNewCall;
	}

	public void setVoxPwd(String voxpwd) {
		this.voxPwd = voxpwd;
	}

	/**
	 * Also decides useCookieStorage.
	 */
	public void setNewAuthProcedure(boolean flag) {
		this.newAuthProcedure = flag;
	}

	public void setIsAddingNewCall(boolean flag) {
		this.addingNewCall = flag;
	}

	public void setDisplaySectionId(int id) {
		this.displaySectionId = id;
	}

	public int getDisplaySectionId() {
		return this.displaySectionId;
	}

	public String getGuestWifiSSID() {
		return guestWifiSsid;
	}

	public void setGuestWifiSSID(String ssid) {
		this.guestWifiSsid = ssid;
	}

	public boolean isGuestWifiEnabled() {
		return guestWifiStatus;
	}

	/**
	 * Sends a normal broadcast through the Context, not through the local broadcast manager used
	 * for badges, so receivers registered only with LocalBroadcastManager do not get it.
	 * setMainWifiStatus stores its flag without any broadcast.
	 */
	public void setGuestWifiStatus(boolean update) {
		this.guestWifiStatus = update;
		Intent i = new Intent("eu.jalvirix.cordless.UPDATE_WIFI_GUEST_STATE");
		i.putExtra("updateState", update);
		this.sendBroadcast(i);
	}
	
	public void setMainWifiStatus(boolean update) {
		this.mainWifiStatus = update;
	}

	public VoxElementList getVoxElementList() {
		return this.voxElementList;
	}

	public int getWifiChannel_5GHZ() {
		return wifiChannel5Ghz;
	}

	public void setWifiChannel_5GHZ(int wifich) {
		this.wifiChannel5Ghz = wifich;
	}

	public int getWifiChannel_2_4GHZ() {
		return wifiChannel24Ghz;
	}

	public void setWifiChannel_2_4GHZ(int wifich) {
		this.wifiChannel24Ghz = wifich;
	}

	public void setMyWifiBand(String band) {
		this.myWifiBand = band;
	}

	public String getMyWifiBand() {
		return this.myWifiBand;
	}

	/**
	 * Forces a connected demo state. It marks the connection and SIP flags as succeeded, notifies
	 * the listener through setAppIsConnected, copies the chosen station's details into
	 * VoxPreferences, creates demoBundle so isDemoMode turns true, and replaces the stored
	 * hotspots. A null ctx skips only the ConnectionStateManager step.
	 */
	public void setupDemoApp(Context ctx) {
		if (ctx != null) {
			ConnectionStateManager.setConnectedState(ctx);
		}

		Util.setConnectionStatusFromCode(this, 0);

		// Goes through the singleton, which is this object once onCreate has run.
		CordlessApplication.getInstance().setIsConnectionToSipServerSucceeded(true);
		CordlessApplication.getInstance().setCanUseJungoApi(true);
		CordlessApplication.getInstance().setUserBlackListed(false);
		CordlessApplication.getInstance().setAppIsConnected(true);

		VoxElementList voxEleList = CordlessApplication.getInstance().getVoxElementList();
		// Selects the station by a fixed serial key; the next line reads the preferred station
		// back.
		voxEleList.selectPreferredVox("Serial-Number-Casa");

		VoxElement voxEle = voxEleList.getPreferredVox();

		// Copies each attribute of the selected station into VoxPreferences, so code reading
		// preferences sees the demo station.
		voxPreferences.setVoxModel(voxEle.getModel());
		voxPreferences.setVoxSsid(voxEle.getSSID());
		voxPreferences.setLinkAccount(voxEle.getLinkAccount());
		voxPreferences.setDnsAlias(voxEle.getDnsAlias());
		voxPreferences.setTocObject(voxEle.getTOC());
		voxPreferences.setVoxSerialNumber(voxEle.getSerialNumber());
		voxPreferences.setIsFonAvailable(voxEle.getIsFonAvailable());
		voxPreferences.setSafeNetworkEnabled(voxEle.getIsSafeNetworkEnabled());
		voxPreferences.setFonFirstAccess(true);

		demoBundle = new Bundle();

		addDemoHotspots(ctx);
	}

	/**
	 * Add some hard coded hotspots to DB, used only for demoing app
	 */
	private void addDemoHotspots(Context ctx) {
		// Calls deleteRows on fonthotspot with no selection before inserting the four fixed rows,
		// so each demo setup starts from the same rows.
		SahDBAdapter dbAdapter = SahDBAdapter.getInstance(ctx);
		if (dbAdapter != null) {

			dbAdapter.deleteRows("fonthotspot", null, null);

			dbAdapter.insertFonHotspot(Float.parseFloat("48.855869"), Float.parseFloat("2.3531626"),
					"3 Rue de Lobau", "Francia", "Parigi", Float.parseFloat("18"));
			dbAdapter.insertFonHotspot(Float.parseFloat("48.856667"), Float.parseFloat("2.3509872"),
					"5 Place de l'Hôtel-de-Ville", "Francia", "Parigi", Float.parseFloat("18"));
			dbAdapter.insertFonHotspot(Float.parseFloat("48.857334"), Float.parseFloat("2.3522239"),
					"68 Rue de Rivoli", "Francia", "Parigi", Float.parseFloat("18"));
			dbAdapter.insertFonHotspot(Float.parseFloat("48.857662"), Float.parseFloat("2.3537762"),
					"36 Rue de la Verrerie", "Francia", "Parigi", Float.parseFloat("18"));
		}
	}

	public String getVoxPwd() {
		return this.voxPwd;
	}

	public boolean isNewAuthProcedure() {
		return this.newAuthProcedure;
	}

	public ArrayList<VoiceProfileLine> getVoiceProfileLines() {
		return voiceProfileLines;
	}

	public void setVoiceProfileLines(ArrayList<VoiceProfileLine> voiceProfileLines) {
		this.voiceProfileLines = voiceProfileLines;
	}

	public boolean isUnpairStatus() {
		return unpairStatus;
	}

	public void setUnpairStatus(boolean unpair) {
		this.unpairStatus = unpair;
	}

	/**
	 * Keeps the map in memory and also hands it to VoxPreferences, from which the getter reloads
	 * it when the field is null.
	 */
	public void setEasyBoxLineNameMap(HashMap<Integer, String> easyBoxLineNameMap) {
		this.easyBoxLineNameMap = easyBoxLineNameMap;
		voxPreferences.setEasyboxLineMap(easyBoxLineNameMap);
	}

	/**
	 * Reloads the field from VoxPreferences when it is null, for example in a process that never
	 * called the setter, and logs a warning when it does.
	 */
	public HashMap<Integer, String> getEasyBoxLineNameMap() {

		if (easyBoxLineNameMap == null) {
			Log.w(TAG, "easyBoxLineNameMap null in CordlessApplication, got the old one from Vox preferences");
			easyBoxLineNameMap = voxPreferences.getEasyboxLineMap();
		}

		return easyBoxLineNameMap;
	}

	public boolean isSipRegistered() {
		return this.sipRegistered;
	}

	public void setIsSipRegistered(boolean sipOk) {
		this.sipRegistered = sipOk;
	}

	/**
	 * True for status 2 or 3, so a status that isConnected accepts also counts here.
	 */
	public boolean isConnectionStatusPending() {
		return (voxPreferences.getConnectionstatus() == 2 || voxPreferences.getConnectionstatus() == 3);
	}

	public String getGmapsKey() {
		return gmapsKey;
	}

	public String getServerToken() {
		return serverToken;
	}
	
	public String getPNSServerUrl() {
		return pnsServerUrl;
	}

	public String getPNSCommonName() {
		return pnsCommonName;
	}

	public String getCameraToken() {
		return cameraToken;
	}

	public String getCameraAuthorization() {
		return cameraAuthorization;
	}
	
	/**
	 * Static, so it needs onCreate to have set instance. Returns null, after logging, when there
	 * is no station list or no preferred station.
	 */
	public static SipDevice getSipDeviceFromPreferredVox() {
		SipDevice sipDevice = null;
		VoxElementList voxElementlist = getInstance().getVoxElementList();

		if (voxElementlist == null) {
			SahLog.error(TAG, "getSipDeviceFromPreferredVox - VoxElementList is null " + Thread.currentThread().getStackTrace().toString());
		} else {
			VoxElement voxFromCurrentList = voxElementlist.getPreferredVox();
			if (voxFromCurrentList == null) {
				SahLog.warn(TAG, "getSipDeviceFromPreferredVox - Preferred vox from current list is null");
			} else {
				sipDevice = voxFromCurrentList.getSipDevice();
			}
		}

		return sipDevice;
	}

	/**
	 * Stores the device in the preferred station and saves that station through the database
	 * adapter. With no list or no preferred station, nothing changes.
	 */
	public static void setSipDeviceInPreferredVox(SipDevice sipDevice) {
		VoxElementList voxElementlist = getInstance().getVoxElementList();
		if (voxElementlist == null) {
			SahLog.error(TAG, "setSipDeviceInPreferredVox - VoxElementList is null " + Thread.currentThread().getStackTrace().toString());
		} else {
			VoxElement voxFromCurrentList = voxElementlist.getPreferredVox();
			if (voxFromCurrentList == null) {
				SahLog.warn(TAG, "setSipDeviceInPreferredVox - Preferred vox from current list is null");
			} else {
				voxFromCurrentList.setSipDevice(sipDevice);
				SahDBAdapter db = SahDBAdapter.getInstance(getInstance().getApplicationContext());
				db.saveVoxElement(voxFromCurrentList);
			}
		}
	}

	public void startSipService() {
		logStartSipService(null);
	}

	public void logStartSipService(final String profile) {
		final boolean canStartSipService = false;

		SahLog.debug(TAG, "startSipService, canStartSipService = " + canStartSipService);

		if (canStartSipService) {
			new StartServiceThread(CordlessApplication.this, "StartServiceStartThread").start();
		}
	}

	public boolean isAppVisible() {
		return appVisible;
	}

	/**
	 * Writes the static appVisible, so every caller shares one value.
	 */
	public void setAppVisible(boolean visible) {
		appVisible = visible;
	}

	public boolean getUnpairStatus() {
		return isUnpairStatus();
	}

	/**
	 * Status 0 is the local connection to the station, 2 and 3 the remote one.
	 */
	public boolean isLocallyConnected() {
		return getConnectionStatus() == 0;
	}

	public boolean isRemoteConnection() {
		return isConnectionStatusPending();
	}

	/**
	 * Only setupDemoApp creates the demo bundle.
	 */
	public boolean isDemoMode() {
		return demoBundle != null;
	}

	public boolean isSipCallAvailable() {
		return isConnectionToSipServerSucceeded();
	}

	public boolean isJungoEnabled() {
		return isCanUseJungoApi();
	}

	/**
	 * Authorized here means SahUtils does not ask for the connection to be reset.
	 */
	public boolean isAuthorized() {
		return !SahUtils.shouldResetConnection();
	}

	/**
	 * Calls from a contact profile are checked as the call log does: while the connection is
	 * remote (pending) or has failed.
	 */
	public boolean isCallCheckEnabled() {
		return isConnectionStatusPending();
	}

	public boolean isCallCheckRequired() {
		return isConnectionFailed();
	}

	/**
	 * While a new call is being added, a contact profile opens in view mode, from which it calls.
	 */
	public boolean isForcedViewMode() {
		return isAddingNewCall();
	}

	/**
	 * True when the station's table of contents lists a guest WLAN.
	 */
	public boolean isGuestWifiSupported() {
		// Scans the WLAN list for an entry of type 2; a null or empty list gives false.
		List<VoxWlanObject> wlans = VoxDynamicObject.getInstance().getWlanList();
		if (wlans != null) {
			for (VoxWlanObject wlan : wlans) {
				if (wlan.getType() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isNetworkAvailable() {
		return Util.isInternetAvailable(this);
	}

	/**
	 * A station is configured once its serial number is stored.
	 */
	public boolean isVoxConfigured() {
		// TextUtils.isEmpty treats null and "" alike, so either one means the station is not
		// configured.
		return !TextUtils.isEmpty(voxPreferences.getVoxSerialNumber());
	}

	public boolean isLargeScreen() {
		// Masks out the size bits and compares them exactly, so an xlarge screen gives false here
		// and true only in isXLargeScreen.
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isXLargeScreen() {
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public boolean shouldShowMyLine() {
		return showMyLine;
	}

	/**
	 * Rewrites the default SIP account from the current user name, then starts the SIP service.
	 */
	public void refreshSipAccount() {
		// Calls deleteAllFromTable on accounts before addDefaultAccount, which inserts nothing
		// when there is no user name.
		SahDBAdapter db = SahDBAdapter.getInstance(this);
		if (db != null) {
			db.deleteAllFromTable("accounts");
			addDefaultAccount(db);
		}
		startSipService();
	}

	/**
	 * The contact list reloads from the database on its next load.
	 */
	public void setContactsChanged(boolean changed) {
		// Sets a static field on the contact list fragment class, so the flag is shared by all its
		// instances; the two methods below only forward here.
		SahContactListFragmentSwipe.reloadRequested = changed;
	}

	public void setContactListNeedsRefresh(boolean refresh) {
		setContactsChanged(refresh);
	}

	public void setResetContactList(boolean reset) {
		setContactsChanged(reset);
	}

	/**
	 * The last-seen devices belong to the stored station; a station with another serial number
	 * makes them stale.
	 */
	public boolean isLastSeenCleanupNeeded() {
		// Compares case-insensitively. While currentSerialNumber is still empty, any stored serial
		// makes this true.
		return !voxPreferences.getVoxSerialNumber().equalsIgnoreCase(currentSerialNumber);
	}

	public void setNoMissedCalls(Context ctx, int noMissedCalls) {
		updateMissedCallsLine1(ctx, noMissedCalls);
	}

	public void updateNoMissedCalls(Context ctx, int noMissedCalls) {
		updateMissedCallsLine1(ctx, noMissedCalls);
	}

	public void setNoVMCalls(Context ctx, int cnt) {
		updateNoVMCalls(ctx, cnt);
	}

	public void setNoNewDevices(Context ctx, int newDevices) {
		updateNoNewDevices(ctx, newDevices);
	}

	public void updateNewDevicesCount(Context ctx, int newDevices) {
		updateNoNewDevices(ctx, newDevices);
	}

	/**
	 * The new authentication keeps the dashboard session in the cookie storage.
	 */
	public boolean useCookieStorage() {
		return isNewAuthProcedure();
	}

	/**
	 * This method and the next are aliases for addThread and removeThread.
	 */
	public void registerThread(Thread thread) {
		addThread(thread);
	}

	public void unregisterThread(Thread thread) {
		removeThread(thread);
	}

	/**
	 * Changes only the in-memory list; the list returned by removeBlockedDevice is not used.
	 */
	public void unblockDevice(BlockedDevice bd) {
		removeBlockedDevice(bd);
	}
}
