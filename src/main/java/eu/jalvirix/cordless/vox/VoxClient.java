/*
 * A public request method wraps a Job in start(), which runs it on a new BaseThread; the Job reads
 * or writes parameters through get, set, addObject and deleteObject, which build CWMP bodies for
 * rpc(), and rpc() posts them with the session cookie and turns SOAP faults into HttpException.
 * values() flattens a reply into name-to-value pairs and rows() groups them per object instance.
 * pair() fills sessionId and requestDynamicObject() fills the VoxDynamicObject singleton whose
 * indices build the Wi-Fi, WAN and DSL paths, so pairing must precede requests and the table of
 * contents the path-building ones. The three static locks guard the database tables that the sync
 * jobs replace.
 */
package eu.jalvirix.cordless.vox;

import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.communication.BaseRunnable;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.communication.HandledClientRunnable;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.utils.ConcurrentCookieStorage;
import eu.jalvirix.cordless.utils.HttpCall;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.X509CertificateGenerator;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.MergedContact;
import eu.jalvirix.cordless.utils.contacts.Phone;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.utils.contacts.SubContact;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The app's client of the station's data model: CWMP (TR-069) requests posted through HttpCall to
 * the station's dashboard_data_model.cgi, authenticated by pairing the app's client certificate
 * (SetClientCertificate), which gives the dashboard_cookie_session_id every later request carries.
 * Asynchronous requests run each on its own BaseThread and post Message(what, obj) to the caller's
 * Handler; the reply codes are the ones the callers' handlers read.
 */
public class VoxClient {

	private static final String TAG = "VoxClient";
	/**
	 * Tried first by reachLocal and isStationReachable; any completed exchange with this address
	 * marks the station as local.
	 */
	private static final String LOCAL_URL = "https://gateway.example:6699/dashboard_data_model.cgi";
	private static final String COOKIE = "dashboard_cookie_session_id";
	/**
	 * Sent with the certificate in every SetClientCertificate request, including each poll while
	 * the station waits for the user.
	 */
	private static final String PAIRING_MODE = "PushButton";
	/** Pairing waits this many times 2 s for the user to accept the app on the station. */
	private static final int PAIRING_POLLS = 60;

	/**
	 * Path prefixes: a constant ending in '.' is an object that either gets a field name appended
	 * or is sent as is to read everything below it; the others are single parameter names.
	 */
	private static final String IGD = "InternetGatewayDevice.";
	/**
	 * The table of contents object; parseToc reads its top-level fields and its numbered Trunk,
	 * Extension, WAN and WLAN entries from below it.
	 */
	private static final String TOC = IGD + "X_JUNGO_COM_TOC.";
	private static final String SERIAL = IGD + "DeviceInfo.SerialNumber";
	private static final String FIRMWARE = IGD + "DeviceInfo.SoftwareVersion";
	private static final String COLOR = IGD + "DeviceInfo.X_JUNGO_COM_Color";
	private static final String ALARMS = IGD + "DeviceInfo.X_JUNGO_COM_Alarms";
	private static final String REMOTE = IGD + "X_JUNGO_COM_RemoteAccess.";
	/**
	 * Only LAN device 1 is addressed through these constants; WLAN paths instead take their LAN
	 * device index from the table of contents.
	 */
	private static final String LAN = IGD + "LANDevice.1.";
	private static final String HOSTS = LAN + "Hosts.Host.";
	private static final String BLOCKED = LAN + "X_JUNGO_COM_BlockedMACAddresses";
	private static final String BOOST = LAN + "X_JUNGO_COM_Boost.IPAddress";
	private static final String WIFI_BUTTON = LAN + "X_JUNGO_COM_WiFiButton.Enable";
	private static final String VOICE = IGD + "Services.VoiceService.1.";
	/**
	 * Voice lines and their call logs are read from below this object, always through voice
	 * profile 1 for line settings.
	 */
	private static final String PROFILES = VOICE + "VoiceProfile.";
	private static final String SIP_DEVICES = VOICE + "X_JUNGO_COM_SIPProxy.Device.";
	private static final String DEFAULT_LINE = VOICE + "X_JUNGO_COM_DefaultLine";
	private static final String SERVICES = IGD + "X_JUNGO_COM_ServiceState.";
	private static final String LED = IGD + "X_JUNGO_COM_LED.";
	private static final String DNS_BLOCKING = IGD + "X_JUNGO_COM_DNSBlocking.Enable";
	private static final String FON = IGD + "X_JUNGO_COM_Fon.Enable";
	private static final String SAFE_NETWORK = IGD + "X_JUNGO_COM_ParentalControl.Enable";
	private static final String LOGIN = IGD + "X_JUNGO_COM_LoginManagement.";
	private static final String MESSAGES = IGD + "X_JUNGO_COM_Communications.Message.";
	private static final String CONTACTS = IGD + "X_JUNGO_COM_AddressBook.Contact.";
	private static final String BOOTSTRAP = IGD + "ManagementServer.X_JUNGO_COM_BootstrapStatus";
	private static final String DOWNLOAD = IGD + "DownloadDiagnostics.";
	private static final String UPLOAD = IGD + "UploadDiagnostics.";
	/** Forwarding kinds; the app's states are 2, 3, 4 to a number and VOICEMAIL_STATES to voicemail ("VM"). */
	private static final String[] FORWARDS = { "Unconditional", "OnBusy", "OnNoAnswer" };
	/**
	 * Index k matches FORWARDS[k]: OnBusy forwarded to "VM" gives state 5, OnBusy forwarded to a
	 * number gives state 3.
	 */
	private static final int[] VOICEMAIL_STATES = { 2, 5, 6 };

	/** Dashboard session id from the last pairing; HttpCall and SahRequestsClient send it. */
	public static String sessionId;
	/** Written by HttpCall from the wbm_cookie_session_id cookie. */
	public static String contactsServerUrl;
	public static Context appContext;
	/**
	 * initialize() sets both fields to the same adapter instance; they stay null until it runs.
	 */
	public static SahDBAdapter dbAdapter;
	public static SahDBAdapter database;
	/**
	 * Jobs that touch the address book take settingsLock and then addressBookLock, in that order;
	 * taking them the other way round anywhere could deadlock against MergeContactsRunnable or
	 * startAddressBookSync.
	 */
	public static final Object settingsLock = new Object();
	public static final Object addressBookLock = new Object();
	/**
	 * Guards both the call-log and the message tables while their sync jobs clear and refill them.
	 */
	public static final Object callLogsLock = new Object();

	private static VoxClient instance;
	/**
	 * Workers started with a non-zero id, keyed by that id; every access synchronizes on the map
	 * itself.
	 */
	private final HashMap<Integer, BaseThread> workers = new HashMap<Integer, BaseThread>();

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized VoxClient getInstance() {
		if (instance == null) {
			instance = new VoxClient();
		}
		return instance;
	}

	/**
	 * ctx() falls back to the application when appContext is null, so requests work before this
	 * runs; the database fields, though, stay null until then.
	 */
	public void initialize(Context context) {
		appContext = context.getApplicationContext();
		dbAdapter = SahDBAdapter.getInstance(appContext);
		database = dbAdapter;
	}

	public void init(Context context) {
		initialize(context);
	}

	/** Stops every worker and forgets the session. */
	public void release() {
		synchronized (workers) {
			// Each registered worker is asked to stop; workers started with id 0 are not in the
			// map and keep running.
			for (BaseThread t : workers.values()) {
				t.stopRunnable();
			}
			workers.clear();
		}
		// With the id and the stored cookies cleared, the station sees no valid session until a
		// new pairing, either authenticate() or the renewal in rpc().
		sessionId = null;
		ConcurrentCookieStorage.clearCookies();
	}

	/**
	 * Only threads started under a non-zero id can be found; an id never used, or already stopped
	 * through stopWorker, reads as not alive.
	 */
	public boolean isWorkerAlive(int id) {
		synchronized (workers) {
			BaseThread t = workers.get(id);
			return t != null && t.isAlive();
		}
	}

	public void stopWorker(int id) {
		synchronized (workers) {
			// Removed from the map first, so isWorkerAlive reports false at once even while the
			// thread is still winding down.
			BaseThread t = workers.remove(id);
			if (t != null) {
				t.stopRunnable();
			}
		}
	}

	// ------------------------------------------------------------------ nested types

	/** Result of an authentication: errorCode 0 ok, 1 failed for errorCode2, other invalid certificate. */
	public static class FailureObject {
		/**
		 * authenticate returns errorCode 2 when pairing itself raises HttpException.
		 */
		public int errorCode;
		/**
		 * Reasons set by authenticate: 509 no local station and no DNS alias, 510 unknown host,
		 * 507 still waiting for the user, 508 refused session, 516 password needed, 513 password
		 * refused, 512 another station, 503 any other status; 511 with errorCode 0 means paired
		 * through the remote URL.
		 */
		public Integer errorCode2;

		public FailureObject(int errorCode, Integer errorCode2) {
			this.errorCode = errorCode;
			this.errorCode2 = errorCode2;
		}

		@Override
		public String toString() {
			return "FailureObject " + errorCode + "/" + errorCode2;
		}
	}

	public static class StringBooleanTuple {
		public String value;
		public boolean flag;

		public StringBooleanTuple(String value, boolean flag) {
			this.value = value;
			this.flag = flag;
		}
	}

	public static class CameraIntrusionObject {
		public String cameraName;
		public boolean detected;
		public boolean alarmActive;
	}

	public static class RemoteAccessResponseObject {
		public Integer code;
		public String message;
	}

	/** TR-143 result: success true for a download test, false for an upload test. */
	public static class SpeedTestResult {
		/**
		 * Filled only by diagnosticsResult; totalBytes holds the bytes received for a download
		 * test and the bytes sent for an upload test.
		 */
		private final boolean download;
		private final String bomTime, eomTime;
		private final long totalBytes;

		SpeedTestResult(boolean download, String bomTime, String eomTime, long totalBytes) {
			this.download = download;
			this.bomTime = bomTime;
			this.eomTime = eomTime;
			this.totalBytes = totalBytes;
		}

		public boolean isSuccess() { return download; }
		public String getBomTime() { return bomTime; }
		public String getEOMTime() { return eomTime; }
		public long getTotalBytesRecv() { return totalBytes; }
	}

	/** Addresses, diagnostics interfaces and DSL rates of the WAN connections the speed test can use. */
	public static class UKIPAddress {
		/**
		 * Set directly by requestSpeedTestAddresses; the interface strings are WAN connection
		 * paths without their trailing dot, and missing rates read as 0.
		 */
		private String ipAddress, pppAdslAddress, pppVdslAddress, pppAdslInterface, pppVdslInterface;
		private int ipDownstream, adslDownstream, adslUpstream, vdslDownstream, vdslUpstream;

		public String getIpAddress() { return ipAddress; }
		public String getPppAdslAddress() { return pppAdslAddress; }
		public String getPppVdslAddress() { return pppVdslAddress; }
		public String getSpeedPPPADSLTestInterface() { return pppAdslInterface; }
		public String getSpeedPPPVDSLTestInterface() { return pppVdslInterface; }
		public int getIpdDownstreamRate() { return ipDownstream; }
		public int getPppADSLDownstreamRate() { return adslDownstream; }
		public int getPppADSLUpstreamRate() { return adslUpstream; }
		public int getPppVDSLDownstreamRate() { return vdslDownstream; }
		public int getPppVDSLUpstreamRate() { return vdslUpstream; }
	}

	/** Rebuilds the merged address book: phone contacts, station contacts linked to them by name, then the station-only ones. */
	public class MergeContactsRunnable implements Runnable {
		private final Context context;

