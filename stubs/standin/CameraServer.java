package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the home IP camera, a device that cannot be had here. It listens with HTTPS on port
 * 443 of the address camera.example resolves to (the hosts file points it at this machine; the
 * station stand-in lists the camera host under that name) and answers only from its state, seeded
 * from camera.properties beside this file ("section.key=value"):
 * - every request needs the SECURE_TOKEN header, md5hex(user:password) of a user it knows (the
 *   admin.* and user.* entries), else 401;
 * - settings pages (info/camera_info, Vodafone, Vodafone_user, motion, audio_detection, sdcard,
 *   manualrec): a GET stores the query's values into the page's section and answers the whole
 *   section as key=value lines (CRLF);
 * - users (user_mod, user_list, user_del, Vodafone_user_del), schedules (/cgi/admin/event_action,
 *   event_media, event_server), the recorder settings (recorder.cgi, XML), the SD card's recordings
 *   (sdcard_list, sdcard_download, sdcard_delete, sdcard_format), reboot and factory reset;
 * - /image/jpeg.cgi: a plain grey snapshot; POST /config/firmwareupgrade.cgi: the uploaded file;
 * - POST /dev2/dgtalkie.cgi: the push-to-talk stream of little-endian control and audio frames,
 *   which it counts.
 * Every request line received is kept (requests()). Tests use start(); main() runs it alone.
 * Certificate: camera.p12, made with
 *   keytool -genkeypair -alias camera -keyalg RSA -keysize 2048 -validity 3650 -dname CN=camera.example
 *     -ext SAN=dns:camera.example -storetype PKCS12 -keystore camera.p12 -storepass standin -keypass standin
 */
public class CameraServer {

	public static final String HOST = "camera.example";
	public static final int PORT = 443;
	private static final Map<String, String> PAGES = new HashMap<String, String>();

	static {
		PAGES.put("/common/info.cgi", "info");
		PAGES.put("/config/camera_info.cgi", "info");
		PAGES.put("/config/Vodafone.cgi", "vodafone");
		PAGES.put("/config/Vodafone_user.cgi", "webuser");
		PAGES.put("/config/motion.cgi", "motion");
		PAGES.put("/config/audio_detection.cgi", "audio");
		PAGES.put("/config/sdcard.cgi", "sdcard");
		PAGES.put("/config/manualrec.cgi", "manualrec");
	}

	private static CameraServer running;

	private final File dir;
	private final TreeMap<String, String> state = new TreeMap<String, String>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Integer> talkSignals = Collections.synchronizedList(new ArrayList<Integer>());
	private volatile int talkAudioFrames;
	private SSLServerSocket server;

	private CameraServer(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Camera stand-in on " + InetAddress.getByName(HOST).getHostAddress() + ":" + PORT);
		Thread.currentThread().join();
	}

