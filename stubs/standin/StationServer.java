package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the home station, a device that cannot be had here. It listens on the address that
 * gateway.example resolves to (the hosts file points it at this machine: 127.0.0.1) with
 * HTTPS (certificate from station.p12 beside this file) and answers only from its state, seeded
 * from station.properties:
 * - port 6699, POST /dashboard_data_model.cgi: the CWMP data model, a store of parameter names and
 *   values. SetClientCertificate pairs the app (a known certificate is accepted; a new one waits
 *   until the user's step on the station, the parameter X_JUNGO_COM_Pairing.UserAction, is
 *   "Accept" or "Refuse") and always sets the dashboard_cookie_session_id cookie, authorized only
 *   on success. While X_JUNGO_COM_LoginManagement.Password holds a password, SetClientCertificate
 *   first needs it as Basic authorization: fault 9800 without one, 9801 for another.
 *   GetParameterValues, SetParameterValues, AddObject, DeleteObject and FactoryReset need an
 *   authorized cookie. A Wi-Fi's SSID (1-32 characters) and KeyPassphrase (8-63) are
 *   checked: SetParameterValues with another value sets nothing and answers fault 9007.
 * - port 8443, /home_master/...: JSON documents (wlans, guest_scheduler, lanhosts,
 *   green_wifi/scheduler); GET answers the stored document (a list filtered by the query's
 *   fields), PUT stores the fields sent (on path/<id>, into that list's element with this id);
 *   the wlans are the data model's WLANConfigurations, so both show one enable and ssid.
 * - UDP multicast EVENTS_GROUP:EVENTS_PORT: the network events of a device joining (connectDevice).
 * Run standalone with main(); tests use start() and stop().
 */
public class StationServer {

	public static final int DATA_MODEL_PORT = 6699;
	public static final int REST_PORT = 8443;
	public static final String USER_ACTION = "InternetGatewayDevice.X_JUNGO_COM_Pairing.UserAction";
	/** The station's login password; empty: none, pairing and login need no password. */
	public static final String LOGIN_PASSWORD = "InternetGatewayDevice.X_JUNGO_COM_LoginManagement.Password";
	private static final String CLIENTS = "InternetGatewayDevice.X_JUNGO_COM_Pairing.Client.";
	private static final String COOKIE = "dashboard_cookie_session_id";
	private static final String HOSTS = "InternetGatewayDevice.LANDevice.1.Hosts.Host.";
	/** The station's network events: multicast group and port the app listens on. */
	public static final String EVENTS_GROUP = "239.0.1.1";
	public static final int EVENTS_PORT = 10300;

	private static StationServer running;

	private final File dir;
	private final TreeMap<String, String> params = new TreeMap<String, String>(StationServer::compareNames);
	private final Map<String, String> docs = new HashMap<String, String>();
	private final Map<String, Integer> lastInstance = new HashMap<String, Integer>();
	private final Set<String> sessions = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private SSLServerSocket dataModel, rest;
	private volatile String lastCookie;
	private int notifyNumber;

	private StationServer(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		StationServer station = start();
		System.out.println("Station stand-in on " + InetAddress.getByName("gateway.example").getHostAddress() + ":" + DATA_MODEL_PORT + " and :" + REST_PORT
				+ "; type accept or refuse to press the station's pairing button");
		java.io.BufferedReader console = new java.io.BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			if (line.trim().equalsIgnoreCase("accept") || line.trim().equalsIgnoreCase("refuse")) {
				station.set(USER_ACTION, line.trim().equalsIgnoreCase("accept") ? "Accept" : "Refuse");
			}
		}
		Thread.currentThread().join();
	}

	/** Starts the stand-in once (folder from -Dstandin.dir, default stubs/standin); later calls return it. */
	public static synchronized StationServer start() throws Exception {
		if (running == null) {
			StationServer s = new StationServer(new File(System.getProperty("standin.dir", "stubs/standin")));
			s.seed();
			SSLContext tls = Tls.serverContext(new File(s.dir, "station.p12"));
			InetAddress local = InetAddress.getByName("gateway.example");
			s.dataModel = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(DATA_MODEL_PORT, 50, local);
			s.rest = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(REST_PORT, 50, local);
			s.listen(s.dataModel, false);
			s.listen(s.rest, true);
			running = s;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			try {
				running.dataModel.close();
				running.rest.close();
			} catch (IOException e) {
				// already closed
			}
			running = null;
		}
	}

	/** Reads a parameter, as the station's own panel would. */
	public synchronized String get(String name) {
		return params.get(name);
	}

	/** Reads a home_master document (e.g. "wlans"), as the station's own panel would. */
	public synchronized String document(String path) {
		return path.equals("wlans") ? wlans(docs.get(path)) : docs.get(path);
	}

	/** Sets a parameter, as a user does on the station itself (e.g. USER_ACTION "Accept"). */
	public synchronized void set(String name, String value) {
		params.put(name, value);
	}

	/**
	 * A device joins the home network, as one does by itself: a new Hosts.Host row (a known MAC's row
	 * is active again), then the station's
	 * UDP event on the multicast group EVENTS (TTL 0: it stays on this machine), 206 when the WPS push
	 * button of a Wi-Fi was on (which ends it), 300 otherwise.
	 */
	public synchronized void connectDevice(String mac, String name, String interfaceType) {
		int n = 1;
		while (params.containsKey(HOSTS + n + ".MACAddress") && !mac.equals(params.get(HOSTS + n + ".MACAddress"))) {
			n++;
		}
		if (mac.equals(params.get(HOSTS + n + ".MACAddress"))) {
			params.put(HOSTS + n + ".Active", "true"); // a known device keeps its row and address
		} else {
			String[] fields = { "HostName", "MACAddress", "IPAddress", "InterfaceType", "Active", "X_JUNGO_COM_Guest" };
			String[] values = { name, mac, "192.168.1." + (100 + n), interfaceType, "true", "false" };
			for (int i = 0; i < fields.length; i++) {
				params.put(HOSTS + n + "." + fields[i], values[i]);
			}
		}
		int event = 300;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey().endsWith(".WPS.X_JUNGO_COM_Command") && e.getValue().startsWith("StartPushButton")) {
				e.setValue("");
				event = 206;
			}
		}
		byte[] b = ("NOTIFY:" + (++notifyNumber) + "\nEVENT:" + event + "\n\r\n" + name).getBytes(StandardCharsets.UTF_8);
		try (MulticastSocket s = new MulticastSocket()) {
			s.setTimeToLive(0);
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName(EVENTS_GROUP), EVENTS_PORT));
		} catch (IOException e) {
			System.err.println("station stand-in: event " + e);
		}
	}

	public synchronized boolean isSession(String id) {
		return sessions.contains(id);
	}

	/** The station forgets every session, as after its own restart: later calls need a new login. */
	public synchronized void endSessions() {
		sessions.clear();
	}

	/** Session cookie of the last request received, or null. */
	public String lastCookie() {
		return lastCookie;
	}

	private synchronized void seed() throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "station.properties")), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		params.clear();
		docs.clear();
		lastInstance.clear();
		sessions.clear();
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("home_master/")) {
				docs.put(key.substring("home_master/".length()), p.getProperty(key));
			} else {
				params.put(key, p.getProperty(key));
			}
		}
	}

	/** Orders names by their dot-separated parts, instance numbers numerically. */
	static int compareNames(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = x[i].matches("\\d+") && y[i].matches("\\d+") ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.length, y.length);
	}

	// ------------------------------------------------------------------ HTTP

	private void listen(final SSLServerSocket server, final boolean isRest) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> exchange(s, isRest), "station-exchange").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "station-" + server.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("ISO-8859-1");
	}

	/** One request per connection: request line, headers, Content-Length body; the reply closes it. */
	private void exchange(Socket socket, boolean isRest) {
		try (Socket s = socket) {
			s.setSoTimeout(15000);
			InputStream in = s.getInputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			for (int n = 0; n < body.length; ) {
				int r = in.read(body, n, body.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			Matcher m = Pattern.compile(COOKIE + "=([^;\\s]+)").matcher(headers.getOrDefault("cookie", ""));
			String cookie = m.find() ? m.group(1) : null;
			lastCookie = cookie;
			String text = new String(body, StandardCharsets.UTF_8);
			Map<String, String> replyHeaders = new HashMap<String, String>();
			String[] reply = isRest ? rest(request[0], request[1], cookie, text)
					: request[1].equals("/dashboard_data_model.cgi") ? dataModel(text, cookie, headers.get("authorization"), replyHeaders) : new String[] { "404", "" };
			byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply[0]).append(reply[0].equals("200") ? " OK" : " Error").append("\r\n");
			head.append("Content-Type: ").append(isRest ? "application/json" : "text/xml; charset=utf-8").append("\r\n");
			for (Map.Entry<String, String> h : replyHeaders.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream o = s.getOutputStream();
			o.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			o.write(out);
			o.flush();
		} catch (Exception e) {
			System.err.println("station stand-in: " + e);
		}
	}

	// ------------------------------------------------------------------ CWMP data model

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String[] fault(int code, String text) {
		return new String[] { "500", envelope("<SOAP-ENV:Fault><faultcode>Client</faultcode><faultstring>CWMP fault</faultstring><detail><cwmp:Fault><FaultCode>"
				+ code + "</FaultCode><FaultString>" + text + "</FaultString></cwmp:Fault></detail></SOAP-ENV:Fault>") };
	}

	private static String[] ok(String body) {
		return new String[] { "200", envelope(body) };
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private synchronized String[] dataModel(String xml, String cookie, String authorization, Map<String, String> replyHeaders) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element body = null;
		NodeList all = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagName("*");
		for (int i = 0; i < all.getLength() && body == null; i++) {
			if (((Element) all.item(i)).getTagName().matches("(\\w+:)?Body")) {
				body = (Element) all.item(i);
			}
		}
		Element rpc = null;
		for (Node n = body == null ? null : body.getFirstChild(); n != null && rpc == null; n = n.getNextSibling()) {
			rpc = n instanceof Element ? (Element) n : null;
		}
		if (rpc == null) {
			return fault(9003, "Invalid arguments");
		}
		String method = rpc.getTagName().replaceFirst("^\\w+:", "");
		if (method.equals("SetClientCertificate")) {
			return pair(text(rpc, "ClientCertificate"), authorization, replyHeaders);
		}
		if (cookie == null || !sessions.contains(cookie)) {
			return fault(9001, "Request denied");
		}
		switch (method) {
		case "GetParameterValues": {
			StringBuilder list = new StringBuilder();
			NodeList names = rpc.getElementsByTagName("string");
			for (int i = 0; i < names.getLength(); i++) {
				String name = names.item(i).getTextContent().trim();
				boolean partial = name.endsWith(".") || name.isEmpty();
				if (!partial && !params.containsKey(name)) {
					return fault(9005, "Invalid parameter name " + name);
				}
				for (Map.Entry<String, String> e : params.subMap(name, true, partial ? name + Character.MAX_VALUE : name, !partial).entrySet()) {
					if (e.getKey().startsWith(name)) {
						list.append("<ParameterValueStruct><Name>").append(esc(e.getKey())).append("</Name><Value>").append(esc(e.getValue())).append("</Value></ParameterValueStruct>");
					}
				}
			}
			return ok("<cwmp:GetParameterValuesResponse><ParameterList>" + list + "</ParameterList></cwmp:GetParameterValuesResponse>");
		}
		case "SetParameterValues": {
			NodeList structs = rpc.getElementsByTagName("ParameterValueStruct");
			for (int i = 0; i < structs.getLength(); i++) {
				String name = text((Element) structs.item(i), "Name"), value = text((Element) structs.item(i), "Value");
				// a Wi-Fi takes a WPA passphrase of 8 to 63 characters and a name of 1 to 32; nothing is set otherwise
				if (name.endsWith(".KeyPassphrase") && (value.length() < 8 || value.length() > 63) || name.endsWith(".SSID") && (value.isEmpty() || value.length() > 32)) {
					return fault(9007, "Invalid parameter value " + name);
				}
			}
			for (int i = 0; i < structs.getLength(); i++) {
				params.put(text((Element) structs.item(i), "Name"), text((Element) structs.item(i), "Value"));
			}
			return ok("<cwmp:SetParameterValuesResponse><Status>0</Status></cwmp:SetParameterValuesResponse>");
		}
		case "AddObject": {
			String path = text(rpc, "ObjectName");
			if (!path.endsWith(".")) {
				return fault(9005, "Invalid object name " + path);
			}
			int n = lastInstance.getOrDefault(path, 0);
			for (String name : params.tailMap(path).keySet()) {
				if (!name.startsWith(path)) {
					break;
				}
				String part = name.substring(path.length()).split("\\.")[0];
				n = part.matches("\\d+") ? Math.max(n, Integer.parseInt(part)) : n;
			}
			lastInstance.put(path, n + 1);
			return ok("<cwmp:AddObjectResponse><InstanceNumber>" + (n + 1) + "</InstanceNumber><Status>0</Status></cwmp:AddObjectResponse>");
		}
		case "DeleteObject": {
			String path = text(rpc, "ObjectName");
			boolean found = false;
			for (Iterator<String> it = params.tailMap(path).keySet().iterator(); it.hasNext(); ) {
				if (!it.next().startsWith(path)) {
					break;
				}
				it.remove();
				found = true;
			}
			Matcher m = Pattern.compile("(.*\\.)(\\d+)\\.").matcher(path);
			if (!found && !(m.matches() && Integer.parseInt(m.group(2)) <= lastInstance.getOrDefault(m.group(1), 0))) {
				return fault(9005, "Invalid object name " + path);
			}
			return ok("<cwmp:DeleteObjectResponse><Status>0</Status></cwmp:DeleteObjectResponse>");
		}
		case "FactoryReset":
			seed();
			return ok("<cwmp:FactoryResetResponse></cwmp:FactoryResetResponse>");
		default:
			return fault(9000, "Method not supported");
		}
	}

	/** A paired certificate opens a session; a new one waits for the user's step on the station. */
	private String[] pair(String certificate, String authorization, Map<String, String> replyHeaders) {
		String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		replyHeaders.put("Set-Cookie", COOKIE + "=" + session + "; Path=/");
		// a login-management password, when the station holds one, comes first: Basic authorization
		String password = params.getOrDefault(LOGIN_PASSWORD, "");
		if (!password.isEmpty()) {
			if (authorization == null || !authorization.startsWith("Basic ")) {
				return fault(9800, "Login password required");
			}
			String sent = new String(java.util.Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			if (!sent.substring(sent.indexOf(':') + 1).equals(password)) {
				return fault(9801, "Wrong login password");
			}
		}
		boolean paired = !certificate.isEmpty() && params.subMap(CLIENTS, CLIENTS + Character.MAX_VALUE).containsValue(certificate);
		String action = params.getOrDefault(USER_ACTION, "");
		if (!paired && !certificate.isEmpty() && !action.isEmpty()) {
			params.put(USER_ACTION, "");
			if (!action.equals("Accept")) {
				return fault(9001, "Pairing refused on the station");
			}
			int n = 1;
			while (params.containsKey(CLIENTS + n + ".Certificate")) {
				n++;
			}
			params.put(CLIENTS + n + ".Certificate", certificate);
			paired = true;
		}
		if (paired) {
			sessions.add(session);
		}
		return ok("<cwmp:SetClientCertificateResponse><Status>" + (paired ? 0 : 1) + "</Status></cwmp:SetClientCertificateResponse>");
	}

	// ------------------------------------------------------------------ home_master REST

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The REST wlans are the data model's WLANConfigurations ("<lan>_<wlan>"): both show one state. */
	private static final String[][] WLAN_FIELDS = { { "enable", "Enable" }, { "ssid", "SSID" } };

	private static String wlanPath(String id) {
		String[] n = id.split("_");
		return "InternetGatewayDevice.LANDevice." + n[0] + ".WLANConfiguration." + n[n.length - 1] + ".";
	}

	private String wlans(String doc) {
		JsonArray list = JsonParser.parseString(doc).getAsJsonArray();
		for (JsonElement e : list) {
			for (String[] f : WLAN_FIELDS) {
				String value = params.get(wlanPath(e.getAsJsonObject().get("id").getAsString()) + f[1]);
				if (value != null) {
					e.getAsJsonObject().add(f[0], f[0].equals("enable") ? new JsonPrimitive(Boolean.valueOf(value)) : new JsonPrimitive(value));
				}
			}
		}
		return list.toString();
	}

	private synchronized String[] rest(String method, String target, String cookie, String body) {
		if (cookie == null || !sessions.contains(cookie)) {
			return new String[] { "403", "{\"error\":\"forbidden\"}" };
		}
		if (!target.startsWith("/home_master/")) {
			return new String[] { "404", "{}" };
		}
		String[] pathQuery = target.substring("/home_master/".length()).split("\\?", 2);
		String path = pathQuery[0];
		if (method.equals("GET")) {
			String doc = path.equals("wlans") ? wlans(docs.get(path)) : docs.get(path);
			if (doc == null) {
				return new String[] { "404", "{}" };
			}
			if (pathQuery.length < 2 || !doc.trim().startsWith("[")) {
				return new String[] { "200", doc };
			}
			JsonArray found = new JsonArray();
			for (JsonElement e : JsonParser.parseString(doc).getAsJsonArray()) {
				boolean match = true;
				for (String pair : pathQuery[1].split("&")) {
					String[] kv = pair.split("=", 2);
					JsonElement v = e.getAsJsonObject().get(kv[0]);
					match &= v != null && v.isJsonPrimitive() && v.getAsString().equals(kv.length > 1 ? decode(kv[1]) : "");
				}
				if (match) {
					found.add(e);
				}
			}
			return new String[] { "200", found.toString() };
		}
		if (!method.equals("PUT")) {
			return new String[] { "405", "{}" };
		}
		int slash = path.lastIndexOf('/');
		String collection = slash < 0 ? null : docs.get(path.substring(0, slash));
		if (collection == null || !collection.trim().startsWith("[")) {
			JsonElement sent = JsonParser.parseString(body), stored = docs.containsKey(path) ? JsonParser.parseString(docs.get(path)) : null;
			if (sent.isJsonObject() && stored != null && stored.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) {
					stored.getAsJsonObject().add(e.getKey(), e.getValue());
				}
				sent = stored;
			}
			docs.put(path, sent.toString());
			return new String[] { "200", sent.toString() };
		}
		JsonArray list = JsonParser.parseString(collection).getAsJsonArray();
		String id = decode(path.substring(slash + 1));
		JsonObject item = null;
		for (JsonElement e : list) {
			JsonElement v = e.getAsJsonObject().get("id");
			item = item == null && v != null && v.getAsString().equals(id) ? e.getAsJsonObject() : item;
		}
		if (item == null) {
			item = new JsonObject();
			item.addProperty("id", id);
			list.add(item);
		}
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
			item.add(e.getKey(), e.getValue());
		}
		docs.put(path.substring(0, slash), list.toString());
		for (int k = 0; path.startsWith("wlans/") && k < WLAN_FIELDS.length; k++) {
			if (item.has(WLAN_FIELDS[k][0])) {
				params.put(wlanPath(id) + WLAN_FIELDS[k][1], item.get(WLAN_FIELDS[k][0]).getAsString());
			}
		}
		return new String[] { "200", item.toString() };
	}
}
