package eu.jalvirix.cordless.vox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.normetix.c.PrefsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**Manages all shared preferences of the app.*/
public class VoxPreferences{
	
	
	private Context context;
	/**
	 * Day/month/two-digit year, two spaces, then 24-hour hour:minute. The pattern-only constructor
	 * uses the default locale and time zone. The formatter is static and shared by every instance.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy  HH:mm");
	/**
	 * Static, so writes through the singleton and through any directly constructed instance are
	 * serialized on the same monitor.
	 */
	private static final Object lock = new Object();
	private SharedPreferences preferences;
	private PrefsStore sipPreferences;	
	private static VoxPreferences instance;
	
	/** Get instance */
	public static VoxPreferences getInstance(Context pContext){
		
		// Only the first call's context is used; later calls ignore pContext and return the
		// existing instance.
		if (instance == null){
			instance = new VoxPreferences(pContext);
		}
		return instance;
	}
	
	/** Constructor*/
	public VoxPreferences(Context context){
		// The application context is kept so that this long-lived object does not hold on to an
		// activity passed by a caller.
		this.context = context.getApplicationContext();
		// The default preferences file is the same for every context of the package, so this
		// matches the application context stored above.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);		
		sipPreferences = new PrefsStore(this.context);
	}
	
	/**
	 * Used to store the preference to Show the WIFI menu at the beginning ff the HOME_PAGE 
	 * associated to the current Vox unique serial.
	 * 
	 * e.g. {"serial1=>true, serial2=>false, ..}
	 */
	private static final String HOME_CAMERA_SHOW_MENU_STRUCTURE = "eu.jalvirix.cordless.HOME_CAMERA_SHOW_MENU_STRUCTURE";
	/**
	 * Holds one JSON object mapping each vox serial to its flag. "{}" when nothing is stored, so
	 * the first parse yields an empty object.
	 */
	private String getHomeCameraShowMenuStructure() {
		return readString(HOME_CAMERA_SHOW_MENU_STRUCTURE, "{}");
	}
	/**
	 * Only the current serial's entry is replaced; entries for other serials are kept. If the
	 * stored text does not parse, nothing is written and the previous value stays.
	 */
	public void setHomeCameraShowMenuForCurrentVox(boolean doNotShowAgain) {
		final String currentSerial = Util.getVoxSerial(this);
		try {
			JSONObject jsonObject = new JSONObject(getHomeCameraShowMenuStructure());
			jsonObject.put(currentSerial, doNotShowAgain);
			saveString(HOME_CAMERA_SHOW_MENU_STRUCTURE, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * False when the current serial has no entry, when the stored text does not parse, or when the
	 * entry cannot be read as a boolean.
	 */
	public boolean getHomeCameraShowMenuForCurrentVox() {
		boolean currentPreference = false;
		final String currentSerial = Util.getVoxSerial(this);
		try {
			JSONObject jsonObject = new JSONObject(getHomeCameraShowMenuStructure());
			if (jsonObject.has(currentSerial)) {
				currentPreference = jsonObject.getBoolean(currentSerial);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentPreference;
	}
	
	/**Key und default value under which the sip notification preferences are stored.*/
	private static final String SIP_SILENT_NOTIFICATION_SETTING = "eu.jalvirix.cordless.GCM_SILENT_SIP_NOTIFICATION";
	public void setSipSilentNotificationSetting(boolean show){
		saveBoolean(SIP_SILENT_NOTIFICATION_SETTING, show);
	}
	public boolean getSipSilentNotificationSetting(){
		return readBoolean(SIP_SILENT_NOTIFICATION_SETTING, true);
	}
	
	/**Key u. Default value of the preference.*/
	private static final String CAMERA_SELECTED_STREAM = "eu.jalvirix.cordless.CAMERA_SELECTED_STREAM";
	public void setCameraSelectedStream(int value) {
		saveInt(CAMERA_SELECTED_STREAM, value);
	}
	public int getCameraSelectedStream() {
		// Stream 1 is the default when none was ever selected.
		return readInt(CAMERA_SELECTED_STREAM, 1);
	}
	
	/**Key und default value of the manufacturer OUI preference.*/
	private static final String MANUFACTURER_OUI = "eu.jalvirix.cordless.VOX_MANUFACTURER_OUI";
	public void setManufacturerOui(String manufacturerOui){
		saveString(MANUFACTURER_OUI, manufacturerOui);
	}
	public String getManufacturerOui(){
		return readString(MANUFACTURER_OUI, "");
	}
	
	/** Enable Sip notification*/
	private static final String SIP_REGISTRATION_NOTIF = "eu.jalvirix.cordless.SIP_REGISTRATION_NOTIF";
	public void setSipRegistrationNotification(boolean flag){
		saveBoolean(SIP_REGISTRATION_NOTIF, flag);
	}
	public boolean getSipRegistrationNotification(){
		return readBoolean(SIP_REGISTRATION_NOTIF, false);
	}
	
	/**Key under which the preference change email notification is stored*/
	private static final String CAMERA_EMAIL_NOTIF_SETTING = "eu.jalvirix.cordless.CAMERA_EMAIL_NOTIF_SETTING";
	public void setCameraEmailNotificationSetting(boolean show){
		saveBoolean(CAMERA_EMAIL_NOTIF_SETTING, show);
	}
	public boolean getCameraEmailNotificationSetting(){
		return readBoolean(CAMERA_EMAIL_NOTIF_SETTING, false);
	}
	
	/**Key under which the preference change push camera notification is stored*/
	private static final String CAMERA_PUSH_NOTIF_SETTING = "eu.jalvirix.cordless.CAMERA_PUSH_NOTIF_SETTING";
	public void setCameraPushNotificationSetting(boolean show) {
		saveBoolean(CAMERA_PUSH_NOTIF_SETTING, show);
	}
	public boolean getCameraPushNotificationSetting() {
		return false;
	}
	
	/**Key under which the preference where to mail notification is stored*/
	private static final String CAMERA_EMAIL_NOTIF = "eu.jalvirix.cordless.CAMERA_EMAIL_NOTIF";
	public void setCameraNotificationEmail(String emailDir){
		saveString(CAMERA_EMAIL_NOTIF, emailDir);
	}
	public String getCameraNotificationEmail(){
		return readString(CAMERA_EMAIL_NOTIF, "");
	}
	
	/**Key, default value  under which the connection status is stored.*/
	private static final String CONNECTION_STATUS = "eu.jalvirix.cordless.CONNECTION_STATUS";
	public void setConnectionStatus(int connectionStatus){
		saveInt(CONNECTION_STATUS, connectionStatus);
	}
	public int getConnectionstatus(){		
		// 4 is returned when no connection status was ever stored.
		return readInt(CONNECTION_STATUS, 4);
	}
	
	
	/**Key under which the gcm registration id is saved*/
	private static final String GCM_REGISTRATION_ID = "eu.jalvirix.cordless.GCM_REG_ID";
	public void setRegistrationId(String registrationId){
		saveString(GCM_REGISTRATION_ID, registrationId);
	}
	public String getRegistrationId(){
		return readString(GCM_REGISTRATION_ID, "");
	}
	
	/**True if registered to Push Notification service (GCM)*/
	private static final String PNS_REGISTERED = "eu.jalvirix.cordless.PNS_REGISTERED";
	public void setRegisteredToPNS(boolean flag){
		saveBoolean(PNS_REGISTERED, flag);
	}
	public boolean isPnsRegistered(){
		return readBoolean(PNS_REGISTERED, false);
	}

	/**
	 * Key for the pairing ko feedback
	 */
	private static final String PAIRING_KO_REASON = "eu.jalvirix.cordless.PAIRING_KO_REASON";
	public void setPairingKoReason(int reason) {
		saveInt(PAIRING_KO_REASON, reason);
	}
	public int getPairingKoReason() {
		return readInt(PAIRING_KO_REASON, 0);
	}
	
	/**
	 * Key for the pairing feedback
	 */
	private static final String TRY_AGAIN_TENTATIVE = "eu.jalvirix.cordless.TRY_AGAIN_TENTATIVE";
	public void setTryAgainTentative(int tentative) {
		saveInt(TRY_AGAIN_TENTATIVE, tentative);
	}
	public int getTryAgainTentative() {
		return readInt(TRY_AGAIN_TENTATIVE, 0);
	}

	/**True if is first pairing*/
	private static final String FIRST_PAIRING = "eu.jalvirix.cordless.FIRST_PAIRING";
	public void clearFirstPairing() {
		saveBoolean(FIRST_PAIRING, false);
	}
	public void markFirstPairing() {
		saveBoolean(FIRST_PAIRING, true);
	}
	public boolean isFirstPairing() {
		// True until clearFirstPairing is called; markFirstPairing sets it back to true.
		return readBoolean(FIRST_PAIRING, true);
	}

	/**True if the wizard has to be shown*/
	private static final String START_WIZARD = "eu.jalvirix.cordless.START_WIZARD";
	public void clearStartWizard() {
		saveBoolean(START_WIZARD, false);
	}
	public boolean getStartWizard() {
		// True until clearStartWizard is called; setStartWizard sets it back to true.
		return readBoolean(START_WIZARD, true);
	}
	public void setStartWizard(){
		saveBoolean(START_WIZARD, true);
	}

	/**True if the cards tutorial has to be shown*/
	private static final String START_CARDS_TUTORIAL = "eu.jalvirix.cordless.START_CARDS_TUTORIAL";
	public void clearStartCardsTutorial() {
		saveBoolean(START_CARDS_TUTORIAL, false);
	}
	public boolean getStartCardsTutorial() {
		return readBoolean(START_CARDS_TUTORIAL, true);
	}

	/**Key over which the status of the android boot is stored.*/
	private static final String BOOT_COMPLETED = "eu.jalvirix.cordless.APP_BOOT_COMPLETED";
	public void setBootCompleted(boolean completed){
		saveBoolean(BOOT_COMPLETED, completed);
	}
	
	/**Key over which the status of the sim status is stored.*/
	private static final String SIM_LOADED_OR_ABSENT = "eu.jalvirix.cordless.APP_SIM_LOADED_OR_ABSENT";
	public void setSimLoadedOrAbsent(boolean loaded){
		saveBoolean(SIM_LOADED_OR_ABSENT, loaded);
	}
	
	/**Key over which the status of the phone Network connection is stored.*/
	private static final String NETWORK_CONNECTED = "eu.jalvirix.cordless.APP_NETWORK_CONNECTED";
	public void setAppConnectedToNetwork(boolean network){
		saveBoolean(NETWORK_CONNECTED, network);
	}
	
	/************************* QUA SOTTO I GETTER E SETTER VOX ****************************************************/
	
	/**Key of the address book sort rule.*/
	private static final String ADDRESS_BOOK_SORT_RULE = "eu.jalvirix.cordless.ADDRESS_BOOK_RULE";
	private static final String ADDRESS_BOOK_LASTUPD = "eu.jalvirix.cordless.VOX_ADDRESS_BOOK_LASTUPD";
	public void setAddressBookLastUpdateDate(long date){
		saveDate(ADDRESS_BOOK_LASTUPD, date);
	}	
	
	/**Key under which the call logs last update date is stored.*/
	private static final String CALLLOGS_LASTUPD = "eu.jalvirix.cordless.VOX_CALLLOGS_LASTUPD";
	public void setCalllogsLastUpdateDate(long date){
		saveDate(CALLLOGS_LASTUPD, date);
	}
	
	private static final String COMMUNICATIONS_LASTUPD = "eu.jalvirix.cordless.VOX_COMMUNICATIONS_LASTUPD";
	public void setCommunicationsLastUpdateDate(long date){
		saveDate(COMMUNICATIONS_LASTUPD, date);
	}
	
	/**Shared preference for store current anonymous call status.*/
	private static final String ANONYMOUS_CALL = "eu.jalvirix.cordless.VOX_ANONYMOUS_CALL_";
	/**
	 * One key per list number, e.g. list 2 is stored under the key ending in "_2".
	 * isAnonymousCallEnabled must use the same suffix.
	 */
	public void setAnonymousCallEnabled(boolean flag, int list){
		saveBoolean( ANONYMOUS_CALL + list, flag);
	}
	
	/**Address book reminder notification setting.*/
	private static final String AB_REMINDER_NOTIF = "eu.jalvirix.cordless.ADDRESS_BOOK_REMINDER";
	public void setAddressBookReminderSetting(boolean show){
		saveBoolean(AB_REMINDER_NOTIF, show);
	}
	
	/**Key under which the first 3G connection flag is saved.*/
	private static final String FIRST_3G_CONNECTION = "eu.jalvirix.cordless.VOX_FIRST_3G_CONNECTION";
	public void setFirst3GConnection(boolean connected){
		saveBoolean(FIRST_3G_CONNECTION, connected);
	}
	
	/**Key under which the Vox dnsAlias is saved.*/
	private static final String DNS_ALIAS = "eu.jalvirix.cordless.VOX_DNS_ALIAS";
	public void setDnsAlias(String dns){
		Log.i(VoxPreferences.class.getSimpleName(), "Set dns alias: " + dns);
		saveString(DNS_ALIAS, dns);
	}
	
	/**Key under which the Vox LINK_ACOUNT is saved*/
	private static final String LINK_ACCOUNT = "eu.jalvirix.cordless.VOX_LINK_ACCOUNT";
	public void setLinkAccount(String account){
		Log.i(VoxPreferences.class.getSimpleName(), "Set Link Account: "+account);
		saveString(LINK_ACCOUNT, account);
	}

	/**
	 * Builds the SSL URL from the dns alias and the WAN port of the preferred vox.
	 */
	public void updateSslUrl() {
		String port = "";
		try{
			port = CordlessApplication.getInstance().getVoxElementList().getPreferredVox().getWanPort();
		}
		catch(Exception e){
			Log.e(VoxPreferences.class.getSimpleName(), Log.getStackTraceString(e));
		}
			
		// The WAN port is pasted straight after the fixed host suffix with no separator, so the
		// built URL is well formed only when the port text already carries its own leading colon
		// or is empty. If any step of the preferred-vox lookup throws, the port stays empty and
		// the URL is built without one.
		String sslUrl = "https://"+getDnsAlias()+".remote.example"+port+"/dashboard_data_model.cgi";

		Log.d(VoxPreferences.class.getSimpleName(), "SET VOX_SSLURL " + sslUrl);
		saveString(SSL_URL, sslUrl);
	}
	
	/**
	 * Stores the same URL that getVoxSSLURL returns as its default, so after a reset the key reads
	 * the same as if it had never been set. The connection status is set to code 0 before the URL
	 * is overwritten.
	 */
	public void resetSslUrl(){
		Util.setConnectionStatusFromCode(context, 0);
		saveString(SSL_URL, "https://gateway.example:6699/dashboard_data_model.cgi");
	}
	
	/** Key under which is saved the app was rated*/
	private static final String APP_IS_RATED = "eu.jalvirix.cordless.APP_RATED_SETTING";
	public void setAppIsRated(boolean rated){
		saveBoolean(APP_IS_RATED, rated);
	}
	
	/**Key when saving the latest Application version.*/
	private static final String APP_LATEST_VERSION = "eu.jalvirix.cordless.APP_LATEST_VERSION_CODE";
	public void setLatestAppVersionCode(int versionCode){
		saveInt(APP_LATEST_VERSION, versionCode);
	}
	
	/**Key under which the last keep alive is saved*/
	private static final String LAST_KEEPALIVE_DATE = "eu.jalvirix.cordless.GCM_LAST_KEEPALIVE_DATE";
	public void setLastKeepAliveDate(long date){
		saveLong(LAST_KEEPALIVE_DATE, date);
	}
	
	/**Key for the 3G/lte status*/
	private static final String NETW_CONNECTION_STATE = "eu.jalvirix.cordless.VOX_NETW_CONNECTION";
	public void setNetwConnection(int netw){
		saveInt(NETW_CONNECTION_STATE, netw);
	}
	
	private static final String NOTIF_MISSED_CALL = "eu.jalvirix.cordless.NOTIF_MISSED_CALL";
	public void setMissedCallNotification(boolean flag){
		saveBoolean(NOTIF_MISSED_CALL, flag);
	}
	
	/**True if there are unread communications and notification flag is true.*/
	private static final String NOTIF_UNREAD_COMMUNICATIONS = "eu.jalvirix.cordless.NOTIF_UNREAD_COMMUNICATIONS";
	public void setUnreadCommunicationNotification(boolean flag){
		saveBoolean(NOTIF_UNREAD_COMMUNICATIONS, flag);
	}
	
	private static final String VOX_SERIAL = "eu.jalvirix.cordless.VOX_SERIAL_NUMBER";
	public void setVoxSerialNumber(String serialNumber) {
		saveString(VOX_SERIAL, serialNumber);
	}
	
	/**Key for the local remote access status*/
	private static final String VOX_LOCAL_REMOTE_ACCESS_STATUS = "eu.jalvirix.cordless.VOX_REMOTE_ACCESS";
	public void setRemoteAccessEnabledLocal(boolean remoteAccessEnabledOnLocal) {
		saveBoolean(VOX_LOCAL_REMOTE_ACCESS_STATUS, remoteAccessEnabledOnLocal);
	}
	
	/*STATS GETTER & SETTER*/
	/** Flag for wifi change notification*/
	private static final String NOTIF_WIFI = "eu.jalvirix.cordless.NOTIF_WIFI";
	public void setWifiNotification(boolean flag){
		saveBoolean(NOTIF_WIFI, flag);
	}
	public boolean getWifiNotification(){
		return readBoolean(NOTIF_WIFI, true);
	}
	
	/**Flag for connected devices change notification*/
	private static final String NOTIF_CONNECTED_DEVICES = "eu.jalvirix.cordless.NOTIF_CONNECTED_DEVICES";
	public void setConnectedDevicesNotification(boolean flag){
		saveBoolean(NOTIF_CONNECTED_DEVICES, flag);
	}
	public boolean getConnectedDevicesNotification(){
		return readBoolean(NOTIF_CONNECTED_DEVICES, false);
	}

	private static final String NOTIF_SAFE_NETWORK = "eu.jalvirix.cordless.NOTIF_SAFE_NETWORK";
	public void setSafeNetworkNotification(boolean flag){
		saveBoolean(NOTIF_SAFE_NETWORK, flag);
	}
	public boolean getSafeNetworkNotification(){
		return readBoolean(NOTIF_SAFE_NETWORK, false);
	}
	
	/** Shared preference for store current directory number */
	private static final String VOX_DIRECTORY_NUMBER = "eu.jalvirix.cordless.VOX_DIRECTORY_NUMBER";
	public void setDirectoryNumber(String directoryNumber){
		saveString(VOX_DIRECTORY_NUMBER, directoryNumber);
	}
	public String getDirectoryNumber(){
		return readString(VOX_DIRECTORY_NUMBER, "");
	}
	
	/**
	 * Shared preference for store current second directory number. 
	 */
	private static final String VOX_DIRECTORY_NUMBER2 = "eu.jalvirix.cordless.VOX_DIRECTORY_NUMBER2";
	public void setDirectoryNumber2(String directoryNumber2){
		saveString(VOX_DIRECTORY_NUMBER2, directoryNumber2);
	}
	public String getDirectoryNumber2(){
		return readString(VOX_DIRECTORY_NUMBER2, "");
	}

	/** Shared preference for store place of connectivity - name */
	private static final String VOX_PLACE_SSID = "eu.jalvirix.cordless.VOX_SSID";
	public void setVoxSsid(String ssid){
		saveString(VOX_PLACE_SSID, ssid);
	}
	/**Returns the stored ssid, empty when android reported it as unknown.*/
	public String getVoxSsid(){
		String ssid = readString(VOX_PLACE_SSID, "");
		// Android reports "<unknown ssid>" when the SSID is not available; that value is returned
		// as empty.
		return ssid.equals("<unknown ssid>") ? "" : ssid;
	}

	private static final String VOX_MODEL = "eu.jalvirix.cordless.VOX_MODEL";
	public void setVoxModel(int model) {
		saveInt(VOX_MODEL, model);
	}
	public int getVoxModel() {
		// 3 is returned when no model was ever stored.
		return readInt(VOX_MODEL, 3);
	}
	
	/**SSL port on local network address, used to get local Dash.*/
	private static final String SSL_URL = "eu.jalvirix.cordless.SSLURL";
	public String getVoxSSLURL(){
		// This default must match the URL written by resetSslUrl, or a reset key and a
		// never-written key would read differently.
		String sslUrl = readString(SSL_URL, "https://gateway.example:6699/dashboard_data_model.cgi");
		Log.d(VoxPreferences.class.getSimpleName(), "Get Vox SSL_URL: "+sslUrl);
		return sslUrl;
	}
	
	/**Set the vrs status enabled*/
	private static final String VRS_STATUS = "eu.jalvirix.cordless.VOX_VRS_STATUS";
	public void setSafeNetworkEnabled(boolean enabled) {
		saveBoolean(VRS_STATUS, enabled);
	}
	
	/**Set the default line for calls*/
	private static final String VOX_DEFAULT_CALL_LINE_TAG = "eu.jalvirix.cordless.VOX_DEFAULT_CALL_LINE";
	public void setDefaultLineForCalls(int lineId){
		saveInt(VOX_DEFAULT_CALL_LINE_TAG, lineId);
	}	
	
	private static final String VOX_TOC_OBJECT = "eu.jalvirix.cordless.TOC_OBJECT";
	public void setTocObject(String result) {
		saveString(VOX_TOC_OBJECT, result);
	}
	
	/**Enables or disables incoming calls in the sip preferences.*/
	public void setEnableIncomingCallsPref(boolean enable) {
		if (sipPreferences != null) {
			sipPreferences.setBoolean("enable_incoming_calls", enable);
		} else {
			SahLog.e(VoxPreferences.class.getSimpleName(), "sipPrefs == null, can not set data correctly data.");
		}
	}
	
	/**Getters**/
	
	/**Sort rule of the address book.*/
	public boolean getAddressBookSortRule(){
		return readBoolean(ADDRESS_BOOK_SORT_RULE, true);
	}
	
	public String getTocObject() {
		return readString(VOX_TOC_OBJECT, "");
	}
	
	/**Shared preference for store current anonymous call status.*/
	public boolean isAnonymousCallEnabled(int list){
		// Reads the per-list key written by setAnonymousCallEnabled; false for a list never set.
		return readBoolean(ANONYMOUS_CALL + list, false);
	}
	
	
	/**Address book reminder notification setting.*/
	public boolean getAddressBookReminderSetting(){
		return readBoolean(AB_REMINDER_NOTIF, true);
	}
	
	public boolean isFirst3GConnection(){
		return readBoolean(FIRST_3G_CONNECTION, false);
	}
	
	public String getDnsAlias(){
		Log.i(VoxPreferences.class.getSimpleName(), "Get dns alias: " + readString(DNS_ALIAS, ""));
		return readString(DNS_ALIAS, "");
	}
	
	public int getNetwConnection(){
		// 2 is returned when no network state was ever stored.
		return readInt(NETW_CONNECTION_STATE, 2);
	}
	
	public String getVoxSerialNumber() {
		return readString(VOX_SERIAL, "");
	}

	public boolean isLegacyFlag(){
		return readBoolean(VOX_LOCAL_REMOTE_ACCESS_STATUS, false);
	}
	
	public boolean getMissedCallNotification(){
		return readBoolean(NOTIF_MISSED_CALL, false);
	}
	
	public boolean getUnreadCommunicationNotification(){
		return readBoolean(NOTIF_UNREAD_COMMUNICATIONS, true);
	}
	
	/**Reads the incoming calls flag from the sip preferences, false when they are missing.*/
	public boolean getEnableIncomingCallsPref() {
		boolean enabled;
		if (sipPreferences != null) {
			enabled = sipPreferences.getBoolean("enable_incoming_calls");
		} else {
			SahLog.e(VoxPreferences.class.getSimpleName(),
					"sipPrefs == null, can not return correct data. Return false as default.");
			enabled = false;
		}
		return enabled;
	}
	
	public boolean getAppNotificationSetting() {
		return getUnreadCommunicationNotification() && getMissedCallNotification();
	}
	
	public String getLinkAccount(){
		// The placeholder text is returned when no account was ever stored.
		Log.i(VoxPreferences.class.getSimpleName(), "get Link Account: "+ readString(LINK_ACCOUNT, "LINK_ACCOUNT_PLACEHOLDER"));
		return readString(LINK_ACCOUNT, "LINK_ACCOUNT_PLACEHOLDER");
	}
	
	public boolean isSafeNetworkEnabled() {
		return readBoolean(VRS_STATUS, false);
	}
	
	public int getDefaultCallLine(){
		return readInt(VOX_DEFAULT_CALL_LINE_TAG, 1);
	}
	
	public long getLastKeepAliveDate(){
		// When no keep-alive was ever saved, the current time is returned, so the time elapsed
		// since the last keep-alive reads as about zero rather than as the whole span since the
		// epoch.
		return readLong(LAST_KEEPALIVE_DATE, System.currentTimeMillis());
	}
	
	public int getPreviousAppVersionCode(){
		// Integer.MIN_VALUE means no version was ever stored; it is lower than any real version
		// code, so any installed version compares as newer on first run.
		return readInt(APP_LATEST_VERSION, Integer.MIN_VALUE);
	}
	
	/**Stores the current ringtone uri set in the app, globally.*/
	private static final String APP_RINGER_TONE_URI = "eu.jalvirix.cordless.APP_RINGER_TONE_URI";
	public String getRingtoneAppUri(){
		// Falls back to the system default ringtone URI, as text, when the app never stored one.
		String defaultUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
		return readString(APP_RINGER_TONE_URI, defaultUri);
	}
	
	/**Contains the map of lines, serialized as JSON.*/
	private static final String EASYBOX_LINE_MAP = "eu.jalvirix.cordless.EASYBOX_LINE_MAP";
	/**
	 * Gson writes Integer map keys as JSON strings, e.g. {1 -> "a", 2 -> "b"} is stored as
	 * {"1":"a","2":"b"}. The TypeToken in getEasyboxLineMap turns them back into Integer keys.
	 */
	public void setEasyboxLineMap(HashMap<Integer, String> lineMap) {
		Gson gsonObj = new Gson();
		final String stringRep = gsonObj.toJson(lineMap);
		saveString(EASYBOX_LINE_MAP, stringRep);
	}
	public HashMap<Integer, String> getEasyboxLineMap() {
		// Returns null, not an empty map, when nothing was ever stored, so callers must check for
		// null. Text that is not valid JSON makes Gson throw, and nothing here catches it.
		final String defaultValue = null;
		String currentMap = readString(EASYBOX_LINE_MAP, defaultValue);
		HashMap<Integer, String> toReturn = null;
		if (currentMap != null) {
			// The anonymous TypeToken subclass keeps the generic type arguments at runtime, which
			// erasure would otherwise drop. Without it, Gson could not restore the Integer keys.
			java.lang.reflect.Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
			toReturn = new Gson().fromJson(currentMap, type);
		}
		return toReturn;
	}
	
	
	/**Key for the flag telling whether the Sip user was deleted.*/
	private static final String USER_DELETED = "eu.jalvirix.cordless.SIP_USER_DELETED";
	public void setSipUserDeleted(boolean isDeleted){
		saveBoolean(USER_DELETED, isDeleted);
	}
	public boolean isSipUserDeleted(){
		return readBoolean(USER_DELETED, false);
	}
	
	/**Saves if the EasyBox has an active FON subscription*/
	private static final String FON_AVAILABLE = "eu.jalvirix.cordless.FON_AVAILABLE";
	public void setIsFonAvailable(boolean isFonAvailable) {
		saveBoolean(FON_AVAILABLE, isFonAvailable);
	}
	public boolean getIsFonAvailable() {
		return readBoolean(FON_AVAILABLE, false);
	}
	
	/**Saves the list of the FON SSIDs*/
	private static final String FON_SSID_LIST = "eu.jalvirix.cordless.FON_SSID_LIST";
	/**
	 * The list is stored as a JSON array string, read back with getFONSSIDList.
	 */
	public void setFONSSIDList(List<String> wirelessInterfaceSsidList) {
		Gson gsonObj = new Gson();
		final String stringRep = gsonObj.toJson(wirelessInterfaceSsidList);
		saveString(FON_SSID_LIST, stringRep);
	}
	public List<String> getFONSSIDList() {
		// The default is the empty string rather than null, so isEmpty can be called without a
		// null check. A list that was never stored gives null, while a stored empty list, saved as
		// "[]", gives an empty list.
		final String defaultValue = "";
		String currentMap = readString(FON_SSID_LIST, defaultValue);
		List<String> toReturn = null;
		if (!currentMap.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<List<String>>() {}.getType();
			toReturn = new Gson().fromJson(currentMap, type);
		}
		return toReturn;
	}
	
	/**True if the vox has a radio band 5ghz*/
	private static final String IS_BAND_5GHZ_SUPPORTED = "eu.jalvirix.cordless.IS_BAND5GHZ_SUPPORTED";
	public void setIsBand5ghzSupported(boolean supported) {
		saveBoolean(IS_BAND_5GHZ_SUPPORTED, supported);
	}
	public boolean getIsBand5ghzSupported() {
		return readBoolean(IS_BAND_5GHZ_SUPPORTED, false);
	}
	
	/**Max link speed*/
	private static final String LINK_SPEED_MAX = "eu.jalvirix.cordless.LINK_SPEED_MAX";
	public void setLinkSpeedMax(float linkSpeedMax) {
		saveFloat(LINK_SPEED_MAX, linkSpeedMax);
	}
	public float getLinkSpeedMax() {
		return readFloat(LINK_SPEED_MAX, 0);
	}
	
	/**Max throughput, 2,4 ghz*/
	private static final String THROUGHPUT_MAX_2_4 = "eu.jalvirix.cordless.THROUGHPUT_MAX_2_4GHZ";
	public void setThroughputMax_2_4GHz(float throughputMax) {
		saveFloat(THROUGHPUT_MAX_2_4, throughputMax);
	}
	public float getThroughputMax_2_4GHz() {
		// 20.0 is the default for both bands until a maximum is stored.
		return readFloat(THROUGHPUT_MAX_2_4, 20.0F);
	}
	
	/**Max throughput, 5 ghz*/
	private static final String THROUGHPUT_MAX_5 = "eu.jalvirix.cordless.THROUGHPUT_MAX_5GHZ";
	public void setThroughputMax_5GHz(float throughputMax) {
		saveFloat(THROUGHPUT_MAX_5, throughputMax);
	}
	public float getThroughputMax_5GHz() {
		return readFloat(THROUGHPUT_MAX_5, 20.0F);
	}
	
	/**Used to store the associations beteen channel and percentage, 2,4 ghz*/
	private static final String WIFI_CHANNEL_HISTORY_2_4 = "eu.jalvirix.cordless.WIFI_CHANNEL_HISTORY_2_4GHZ_";
	public void setSignalLevelMax_2_4GHz(int channel, float percentage) {
		// One key per channel number, e.g. channel 6 uses the key ending in "_6". A channel never
		// recorded reads 0.
		saveFloat(WIFI_CHANNEL_HISTORY_2_4 + channel, percentage);
	}
	public float getSignalLevelMax_2_4GHz(int channel) {
		return readFloat(WIFI_CHANNEL_HISTORY_2_4 + channel, 0);
	}
	
	/**Used to store the associations beteen channel and percentage, 5  ghz*/
	private static final String WIFI_CHANNEL_HISTORY_5 = "eu.jalvirix.cordless.WIFI_CHANNEL_HISTORY_5GHZ_";
	public void setSignalLevelMax_5GHz(int channel, float percentage) {
		// Same per-channel keying as the 2.4 GHz history, under a separate prefix, so the two
		// bands never share a key.
		saveFloat(WIFI_CHANNEL_HISTORY_5 + channel, percentage);
	}
	public float getSignalLevelMax_5GHz(int channel) {
		return readFloat(WIFI_CHANNEL_HISTORY_5 + channel, 0);
	}
	
	/**Lock time of channel 2_4GHZ*/
	private static final String LOCK_TIME_BAND_2_4_4 = "eu.jalvirix.cordless.LOCK_TIME_BAND_2_4GHZ_TAG";
	public void setLockTimeChannel_2_4GHz(long lockTime) {
		saveLong(LOCK_TIME_BAND_2_4_4, lockTime);
	}

	/**Lock time of channel 5GHZ*/
	private static final String LOCK_TIME_BAND_5_4 = "eu.jalvirix.cordless.LOCK_TIME_BAND_5GHZ_TAG";
	public void setLockTimeChannel_5GHz(long lockTime) {
		saveLong(LOCK_TIME_BAND_5_4, lockTime);
	}

	/**locked name band 2_4_GHZ*/
	private static final String LOCK_NAME_BAND_2_4_4 = "eu.jalvirix.cordless.LOCK_NAME_BAND_2_4GHZ_TAG";
	public void setLockNameBand_2_4GHz(int lockNameBand) {
		saveInt(LOCK_NAME_BAND_2_4_4, lockNameBand);
	}
	
	/**locked name band 5_GHZ*/
	private static final String LOCK_NAME_BAND_5_4 = "eu.jalvirix.cordless.LOCK_NAME_BAND_5GHZ_TAG";
	public void setLockNameBand_5GHz(int lockNameBand) {
		saveInt(LOCK_NAME_BAND_5_4, lockNameBand);
	}
	
	public long getLockTimeChannel_2_4GHz() {
		return readLong(LOCK_TIME_BAND_2_4_4, 0);
	}
	public long getLockTimeChannel_5GHz() {
		return readLong(LOCK_TIME_BAND_5_4, 0);
	}
	public int getLockNameChannel_2_4GHz() {
		// -1 when no locked band name was ever stored; the lock times read 0 in that case.
		return readInt(LOCK_NAME_BAND_2_4_4, -1);
	}
	public int getLockNameChannel_5GHz() {
		return readInt(LOCK_NAME_BAND_5_4, -1);
	}
	
	/**Custom label given by the user*/
	private static final String VOX_CUSTOM_LINE_NAME = "eu.jalvirix.cordless.VOX_CUSTOM_LINE_NAME";
	public void setCustomLineName(int lineId, String lineCustomName) {
		String tag = VOX_CUSTOM_LINE_NAME+lineId+"_"+Util.getVoxSerial(this);
		saveString(tag, lineCustomName);
	}
	public String getReservedString(int lineId) {
		return readString(VOX_CUSTOM_LINE_NAME+lineId+"_"+Util.getVoxSerial(this), null);
	}
	public String getLineName(int lineId) {
		return getReservedString(lineId);
	}
	/**The directory number of line 1 or 2.*/
	public String getLinePhoneNumber(int lineId) {
		return lineId == 2 ? getDirectoryNumber2() : getDirectoryNumber();
	}
	/**The per-line switch of the voice services screen is the line's anonymous-call flag.*/
	public boolean getLineSwitchState(int lineId) {
		return isAnonymousCallEnabled(lineId);
	}
	public void setLineSwitchState(boolean flag, int lineId) {
		setAnonymousCallEnabled(flag, lineId);
	}
	public boolean isAnonymousLine(int lineId) {
		return isAnonymousCallEnabled(lineId);
	}
	
	
	/**Demo version registered to the server*/
	private static final String DEMO_VERSION_REGISTERED_TO_SERVER = "eu.jalvirix.cordless.DEMO_VERSION_REGISTERED_TO_SERVER";
	public void setDemoVersionRegisteredToServer(String demoVenoxowOwner){
		saveString(DEMO_VERSION_REGISTERED_TO_SERVER, demoVenoxowOwner);
	}
	public String getDemoVersionRegisteredToServer(){
		// The text "0.0" is returned when nothing was ever registered.
		return readString(DEMO_VERSION_REGISTERED_TO_SERVER, "0.0");
	}
	
	/**This is set to true by default at the first access in the FON section. It's set to false after the first open*/
	private static final String FON_FIRST_ACESS = "eu.jalvirix.cordless.FON_FIRST_ACCESS";
	public boolean isFonFirstAccess(){
		// True until setFonFirstAccess(false) is stored.
		return readBoolean(FON_FIRST_ACESS, true);	
	}
	public void setFonFirstAccess(boolean show){
    	saveBoolean(FON_FIRST_ACESS, show);
	}
	
	/**MAC address of the device with the active boost*/
	private static final String ACTIVE_BOOST_DEVICE_MAC = "ACTIVE_BOOST_DEVICE_MAC";
	public void setActiveBoostDeviceMac(String macAddress){
		saveString(ACTIVE_BOOST_DEVICE_MAC, macAddress);
	}
	
	public String getActiveBoostDeviceMac(){
		// Returns null, not an empty string, when no device was stored.
		return readString(ACTIVE_BOOST_DEVICE_MAC, null);
	}

	/**
	 * Used to store the custom name of this Vox, defined by the user 
	 */
	private static final String MY_FAMILY_VOX_TAG = "eu.jalvirix.cordless.MY_FAMILY_VOX_TAG";
	public void setMyFamilyVoxTag(String newTag) {
		// A null tag is ignored and the previous tag stays. Single quotes are removed, e.g. "it's
		// box" becomes "its box".
		if (newTag != null) {
			saveString(MY_FAMILY_VOX_TAG, newTag.replace("'", ""));
		}
	}
	public String getMyFamilyVoxTag() {
		return readString(MY_FAMILY_VOX_TAG, "");
	}
	
	/**
	 * Used to store the color of this Vox, per serial 
	 */
	private static final String VOX_COLOR_TAG = "eu.jalvirix.cordless.VOX_COLOR_TAG_";
	public void setVoxColor(int color){
		// Keyed by serial, so each vox keeps its own colour; 1 when none is set for the current
		// serial.
		saveInt(VOX_COLOR_TAG + Util.getVoxSerial(this), color);
	}
	public int getVoxColor(){
		return readInt(VOX_COLOR_TAG + Util.getVoxSerial(this), 1);
	}
	
	private static final String VOX_GUEST_WIFI_ON_TAG = "eu.jalvirix.cordless.VOX_GUEST_WIFI_ON_TAG";
	public void setVoxGuestWifiOn(boolean guestOn) {
		saveBoolean(VOX_GUEST_WIFI_ON_TAG, guestOn);
	}
	public boolean getVoxGuestWifiOn() {
		return readBoolean(VOX_GUEST_WIFI_ON_TAG, false);
	}
	
	private static final String VOX_HAS_SCHEDULE_TAG = "eu.jalvirix.cordless.VOX_HAS_SCHEDULE_TAG";
	public void setVoxHasSchedule(boolean hasSchedule) {
		saveBoolean(VOX_HAS_SCHEDULE_TAG, hasSchedule);
	}
	/**
	 * True if this vox has correctly a schedule
	 */
	public boolean getVoxHasSchedule() {
		return readBoolean(VOX_HAS_SCHEDULE_TAG, false);
	}
	
	private static final String APP_USAGE_STORED_TAG = "eu.jalvirix.cordless.APP_USAGE_STORED_TAG";
	public void setAppUsageStored(String appUsageStored) {
		saveString(APP_USAGE_STORED_TAG, appUsageStored);
	}
	public String getAppUsageStored() {
		return readString(APP_USAGE_STORED_TAG, "");
	}
	
	private static final String APP_USAGE_ENABLED_TAG = "eu.jalvirix.cordless.APP_USAGE_ENABLED_TAG";
	public void setAppUsageEnabled(boolean appUsageEnabled) {
		saveBoolean(APP_USAGE_ENABLED_TAG, appUsageEnabled);
	}
	public boolean getAppUsageEnabled() {
		return readBoolean(APP_USAGE_ENABLED_TAG, true);
	}
	
	/***SUPER VOCE ***/
	private static final String SUPERVOCE_FORWARDING_RULE_TAG = "eu.jalvirix.cordless.SUPERVOCE_FORWARDING_RULE_TAG";
	public void setSuperVoceForwardingRule(String rule) {
		saveString(SUPERVOCE_FORWARDING_RULE_TAG, rule);
	}
	
	private static final String SUPERVOCE_IS_FIRST_TIME_TAG = "eu.jalvirix.cordless.SUPERVOCE_IS_FIRST_TIME_TAG";
	public void setSuperVoceFirstTime(boolean firstTime) {
		saveBoolean(SUPERVOCE_IS_FIRST_TIME_TAG, firstTime);
	}
	public boolean getSuperVoceFirstTime() {
		// True until a first-time value of false is stored.
		return readBoolean(SUPERVOCE_IS_FIRST_TIME_TAG, true);
	}
	
	/**Stores whether the given super voce service is enabled.*/
	public void setSuperVoceServiceEnabled(boolean value, String service) {
		// One key per service name. The default on read is true, so a service never written counts
		// as enabled.
		saveBoolean("eu.jalvirix.cordless.SUPERVOCE_SERVICE_ENABLED_TAG" + "_" + service, value);
	}
	
	/**True if the given super voce service is enabled; false for an empty service.*/
	public boolean isSuperVoceServiceEnabled(String service) {
		// An empty or null service returns false without reading any key.
		if(TextUtils.isEmpty(service)){
			return false;
		}
		return readBoolean("eu.jalvirix.cordless.SUPERVOCE_SERVICE_ENABLED_TAG" + "_" + service, true);
	}
	
	/**True is the forwarding is enabled for the givne service.*/
	public boolean isSuperVoceForwardingEnabled(String service) {
		// Unlike the enabled flag, forwarding defaults to false for a service never written.
		return readBoolean("eu.jalvirix.cordless.SUPERVOCE_FORWARDING_ENABLED_TAG" + "_" + service, false);
	}
	
	/***SUPER VOCE END***/

	/**Save the path of the onlyLog file*/
	private static final String SIP_LOG_FILEPATH_TAG = "eu.jalvirix.cordless.SIP_LOG_FILEPATH_TAG";
	public void setSipLogFilePath(String path){
		saveString(SIP_LOG_FILEPATH_TAG, path);
	}
	public String getSipLogFilePath(){
		return readString(SIP_LOG_FILEPATH_TAG, "");
	}
	
	/**True if the launch of the app on boot is enabled, false otherwise.*/
	private static final String AUTOSTART_ENABLED_TAG = "eu.jalvirix.cordless.AUTOSTART_ENABLED_TAG";
	public void setAutostartEnabled(boolean autostart) {
		saveBoolean(AUTOSTART_ENABLED_TAG, autostart);
	}
	public boolean getAutostartEnabled() {
		return false;
	}

	/**Flag for guest network broadcast ssid status*/
	private static final String GUEST_BROADCAST_SSID_STATUS_TAG = "eu.jalvirix.cordless.GUEST_BROADCAST_SSID_STATUS_TAG";
	public void setGuestBroadcastSSIDStatus(boolean status){
		saveBoolean(GUEST_BROADCAST_SSID_STATUS_TAG, status);
	}
	public boolean getGuestBroadcastSSIDStatus(){
		return readBoolean(GUEST_BROADCAST_SSID_STATUS_TAG, false);
	}
	
	/**Flag for main network broadcast ssid status*/
	private static final String MAIN_BROADCAST_SSID_STATUS_TAG = "eu.jalvirix.cordless.MAIN_BROADCAST_SSID_STATUS_TAG";
	public void setMainBroadcastSSIDStatus(boolean status){
		saveBoolean(MAIN_BROADCAST_SSID_STATUS_TAG, status);
	}
	public boolean getMainBroadcastSSIDStatus(){
		return readBoolean(MAIN_BROADCAST_SSID_STATUS_TAG, false);
	}
	
	/**Flag for using WPS on guest*/
	private static final String IS_WPS_USED_ON_GUEST_TAG = "eu.jalvirix.cordless.IS_WPS_USED_ON_GUEST_TAG";
	public void setUseWPSOnGuest(boolean isWpsUsed){
		saveBoolean(IS_WPS_USED_ON_GUEST_TAG, isWpsUsed);
	}
	public boolean getUseWPSOnGuest(){
		return readBoolean(IS_WPS_USED_ON_GUEST_TAG, false);
	}
	
	//****************************************************************************************************************************/
	
	
	/**Drops the stored identity of the station, so a new one can be written.*/
	public void resetVoxInfo() {
		synchronized (lock) {
			preferences.edit().remove(VOX_PLACE_SSID).remove(VOX_SERIAL).remove(DNS_ALIAS).remove(LINK_ACCOUNT)
					.remove(VOX_TOC_OBJECT).remove(VOX_MODEL).remove(VOX_DIRECTORY_NUMBER)
					.remove(VOX_DIRECTORY_NUMBER2).remove(SSL_URL).commit();
		}
	}
	
	/**The setters commit at once; this also writes what saveBooleanNow left to apply.*/
	public void commit() {
		synchronized (lock) {
			preferences.edit().commit();
		}
	}
	
	/**Reads the preferences file again.*/
	public void loadSettings() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**Set once a non-empty client certificate file is found.*/
	private static final String CERTIFICATE_STORED = "eu.jalvirix.cordless.CERTIFICATE_STORED";
	private static final String CERTIFICATE_AVAILABLE = "eu.jalvirix.cordless.CERTIFICATE_AVAILABLE";
	public void setCertificateStored() {
		saveBoolean(CERTIFICATE_STORED, true);
	}
	public void setCertificateAvailable() {
		saveBoolean(CERTIFICATE_AVAILABLE, true);
	}
	
	/**Puts the value in the preferences without locking, applied asynchronously.*/
	public void saveBooleanNow(String key, boolean value){
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean(key, value).apply();
	}
	
	/**
	 * Reads without the shared lock and without the null-key guard used by the private readers.
	 */
	public boolean readBooleanDirect(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	
	// PRIVATE METHODS
	
	private void saveDate(String key, long date){
		// The date is stored as formatted text, not as milliseconds. Seconds and milliseconds are
		// dropped and the value cannot be read back as a long.
		if (key != null){
			String dateString;
			synchronized (dateFormat) {
				dateString = dateFormat.format(new Date(date));
			}
			saveString(key, dateString);
		}
	}
	
	private void saveString(String key, String value){
		if (key != null){
			// The static lock makes edit and commit a single step across threads and across every
			// instance. commit writes to disk before returning, so each setter blocks the calling
			// thread for that write.
			synchronized (lock) {
				SharedPreferences.Editor e = preferences.edit();
				e.putString(key, value);
				// The boolean returned by commit is ignored, so a failed disk write goes
				// unreported and the caller cannot tell it from a successful one.
				e.commit();
			}
		}
	}
	
	private void saveBoolean(String key, boolean value){
		if (key != null){
			synchronized (lock) {
				SharedPreferences.Editor e = preferences.edit();
				e.putBoolean(key, value);
				e.commit();
			}
		}
	}
	
	private void saveFloat(String key, float value){
		if (key != null){
			synchronized (lock) {
				SharedPreferences.Editor e = preferences.edit();
				e.putFloat(key, value);
				e.commit();
			}
		}
	}
	
	private void saveInt(String key, int value){
		if (key != null){
			synchronized (lock) {
				SharedPreferences.Editor e = preferences.edit();
				e.putInt(key, value);
				e.commit();
			}
		}
	}
	
	private void saveLong(String key, long value){
		if (key != null){
			synchronized (lock) {
				SharedPreferences.Editor e = preferences.edit();
				e.putLong(key, value);
				e.commit();
			}
		}
	}
	
	private String readString(String key, String defaultValue){
		// With a null key the default is returned and preferences are not touched. Reads take the
		// same lock as writes, so they never run during one of the commits in this class.
		String pref = defaultValue;
		if (key != null){
			synchronized (lock) {
				pref = preferences.getString(key, defaultValue);
			}
		}
		return pref;
	}
	
	
	private boolean readBoolean(String key, boolean defaultValue){
		boolean pref = defaultValue;
		if (key != null){
			synchronized (lock) {
				// getBoolean throws ClassCastException when the key holds a value of another type.
				// Each key must therefore always be written and read with one type.
				pref = preferences.getBoolean(key, defaultValue);
			}
		}
		return pref;
	}
	
	private float readFloat(String key, float defaultValue){
		float pref = defaultValue;
		if (key != null){
			synchronized (lock) {
				pref = preferences.getFloat(key, defaultValue);
			}
		}
		return pref;
	}
	
	private int readInt(String key, int defaultValue){
		int pref = defaultValue;
		if (key != null){
			synchronized (lock) {
				pref = preferences.getInt(key, defaultValue);
			}
		}
		return pref;
	}
	
	private long readLong(String key, long defaultValue){
		long pref = defaultValue;
		if (key != null){
			synchronized (lock) {
				pref = preferences.getLong(key, defaultValue);
			}
		}
		return pref;
	}

}
