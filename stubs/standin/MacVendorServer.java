package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the MAC vendor lookup service the app asks for a device's maker
 * (http://www.macvendorlookup.com/api/v2/<mac>, a server that cannot be reached here). It listens on
 * port 80 of the address that host name resolves to (stubs/hosts) and answers from the vendor
 * registry seeded from mac_vendors.properties beside this file (OUI, the first three bytes, to
 * company): a JSON array with the matching entry, or 404 for an unknown prefix.
 */
public class MacVendorServer {

	public static final String HOST = "www.macvendorlookup.com";

	private static HttpServer running;

	/** Starts the stand-in once (folder from -Dstandin.dir, default stubs/standin). */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		final Properties vendors = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(System.getProperty("standin.dir", "stubs/standin"), "mac_vendors.properties")),
				StandardCharsets.UTF_8)) {
			vendors.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		server.createContext("/api/v2/", exchange -> {
			String mac = exchange.getRequestURI().getPath().substring("/api/v2/".length()).replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
			String company = mac.length() < 6 ? null : vendors.getProperty(mac.substring(0, 6));
			byte[] body = new byte[0];
			if (company != null) {
				JsonObject entry = new JsonObject();
				entry.addProperty("startHex", mac.substring(0, 6) + "000000");
				entry.addProperty("company", company);
				JsonArray list = new JsonArray();
				list.add(entry);
				body = list.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(company != null ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		running = server;
	}
}
