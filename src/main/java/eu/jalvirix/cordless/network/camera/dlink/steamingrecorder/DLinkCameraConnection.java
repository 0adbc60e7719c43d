/*
 * Holds one socket to the camera and writes both a text HTTP request head and raw binary frames to
 * it. connect() opens a plain or TLS socket and prepares a UTF-8 writer over its output stream.
 * sendHeaders() must run before any frame is written, and write() pushes byte arrays straight to
 * the same stream. Errors are printed and reported as false or ignored rather than thrown.
 */
package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DLinkCameraConnection {

    private static final String TAG = DLinkCameraConnection.class.getName();

	private Socket socket;
	private OutputStream outputStream;
	private BufferedWriter writer;
	/**
	 * Set once the streams are ready. write() and sendHeaders() do nothing while it is false, and
	 * disconnect() clears it.
	 */
	private boolean connected = false;
	private String host;
	private String path;
	private int port;
	private String secureToken;
	private boolean useSsl;
	
	public DLinkCameraConnection(String host, String path, int port, String secureToken, boolean useSsl) {
		this.host = host;
		this.path = path;
		this.port = port;
		this.secureToken = secureToken;
		this.useSsl = useSsl;
	}
	
	public boolean connect() {
		try {
			if (useSsl) {
				socket = createSslSocket(host, port);
			} else {
			    socket = new Socket(host, port);
			}
			outputStream = socket.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF8"));
			connected = true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// On success the result is socket.isConnected(). An IOException returns false and leaves
		// connected unchanged.
		return socket.isConnected();
	}

	public void write(ByteBuffer buffer) {
		if (connected && outputStream != null) {
			try {
				// array() sends the whole backing array regardless of position or limit, so
				// callers pass buffers sized exactly to their content.
				outputStream.write(buffer.array());
                SahLog.debug(TAG, "Writing buffer " + buffer.array().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public void sendHeaders() {
		if (connected) {
			try {
				writer.write("POST " + path + " HTTP/1.1\r\n");
				writer.write("Content-Type: audio/ACAS; charset=\"utf-8\"\r\n");
				// The declared body length is a fixed large value. The binary frames written
				// afterwards through write() form the body.
				writer.write("Content-Length: 9999999\r\n");
				writer.write("Connection: Keep-Alive\r\n");
				writer.write("SECURE_TOKEN: " + secureToken + "\r\n");
				writer.write("\r\n");
				// Flushing is required because write() bypasses this BufferedWriter. Without it,
				// the header text could reach the socket after the binary frames.
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void disconnect() {
		try {
			// The flag is cleared before closing, so later write() calls are skipped even if close
			// fails.
			connected = false;
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    private SSLSocket createSslSocket(String host, int port) throws IOException {
        // Server certificates are judged by Util.checkCertificateChain through
        // TrustEveryThingManager, not by the platform trust store.
        TrustManager[] trustManagers = {new TrustEveryThingManager()};

        SSLSocket sslSocket = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            sslSocket = (SSLSocket) socketFactory.createSocket(host, port);
            // Reads on this socket time out after 10 seconds.
            sslSocket.setSoTimeout(10000);
            // The handshake is forced here so the session is available to the host name check that
            // follows.
            sslSocket.startHandshake();

            HostnameVerifier hostnameVerifier = Util.getSahCustomHostnameVerifier();
            // A failed check closes the socket and throws SSLPeerUnverifiedException. That is an
            // IOException, so the catch below rethrows it to connect().
            if (!hostnameVerifier.verify(host, sslSocket.getSession())) {
                sslSocket.close();
                throw new SSLPeerUnverifiedException("Host name verification failed for " + host);
            }

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Any IOException closes the partly set up socket before rethrowing. If that close
            // fails, its error is attached as suppressed.
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                } catch (IOException closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }

        return sslSocket;
    }

    /**
     * Client certificates are accepted without any check. A server chain passes only when
     * Util.checkCertificateChain returns true; otherwise a CertificateException aborts the
     * handshake. No accepted issuers are advertised.
     */
    private static class TrustEveryThingManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] cert, String authType) {

        }


        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {

            if (!Util.checkCertificateChain(certs)) {
                throw new CertificateException();
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