	/** Starts the stand-in once (folder from -Dstandin.dir, default stubs/standin); later calls return it. */
	public static synchronized CameraServer start() throws Exception {
		if (running == null) {
			CameraServer c = new CameraServer(new File(System.getProperty("standin.dir", "stubs/standin")));
			c.seed();
			SSLContext tls = Tls.serverContext(new File(c.dir, "camera.p12"));
			c.server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getByName(HOST));
			Thread t = new Thread(() -> {
				while (!c.server.isClosed()) {
					try {
						Socket s = c.server.accept();
						new Thread(() -> c.exchange(s), "camera-exchange").start();
					} catch (IOException e) {
						// closed
					}
				}
			}, "camera-" + PORT);
			t.setDaemon(true);
			t.start();
			running = c;
		}
		return running;
	}

	/** A value of the state, e.g. "info.name", "motion.mbmask", "event.1.trigger", "user.<name>". */
	public synchronized String get(String key) {
		return state.get(key);
	}

	/** Changes the state as the device itself would (e.g. "sdcard.status" when a card is swapped). */
	public synchronized void set(String key, String value) {
		if (value == null) {
			state.remove(key);
		} else {
			state.put(key, value);
		}
	}

	/** Back to the seed state, as after the device's own reset button; forgets the requests and talk received. */
	public synchronized void reset() throws IOException {
		seed();
		requests.clear();
		talkSignals.clear();
		talkAudioFrames = 0;
	}

	/** Request lines received, "METHOD path?decoded query", oldest first. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Control signal types of the talk streams received (1 keep-alive, 2 packet, 4 start, 6 stop). */
	public List<Integer> talkSignals() {
		synchronized (talkSignals) {
			return new ArrayList<Integer>(talkSignals);
		}
	}

	public int talkAudioFrames() {
		return talkAudioFrames;
	}

	private synchronized void seed() throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "camera.properties")), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		state.clear();
		for (String key : p.stringPropertyNames()) {
			state.put(key, p.getProperty(key));
		}
	}

	// ------------------------------------------------------------------ HTTP

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("ISO-8859-1");
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	static String md5Hex(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** One request per connection; the reply closes it. */
	private void exchange(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(15000);
			InputStream in = s.getInputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			String[] pathQuery = request[1].split("\\?", 2);
			Map<String, String> query = new LinkedHashMap<String, String>();
			for (String pair : pathQuery.length > 1 ? pathQuery[1].split("&") : new String[0]) {
				String[] kv = pair.split("=", 2);
				query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
			requests.add(request[0] + " " + pathQuery[0] + (query.isEmpty() ? "" : "?" + query.toString().replaceAll("^\\{|\\}$", "").replace(", ", "&")));
			OutputStream out = s.getOutputStream();
			if (!authorized(headers.get("secure_token"))) {
				reply(out, 401, "text/plain", new byte[0]);
			} else if (pathQuery[0].equals("/dev2/dgtalkie.cgi")) {
				talk(new DataInputStream(in));
			} else {
				byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
				new DataInputStream(in).readFully(body);
				Object[] answer = answer(request[0], pathQuery[0], query, body);
				reply(out, (Integer) answer[0], (String) answer[1], answer[2] instanceof byte[] ? (byte[]) answer[2]
						: ((String) answer[2]).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.err.println("camera stand-in: " + e);
		}
	}

	private synchronized boolean authorized(String token) throws Exception {
		for (Map.Entry<String, String> e : state.entrySet()) {
			String[] key = e.getKey().split("\\.", 2);
			if ((key[0].equals("admin") || key[0].equals("user")) && md5Hex(key[1] + ":" + e.getValue()).equalsIgnoreCase(String.valueOf(token))) {
				return true;
			}
		}
		return false;
	}

	private static void reply(OutputStream o, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		o.write(head.getBytes(StandardCharsets.ISO_8859_1));
		o.write(body);
		o.flush();
	}

	/** The talk stream: frames until the app closes the socket. */
	private void talk(DataInputStream in) throws IOException {
		try {
			while (true) {
				int signature = Integer.reverseBytes(in.readInt());
				if (signature == 0xF7010000) {
					byte[] rest = new byte[28];
					in.readFully(rest);
					talkSignals.add((rest[20] & 0xff) | (rest[21] & 0xff) << 8);
				} else if (signature == 0xF6010000) {
					byte[] rest = new byte[36];
					in.readFully(rest);
					in.readFully(new byte[(rest[4] & 0xff) | (rest[5] & 0xff) << 8 | (rest[6] & 0xff) << 16]);
					talkAudioFrames++;
				} else {
					return;
				}
			}
		} catch (EOFException | java.net.SocketException e) {
			// the app closed the stream
		}
	}

	private static String lines(Map<String, String> values) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			b.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
		}
		return b.toString();
	}

	/** Entries of one section ("motion.") without the prefix. */
	private Map<String, String> section(String prefix) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : state.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
			m.put(e.getKey().substring(prefix.length()), e.getValue());
		}
		return m;
	}

	private static Object[] ok(String text) {
		return new Object[] { 200, "text/plain", text };
	}

	private synchronized Object[] answer(String method, String path, Map<String, String> q, byte[] body) throws Exception {
		String page = PAGES.get(path);
		if (page != null) {
			for (Map.Entry<String, String> e : q.entrySet()) {
				state.put(page + "." + e.getKey(), e.getValue());
			}
			return ok(lines(section(page + ".")));
		}
		switch (path) {
		case "/config/user_mod.cgi":
			state.put("user." + q.get("name"), new String(Base64.getDecoder().decode(q.getOrDefault("password", "")), StandardCharsets.UTF_8));
			return ok("name=" + q.get("name") + "\r\n");
		case "/config/user_list.cgi": {
			StringBuilder b = new StringBuilder();
			for (String admin : section("admin.").keySet()) {
				b.append(admin).append("=Administrators\r\n");
			}
			for (String user : section("user.").keySet()) {
				b.append(user).append("=Users\r\n");
			}
			return ok(b.toString());
		}
		case "/config/user_del.cgi":
			return state.remove("user." + q.get("name")) != null ? ok("name=" + q.get("name") + "\r\n") : new Object[] { 404, "text/plain", "" };
		case "/config/Vodafone_user_del.cgi":
			if (q.get("name") != null && q.get("name").equals(state.get("webuser.webusername"))) {
				state.remove("webuser.webusername");
				state.remove("webuser.webpassword");
			}
			return ok("");
		case "/config/system_reboot.cgi":
			state.put("reboots", String.valueOf(Integer.parseInt(state.getOrDefault("reboots", "0")) + 1));
			return ok("reboot=yes\r\n");
		case "/config/system_reset.cgi":
			seed();
			return ok("reset=yes\r\n");
		case "/config/sdcard_format.cgi":
			if (!state.get("sdcard.status").equals("notinserted")) {
				state.keySet().removeIf(k -> k.startsWith("recording."));
				state.put("sdcard.status", "ready");
			}
			return ok("status=" + state.get("sdcard.status") + "\r\n");
		case "/config/sdcard_list.cgi":
			return ok("items=" + String.join(":", section("recording.").values()) + "\r\n");
		case "/config/sdcard_download.cgi":
		case "/config/int_record_dl.cgi": {
			String key = recording(path.contains("int_record_dl") ? "int_record_dl" : q.get("path") + "/" + q.get("file"));
			return key == null ? new Object[] { 404, "text/plain", "" }
					: new Object[] { 200, "video/mp4", new byte[Integer.parseInt(state.get(key).split("\\|")[3])] };
		}
		case "/config/sdcard_delete.cgi": {
			String key = recording(q.get("path") + "/" + q.get("name"));
			if (key != null) {
				state.remove(key);
			}
			return ok("items=" + q.get("path") + "|" + q.get("name") + "|" + (key == null ? 1 : 0) + "\r\n");
		}
		case "/image/jpeg.cgi": {
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 320; x++) {
				for (int y = 0; y < 180; y++) {
					image.setRGB(x, y, 0x808080);
				}
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			return new Object[] { 200, "image/jpeg", jpeg.toByteArray() };
		}
		case "/cgi/admin/event_action.cgi":
			return eventAction(q);
		case "/cgi/admin/event_media.cgi":
		case "/cgi/admin/event_server.cgi": {
			String prefix = (path.contains("media") ? "media." : "server.") + q.get("entryid") + ".";
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!e.getKey().equals("act") && !e.getKey().equals("entryid")) {
					state.put(prefix + e.getKey(), e.getValue());
				}
			}
			return ok(lines(section(prefix)));
		}
		case "/cgi/admin/recorder.cgi": {
			for (Map.Entry<String, String> e : q.entrySet()) {
				state.put("recorder." + e.getKey(), e.getValue());
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><record>");
			for (Map.Entry<String, String> e : section("recorder.").entrySet()) {
				xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
			}
			return new Object[] { 200, "text/xml", xml.append("</record></config>").toString() };
		}
		case "/config/firmwareupgrade.cgi": {
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
			if (!method.equals("POST") || !m.find()) {
				return ok("upgrade=fail\r\n");
			}
			state.put("firmware.upload", m.group(1));
			return ok("upgrade=ok\r\n");
		}
		default:
			return new Object[] { 404, "text/plain", "" };
		}
	}

	/** Key of the recording whose path (field 0) is or contains this one. */
	private String recording(String path) {
		for (Map.Entry<String, String> e : section("recording.").entrySet()) {
			String file = e.getValue().split("\\|")[0];
			if (file.equals(path) || (path.equals("int_record_dl") && file.contains(path))) {
				return "recording." + e.getKey();
			}
		}
		return null;
	}

	/** Schedules: entry N is the "event.N." section; act=add creates it, act=edit changes it, act=del drops it. */
	private Object[] eventAction(Map<String, String> q) {
		String id = q.get("entryid"), act = q.getOrDefault("act", ""), prefix = "event." + id + ".";
		if (act.equals("add")) {
			state.put(prefix + "enable", "0");
			state.put(prefix + "trigger", "motion");
			for (int day = 0; day < 7; day++) {
				state.put(prefix + "schedule_item" + (day + 1), "0," + day + ",00,00," + day + ",00,00");
			}
		} else if (act.equals("del")) {
			state.keySet().removeIf(k -> k.startsWith(prefix));
			return ok("");
		}
		if (section(prefix).isEmpty()) {
			return act.isEmpty() ? ok("") : new Object[] { 404, "text/plain", "" };
		}
		if (act.equals("edit")) {
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!e.getKey().equals("act") && !e.getKey().equals("entryid")) {
					state.put(prefix + e.getKey(), e.getValue());
				}
			}
		}
		return ok("entryid=" + id + "\r\n" + lines(section(prefix)));
	}
}