		public MergeContactsRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// The database for the context given to startMergeContacts, not the static dbAdapter
			// set by initialize().
			SahDBAdapter db = SahDBAdapter.getInstance(context);
			// Same lock order as startAddressBookSync, so the two never hold one lock each while
			// waiting for the other.
			synchronized (settingsLock) {
				synchronized (addressBookLock) {
					// The merged table is rebuilt from scratch inside the locks, so threads that
					// also take addressBookLock never see it half-built.
					db.clearMergedContacts();
					List<MergedContact> merged = new ArrayList<MergedContact>();
					Cursor c = SahContactsPhone.getInstance().queryContacts(context);
					// A null cursor is handled as no contacts; close() also accepts null.
					while (c != null && c.moveToNext()) {
						MergedContact m = new MergedContact();
						m.setSmartphoneContact(new Contact(context, c));
						merged.add(m);
					}
					close(c);
					db.saveMergedContacts(merged);
					db.rebuildMergedNumberLinks();
					// The same list object is emptied and reused for the station-only contacts, so
					// the first save has to happen before this clear().
					merged.clear();
					c = db.getNotMergedVoxContacts();
					while (c != null && c.moveToNext()) {
						MergedContact m = new MergedContact();
						m.addVoxContact(new VoxContact(c));
						merged.add(m);
					}
					close(c);
					db.saveMergedContacts(merged);
					db.markMergedContacts();
				}
			}
		}
	}

	// ------------------------------------------------------------------ station requests

	private interface Job {
		/**
		 * self is the worker's runnable, passed so long loops can stop once its running flag turns
		 * false.
		 */
		Object run(BaseRunnable self) throws Exception;
	}

	/** Runs job on a new worker; its result, or failure when it throws, goes to h as message what. */
	private BaseThread start(int id, Handler h, int what, final Object failure, final Job job) {
		// process() stores the Job's result in payload; any Exception, runtime ones included, is
		// logged and replaced by the failure value instead.
		BaseThread t = new BaseThread(new HandledClientRunnable(h, what) {
			@Override
			protected void process() {
				try {
					payload = job.run(this);
				} catch (Exception e) {
					SahLog.warn(TAG, "request " + what + " failed: " + e);
					payload = failure;
				}
			}
		});
		// Id 0 leaves the thread unregistered; a non-zero id replaces any earlier entry, so
		// stopWorker and isWorkerAlive only reach the latest thread of that id. Registration comes
		// before start(), so the thread is reachable from its first instruction.
		if (id != 0) {
			synchronized (workers) {
				workers.put(id, t);
			}
		}
		t.start();
		return t;
	}

	private static void post(Handler h, int what, Object obj) {
		// A null handler drops the message, which lets jobs post side messages without checking.
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, obj));
		}
	}

	private static Context ctx() {
		// Falls back to the application instance when initialize() has not run.
		return appContext != null ? appContext : CordlessApplication.getInstance();
	}

	private static VoxPreferences prefs() {
		return VoxPreferences.getInstance(ctx());
	}

	private static String url() {
		// The URL in use, local or remote, as reachLocal last chose it in the preferences.
		return prefs().getVoxSSLURL();
	}

	private static String esc(String s) {
		// '&' is replaced first so the entities added later are not escaped twice: "a<b&c" becomes
		// "a&lt;b&amp;c". Quotes need no escaping inside element text.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String body) {
		// Wraps a body in a SOAP 1.1 envelope that declares the cwmp prefix every request body
		// here uses.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	/** POSTs a SOAP document through HttpCall; headers are name, value pairs. */
	private static String post(String url, String document, String... headers) throws HttpException, UnknownHostException {
		ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();
		// Headers are read in pairs; with an odd count the last name has no value and is dropped.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			names.add(headers[i]);
			values.add(headers[i + 1]);
		}
		// The document is sent as UTF-8 and only the "body" entry of HttpCall's result map is
		// returned.
		return HttpCall.postRequest(20000, null, null, names, values, null, null, new StringEntity(document, "UTF-8"), url, "raw", false).get("body");
	}

	/**
	 * Sends one CWMP request with the session cookie. A SOAP fault raises HttpException with its
	 * FaultCode; a refused session (9001) is renewed once by pairing again when retry is set.
	 */
	private String rpc(String request, boolean retry) throws HttpException {
		String reply;
		try {
			// Each call carries the id from the last pairing as a Cookie header; the host-level
			// failure UnknownHostException is turned into HttpException so callers see one type.
			reply = post(url(), envelope(request), "Cookie", COOKIE + "=" + sessionId);
		} catch (UnknownHostException e) {
			throw new HttpException(e.getMessage());
		}
		// A null reply becomes an empty fault code, so it still raises HttpException; a reply
		// without FaultCode gives null and is returned as a success.
		String fault = reply == null ? "" : getXmlTagValue(reply, "FaultCode");
		if (fault != null) {
			// The renewed attempt passes retry false, so at most one re-pairing happens per
			// request even if 9001 comes back again; when login() fails the 9001 fault is raised.
			if (retry && "9001".equals(fault) && login()) {
				return rpc(request, false);
			}
			throw new HttpException("station fault " + fault);
		}
		return reply;
	}

	private String getRaw(boolean retry, String... names) throws HttpException {
		// Example: SERIAL becomes <string>InternetGatewayDevice.DeviceInfo.SerialNumber</string>
		// inside ParameterNames; several names ask for several values in one request.
		StringBuilder b = new StringBuilder("<cwmp:GetParameterValues><ParameterNames>");
		for (String name : names) {
			b.append("<string>").append(esc(name)).append("</string>");
		}
		return rpc(b.append("</ParameterNames></cwmp:GetParameterValues>").toString(), retry);
	}

	/** GetParameterValues; a name ending in '.' asks for the whole object below it. */
	private LinkedHashMap<String, String> get(boolean retry, String... names) throws HttpException {
		return values(getRaw(retry, names));
	}

	private String value(String name) throws HttpException {
		// Null when the reply lacks that exact name, for example when the station answers with a
		// different path.
		return get(true, name).get(name);
	}

	/**
	 * Each ParameterValueStruct becomes one entry, Name to Value text, in reply order; a repeated
	 * name keeps its last value. Parser errors become HttpException so callers handle a single
	 * exception type.
	 */
	private static LinkedHashMap<String, String> values(String xml) throws HttpException {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try {
			NodeList list = parseXmlParameters(xml);
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				map.put(getNodeText(e.getElementsByTagName("Name").item(0)), getNodeText(e.getElementsByTagName("Value").item(0)));
			}
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new HttpException(e.getMessage());
		}
		return map;
	}

	/** SetParameterValues; true when the station applied all values. */
	private boolean set(boolean retry, String[] names, String[] values) {
		StringBuilder b = new StringBuilder("<cwmp:SetParameterValues><ParameterList>");
		// names and values are paired by index; values must be at least as long as names.
		for (int i = 0; i < names.length; i++) {
			b.append("<ParameterValueStruct><Name>").append(esc(names[i])).append("</Name><Value>")
					.append(esc(values[i])).append("</Value></ParameterValueStruct>");
		}
		try {
			// All pairs go in one request; any fault, including one after the single session
			// renewal, is logged under the first name and returns false.
			rpc(b.append("</ParameterList><ParameterKey></ParameterKey></cwmp:SetParameterValues>").toString(), retry);
			return true;
		} catch (HttpException e) {
			SahLog.warn(TAG, "set " + (names.length > 0 ? names[0] : "") + ": " + e.getMessage());
			return false;
		}
	}

	private boolean set(String name, String value) {
		return set(true, new String[] { name }, new String[] { value });
	}

	/** AddObject under path (ending in '.'); returns the new instance number. */
	private int addObject(String path) throws HttpException {
		// Example: AddObject on the contact list answers with the new instance number, such as 4,
		// which callers use to build that instance's path.
		String reply = rpc("<cwmp:AddObject><ObjectName>" + esc(path) + "</ObjectName><ParameterKey></ParameterKey></cwmp:AddObject>", true);
		// A reply without InstanceNumber throws a runtime exception here, not HttpException.
		return Integer.parseInt(getXmlTagValue(reply, "InstanceNumber").trim());
	}

	private boolean deleteObject(String path) {
		try {
			rpc("<cwmp:DeleteObject><ObjectName>" + esc(path) + "</ObjectName><ParameterKey></ParameterKey></cwmp:DeleteObject>", true);
			return true;
		} catch (HttpException e) {
			SahLog.warn(TAG, "delete " + path + ": " + e.getMessage());
			return false;
		}
	}

	/** Groups values by the instance numbers regex captures; its last group is the field name. */
	private static LinkedHashMap<String, Map<String, String>> rows(Map<String, String> values, String regex) {
		LinkedHashMap<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		// Names that don't match the whole pattern are skipped. Example: TOC +
		// "(\w+)\.(\d+)\.(\w+)" on TOC + "Trunk.3.Type" gives row "Trunk.3" with field "Type".
		Pattern p = Pattern.compile(regex);
		for (Map.Entry<String, String> e : values.entrySet()) {
			Matcher m = p.matcher(e.getKey());
			if (m.matches()) {
				// Groups 1 to the last but one form the row key, joined by dots; a pattern
				// starting with the empty group "()" therefore puts every match under the key "",
				// as parseToc does for top-level fields.
				StringBuilder key = new StringBuilder(m.group(1));
				for (int g = 2; g < m.groupCount(); g++) {
					key.append('.').append(m.group(g));
				}
				if (!rows.containsKey(key.toString())) {
					rows.put(key.toString(), new HashMap<String, String>());
				}
				// Rows keep first-seen order through the LinkedHashMap; fields inside a row have
				// no order.
				rows.get(key.toString()).put(m.group(m.groupCount()), e.getValue());
			}
		}
		return rows;
	}

	private static String text(Map<String, String> m, String key) {
		String v = m.get(key);
		// Missing names read as "", so flag gives false and number gives 0 rather than failing.
		return v == null ? "" : v;
	}

	private static boolean flag(Map<String, String> m, String key) {
		String v = text(m, key);
		// Accepts "true" in any case or "1"; anything else, "" included, is false.
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	private static int number(Map<String, String> m, String key) {
		try {
			// Surrounding spaces are trimmed; text such as "5a" or "" gives 0.
			return Integer.parseInt(text(m, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void close(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	// ------------------------------------------------------------------ pairing and session

	/** The stored client certificate, or null when the app has not got one. file null reads the app's own. */
	public String readCertificate(Context context, File file) {
		// With no file given, the app's private file appcertificate.txt is read.
		File f = file != null ? file : context.getFileStreamPath("appcertificate.txt");
		try {
			String text = f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("UTF-8")).trim() : "";
			// A missing, empty or whitespace-only file, or a read error, all give null, which
			// makes callers generate or skip a certificate.
			return text.isEmpty() ? null : text;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * SetClientCertificate: returns the station's Status ("0" paired, "1" waiting for the user on
	 * the station) or its FaultCode, and keeps the session cookie it sets.
	 */
	private static String pair(String url, String certificate) throws HttpException, UnknownHostException {
		String status;
		// the station's login password the app keeps (setVoxPwd) goes as Basic authorization
		String password = CordlessApplication.getInstance().getVoxPwd();
		ArrayList<String> names = null, values = null;
		// Without a stored password no Authorization header is sent; with one, the user part is
		// empty, so ":password" is what gets Base64-encoded.
		if (password != null) {
			names = new ArrayList<String>(Collections.singletonList("Authorization"));
			values = new ArrayList<String>(Collections.singletonList(basicAuth("", password)));
		}
		try {
			status = HttpCall.postSoapAndParseAck(20000, certificate, PAIRING_MODE, names, values, null, null, null, url, "body");
		} catch (RuntimeException e) {
			// Runtime errors from HttpCall become HttpException; UnknownHostException passes
			// through unchanged so authenticate can report it as 510.
			throw new HttpException("no session from station: " + e);
		}
		// The id is read from HttpCall's static field after the call and stored as a cookie for
		// the host of the pairing URL, path "/".
		sessionId = HttpCall.sessionId;
		BasicClientCookie cookie = new BasicClientCookie(COOKIE, sessionId);
		cookie.setDomain(URI.create(url).getHost());
		cookie.setPath("/");
		ConcurrentCookieStorage.setCookies(Collections.<Cookie>singletonList(cookie));
		return status;
	}

	/** Opens a new session with the certificate already paired. */
	private boolean login() {
		String certificate = readCertificate(ctx(), null);
		try {
			// True only when a stored certificate exists and the station answers Status "0"; a
			// waiting status "1" counts as failure here, since login does not poll.
			return certificate != null && "0".equals(pair(url(), certificate));
		} catch (Exception e) {
			SahLog.warn(TAG, "login: " + e);
			return false;
		}
	}

	public void refreshDashboardCookie() {
		// The refresh flag is cleared in finally, so it cannot stay set whatever login() does.
		ConcurrentCookieStorage.setRefresh(true);
		try {
			login();
		} finally {
			ConcurrentCookieStorage.setRefresh(false);
		}
	}

	public Boolean loginActivationUser() {
		return login();
	}

	/** Any answer from the station's local address counts; the URL in use follows the result. */
	private static boolean reachLocal() {
		boolean local;
		try {
			// post() does not inspect the reply, so even a SOAP fault counts as reachable; only an
			// exception counts as not local.
			post(LOCAL_URL, envelope("<cwmp:GetParameterValues><ParameterNames><string>" + SERIAL + "</string></ParameterNames></cwmp:GetParameterValues>"));
			local = true;
		} catch (Exception e) {
			local = false;
		}
		VoxPreferences p = prefs();
		if (local) {
			// resetSslUrl also sets the status local: it stays as it was until the pairing succeeds
			synchronized (VoxClient.class) {
				// The status is read before resetSslUrl and written back after it, inside the same
				// class lock authenticate holds for its own status update.
				int status = CordlessApplication.getInstance().getConnectionStatus();
				p.resetSslUrl();
				Util.setConnectionState(ctx(), status);
			}
		} else if (!TextUtils.isEmpty(p.getDnsAlias())) {
			// Without a local answer the remote URL is rebuilt from the DNS alias; with no alias
			// the URL in use is left as it was.
			p.updateSslUrl();
		}
		return local;
	}

	public boolean isStationReachable() throws HttpException {
		try {
			// Unlike reachLocal, only an unknown host returns false; other failures propagate as
			// HttpException and the URL preferences are not touched.
			post(LOCAL_URL, envelope("<cwmp:GetParameterValues><ParameterNames><string>" + SERIAL + "</string></ParameterNames></cwmp:GetParameterValues>"));
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	public BaseThread checkLocalVoxAvailability(Handler h) {
		// Worker id 5, so stopWorker(5) can end the probe; FALSE is posted if it throws.
		return start(5, h, 435, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return reachLocal();
			}
		});
	}

	/**
	 * Pairs the app with the station (locally, or through the remote URL from the DNS alias) and
	 * posts 400 with a FailureObject; while the station waits for the user it posts 400 with no obj
	 * and arg1 500. The third argument is not used. A station with another serial than the kept
	 * one fails with 512 and the new-station popup flag set.
	 */
	public BaseThread authenticate(Context context, final Handler h, boolean unused, final boolean skipSerialNumber) {
		initialize(context);
		// Worker id 1. An exception not caught below, such as a failed serial read or an
		// interrupted sleep, posts the default FailureObject(1, null).
		return start(1, h, 400, new FailureObject(1, null), new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Besides answering, reachLocal points the URL preference at the local or remote
				// address that url() reads just below.
				boolean local = reachLocal();
				if (!local && TextUtils.isEmpty(prefs().getDnsAlias())) {
					return new FailureObject(1, 509);
				}
				String url = url();
				String certificate = readCertificate(ctx(), null);
				// Without a stored certificate, one is produced by X509CertificateGenerator for
				// this pairing.
				if (certificate == null) {
					certificate = X509CertificateGenerator.getCertificate(ctx());
				}
				String status;
				try {
					status = pair(url, certificate);
					// Status "1" is polled every 2 s up to PAIRING_POLLS more times, 2 minutes at
					// most, and stops early when the worker is stopped; the 500 notice goes out
					// once, before the first wait.
					for (int n = 0; "1".equals(status) && n < PAIRING_POLLS && self.running; n++) {
						if (n == 0 && h != null) {
							h.sendMessage(h.obtainMessage(400, 500, 0));
						}
						Thread.sleep(2000);
						status = pair(url, certificate);
					}
				} catch (UnknownHostException e) {
					return new FailureObject(1, 510);
				} catch (HttpException e) {
					return new FailureObject(2, null);
				}
				if ("0".equals(status)) {
					// With skipSerialNumber set, no serial is read and a change of station goes
					// undetected.
					if (!skipSerialNumber) {
						String serial = getVoxSerialNumber();
						CordlessApplication.getInstance().setCurrentSerialNumber(serial);
						// the first pairing keeps the station's serial; another station asks the user
						if (TextUtils.isEmpty(prefs().getVoxSerialNumber())) {
							prefs().setVoxSerialNumber(serial);
						} else if (!prefs().getVoxSerialNumber().equalsIgnoreCase(serial)) {
							// The stored serial is not replaced here; only the popup flag and 512
							// report the change.
							CordlessApplication.getInstance().setVoxChangePopupToBeShown(true);
							return new FailureObject(1, 512);
						}
					}
					// The connection status becomes local only for a local pairing, under the
					// class lock reachLocal holds while restoring it.
					synchronized (VoxClient.class) {
						if (local) {
							Util.setConnectionStatusFromCode(ctx(), 0);
						}
					}
					// A remote pairing still succeeds (errorCode 0) but carries 511, which tells
					// it apart from a local one.
					return new FailureObject(0, local ? null : 511);
				}
				// the station's login management: 9800 asks for its password, 9801 refuses the one sent
				return new FailureObject(1, "1".equals(status) ? 507 : "9001".equals(status) ? 508 : "9800".equals(status) ? 516 : "9801".equals(status) ? 513 : 503);
			}
		});
	}

	/** Keeps the session alive with a small read. */
	public void sendKeepAlive() throws HttpException {
		// Goes through rpc with retry, so an expired session is renewed by this read as well.
		getRaw(true, SERIAL);
	}

	public String getVoxSerialNumber() throws HttpException {
		return value(SERIAL);
	}

	public String getVoxFirmwareVersion() throws HttpException {
		return value(FIRMWARE);
	}

	public BaseThread requestVoxFirmwareVersion(Handler h) {
		// Worker id 0 is not registered, so this read cannot be stopped through stopWorker.
		return start(0, h, 428, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				return getVoxFirmwareVersion();
			}
		});
	}

	/** First external address of the WAN connections the table of contents lists. */
	public BaseThread requestVoxExternalIpAddress(Handler h) {
		return start(0, h, 429, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Needs the table of contents loaded; PPP connections are tried before IP ones.
				VoxDynamicObject toc = VoxDynamicObject.getInstance();
				ArrayList<String> paths = new ArrayList<String>();
				if (toc.getWanPppConnectionList() != null) {
					for (VoxWanPppConnectionObject o : toc.getWanPppConnectionList()) {
						paths.add(wan(o) + "ExternalIPAddress");
					}
				}
				if (toc.getWanIpConnectionList() != null) {
					for (VoxWanIpConnectionObject o : toc.getWanIpConnectionList()) {
						paths.add(wan(o) + "ExternalIPAddress");
					}
				}
				for (String path : paths) {
					String ip = text(get(true, path.substring(0, path.lastIndexOf('.') + 1)), path);
					if (!ip.isEmpty() && !ip.equals("0.0.0.0")) {
						return ip;
					}
				}
				return null;
			}
		});
	}

	// ------------------------------------------------------------------ table of contents

	/** Reads the station's table of contents, stores it and posts 446 with the VoxDynamicObject. */
	public BaseThread requestDynamicObject(Context context, Handler h) {
		// Worker id 9; a failure posts null.
		return start(9, h, 446, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				String xml = getRaw(true, TOC);
				VoxDynamicObject toc = parseToc(xml);
				// The raw reply is kept in the preferences so loadDynamicObject can rebuild the
				// same object later without asking the station.
				prefs().setTocObject(xml);
				// The market is read again from the same reply and handed to the application.
				CordlessApplication.getInstance().setMarket(text(values(xml), TOC + "Market"));
				return toc;
			}
		});
	}

	/** The table of contents stored by the last requestDynamicObject (defaults when none). */
	public VoxDynamicObject loadDynamicObject(Context context) {
		// Parses the stored XML again, replacing the VoxDynamicObject singleton on each call.
		return parseToc(VoxPreferences.getInstance(context).getTocObject());
	}

	public VoxDynamicObject readToc(Activity activity) {
		return loadDynamicObject(activity);
	}

	public VoxDynamicObject createDynamicObject(Activity activity) {
		return loadDynamicObject(activity);
	}

	public VoxDynamicObject getConfiguration(Context context) {
		return loadDynamicObject(context);
	}

	private static VoxDynamicObject parseToc(String xml) {
		// The singleton is reset first, so a missing or unreadable table of contents leaves
		// defaults rather than values from an earlier station.
		VoxDynamicObject.setInstance(null);
		VoxDynamicObject toc = VoxDynamicObject.getInstance();
		if (TextUtils.isEmpty(xml)) {
			return toc;
		}
		LinkedHashMap<String, String> m;
		try {
			m = values(xml);
		} catch (HttpException e) {
			return toc;
		}
		// Top-level fields have no instance number: the empty group keys them all under "", and
		// names with further dots do not match \w+.
		Map<String, String> top = rows(m, "()" + Pattern.quote(TOC) + "(\\w+)").get("");
		if (top != null) {
			toc.setOpco(text(top, "Opco"));
			toc.setMarket(text(top, "Market"));
			toc.setModel(text(top, "Model"));
			// the app and its preferences keep the model as "2.5" / "1.5" ("VOX_2.5" sent)
			CordlessApplication.getInstance().setVoxModel(text(top, "Model").replace("VOX_", ""));
			prefs().setVoxModel(CordlessApplication.getInstance().getVoxModel());
			toc.setEdition(text(top, "Edition"));
			toc.setWanMode(text(top, "WanMode"));
			CordlessApplication.getInstance().setWanMode(text(top, "WanMode"));
			toc.setVoicemail(text(top, "Voicemail"));
			toc.setCallForwarding(text(top, "CallForwarding"));
			// Feature switches accept "true" or "1"; missing ones are off.
			toc.setParentalControl(flag(top, "ParentalControl"));
			toc.setRoutedLan(flag(top, "RoutedLan"));
			toc.setSipProxy(flag(top, "SipProxy"));
			toc.setIptv(flag(top, "Iptv"));
			toc.setWakeupCall(flag(top, "WakeupCall"));
			toc.setFaxToEmail(flag(top, "FaxToEmail"));
			toc.setRingingSchedule(flag(top, "RingingSchedule"));
			toc.setDynamicTrunkPhoneMap(flag(top, "DynamicTrunkPhoneMap"));
		}
		// Row keys are kind.instance, for example "Trunk.3", so the text before the first dot
		// picks the object type; unknown kinds are skipped and missing indices read as 0.
		for (Map.Entry<String, Map<String, String>> row : rows(m, Pattern.quote(TOC) + "(\\w+)\\.(\\d+)\\.(\\w+)").entrySet()) {
			Map<String, String> f = row.getValue();
			String kind = row.getKey().substring(0, row.getKey().indexOf('.'));
			if (kind.equals("Trunk")) {
				VoxTrunkObject t = new VoxTrunkObject();
				t.setType(text(f, "Type"));
				t.setProfileIdx(number(f, "ProfileIdx"));
				t.setLineIdx(number(f, "LineIdx"));
				t.setIsProvisioned(flag(f, "Provisioned"));
				t.setActive(flag(f, "Active"));
				t.setPriority(number(f, "Priority"));
				toc.addTrunk(t);
			} else if (kind.equals("Extension")) {
				VoxExtensionObject e = new VoxExtensionObject();
				e.setType(text(f, "Type"));
				e.setInterfaceIdx(number(f, "InterfaceIdx"));
				toc.addExtension(e);
			} else if (kind.equals("WANIPConnection")) {
				VoxWanIpConnectionObject c = new VoxWanIpConnectionObject();
				c.setNetworkType(text(f, "NetworkType"));
				c.setUnderlyingProtocol(text(f, "UnderlyingProtocol"));
				c.setConnectionStatus(text(f, "ConnectionStatus"));
				c.setEnable(flag(f, "Enable"));
				c.setWanDevIdx(number(f, "WanDevIdx"));
				c.setConnDevIdx(number(f, "ConnDevIdx"));
				c.setConnIdx(number(f, "ConnIdx"));
				toc.addWanIpConnection(c);
			} else if (kind.equals("WANPPPConnection")) {
				VoxWanPppConnectionObject c = new VoxWanPppConnectionObject();
				c.setNetworkType(text(f, "NetworkType"));
				c.setUnderlyingProtocol(text(f, "UnderlyingProtocol"));
				c.setConnectionStatus(text(f, "ConnectionStatus"));
				c.setEnable(flag(f, "Enable"));
				c.setWanDevIdx(number(f, "WanDevIdx"));
				c.setConnDevIdx(number(f, "ConnDevIdx"));
				c.setConnIdx(number(f, "ConnIdx"));
				toc.addWanPppConnection(c);
			} else if (kind.equals("WLAN")) {
				VoxWlanObject w = new VoxWlanObject();
				w.setId(text(f, "Id"));
				w.setType(text(f, "Type"));
				w.setFrequencyBand(text(f, "FrequencyBand"));
				w.setLanDevIdx(number(f, "LanDevIdx"));
				w.setWlanIdx(number(f, "WlanIdx"));
				toc.addWlan(w);
			}
		}
		return toc;
	}

	/**
	 * Example: WanDevIdx 1, ConnDevIdx 2, ConnIdx 1 give
	 * InternetGatewayDevice.WANDevice.1.WANConnectionDevice.2.WANIPConnection.1.
	 */
	private static String wan(VoxWanIpConnectionObject o) {
		return IGD + "WANDevice." + o.getWanDevIdx() + ".WANConnectionDevice." + o.getConnDevIdx() + ".WANIPConnection." + o.getConnIdx() + ".";
	}

	private static String wan(VoxWanPppConnectionObject o) {
		return IGD + "WANDevice." + o.getWanDevIdx() + ".WANConnectionDevice." + o.getConnDevIdx() + ".WANPPPConnection." + o.getConnIdx() + ".";
	}

	private static String dsl(int wanDevice) {
		// DSL interface settings sit under the WAN device, so only its index is needed.
		return IGD + "WANDevice." + wanDevice + ".WANDSLInterfaceConfig.";
	}

	// ------------------------------------------------------------------ start-up jobs

	/** Reads the DNS alias and link account for remote access (405). */
	public BaseThread requestRemoteAccessSettings(Handler h) {
		// Worker id 8; the alias stored here is what reachLocal and authenticate use to reach the
		// station remotely.
		return start(8, h, 405, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Both values are overwritten, with "" when the station omits them, which clears a
				// stored alias.
				Map<String, String> m = get(true, REMOTE);
				VoxPreferences p = prefs();
				p.setDnsAlias(text(m, REMOTE + "DnsAlias"));
				p.setLinkAccount(text(m, REMOTE + "LinkAccount"));
				return Boolean.TRUE;
			}
		});
	}

	/** Station colour (508) and hotspot availability (500), kept in the preferences. */
	public BaseThread requestVoxColorAndFonAvailability(final Handler h) {
		return start(0, h, 500, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// The whole hotspot object is asked for, and availability is whether its Enable
				// name came back in the reply.
				Map<String, String> m = get(true, COLOR, IGD + "X_JUNGO_COM_Fon.");
				prefs().setVoxColor(number(m, COLOR));
				// 508 is posted before the job's 500 result; a missing colour reads as 0.
				post(h, 508, number(m, COLOR));
				prefs().setIsFonAvailable(m.containsKey(FON));
				return m.containsKey(FON);
			}
		});
	}

	/** Bootstrap status (504) as a map keyed by its parameter name. */
	public BaseThread requestBootstrapStatus(Handler h) {
		return start(0, h, 504, null, new Job() {
			public Object run(BaseRunnable self) {
				// getVoxParameters returns null on a station error, so 504 then carries null.
				return getVoxParameters(true, new String[] { BOOTSTRAP });
			}
		});
	}

	/** Whether the station's management password is still the default (509; unknown counts as not). */
	public BaseThread requestDefaultPasswordStatus(Handler h) {
		return isDefaultPassword(h, 509);
	}

	public BaseThread requestDefaultPasswordStatusForConfirmation(Handler h) {
		return isDefaultPassword(h, 503);
	}

	private BaseThread isDefaultPassword(Handler h, int what) {
		// The plain check posts FALSE on error; the confirmation variant posts null, so its caller
		// can tell an error from a non-default password.
		return start(0, h, what, what == 509 ? Boolean.FALSE : null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				return flag(get(true, LOGIN + "DefaultPassword"), LOGIN + "DefaultPassword");
			}
		});
	}

	public Boolean setRouterPassword(String oldPassword, String newPassword) {
		// oldPassword is not sent. The new password and DefaultPassword false go in one request;
		// any fault returns false.
		return set(true, new String[] { LOGIN + "Password", LOGIN + "DefaultPassword" }, new String[] { newPassword, "false" });
	}

	/** Refreshes the safe-network (parental control) flag in the preferences (406). */
	public BaseThread requestSafeNetworkStatus(Handler h) {
		return start(0, h, 406, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				boolean enabled = flag(get(true, SAFE_NETWORK), SAFE_NETWORK);
				// The preferences are updated before the 406 result is posted, so a handler
				// reading either sees the same value.
				prefs().setSafeNetworkEnabled(enabled);
				return enabled;
			}
		});
	}

	/**
	 * Null rather than an empty map on a station error, so callers can tell failure from an empty
	 * reply.
	 */
	public HashMap<String, String> getVoxParameters(boolean retry, String[] names) {
		try {
			return get(retry, names);
		} catch (HttpException e) {
			SahLog.warn(TAG, "getVoxParameters: " + e.getMessage());
			return null;
		}
	}

	public boolean setVoxParameters(boolean retry, String[] names, String[] values) {
		return set(retry, names, values);
	}

	public boolean setParameterWithRetry(String path, String value) {
		return set(path, value);
	}

	public List<String> getVoxDiagnosticAlarms() {
		try {
			String alarms = value(ALARMS);
			// The comma-separated value is split as is, without trimming; an empty or missing
			// value gives an empty list and a station error null.
			return alarms == null || alarms.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(java.util.Arrays.asList(alarms.split(",")));
		} catch (HttpException e) {
			return null;
		}
	}

	public String getWanModeReply() throws HttpException {
		return getRaw(true, TOC + "WanMode");
	}

	public String getAdslDownstreamRateReply() throws HttpException {
		// Needs the table of contents for the ADSL PPP connection's WAN device index; the raw
		// reply is returned unparsed.
		return getRaw(true, dsl(VoxDynamicObject.getInstance().getPppAdslDataObj().getWanDevIdx()) + "DownstreamCurrRate");
	}

	public String getVdslDownstreamRateReply() throws HttpException {
		return getRaw(true, dsl(VoxDynamicObject.getInstance().getPppVdslDataObj().getWanDevIdx()) + "DownstreamCurrRate");
	}

	public String sendFactoryReset() throws HttpException {
		// Sends the FactoryReset RPC and returns the raw reply; a fault raises HttpException after
		// the usual single session renewal.
		return rpc("<cwmp:FactoryReset></cwmp:FactoryReset>", true);
	}

	// ------------------------------------------------------------------ Wi-Fi

	/** The table of contents' WLANs of a type (1 home, 2 guest), at least the 2.4 GHz one. */
	private static List<VoxWlanObject> wlans(int type) {
		VoxDynamicObject toc = VoxDynamicObject.getInstance();
		List<VoxWlanObject> list = new ArrayList<VoxWlanObject>();
		// Matches the WLAN objects from the table of contents by type; when none match, the 2.4
		// GHz default of that type is used, so the list always has one entry.
		for (VoxWlanObject w : toc.getWlanList()) {
			if (w.getType() == type) {
				list.add(w);
			}
		}
		if (list.isEmpty()) {
			list.add(type == 1 ? toc.getWiFiHome2_4Ghz() : toc.getWiFiGuest2_4Ghz());
		}
		return list;
	}

	private static String wlan(VoxWlanObject w) {
		// Example: LanDevIdx 1 and WlanIdx 3 give
		// InternetGatewayDevice.LANDevice.1.WLANConfiguration.3.
		return IGD + "LANDevice." + w.getLanDevIdx() + ".WLANConfiguration." + w.getWlanIdx() + ".";
	}

	/** Sets one field on every WLAN of a type. */
	private boolean setWlans(int type, String[] fields, String[] values) {
		ArrayList<String> names = new ArrayList<String>(), all = new ArrayList<String>();
		// One request covers all WLANs of the type: two WLANs and fields SSID, KeyPassphrase give
		// four names, each value repeated per WLAN.
		for (VoxWlanObject w : wlans(type)) {
			for (int n = 0; n < fields.length; n++) {
				names.add(wlan(w) + fields[n]);
				all.add(values[n]);
			}
		}
		return set(true, names.toArray(new String[0]), all.toArray(new String[0]));
	}

	private BaseThread wlanJob(Handler h, int what, final int type, final String[] fields, final String[] values) {
		// FALSE is posted on an exception; otherwise set's result.
		return start(0, h, what, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return setWlans(type, fields, values);
			}
		});
	}

	/**
	 * Main (424) or guest (425) Wi-Fi settings of both bands. 506 goes first, the SSID broadcast as each page's switch
	 * reads it: true when shown on the main page, true when hidden on the guest page (a true turns its switch off).
	 */
	private VoxSettings readWifi(Handler h, boolean guest) throws HttpException {
		VoxDynamicObject toc = VoxDynamicObject.getInstance();
		// Both band objects come from the table of contents, which must be loaded first; both
		// bands and the Wi-Fi button object are then read in one request.
		VoxWlanObject w24 = guest ? toc.getWiFiGuest2_4Ghz() : toc.getWiFiHome2_4Ghz();
		VoxWlanObject w5 = guest ? toc.getWiFiGuest_5Ghz() : toc.getWiFiHome_5Ghz();
		String a = wlan(w24), c = wlan(w5);
		Map<String, String> m = get(true, a, c, LAN + "X_JUNGO_COM_WiFiButton.");
		VoxSettings s = new VoxSettings();
		CordlessApplication app = CordlessApplication.getInstance();
		// Example: broadcast on with guest false posts true; broadcast on with guest true posts
		// false.
		post(h, 506, flag(m, a + "SSIDAdvertisementEnabled") != guest);
		if (guest) {
			s.setGuestWifiStatus(flag(m, a + "Enable"));
			s.setGuestWifiSsid(text(m, a + "SSID"));
			s.setGuestWifiKey(text(m, a + "KeyPassphrase"));
			s.setGuestWifiChannel(number(m, a + "Channel"));
			s.setGuestWifiTotalAssociations(number(m, a + "TotalAssociations"));
			s.setGuestWifiBand(text(m, a + "OperatingFrequencyBand"));
			s.setGuestWifiBeaconType(text(m, a + "BeaconType"));
			s.setGuestWifiBasicEncryptMode(text(m, a + "BasicEncryptionModes"));
			s.setGuestWifiVox2_5_5GHzStatus(flag(m, c + "Enable"));
			s.setGuestWifiVox2_5_5GHzSsid(text(m, c + "SSID"));
			s.setGuestWifiVox2_5_5GHzKey(text(m, c + "KeyPassphrase"));
			s.setGuestWifiVox2_5_5GHzChannel(number(m, c + "Channel"));
			s.setGuestWifiVox2_5_5GHzAutoChannel(flag(m, c + "AutoChannelEnable"));
			s.setGuestVox2_5_5GHzWifiTotalAssociations(number(m, c + "TotalAssociations"));
			s.setGuestWifiVox2_5_5GHzBand(text(m, c + "OperatingFrequencyBand"));
			s.setGuestWifiVox2_5_5GHzBeaconType(text(m, c + "BeaconType"));
			s.setGuestWifiVox2_5_5GHzBasicEncryptMode(text(m, c + "BasicEncryptionModes"));
			app.setGuestWifiSSID(s.getGuestWifiSsid());
		} else {
			s.setWifiStatus(flag(m, a + "Enable"));
			s.setWifiSsid(text(m, a + "SSID"));
			s.setWifiKey(text(m, a + "KeyPassphrase"));
			s.setWifiChannel(number(m, a + "Channel"));
			s.setWifiAutoChannel(flag(m, a + "AutoChannelEnable"));
			// PossibleChannels stays null when missing, unlike the other text fields.
			s.setWifiChannels(m.get(a + "PossibleChannels"));
			s.setWifiTotalAssociations(number(m, a + "TotalAssociations"));
			s.setWifiBand(text(m, a + "OperatingFrequencyBand"));
			s.setWifiVox2_5_5GHzStatus(flag(m, c + "Enable"));
			s.setWifiVox2_5_5GHzSsid(text(m, c + "SSID"));
			s.setWifiVox2_5_5GHzKey(text(m, c + "KeyPassphrase"));
			s.setWifiVox2_5_5GHzChannel(number(m, c + "Channel"));
			s.setWifiVox2_5_5GHzAutoChannel(flag(m, c + "AutoChannelEnable"));
			s.setWifiVox2_5_5GHzChannels(m.get(c + "PossibleChannels"));
			s.setWifiVox2_5_5GHzTotalAssociations(number(m, c + "TotalAssociations"));
			s.setWifiVox2_5_5GHzBand(text(m, c + "OperatingFrequencyBand"));
			// one name on both bands shows as one network (the Wi-Fi page's common SSID)
			s.setUseCommonSSID(TextUtils.equals(s.getWifiSsid(), s.getWifiVox2_5_5GHzSsid()));
			// All three SSID fields start from what the station reports, so the page can switch
			// between one common name and two separate ones.
			s.setWifiSSIDCommon(s.getWifiSsid());
			s.setWifiSSIDSeparate2_4GHz(s.getWifiSsid());
			s.setWifiSSIDSeparate_5GHz(s.getWifiVox2_5_5GHzSsid());
			// The button state is set only when the station reports it, otherwise VoxSettings
			// keeps its default.
			if (m.containsKey(WIFI_BUTTON)) {
				s.setWiFiButtonToggleStatus(flag(m, WIFI_BUTTON));
			}
			// The application object also gets the main status and both channels.
			app.setMainWifiStatus(s.getWifiStatus());
			app.setWifiChannel_2_4GHZ(s.getWifiChannel());
			app.setWifiChannel_5GHZ(s.getWifiVox2_5_5GHzChannel());
		}
		return s;
	}

	private BaseThread wifiJob(final Handler h, int what, final boolean guest) {
		return start(0, h, what, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				return readWifi(h, guest);
			}
		});
	}

	public BaseThread requestWifiSettings(Handler h) {
		return wifiJob(h, 424, false);
	}

	public BaseThread requestGuestWifiSettings(Handler h) {
		return wifiJob(h, 425, true);
	}

	/** Main Wi-Fi on ("true") or off (420); the last argument is not used. */
	public BaseThread setWifiStatus(Handler h, String enable, String unused) {
		return wlanJob(h, 420, 1, new String[] { "Enable" }, new String[] { enable });
	}

	public BaseThread setGuestWifiStatus(Handler h, String enable, String unused) {
		return wlanJob(h, 421, 2, new String[] { "Enable" }, new String[] { enable });
	}

	/** SSID broadcast of the main or guest Wi-Fi; 507 carries the new state, null on failure. */
	public BaseThread setSsidBroadcast(Handler h, final boolean guest, final boolean broadcast) {
		return start(0, h, 507, null, new Job() {
			public Object run(BaseRunnable self) {
				// The posted value is the requested state on success and null on failure, so FALSE
				// means broadcast off, not an error.
				return setWlans(guest ? 2 : 1, new String[] { "SSIDAdvertisementEnabled" }, new String[] { String.valueOf(broadcast) }) ? broadcast : null;
			}
		});
	}

	/** Main network name and key (422). */
	public BaseThread setWifiSettings(Handler h, String ssid, String key) {
		return wlanJob(h, 422, 1, new String[] { "SSID", "KeyPassphrase" }, new String[] { ssid, key });
	}

	/** Guest network name (when given) and key (when setKey) (423). */
	public BaseThread setGuestWifiSettings(Handler h, String ssid, String key, boolean setKey) {
		ArrayList<String> fields = new ArrayList<String>(), values = new ArrayList<String>();
		// Only the given parts are written; with no SSID and no key to set, the request carries no
		// parameters.
		if (ssid != null) {
			fields.add("SSID");
			values.add(ssid);
		}
		if (setKey && key != null) {
			fields.add("KeyPassphrase");
			values.add(key);
		}
		return wlanJob(h, 423, 2, fields.toArray(new String[0]), values.toArray(new String[0]));
	}

	public BaseThread setGuestWifiKey(Handler h, String key, boolean setKey) {
		return setGuestWifiSettings(h, null, key, setKey);
	}

	/** Channel of the main Wi-Fi of a band (1 2.4 GHz, 2 5 GHz); channel 0 selects automatic (420). */
	public BaseThread setWifiChannel(Handler h, final int channel, final int band) {
		return start(0, h, 420, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				VoxDynamicObject toc = VoxDynamicObject.getInstance();
				// Band 2 selects the 5 GHz home WLAN, any other value the 2.4 GHz one.
				String w = wlan(band == 2 ? toc.getWiFiHome_5Ghz() : toc.getWiFiHome2_4Ghz());
				// Channel 0 only turns automatic selection on; a fixed channel turns it off and
				// sets the channel in the same request.
				return channel == 0 ? set(w + "AutoChannelEnable", "true")
						: set(true, new String[] { w + "AutoChannelEnable", w + "Channel" }, new String[] { "false", String.valueOf(channel) });
			}
		});
	}

	public boolean setWifiButtonStatus(boolean enable) {
		return set(WIFI_BUTTON, String.valueOf(enable));
	}

	/** WPS on the network chosen in the preferences (438). */
	public BaseThread setWpsStatus(Handler h, boolean enable) {
		// The preferences, not an argument, choose between the main and guest network.
		return wlanJob(h, 438, prefs().getUseWPSOnGuest() ? 2 : 1, new String[] { "WPS.Enable" }, new String[] { String.valueOf(enable) });
	}

	/** WPS state of the main and guest Wi-Fi (437). */
	public BaseThread requestWpsStatus(Handler h) {
		return start(0, h, 437, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Only the first WLAN of each type is read. Cutting "Enable" (6 characters) off
				// "...WPS.Enable" leaves "...WPS.", the whole WPS object.
				String main = wlan(wlans(1).get(0)) + "WPS.Enable", guest = wlan(wlans(2).get(0)) + "WPS.Enable";
				Map<String, String> m = get(true, main.substring(0, main.length() - 6), guest.substring(0, guest.length() - 6));
				JSONObject json = new JSONObject();
				json.put("JSON_MAIN_WPS_ENABLED_TAG", flag(m, main));
				json.put("JSON_GUEST_WPS_ENABLED_TAG", flag(m, guest));
				return json;
			}
		});
	}

	/** WPS push-button command ("StartPushButton:", "Stop:") on the main or guest Wi-Fi. */
	public BaseThread sendWpsCommand(Handler h, String command, boolean guest) {
		return wlanJob(h, 438, guest ? 2 : 1, new String[] { "WPS.X_JUNGO_COM_Command" }, new String[] { command });
	}

	// ------------------------------------------------------------------ devices

	/** The station's host table; also refreshes the application's blocked-device list. */
	public List<VoxNetworkHost> getVoxDevicesList() throws HttpException {
		// Hosts and the blocked list come in one request.
		Map<String, String> m = get(true, HOSTS, LAN + "X_JUNGO_COM_BlockedMACAddresses");
		List<VoxNetworkHost> hosts = new ArrayList<VoxNetworkHost>();
		// The row key is the host instance number, safe to parse since the pattern only captures
		// digits; deeper names such as Host.1.X.Y do not match.
		for (Map.Entry<String, Map<String, String>> row : rows(m, Pattern.quote(HOSTS) + "(\\d+)\\.(\\w+)").entrySet()) {
			Map<String, String> f = row.getValue();
			VoxNetworkHost host = new VoxNetworkHost();
			host.setDeviceId(Integer.parseInt(row.getKey()));
			host.setHostname(text(f, "HostName"));
			host.setMacAddress(text(f, "MACAddress"));
			host.setIpAddress(text(f, "IPAddress"));
			host.setGuest(flag(f, "X_JUNGO_COM_Guest"));
			host.setIsBeamformee(flag(f, "X_JUNGO_COM_Beamformee"));
			host.setInterfaceType(text(f, "InterfaceType"));
			host.setActive(flag(f, "Active"));
			host.setWifiBand(text(f, "X_JUNGO_COM_FrequencyBand"));
			host.setSignalStrength(number(f, "X_JUNGO_COM_SignalStrength"));
			host.setLastseen(text(f, "X_JUNGO_COM_LastSeen"));
			hosts.add(host);
		}
		List<BlockedDevice> blocked = new ArrayList<BlockedDevice>();
		// The blocked value is comma-separated MAC addresses; blanks are dropped and the
		// application's list is replaced whole, even with an empty one.
		for (String mac : text(m, BLOCKED).split(",")) {
			if (!mac.trim().isEmpty()) {
				blocked.add(new BlockedDevice(mac.trim()));
			}
		}
		CordlessApplication.getInstance().setBlockedDeviceList(blocked);
		return hosts;
	}

	public int getUsbDevicesNumber() throws HttpException {
		int n = 0;
		// Counts hosts whose interface type is usb in any case; each call reads the whole host
		// table and also refreshes the blocked list.
		for (VoxNetworkHost host : getVoxDevicesList()) {
			if ("usb".equalsIgnoreCase(host.getInterfaceType())) {
				n++;
			}
		}
		return n;
	}

	/** Host list (444). */
	public BaseThread requestDevicesList(Handler h) {
		return start(0, h, 444, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				return getVoxDevicesList();
			}
		});
	}

	public BaseThread requestDevicesList(Handler h, boolean unused) {
		return requestDevicesList(h);
	}

	/** Writes the application's blocked-device list to the station (452). */
	public BaseThread updateBlockList(Handler h) {
		return start(0, h, 452, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				StringBuilder macs = new StringBuilder();
				List<BlockedDevice> list = CordlessApplication.getInstance().getBlockedDeviceList();
				if (list != null) {
					for (BlockedDevice d : list) {
						// Joined with commas and no spaces; an empty or null list writes "", which
						// clears the station's list.
						macs.append(macs.length() > 0 ? "," : "").append(d.getMacAddress());
					}
				}
				return set(BLOCKED, macs.toString());
			}
		});
	}

	/** Address of the boosted device, "false" when none, "unavailable" when the station lacks boost (445). */
	public BaseThread requestBoostStatus(Handler h) {
		return start(0, h, 445, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Asking for the whole boost object lets a station without boost leave the
				// IPAddress name out of the reply.
				Map<String, String> m = get(true, LAN + "X_JUNGO_COM_Boost.");
				return !m.containsKey(BOOST) ? "unavailable" : text(m, BOOST).isEmpty() ? "false" : m.get(BOOST);
			}
		});
	}

	/** Port mappings of the data connection, as the station's ParameterList. */
	public String getPortMappingFromVox() throws HttpException {
		VoxDynamicObject toc = VoxDynamicObject.getInstance();
		List<VoxWanPppConnectionObject> ppp = toc.getWanPppConnectionList();
		List<VoxWanIpConnectionObject> ip = toc.getWanIpConnectionList();
		// The first PPP connection wins, then the first IP connection, then the table of contents'
		// ADSL PPP default; the raw reply goes back to the caller.
		String path = ppp != null && !ppp.isEmpty() ? wan(ppp.get(0)) : ip != null && !ip.isEmpty() ? wan(ip.get(0)) : wan(toc.getPppAdslDataObj());
		return getRaw(true, path + "PortMapping.");
	}

	// ------------------------------------------------------------------ lines and voice services

	private static String line(int line) {
		return PROFILES + "1.Line." + line + ".";
	}

	/** Forwarding, call waiting and missed-call notification of a line. */
	private VoxSettings readLine(int line) throws HttpException {
		String l = line(line), fw = l + "CallingFeatures.X_JUNGO_COM_CallForward.", mc = l + "X_JUNGO_COM_MissedCallNotification.";
		// Calling features and the missed-call object come in one request.
		Map<String, String> m = get(true, l + "CallingFeatures.", mc);
		VoxSettings s = new VoxSettings();
		int state = 1;
		String number = "";
		// The first enabled kind wins and ends the loop; with none, state stays 1. Example: OnBusy
		// enabled with "VM" gives 5, with a number gives 3 and keeps that number.
		for (int k = 0; k < FORWARDS.length && state == 1; k++) {
			if (flag(m, fw + FORWARDS[k] + ".Enable")) {
				number = text(m, fw + FORWARDS[k] + ".Number");
				state = "VM".equals(number) ? VOICEMAIL_STATES[k] : k + 2;
			}
		}
		s.setCallForwardingState(true);
		s.setForwardingServiceState(state);
		// The voicemail marker is never stored as the forwarding number.
		if (!number.isEmpty() && !"VM".equals(number)) {
			s.setForwardingNumber(number);
		}
		s.setmCallWaiting(flag(m, l + "CallingFeatures.CallWaitingEnable"));
		String mcNumber = text(m, mc + "Number");
		// 0 disabled, 1 enabled without a number, 2 enabled with one.
		s.setMissedCallNotificationState(!flag(m, mc + "Enable") ? 0 : mcNumber.isEmpty() ? 1 : 2);
		if (!mcNumber.isEmpty()) {
			s.setMissedCallNotificationNumber(mcNumber);
		}
		return s;
	}

	/** Line settings, posted both as 414 and as 419. */
	public BaseThread requestLineSettings(final Handler h, final int line) {
		return start(0, h, 414, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				VoxSettings s = readLine(line);
				// 419 goes first, then the same object as the 414 result.
				post(h, 419, s);
				return s;
			}
		});
	}

	/** Forwarding settings of a line (416). */
	public BaseThread getCallForwarding(Handler h, final int line) {
		return start(0, h, 416, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				return readLine(line);
			}
		});
	}

	public BaseThread requestForwardingSettings(Handler h, int line) {
		return getCallForwarding(h, line);
	}

	/** command "Disable" or "Unconditional.Enable", "OnBusy.Enable", "OnNoAnswer.Enable" to number ("VM" voicemail). */
	private boolean forward(String command, String number, int line) {
		String fw = line(line) + "CallingFeatures.X_JUNGO_COM_CallForward.";
		ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();
		// Every kind's Enable is written each time, so only one kind stays on; "Disable" matches
		// no kind and turns all three off. Example: "OnBusy.Enable" with "VM" sends Unconditional
		// false, OnBusy true with Number VM, OnNoAnswer false.
		for (String kind : FORWARDS) {
			boolean on = command.equals(kind + ".Enable");
			names.add(fw + kind + ".Enable");
			values.add(String.valueOf(on));
			// A null number leaves that kind's stored Number as it is.
			if (on && number != null) {
				names.add(fw + kind + ".Number");
				values.add(number);
			}
		}
		return set(true, names.toArray(new String[0]), values.toArray(new String[0]));
	}

	/** Forwarding command on a line; 417 carries 0, or -1 on error. */
	public BaseThread setCallForwarding(Handler h, final String command, final String number, final int line) {
		return start(0, h, 417, -1, new Job() {
			public Object run(BaseRunnable self) {
				// Success posts 0 and failure -1, the same value start posts when the job throws.
				return forward(command, number, line) ? 0 : -1;
			}
		});
	}

	public BaseThread enableOnBusyForwarding(Handler h, String number, int line) {
		return setCallForwarding(h, "OnBusy.Enable", number, line);
	}

	/** Call waiting "true"/"false" on a line (415). */
	public BaseThread setCallWaiting(Handler h, final String enable, final int line) {
		return start(0, h, 415, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return set(line(line) + "CallingFeatures.CallWaitingEnable", enable);
			}
		});
	}

	/** Ends forwarding on a line and turns call waiting on (426). */
	public BaseThread disableForwardingAndEnableCallWaiting(Handler h, final int line) {
		return start(0, h, 426, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				// && short-circuits, so call waiting is set only when the forwarding write
				// succeeded.
				return forward("Disable", null, line) && set(line(line) + "CallingFeatures.CallWaitingEnable", "true");
			}
		});
	}

	/** Missed-call SMS notification of a line (418: 0 ok, -1 error). */
	public BaseThread setMissedCallNotification(Handler h, final boolean enable, boolean forceOverwrite, final String number, final int line) {
		return start(0, h, 418, -1, new Job() {
			public Object run(BaseRunnable self) {
				String mc = line(line) + "X_JUNGO_COM_MissedCallNotification.";
				// forceOverwrite is not sent; a null number writes "" in the same request.
				return set(true, new String[] { mc + "Enable", mc + "Number" }, new String[] { String.valueOf(enable), number == null ? "" : number }) ? 0 : -1;
			}
		});
	}

	/** Default outgoing line (0 ask, 1, 2) (457). */
	public BaseThread setDefaultLine(Handler h, final int line) {
		return start(0, h, 457, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return set(DEFAULT_LINE, String.valueOf(line));
			}
		});
	}

	/** Outgoing line by index (0 first line). */
	public BaseThread setDefaultLineByIndex(Handler h, int index) {
		return setDefaultLine(h, index + 1);
	}

	/** Voice, data and IPTV service states and the line numbers (413). */
	public BaseThread startRegistrationCheck(Handler h) {
		return start(7, h, 413, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Worker id 7. Service states and both lines' objects are read in one request;
				// directory numbers and statuses stay null when missing, unlike the numeric and
				// flag fields.
				Map<String, String> m = get(true, SERVICES, line(1), line(2));
				VoxSettings s = new VoxSettings();
				s.setVoiceServiceState(number(m, SERVICES + "Voice"));
				s.setDataServiceState(number(m, SERVICES + "Data"));
				s.setmIpTvServiceStatus(number(m, SERVICES + "IPTV"));
				s.setVoiceServiceAvailable(flag(m, SERVICES + "VoiceAvailable"));
				s.setDataServiceAvailable(flag(m, SERVICES + "DataAvailable"));
				s.setDirectoryNumber(m.get(line(1) + "DirectoryNumber"));
				s.setLineStatus(m.get(line(1) + "Status"));
				s.setDirectoryNumber2(m.get(line(2) + "DirectoryNumber"));
				s.setLine2Status(m.get(line(2) + "Status"));
				return s;
			}
		});
	}

	public ArrayList<VoiceProfileLine> getVoiceProfileLines(boolean retry) {
		ArrayList<VoiceProfileLine> lines = new ArrayList<VoiceProfileLine>();
		try {
			Map<String, String> m = get(retry, PROFILES);
			// The pattern keeps Name and the Line.1 fields of each profile:
			// "...VoiceProfile.2.Line.1.Enable" gives row "2", field "Line.1.Enable"; other lines
			// are ignored.
			for (Map.Entry<String, Map<String, String>> row : rows(m, Pattern.quote(PROFILES) + "(\\d+)\\.(Name|Line\\.1\\.[\\w.]+)").entrySet()) {
				Map<String, String> f = row.getValue();
				VoiceProfileLine line = new VoiceProfileLine();
				line.setInstanceNumber(Integer.parseInt(row.getKey()));
				line.setName(text(f, "Name"));
				line.setEnabled(flag(f, "Line.1.Enable"));
				line.setNumber(text(f, "Line.1.DirectoryNumber"));
				line.setStatus(text(f, "Line.1.Status"));
				line.setCallWaitingEnable(flag(f, "Line.1.CallingFeatures.CallWaitingEnable"));
				lines.add(line);
			}
		} catch (HttpException e) {
			// The failing read comes before any parsing, so the list returned is then empty.
			SahLog.warn(TAG, "getVoiceProfileLines: " + e.getMessage());
		}
		return lines;
	}

	public ArrayList<SipDevice> getSipDevices(boolean retry) {
		ArrayList<SipDevice> devices = new ArrayList<SipDevice>();
		try {
			// One SipDevice per device instance; the row key is kept as the instance number
			// string.
			for (Map.Entry<String, Map<String, String>> row : rows(get(retry, SIP_DEVICES), Pattern.quote(SIP_DEVICES) + "(\\d+)\\.(\\w+)").entrySet()) {
				Map<String, String> f = row.getValue();
				SipDevice d = new SipDevice();
				d.setInstanceNumber(row.getKey());
				d.setUsername(text(f, "Username"));
				d.setPassword(text(f, "Password"));
				d.setDescription(text(f, "Description"));
				d.setHostName(text(f, "HostName"));
				d.setStatus(text(f, "Status"));
				d.setDisplayName(text(f, "DisplayName"));
				d.setOutgoingLineList(VoiceProfileLine.parseLineList(text(f, "OutgoingLineList")));
				d.setAnswerLineList(VoiceProfileLine.parseLineList(text(f, "AnswerLineList")));
				devices.add(d);
			}
		} catch (HttpException e) {
			SahLog.warn(TAG, "getSipDevices: " + e.getMessage());
		}
		return devices;
	}

	/** Whether the station still has the device; true too when the station cannot be asked. */
	public boolean containsSipDevice(SipDevice device) {
		if (device == null) {
			return false;
		}
		try {
			// Present means the reply for that device contains its Username.
			return get(true, SIP_DEVICES + device.getInstanceNumber() + ".").containsKey(SIP_DEVICES + device.getInstanceNumber() + ".Username");
		} catch (HttpException e) {
			return true;
		}
	}

	public boolean deleteSipDevice(String instanceNumber) {
		// Deleting the object removes the device and all its fields on the station; false on any
		// fault.
		return deleteObject(SIP_DEVICES + instanceNumber + ".");
	}

	public ArrayList<Integer> getOutgoingLineList(String instanceNumber) {
		return lineList(instanceNumber, "OutgoingLineList");
	}

	public ArrayList<Integer> getAnswerLineList(String instanceNumber) {
		return lineList(instanceNumber, "AnswerLineList");
	}

	private ArrayList<Integer> lineList(String instanceNumber, String field) {
		try {
			// Null on a station error; parseLineList receives "" when the field is missing.
			return VoiceProfileLine.parseLineList(text(get(true, SIP_DEVICES + instanceNumber + "."), SIP_DEVICES + instanceNumber + "." + field));
		} catch (HttpException e) {
			return null;
		}
	}

	/** Creates the app's SIP account: "0" done, "UsernameAlreadyExist", "TooManySipAccount", "" on error. */
	public String createSipAccount(String username) {
		try {
			// The username check is exact and case-sensitive, and reads all devices before
			// creating one.
			for (Map<String, String> device : rows(get(true, SIP_DEVICES), Pattern.quote(SIP_DEVICES) + "(\\d+)\\.(Username)").values()) {
				if (username.equals(device.get("Username"))) {
					return "UsernameAlreadyExist";
				}
			}
			int n;
			try {
				// Any fault from AddObject is reported as too many accounts.
				n = addObject(SIP_DEVICES);
			} catch (HttpException e) {
				return "TooManySipAccount";
			}
			return set(SIP_DEVICES + n + ".Username", username) ? "0" : "";
		} catch (HttpException e) {
			return "";
		}
	}

	// ------------------------------------------------------------------ LED, DNS, hotspot

	/** Bottom LED (450), glow level 1..5 (453) and top LED (455). */
	public BaseThread requestLedSettings(final Handler h) {
		return start(0, h, 450, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				Map<String, String> m = get(true, LED);
				// 453 and 455 are posted before the 450 result; a missing glow level reads as 0.
				post(h, 453, number(m, LED + "GlowLevel"));
				post(h, 455, flag(m, LED + "TopEnable"));
				return flag(m, LED + "BottomEnable");
			}
		});
	}

	private BaseThread setJob(Handler h, int what, final String name, final String value) {
		// Shared by the single-value writers: FALSE on an exception, otherwise set's result.
		return start(0, h, what, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return set(name, value);
			}
		});
	}

	public BaseThread setBottomLedStatus(Handler h, String enable) {
		return setJob(h, 451, LED + "BottomEnable", enable);
	}

	public BaseThread setLedGlowLevel(Handler h, int glowLevel) {
		return setJob(h, 454, LED + "GlowLevel", String.valueOf(glowLevel));
	}

	public BaseThread setTopLedStatus(Handler h, String enable) {
		return setJob(h, 456, LED + "TopEnable", enable);
	}

	/** DNS blocking flag (459). */
	public BaseThread requestDnsBlockingStatus(Handler h) {
		return start(0, h, 459, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				return flag(get(true, DNS_BLOCKING), DNS_BLOCKING);
			}
		});
	}

	/** Writes the DNS blocking flag ("1"/"0"); 460 carries true, or null on failure. */
	public BaseThread setDnsBlockingStatus(Handler h, final String value) {
		return start(0, h, 460, null, new Job() {
			public Object run(BaseRunnable self) {
				// Null instead of FALSE on failure, so a handler cannot take it for a value.
				return set(DNS_BLOCKING, value) ? Boolean.TRUE : null;
			}
		});
	}

	/** Hotspot sharing state (475). */
	public BaseThread requestFonHotspotStatus(Handler h) {
		return start(0, h, 475, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				VoxSettings s = new VoxSettings();
				s.setFonhotspotStatus(flag(get(true, FON), FON));
				// The application's flag follows the station's on every read.
				CordlessApplication.getInstance().setIsFonStatusEnabled(s.getFonhotspotStatus());
				return s;
			}
		});
	}

	public BaseThread setFonHotspotStatus(Handler h, boolean enable) {
		return setJob(h, 476, FON, String.valueOf(enable));
	}

	// ------------------------------------------------------------------ speed test (TR-143)

	/** WAN addresses, diagnostics interfaces and DSL rates for the speed test (484). */
	public BaseThread requestSpeedTestAddresses(Handler h) {
		return start(0, h, 484, null, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				VoxDynamicObject toc = VoxDynamicObject.getInstance();
				// Needs the table of contents; all six objects, three connections and their DSL
				// interfaces, are read in one request.
				String ip = wan(toc.getIpAdslDataObj()), adsl = wan(toc.getPppAdslDataObj()), vdsl = wan(toc.getPppVdslDataObj());
				String dslIp = dsl(toc.getIpAdslDataObj().getWanDevIdx()), dslA = dsl(toc.getPppAdslDataObj().getWanDevIdx()), dslV = dsl(toc.getPppVdslDataObj().getWanDevIdx());
				Map<String, String> m = get(true, ip, adsl, vdsl, dslIp, dslA, dslV);
				UKIPAddress a = new UKIPAddress();
				a.ipAddress = m.get(ip + "ExternalIPAddress");
				a.pppAdslAddress = m.get(adsl + "ExternalIPAddress");
				a.pppVdslAddress = m.get(vdsl + "ExternalIPAddress");
				// Example: "...WANPPPConnection.1." becomes "...WANPPPConnection.1".
				a.pppAdslInterface = adsl.substring(0, adsl.length() - 1);
				a.pppVdslInterface = vdsl.substring(0, vdsl.length() - 1);
				a.ipDownstream = number(m, dslIp + "DownstreamCurrRate");
				a.adslDownstream = number(m, dslA + "DownstreamCurrRate");
				a.adslUpstream = number(m, dslA + "UpstreamCurrRate");
				a.vdslDownstream = number(m, dslV + "DownstreamCurrRate");
				a.vdslUpstream = number(m, dslV + "UpstreamCurrRate");
				return a;
			}
		});
	}

	/** Starts the station's download test (485); the protocol follows the URL. */
	public BaseThread startDownloadTest(Handler h, String url, String iface, String protocol) {
		// protocol is not sent; only URL and interface are written, together with the start
		// request.
		return start(0, h, 485, Boolean.FALSE, diagnostics(DOWNLOAD, new String[] { "DownloadURL", "Interface" }, new String[] { url, iface }));
	}

	/** Starts the station's upload test (486). */
	public BaseThread startUploadTest(Handler h, String url, String iface, String protocol, int fileLength) {
		// fileLength goes as TestFileLength; protocol is not sent.
		return start(0, h, 486, Boolean.FALSE, diagnostics(UPLOAD, new String[] { "UploadURL", "Interface", "TestFileLength" }, new String[] { url, iface, String.valueOf(fileLength) }));
	}

	private Job diagnostics(final String base, final String[] fields, final String[] values) {
		return new Job() {
			public Object run(BaseRunnable self) {
				// One slot more than fields: DiagnosticsState Requested goes last in the same
				// request. Example for a download: DownloadURL, Interface, DiagnosticsState.
				String[] names = new String[fields.length + 1], all = new String[fields.length + 1];
				for (int n = 0; n < fields.length; n++) {
					names[n] = base + fields[n];
					all[n] = values[n];
				}
				names[fields.length] = base + "DiagnosticsState";
				all[fields.length] = "Requested";
				return set(true, names, all);
			}
		};
	}

	/** Waits up to a minute for a test to end; true when it completed. */
	private Job awaitDiagnostics(final String base) {
		return new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// Polls once a second up to 60 times; "Completed" gives true, a missing state or
				// one starting with "Error" false, and a stopped worker or timeout false too.
				for (int n = 0; n < 60 && self.running; n++) {
					// value() reads with retry, so an expired session is renewed during the wait.
					String state = value(base + "DiagnosticsState");
					if ("Completed".equals(state)) {
						return true;
					}
					if (state == null || state.startsWith("Error")) {
						return false;
					}
					Thread.sleep(1000);
				}
				return false;
			}
		};
	}

	public BaseThread waitForDownloadTest(Handler h) {
		// Download completion posts 487, upload completion 495; a failure posts FALSE.
		return start(0, h, 487, Boolean.FALSE, awaitDiagnostics(DOWNLOAD));
	}

	public BaseThread waitForUploadTest(Handler h) {
		return start(0, h, 495, Boolean.FALSE, awaitDiagnostics(UPLOAD));
	}

	private Job diagnosticsResult(final boolean download) {
		return new Job() {
			public Object run(BaseRunnable self) throws Exception {
				String base = download ? DOWNLOAD : UPLOAD;
				Map<String, String> m = get(true, base);
				// A download reads TotalBytesReceived, an upload TotalBytesSent; empty gives 0,
				// non-numeric text throws and posts null.
				String total = text(m, base + (download ? "TotalBytesReceived" : "TotalBytesSent"));
				return new SpeedTestResult(download, text(m, base + "BOMTime"), text(m, base + "EOMTime"), total.isEmpty() ? 0 : Long.parseLong(total));
			}
		};
	}

	public BaseThread requestDownloadTestResult(Handler h) {
		// Download and upload results share 488; the SpeedTestResult's flag tells them apart.
		return start(0, h, 488, null, diagnosticsResult(true));
	}

	public BaseThread requestUploadTestResult(Handler h) {
		return start(0, h, 488, null, diagnosticsResult(false));
	}

	// ------------------------------------------------------------------ contacts

	private static String[] names(String[] templates, int contact, int phone) {
		String[] names = new String[templates.length];
		for (int n = 0; n < templates.length; n++) {
			// '#' becomes the contact instance and '$' the phone instance:
			// "Contact.#.Phone.$.Number" with 4 and 2 gives "Contact.4.Phone.2.Number".
			names[n] = templates[n].replace("#", String.valueOf(contact)).replace("$", String.valueOf(phone));
		}
		return names;
	}

	/** Adds a contact and its phones to the station's address book; the objects get the station's ids. */
	public boolean addContact(VoxContact contact, List<VoxPhone> phones) throws HttpException {
		// The contact object is created first so its instance number can prefix each phone's
		// AddObject path.
		int id = addObject(CONTACTS);
		contact.setContactId(String.valueOf(id));
		// The name parameters get phone 0 in place of '$'.
		boolean ok = set(true, names(VoxConstants.contactNameParameters, id, 0), contact.getVoxContactNameForVox());
		for (VoxPhone phone : phones) {
			int n = addObject(CONTACTS + id + ".Phone.");
			phone.setContactId(String.valueOf(id));
			phone.setPhoneNumberId(String.valueOf(n));
			// &= keeps going after a failed write, so every phone is tried; a failed AddObject
			// instead throws and ends the loop.
			ok &= set(true, names(VoxConstants.contactPhoneParameters, id, n), phone.getVoxPhoneAttributes());
		}
		return ok;
	}

	public boolean deleteContact(int id) throws HttpException {
		return deleteObject(CONTACTS + id + ".");
	}

	/** Reloads the station's address book into the database (401 true, false on failure). */
	public BaseThread startAddressBookSync(Handler h) {
		return start(0, h, 401, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				// The station is read before the locks are taken, so they are held only for the
				// database work, in the same order as MergeContactsRunnable.
				String xml = getRaw(true, CONTACTS);
				synchronized (settingsLock) {
					synchronized (addressBookLock) {
						SahDBAdapter db = SahDBAdapter.getInstance(ctx());
						db.clearVoxContacts();
						// The old rows are cleared first; an empty reply counts as success without
						// an import.
						return values(xml).isEmpty() || db.importContactsFromXml(xml);
					}
				}
			}
		});
	}

	public void startMergeContacts(Context context) {
		// Runs on a plain thread, not through start(), so no handler hears of it and stopWorker
		// cannot end it.
		new Thread(new MergeContactsRunnable(context), "MergeContacts").start();
	}

	/** Deletes station contacts (431 each, 402 at the end). */
	public BaseThread deleteContacts(final Handler h, final ArrayList<Integer> ids) {
		return start(0, h, 402, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				SahDBAdapter db = SahDBAdapter.getInstance(ctx());
				// The loop stops when the worker is stopped, yet the final result is still true.
				for (int n = 0; n < ids.size() && self.running; n++) {
					// The database row is removed only after the station deleted it; 431 is posted
					// for every id, failed or not.
					if (deleteContact(ids.get(n))) {
						db.deleteVoxContact(ids.get(n));
					}
					post(h, 431, null);
				}
				return true;
			}
		});
	}

	/** Copies phone contacts to the station (431 each, 428 at the end). */
	public BaseThread copyContactsToVox(final Activity activity, final Handler h, final Object lock, final HashMap<Long, Contact> contacts) {
		return start(0, h, 428, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				SahDBAdapter db = SahDBAdapter.getInstance(activity);
				// Iterates over a copy of the keys because the loop writes each freshly read
				// Contact back into the map.
				for (Long id : new ArrayList<Long>(contacts.keySet())) {
					if (!self.running) {
						break;
					}
					Cursor c = SahContactsPhone.getInstance().queryContactById(activity, id);
					try {
						if (c != null && c.moveToFirst()) {
							Contact contact = new Contact(activity, c);
							contacts.put(id, contact);
							VoxContact vox = new VoxContact();
							String[] name = contact.getContactNameForVox();
							vox.setContactFirstName(name[0]);
							vox.setContactLastName(name[1]);
							ArrayList<VoxPhone> phones = new ArrayList<VoxPhone>();
							for (SubContact sub : contact.getSubContactsList()) {
								// Phones are loaded per sub-contact before they are read.
								sub.loadPhones(activity);
								for (Phone p : sub.getPhonesList()) {
									VoxPhone phone = new VoxPhone();
									phone.setPhoneNumber(p.getPhoneNumber());
									int type = p.getPhoneType();
									// Phone types index VoxConstants.phoneTypes; any type outside
									// it is sent as "fixed".
									phone.setType(activity, type >= 0 && type < VoxConstants.phoneTypes.length ? VoxConstants.phoneTypes[type] : "fixed");
									phones.add(phone);
								}
							}
							// The database insert happens only when the station accepted every
							// write, under the caller's lock; a thrown HttpException ends the
							// whole copy with FALSE, the cursor still closed in finally.
							if (addContact(vox, phones)) {
								// Phones are attached only now, after addContact gave them their
								// station ids.
								for (VoxPhone phone : phones) {
									vox.addPhone(phone);
								}
								synchronized (lock) {
									db.insertVoxContact(vox);
								}
							}
						}
					} finally {
						close(c);
					}
					post(h, 431, null);
				}
				return true;
			}
		});
	}

	/** Copies station contacts to the phone (431 each, 430 at the end). */
	public BaseThread copyContactsToPhone(final Handler h, final ArrayList<Integer> ids) {
		return start(0, h, 430, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				SahDBAdapter db = SahDBAdapter.getInstance(ctx());
				for (int n = 0; n < ids.size() && self.running; n++) {
					VoxContact contact = db.getVoxContact(ids.get(n));
					if (contact != null) {
						// Ids missing from the database are skipped, but 431 is still posted.
						SahContactsPhone.getInstance().insertContact(ctx(), contact);
					}
					post(h, 431, null);
				}
				return true;
			}
		});
	}

	/** Saves a new phone contact: 447 with its id under "new_contact", or 441. */
	public BaseThread insertPhoneContacts(final Handler h, final ArrayList<Phone> phones, final String firstName, final String lastName, final String company, final Bitmap picture) {
		// Started with no handler and what 0; this job sends its own message with a Bundle
		// instead.
		return start(0, null, 0, null, new Job() {
			public Object run(BaseRunnable self) {
				VoxContact contact = new VoxContact();
				contact.setContactFirstName(firstName);
				contact.setContactLastName(lastName);
				ContentProviderResult[] res = SahContactsPhone.getInstance().insertContactWithDetails(ctx(), contact, phones, company, picture);
				long id = -1;
				if (res != null && res.length > 0 && res[0].uri != null) {
					// The first result's id is used as a raw contact id, whose row gives the
					// contact id.
					Cursor c = ctx().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts.CONTACT_ID },
							ContactsContract.RawContacts._ID + "=?", new String[] { String.valueOf(ContentUris.parseId(res[0].uri)) }, null);
					if (c != null && c.moveToFirst()) {
						id = c.getLong(0);
					}
					close(c);
				}
				if (h != null) {
					Message msg = h.obtainMessage(id == -1 ? 441 : 447);
					Bundle data = new Bundle();
					// The long id is cast to int for the Bundle; -1 goes with 441.
					data.putInt("new_contact", (int) id);
					msg.setData(data);
					h.sendMessage(msg);
				}
				return null;
			}
		});
	}

	// ------------------------------------------------------------------ call logs and messages

	private static final String CALLS = "(\\d+)\\.Line\\.(\\d+)\\.X_JUNGO_COM_CallLog\\.Call\\.(\\d+)\\.(\\w+)";

	/** Reloads the station's call logs of every line into the database (404). */
	public BaseThread startCallLogSync(Handler h) {
		return start(0, h, 404, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				ArrayList<VoxCallLog> logs = new ArrayList<VoxCallLog>();
				for (Map.Entry<String, Map<String, String>> row : rows(get(true, PROFILES), Pattern.quote(PROFILES) + CALLS).entrySet()) {
					String[] key = row.getKey().split("\\.");
					Map<String, String> f = row.getValue();
					VoxCallLog log = new VoxCallLog();
					log.setCallLogId(key[2]);
					log.setCallVoiceProfile(key[0]);
					log.setCallLogLine(key[1]);
					log.setFirstName(f.get("FirstName"));
					log.setLastName(f.get("LastName"));
					log.setNumber(f.get("Number"));
					// DateTime and the other text() fields read "" when missing; the f.get ones
					// keep null.
					log.setDateAndTime(text(f, "DateTime"));
					log.setPhoneType(f.get("PhoneType"));
					log.setCallType(f.get("Type"));
					log.setCallDisplayed(text(f, "Displayed"));
					log.setBillableDuration(text(f, "BillableDuration"));
					log.setSource(text(f, "Source"));
					logs.add(log);
				}
				// Clear and insert happen under callLogsLock, which startMessageSync also takes.
				synchronized (callLogsLock) {
					SahDBAdapter db = SahDBAdapter.getInstance(ctx());
					db.clearCallLogs();
					db.insertItems("voxcalllogs", logs);
				}
				return true;
			}
		});
	}

	/** Deletes one call log entry (408). */
	public BaseThread deleteCallLog(Handler h, final int id, final int voiceProfile, final int line) {
		return start(0, h, 408, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return deleteObject(PROFILES + voiceProfile + ".Line." + line + ".X_JUNGO_COM_CallLog.Call." + id + ".");
			}
		});
	}

	/** Deletes every call log entry (407). */
	public BaseThread deleteAllCallLogs(Handler h) {
		return start(0, h, 407, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				boolean ok = true;
				// Each entry is deleted with its own request and failures don't stop the loop;
				// true only when every delete worked.
				for (String key : rows(get(true, PROFILES), Pattern.quote(PROFILES) + CALLS).keySet()) {
					String[] k = key.split("\\.");
					ok &= deleteObject(PROFILES + k[0] + ".Line." + k[1] + ".X_JUNGO_COM_CallLog.Call." + k[2] + ".");
				}
				return ok;
			}
		});
	}

	/** Marks call log entries displayed on the station and in the database (434). */
	public BaseThread sendMissedCallsDisplayed(Handler h, final List<VoxCallLogTag> tags) {
		return start(0, h, 434, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				String[] names = new String[tags.size()], values = new String[tags.size()];
				for (int n = 0; n < tags.size(); n++) {
					VoxCallLogTag t = tags.get(n);
					names[n] = PROFILES + t.getCallLogVoiceProfile() + ".Line." + t.getCallLogLine() + ".X_JUNGO_COM_CallLog.Call." + t.getCallLogId() + ".Displayed";
					values[n] = "true";
				}
				// An empty list skips the request and succeeds; the database is marked only after
				// the station accepted all entries in one request.
				boolean ok = tags.isEmpty() || set(true, names, values);
				if (ok) {
					for (VoxCallLogTag t : tags) {
						SahDBAdapter.getInstance(ctx()).markCallLogDisplayed(t.getCallLogId());
					}
				}
				return ok;
			}
		});
	}

	/** Reloads the station's messages (voicemail notices, SMS) into the database (409). */
	public BaseThread startMessageSync(Handler h) {
		return start(0, h, 409, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) throws Exception {
				ArrayList<VoxCommunication> list = new ArrayList<VoxCommunication>();
				// The message instance number becomes the id; Type, Text, Replied and Number stay
				// null when missing.
				for (Map.Entry<String, Map<String, String>> row : rows(get(true, MESSAGES), Pattern.quote(MESSAGES) + "(\\d+)\\.(\\w+)").entrySet()) {
					Map<String, String> f = row.getValue();
					VoxCommunication c = new VoxCommunication();
					c.setCommunicationId(row.getKey());
					c.setCommunicationType(f.get("Type"));
					c.setCommunicationText(f.get("Text"));
					c.setCommunicationDateAndTime(text(f, "DateTime"));
					c.setCommunicationReplied(f.get("Replied"));
					c.setCommunicationNumber(f.get("Number"));
					c.setCommunicationIpLine(text(f, "IpLine"));
					list.add(c);
				}
				synchronized (callLogsLock) {
					SahDBAdapter db = SahDBAdapter.getInstance(ctx());
					db.clearCommunications();
					db.insertItems("voxcommunications", list);
				}
				return true;
			}
		});
	}

	/** Deletes a message (voicemail) (411). */
	public BaseThread deleteMessage(Handler h, final int id) {
		return start(0, h, 411, Boolean.FALSE, new Job() {
			public Object run(BaseRunnable self) {
				return deleteObject(MESSAGES + id + ".");
			}
		});
	}

	/** Marks a message read on the station. */
	public BaseThread markMessageRead(final int id) {
		return start(0, null, 0, null, new Job() {
			public Object run(BaseRunnable self) {
				// No handler hears the outcome; set() only logs a failure.
				return set(MESSAGES + id + ".Type", "inbox");
			}
		});
	}

	// ------------------------------------------------------------------ hotspot community SOAP

	/**
	 * Posts a hotspot-community SOAP request: the body is named after the template ("loginRequestBody"
	 * gives a login element) with one child per key; user and password go as Basic authorization.
	 */
	public String executeRequest(String template, String[] keys, String[] values, String url, String user, String password) throws HttpException {
		String operation = template.replace("RequestBody", "");
		// Element names are used as given and only values are escaped.
		StringBuilder b = new StringBuilder("<").append(operation).append(">");
		for (int n = 0; n < keys.length; n++) {
			b.append('<').append(keys[n]).append('>').append(esc(values[n])).append("</").append(keys[n]).append('>');
		}
		b.append("</").append(operation).append(">");
		try {
			// SOAPAction carries the operation name, and user and password go as Basic
			// authorization.
			return post(url, envelope(b.toString()), "Authorization", basicAuth(user, password), "SOAPAction", operation);
		} catch (UnknownHostException e) {
			throw new HttpException(e.getMessage());
		}
	}

	private static String basicAuth(String user, String password) {
		// NO_WRAP keeps the Base64 text on one line, as a header value must be.
		return "Basic " + Base64.encodeToString((user + ":" + password).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	public String sendRequest(String template, String[] keys, String[] values, String url, String user, String password) throws HttpException {
		return executeRequest(template, keys, values, url, user, password);
	}

	public String sendSoapRequest(String template, String[] keys, String[] values, String url, String user, String password) throws HttpException {
		return executeRequest(template, keys, values, url, user, password);
	}

	// ------------------------------------------------------------------ XML helpers

	/** The ParameterValueStruct elements of a CWMP reply. */
	public static NodeList parseXmlParameters(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Forbidding DOCTYPE stops the parser from reading DTDs or expanding entities; a
			// parser without the feature carries on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		int start = xml.indexOf("<?xml");
		// Text before the XML declaration is dropped, since a parser rejects content ahead of it.
		InputSource source = new InputSource(new StringReader(start > 0 ? xml.substring(start) : xml));
		return factory.newDocumentBuilder().parse(source).getElementsByTagName("ParameterValueStruct");
	}

	public static String getNodeText(Node node) {
		// Delegates to HttpCall so both read node text the same way.
		return HttpCall.getNodeText(node);
	}

	/** Text of the first element named tag (any namespace prefix), or null. */
	public static String getXmlTagValue(String xml, String tag) {
		// Example: "<cwmp:FaultCode>9001</cwmp:FaultCode>" with tag FaultCode gives "9001"; DOTALL
		// lets the text span lines, and the lazy match stops at the first closing tag.
		Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</(?:[\\w-]+:)?" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	public static String getXmlElementValue(String xml, String tag) {
		// These three are aliases of getXmlTagValue.
		return getXmlTagValue(xml, tag);
	}

	public static String extractTagValue(String xml, String tag) {
		return getXmlTagValue(xml, tag);
	}

	public static String getTagValue(String xml, String tag) {
		return getXmlTagValue(xml, tag);
	}
}
