package eu.jalvirix.cordless;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox takes org.apache.http from httpclient 4.5, not the old copies of
 * some of its classes that android-all holds (with them, HttpClients.createDefault() fails).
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
		// This machine trusts the public servers' stand-ins (standin.VrsServer) as a phone trusts a
		// public CA: set before the first TLS context of the JVM, which keeps its default trust.
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", new java.io.File(System.getProperty("standin.dir", "stubs/standin"), "vrs.p12").getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		}
	}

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
}
