package eu.jalvirix.cordless.vox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.utils.ConcurrentCookieStorage;
import eu.jalvirix.cordless.utils.HttpCall;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StationServer;

/** VoxClient against the station stand-in (stubs/standin). */
@RunWith(SandboxRunner.class)
public class VoxClientTest {

	/**
	 * Copies are kept because Android recycles a dispatched Message once handleMessage returns.
	 */
	private final List<Message> received = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}
	};
	private StationServer station;
	private Context context;
	private VoxClient vox;

	@Before
	public void setUp() throws Exception {
		station = StationServer.start();
		context = RuntimeEnvironment.getApplication();
		vox = VoxClient.getInstance();
		// VoxClient is a singleton; each test initializes it again with the application context.
		vox.initialize(context);
	}

	/** Stores the app's client certificate and pairs with the station, whose user answers action. */
	private VoxClient.FailureObject pair(String certificate, String action) throws Exception {
		// MODE_PRIVATE replaces the file, so each pairing presents only the certificate given
		// here.
		try (FileOutputStream out = context.openFileOutput("appcertificate.txt", Context.MODE_PRIVATE)) {
			out.write(certificate.getBytes("UTF-8"));
		}
		station.set(StationServer.USER_ACTION, action);
		vox.authenticate(context, handler, false, false);
		// Both outcomes arrive as a FailureObject: errorCode 0 when accepted, 1 when refused.
		return (VoxClient.FailureObject) await(400).obj;
	}

	private Message await(int what) throws InterruptedException {
		// Polls up to 400 times with a 50 ms sleep, about 20 s, before failing. Only replies with
		// a non-null obj count.
		for (int n = 0; n < 400; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : received) {
				if (m.what == what && m.obj != null) {
					// Removing the message and returning at once avoids further iteration over the
					// changed list. A second await for the same code therefore needs a new reply;
					// replies with other codes stay in the list.
					received.remove(m);
					return m;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no reply " + what);
	}

	@Test
	public void pairingGivesTheSessionCookieLaterRequestsCarry() throws Exception {
		VoxClient.FailureObject result = pair("certificate-of-this-phone", "Accept");
		assertEquals(0, result.errorCode);
		// The session id from pairing is one the station knows, and it is also stored as the
		// dashboard session cookie.
		assertTrue(station.isSession(VoxClient.sessionId));
		assertEquals(VoxClient.sessionId, ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());

		vox.requestWifiSettings(handler);
		assertNotNull(await(424).obj);
		// The next request carries that same id as its cookie.
		assertEquals(VoxClient.sessionId, station.lastCookie());
	}

	@Test
	public void valueSetThroughSetterComesBackThroughReader() throws Exception {
		assertEquals(0, pair("certificate-of-this-phone", "Accept").errorCode);
		vox.requestDynamicObject(context, handler);
		// Installs the station's dynamic object as the shared instance before the Wi-Fi set call.
		VoxDynamicObject.setInstance((VoxDynamicObject) await(446).obj);

		vox.setWifiSettings(handler, "Attic", "attic-key-42");
		assertEquals(Boolean.TRUE, await(422).obj);
		vox.requestWifiSettings(handler);
		VoxSettings settings = (VoxSettings) await(424).obj;
		assertEquals("Attic", settings.getWifiSsid());
		// The key written by the setter reads back through the 5 GHz key getter.
		assertEquals("attic-key-42", settings.getWifiVox2_5_5GHzKey());
	}

	@Test
	public void refusedPairingReachesTheHandlerAsFailureObject() throws Exception {
		VoxClient.FailureObject result = pair("certificate-of-another-phone", "Refuse");
		assertEquals(1, result.errorCode);
		// A refused pairing also carries the secondary code 508.
		assertEquals(Integer.valueOf(508), result.errorCode2);
	}

	/** A station that sets its session cookie and the contacts cookie in two Set-Cookie headers. */
	@Test
	public void pairingReadsEachCookieOfSeveralSetCookieHeaders() throws Exception {
		String body = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\">"
				+ "<SOAP-ENV:Body><cwmp:SetClientCertificateResponse><Status>0</Status></cwmp:SetClientCertificateResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		// Port 0 lets the system pick a free port; the server listens on loopback only, with a
		// backlog of one.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					int length = 0;
					// Reads header lines up to the blank one. substring(15) skips the 15
					// characters of "content-length:" to get the body size.
					for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
						length = line.toLowerCase().startsWith("content-length:") ? Integer.parseInt(line.substring(15).trim()) : length;
					}
					// Consumes the request body, so the whole request has been read before the
					// reply is written.
					in.read(new char[length]);
					// Two separate Set-Cookie headers. body.length() equals the body's byte count
					// because the body is plain ASCII.
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: dashboard_cookie_session_id=d1; Path=/\r\nSet-Cookie: wbm_cookie_session_id=w1; Path=/\r\n"
							+ "Content-Type: text/xml; charset=UTF-8\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
				} catch (IOException e) {
				}
			}).start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/dashboard_data_model.cgi";
			// The ack returns Status "0"; the asserts after it check that d1 lands in
			// HttpCall.sessionId and w1 in VoxClient.contactsServerUrl.
			assertEquals("0", HttpCall.postSoapAndParseAck(0, "certificate-of-this-phone", "1", null, null, null, null, null, url, "body"));
			assertEquals("d1", HttpCall.sessionId);
			assertEquals("w1", VoxClient.contactsServerUrl);
		}
	}
}
