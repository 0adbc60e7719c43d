package eu.jalvirix.cordless;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.internal.bytecode.SandboxClassLoader;

/**
 * Robolectric runner whose sandbox takes org.apache.http from httpclient 4.5, not the old copies of
 * some of its classes that android-all holds (with them, HttpClients.createDefault() fails). Each
 * test starts a fresh app, as a real start does (see APP_STATICS).
 */
public class SandboxRunner extends RobolectricTestRunner {

	private static final String[] ANDROID_ALL_HTTP_CLASSES = {
			"org.apache.http.conn.ConnectTimeoutException",
			"org.apache.http.conn.scheme.HostNameResolver",
			"org.apache.http.conn.scheme.LayeredSocketFactory",
			"org.apache.http.conn.scheme.SocketFactory",
			"org.apache.http.conn.ssl.AbstractVerifier",
			"org.apache.http.conn.ssl.AllowAllHostnameVerifier",
			"org.apache.http.conn.ssl.AndroidDistinguishedNameParser",
			"org.apache.http.conn.ssl.BrowserCompatHostnameVerifier",
			"org.apache.http.conn.ssl.SSLSocketFactory",
			"org.apache.http.conn.ssl.StrictHostnameVerifier",
			"org.apache.http.conn.ssl.X509HostnameVerifier",
			"org.apache.http.params.CoreConnectionPNames",
			"org.apache.http.params.HttpConnectionParams",
			"org.apache.http.params.HttpParams" };

	static {
		// Name lookups (stubs/hosts) are kept for the JVM, a failed one is not: a lookup on a worker
		// that an ended test interrupted can't read the hosts file, and the JDK kept that failure
		// for 10 s, into the next test's start.
		java.security.Security.setProperty("networkaddress.cache.ttl", "-1");
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
		// This machine trusts the public servers' stand-ins (standin.VrsServer) as a phone trusts a
		// public CA: set before the first TLS context of the JVM, which keeps its default trust.
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", new java.io.File(System.getProperty("standin.dir", "stubs/standin"), "vrs.p12").getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		}
	}

	/**
	 * The app's process-wide state, by class (under eu.jalvirix.cordless) and static field: its
	 * singletons, which keep the Application they were first made with (and so its preferences and
	 * database), the contexts, database and station session it keeps in statics, and
	 * CordlessApplication's flags. The sandbox keeps the app's classes from test to test, as a
	 * process that keeps running; a start is a new process, so before each test (before its
	 * Application is made) they go back to their declared values: null, false, or the one given.
	 */
	private static final String[][] APP_STATICS = {
			{ "application.CordlessApplication", "instance", "startingRotation=-1", "sipServiceRunning", "appVisible", "certificatePopupShown", "lastRotation=-1", "mainActivityVisible" },
			{ "vox.VoxPreferences", "instance" },
			{ "db.SahDBAdapter", "instance", "databaseHelper" },
			{ "db.SahDBAdapter$DatabaseHelper", "instance" },
			{ "vox.VoxClient", "instance", "sessionId", "contactsServerUrl", "appContext", "dbAdapter", "database" },
			{ "service.receiver.ConnectionStateReceiver$LightAuthentication", "instance", "appContext", "voxClient" },
			{ "vox.VoxDynamicObject", "instance" },
			{ "service.LockUtils", "instance" },
			{ "utils.AppUsage", "sInstance" },
			{ "utils.contacts.SahContacts", "instance" } };

	public SandboxRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		builder.doNotAcquirePackage("org.apache.http");
		// the stand-in servers run once for the JVM, whichever sandbox starts them
		builder.doNotAcquirePackage("standin");
		for (String name : ANDROID_ALL_HTTP_CLASSES) {
			builder.doNotAcquireClass(name);
		}
		return builder.build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		SandboxClassLoader loader = (SandboxClassLoader) sandbox.getRobolectricClassLoader();
		for (String[] statics : APP_STATICS) {
			String name = "eu.jalvirix.cordless." + statics[0];
			for (int i = 1; i < statics.length && loader.isClassLoaded(name); i++) {
				String[] value = statics[i].split("=");
				Field field = Class.forName(name, false, loader).getDeclaredField(value[0]);
				field.setAccessible(true);
				field.set(null, value.length > 1 ? Integer.valueOf(value[1]) : field.getType() == boolean.class ? Boolean.FALSE : null);
			}
		}
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
