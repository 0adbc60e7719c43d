package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the hotspot community's SOAP service (https://wifi.example:8443 and
 * https://wificommunity.example:8443, /customaaws/customAAInterface), an outside server that
 * cannot be reached here. Both names resolve to one address of this machine (stubs/hosts, apart
 * from the station's, whose REST port is also 8443). It answers from its account store, seeded from
 * community.properties beside this file, with <operation>Response{Result, ...}:
 * - login {username, password}: 7 unknown user or wrong password, 9 line not tied to a station,
 *   8 not a hotspot member yet, else 0 with the member's telephone and email;
 * - enrollUser {username, password, passwordConfirm}: 1 unknown user, 2 already a member, 4 codes
 *   that differ or are shorter than 6 characters, else 0 (the password becomes the secret code);
 * - changePassword (same fields): 1 unknown user or not a member, 4 as above, else 0;
 * - updateUserParameters {username, telephone | email}: 1 unknown user or not a member, 5 a
 *   telephone that is not 6 to 15 digits (an optional leading +), 6 a malformed e-mail, else 0;
 * - anything else: 100. The Basic authorization the app sends (its service account) is not checked.
 * Tests use start() and account(); certificate: community.p12, made with
 *   keytool -genkeypair -alias community -keyalg RSA -keysize 2048 -validity 18000 -startdate 2020/01/01
 *     -dname "CN=wifi.example, O=Hotspot community stand-in" -ext SAN=dns:wifi.example,dns:wificommunity.example
 *     -storetype PKCS12 -keystore community.p12 -storepass standin
 */
public class CommunityServer {

	public static final String HOST = "wifi.example";
	public static final int PORT = 8443;

	private static CommunityServer running;

	private final Properties accounts = new Properties();

	/** Starts the stand-in once (folder from -Dstandin.dir, default stubs/standin); later calls return it. */
	public static synchronized CommunityServer start() throws Exception {
		if (running == null) {
			File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
			CommunityServer s = new CommunityServer();
			try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "community.properties")), StandardCharsets.UTF_8)) {
				s.accounts.load(in);
			}
			SSLContext tls = Tls.serverContext(new File(dir, "community.p12"));
			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/customaaws/customAAInterface", s::exchange);
			server.start();
			running = s;
		}
		return running;
	}

	/** A field of an account (password, station, enrolled, secret, telephone, email), or null. */
	public synchronized String account(String username, String field) {
		return accounts.getProperty("user." + username + "." + field);
	}

	private void exchange(HttpExchange x) throws java.io.IOException {
		String reply;
		try (InputStream in = x.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
			Element operation = null;
			for (Node n = body.getFirstChild(); n != null && operation == null; n = n.getNextSibling()) {
				operation = n instanceof Element ? (Element) n : null;
			}
			Map<String, String> fields = new HashMap<String, String>();
			for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					fields.put(n.getNodeName(), n.getTextContent().trim());
				}
			}
			String name = operation.getNodeName().replaceFirst("^\\w+:", "");
			reply = "<" + name + "Response>" + answer(name, fields) + "</" + name + "Response>";
		} catch (Exception e) {
			reply = "<Response><Result>100</Result></Response>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(200, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	private static String result(int code) {
		return "<Result>" + code + "</Result>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private synchronized String answer(String operation, Map<String, String> f) {
		String user = "user." + f.get("username") + ".";
		boolean known = accounts.containsKey(user + "password");
		boolean member = known && Boolean.parseBoolean(accounts.getProperty(user + "enrolled"));
		String secret = f.get("password");
		boolean secretOk = secret != null && secret.length() >= 6 && secret.equals(f.get("passwordConfirm"));
		switch (operation) {
		case "login":
			if (!known || !accounts.getProperty(user + "password").equals(f.get("password"))) {
				return result(7);
			}
			if (!Boolean.parseBoolean(accounts.getProperty(user + "station"))) {
				return result(9);
			}
			return member ? result(0) + "<telephone>" + esc(accounts.getProperty(user + "telephone", "")) + "</telephone><email>"
					+ esc(accounts.getProperty(user + "email", "")) + "</email>" : result(8);
		case "enrollUser":
		case "changePassword":
			boolean enrol = operation.equals("enrollUser");
			if (!known || (!enrol && !member)) {
				return result(1);
			}
			if (enrol && member) {
				return result(2);
			}
			if (!secretOk) {
				return result(4);
			}
			accounts.setProperty(user + "secret", secret);
			accounts.setProperty(user + "enrolled", "true");
			return result(0);
		case "updateUserParameters":
			if (!member) {
				return result(1);
			}
			if (f.containsKey("telephone") && !f.get("telephone").matches("\\+?\\d{6,15}")) {
				return result(5);
			}
			if (f.containsKey("email") && !f.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return result(6);
			}
			for (String field : new String[] { "telephone", "email" }) {
				if (f.containsKey(field)) {
					accounts.setProperty(user + field, f.get(field));
				}
			}
			return result(0);
		default:
			return result(100);
		}
	}
}
