package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the safe-network (VRS) server's mobile API, https://api.example/vrs/mobileapi (and
 * test.example), an outside server that cannot be reached here. It listens with HTTPS on port 443 of
 * the address api.example resolves to (stubs/hosts) and answers only from its state, seeded from
 * vrs.json beside this file (the account's PIN and e-mail, and the documents by path):
 * - POST /v1/apitoken issues a key pair (pubKey, hex privKey) and keeps it;
 * - every other request must carry Xrs-ts and Authentication "pubKey:signature", the Base64
 *   HMAC-SHA256 under that pubKey's privKey of the method, /vrs/mobileapi + path, Content-Type, the
 *   body's length (-1 without one), the body and Xrs-ts, one per line; an unknown key or a wrong
 *   signature gets 401;
 * - POST /v1/registration {email} registers the account (201); POST /v1/pin/validation {pin}
 *   answers 200 or 403; POST /v1/pin/recovery mails the PIN to the registered address (mails());
 *   both answer 400 while the account is not registered;
 * - PUT .../associations/devices/<mac>/profiletype {type} sets the device's profile type in
 *   /v1/devices; PUT .../devices/<mac>/profile stores the profile and marks it present there;
 * - POST /v1/unlock/authorize and /v1/unlock/reject {token} answer a pending unlock request
 *   (requestUnlock(), as a blocked device asks) once, else 404; an authorized one marks the device's
 *   temporary override;
 * - any other GET answers the stored document or 404, any other PUT stores its body.
 * The app's token request uses the platform's trust: this machine trusts vrs.p12 as a phone trusts
 * a public CA's certificate (javax.net.ssl.trustStore, set by the test runner before any TLS use).
 * Certificate: vrs.p12, made with
 *   keytool -genkeypair -alias vrs -keyalg RSA -keysize 2048 -validity 18000 -startdate 2020/01/01
 *     -dname "CN=api.example, O=VRS stand-in" -ext SAN=dns:api.example,dns:test.example
 *     -storetype PKCS12 -keystore vrs.p12 -storepass standin
 */
public class VrsServer {

	public static final String HOST = "api.example";
	private static final String BASE = "/vrs/mobileapi";
	private static final Pattern DEVICE_PATH = Pattern.compile("/v1/(webfilter|timelock)/(associations/)?devices/([^/]+)/(profile|profiletype)");

	private static VrsServer running;

	private final JsonObject account, docs;
	private final Map<String, String> keys = new HashMap<String, String>();
	private final Map<String, String[]> unlocks = new HashMap<String, String[]>();
	private final List<String> mails = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	private VrsServer(JsonObject seed) {
		account = seed.getAsJsonObject("account");
		docs = seed.getAsJsonObject("documents");
	}

	/** Starts the stand-in once (folder from -Dstandin.dir, default stubs/standin); later calls return it. */
	public static synchronized VrsServer start() throws Exception {
		if (running == null) {
			File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
			try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "vrs.json")), StandardCharsets.UTF_8)) {
				running = new VrsServer(JsonParser.parseReader(in).getAsJsonObject());
			}
			File p12 = new File(dir, "vrs.p12");
			SSLContext tls = Tls.serverContext(p12);
			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", running::exchange);
			server.start();
		}
		return running;
	}

	/** The stored document at path (e.g. "/v1/webfilter/status"), as JSON text, or null. */
	public synchronized String get(String path) {
		return docs.has(path) ? docs.get(path).toString() : null;
	}

	/** Forgets every issued key, as after a server reset: the app's signed requests are refused. */
	public synchronized void revokeKeys() {
		keys.clear();
	}

	/** A blocked device asks to be unlocked (type "webfilter" or "timelock"); the token the parent's push carries. */
	public synchronized String requestUnlock(String mac, String type) {
		String token = hex(8);
		unlocks.put(token, new String[] { mac, type });
		return token;
	}

	/** The mails sent to the account's address, "address: text". */
	public synchronized List<String> mails() {
		return new ArrayList<String>(mails);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private void exchange(HttpExchange x) throws java.io.IOException {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		InputStream body = x.getRequestBody();
		for (int n = body.read(); n >= 0; n = body.read()) {
			in.write(n);
		}
		String[] reply;
		try {
			reply = answer(x.getRequestMethod(), x.getRequestURI().getRawPath(), x.getRequestHeaders().getFirst("Content-Type"),
					x.getRequestHeaders().getFirst("Xrs-ts"), x.getRequestHeaders().getFirst("Authentication"), in.toString("UTF-8"));
		} catch (RuntimeException e) {
			reply = new String[] { "400", "{\"error\":\"" + e.getClass().getSimpleName() + "\"}" };
		}
		byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	private boolean signed(String method, String path, String type, String ts, String auth, String body) {
		int colon = auth == null ? -1 : auth.indexOf(':');
		String priv = colon < 0 ? null : keys.get(auth.substring(0, colon));
		if (priv == null || ts == null) {
			return false;
		}
		String length = body.isEmpty() ? "-1" : String.valueOf(body.getBytes(StandardCharsets.UTF_8).length);
		String text = method + "\n" + BASE + path + "\n" + type + "\n" + length + "\n" + body + "\n" + ts;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			byte[] key = new byte[priv.length() / 2];
			for (int i = 0; i < key.length; i++) {
				key[i] = (byte) Integer.parseInt(priv.substring(2 * i, 2 * i + 2), 16);
			}
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			byte[] expected = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return MessageDigest.isEqual(expected, Base64.getDecoder().decode(auth.substring(colon + 1)));
		} catch (Exception e) {
			return false;
		}
	}

	private JsonObject device(String mac) {
		for (String list : new String[] { "oldDevices", "recentDevices" }) {
			for (JsonElement d : docs.getAsJsonObject("/v1/devices").getAsJsonArray(list)) {
				if (d.getAsJsonObject().get("macaddr").getAsString().equalsIgnoreCase(mac)) {
					return d.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The device's timelock or webfilter state in /v1/devices. */
	private static JsonObject filter(JsonObject device, String type) {
		return type.equals("timelock") ? device.getAsJsonArray("timelock").get(0).getAsJsonObject() : device.getAsJsonObject("webfilter");
	}

	private synchronized String[] answer(String method, String target, String type, String ts, String auth, String body) {
		if (!target.startsWith(BASE + "/")) {
			return new String[] { "404", "" };
		}
		String path = target.substring(BASE.length());
		if (method.equals("POST") && path.equals("/v1/apitoken")) {
			JsonObject pair = new JsonObject();
			pair.addProperty("pubKey", hex(16));
			pair.addProperty("privKey", hex(32));
			keys.put(pair.get("pubKey").getAsString(), pair.get("privKey").getAsString());
			return new String[] { "200", pair.toString() };
		}
		if (!signed(method, path, type, ts, auth, body)) {
			return new String[] { "401", "{\"error\":\"unauthorized\"}" };
		}
		JsonObject sent = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		JsonObject registration = docs.getAsJsonObject("/v1/registration/status");
		boolean registered = registration.get("configured").getAsBoolean();
		Matcher m = DEVICE_PATH.matcher(path);
		if (method.equals("POST")) {
			switch (path) {
			case "/v1/registration":
				String email = sent.has("email") ? sent.get("email").getAsString() : "";
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return new String[] { "400", "{\"error\":\"email\"}" };
				}
				account.addProperty("email", email);
				registration.addProperty("configured", true);
				return new String[] { "201", "{}" };
			case "/v1/pin/validation":
				if (!registered) {
					return new String[] { "400", "{\"error\":\"not registered\"}" };
				}
				return account.get("pin").getAsString().equals(sent.has("pin") ? sent.get("pin").getAsString() : null)
						? new String[] { "200", "{}" } : new String[] { "403", "{\"error\":\"pin\"}" };
			case "/v1/pin/recovery":
				if (!registered) {
					return new String[] { "400", "{\"error\":\"not registered\"}" };
				}
				mails.add(account.get("email").getAsString() + ": PIN " + account.get("pin").getAsString());
				return new String[] { "200", "{}" };
			case "/v1/unlock/authorize":
			case "/v1/unlock/reject":
				String[] unlock = unlocks.remove(sent.has("token") ? sent.get("token").getAsString() : "");
				JsonObject device = unlock == null ? null : device(unlock[0]);
				if (device == null) {
					return new String[] { "404", "{\"error\":\"token\"}" };
				}
				if (path.endsWith("authorize")) {
					filter(device, unlock[1]).addProperty("temporaryOverridePresent", true);
				}
				return new String[] { "200", "{}" };
			default:
				return new String[] { "404", "" };
			}
		}
		if (method.equals("GET")) {
			return docs.has(path) ? new String[] { "200", docs.get(path).toString() } : new String[] { "404", "{\"error\":\"not found\"}" };
		}
		if (!method.equals("PUT")) {
			return new String[] { "405", "" };
		}
		JsonObject device = m.matches() ? device(m.group(3)) : null;
		if (m.matches() && device == null) {
			return new String[] { "404", "{\"error\":\"device\"}" };
		}
		if (m.matches() && m.group(2) != null) {
			filter(device, m.group(1)).add("profileType", sent.get("type"));
		} else {
			docs.add(path, sent);
			if (device != null) {
				filter(device, m.group(1)).addProperty("customProfilePresent", true);
			}
		}
		return new String[] { "200", "{}" };
	}
}
