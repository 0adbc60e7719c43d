/*
 * Makes HTTP GET and POST calls through Apache HttpClient and unpacks their results into strings
 * or header maps. Clients come from buildHttpClient, which sets timeouts, a custom hostname
 * verifier and an SSL socket factory whose server check goes to Util.checkCertificateChain; each
 * call builds its own client and shuts its connection manager down in finally. postSoapAndParseAck
 * posts through postRequest, copies session values out of Set-Cookie into
 * VoxClient.contactsServerUrl and the static sessionId, then reads a Status or FaultCode out of
 * the SOAP reply. A GET that relies on sessionId therefore only carries a real session after a
 * "body" post has set it.
 */
package eu.jalvirix.cordless.utils;

import android.net.ParseException;
import android.text.TextUtils;
import android.util.Xml;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class HttpCall {

	private static final String tag = "HttpCall";
	/**
	 * Built once in the static block from CordlessApplication's instance, so the class's first use
	 * already reads that application instance.
	 */
	public static final VoxPreferences voxPreferences;
	private String status = "";
	private static HttpCall instance = null;
	/**
	 * Only postRequest changes this, adding one per timeout, unknown host or refused connection;
	 * nothing in this class resets it.
	 */
	public static int failureCount = 0;
	/**
	 * Set by postSoapAndParseAck for "body" requests from the dashboard_cookie_session_id cookie,
	 * and sent by httpGetWithParams when cookie storage is not in use.
	 */
	public static String sessionId;
	static {
		voxPreferences = new VoxPreferences(CordlessApplication.getInstance());
	}

	private HttpCall() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HttpCall getInstance() {
		if (instance == null) {
			instance = new HttpCall();
		}
		return instance;
	}
	
	/**
	 * No query string and loadHtml false, so both the connect and the socket timeout are 10000 ms.
	 */
	public static String httpGet(String url) {
		return httpGetWithParams(url, null, false);
	}
	
	/**
	 * Returns the response body, or one of the markers "404", "refused" or "SSL handshake timed
	 * out"; any other failure returns the empty string.
	 */
	public static String httpGetWithParams(String url, List<NameValuePair> params, boolean loadHtml) {
		String resultStr =  "";
		// With loadHtml true the socket timeout is fixed at 10000 anyway, so here both cases end
		// up with the same timeouts.
		int maxTimeout = 10000;
		HttpClient httpClient = null;
		try {
			httpClient = buildHttpClient( maxTimeout,loadHtml);
			if(params!=null){
				// The url must not already hold a query; for example params a=1 and b="x y" give
				// url?a=1&b=x+y.
				url = url + "?" + URLEncodedUtils.format(params, "UTF-8");	
			}
			HttpGet httpGet = new HttpGet(url);

			// The stored cookie comes from postRequest calls made with storeCookie true.
			if(CordlessApplication.getInstance().useCookieStorage()){
				httpGet.setHeader("Cookie", "dashboard_cookie_session_id=" + ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
			}
			else
			{
				// String concatenation turns a sessionId that is still null into the text "null".
				httpGet.setHeader("Cookie", "dashboard_cookie_session_id=" + sessionId);
			}
			HttpResponse response = httpClient.execute(httpGet);
			// The body is read before the status is checked, so a 404 body is dropped and replaced
			// by the marker.
			resultStr = EntityUtils.toString(response.getEntity());
			int statusCode = response.getStatusLine().getStatusCode();
			SahLog.debug(tag, " ****** resCode: " + statusCode);
			if (statusCode == 404) {
				resultStr = "404";
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (SocketException e) {
			SahLog.debug(tag, " ****** socket exc: " + e.getMessage());
			if (e != null && e.getMessage() != null && !TextUtils.isEmpty(e.getMessage())) {
				// Only a message containing "refused" becomes a marker; any other socket error
				// leaves the empty result.
				if (e.getMessage().contains("refused")) {
					resultStr = "refused";
				}
			}
			e.printStackTrace();
		} catch (IOException e) {
			SahLog.debug(tag, " ***** io exc: " + e.getMessage());
			if (e != null && e.getMessage() != null && !TextUtils.isEmpty(e.getMessage())) {
				// An IOException with any other message also leaves the empty result.
				if (e.getMessage().contains("SSL handshake timed out")) {
					resultStr = "SSL handshake timed out";
				}
			}
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure; the client was built for this call alone, so shutting
			// it down releases its single connection.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return resultStr;
	}


	/**
	 * For requestType "basic" returns the handler's text; for "body" returns a FaultCode or the
	 * Status of cwmp:SetClientCertificateResponse; for any other type returns the raw body.
	 */
	public static String postSoapAndParseAck(int timeOut, String certificate, String pairingMode, ArrayList<String> headerNames, ArrayList<String> headerValuesList, ArrayList<String> setHeaderNames, ArrayList<String> setHeaderValuesList, StringEntity toSendEntity, String myUrl,
			String requestType) throws HttpException, UnknownHostException {
		// storeCookie is false, so this path never fills ConcurrentCookieStorage.
		Map<String, String> response = postRequest( timeOut, certificate, pairingMode, headerNames, headerValuesList, setHeaderNames, setHeaderValuesList, toSendEntity, myUrl, requestType,false);
		String parsedStringResponse = "";
		try {
			// Several Set-Cookie headers come joined with "; ". For example,
			// "wbm_cookie_session_id=abc; Path=/" puts "abc" into VoxClient.contactsServerUrl.
			String cookie = response.get("Set-Cookie");
			if (cookie != null) {
				if (cookie.contains("wbm_cookie_session_id=")) {
					String[] values = cookie.split("wbm_cookie_session_id=");
					String cookieValue = values[1];
					String[] cos = cookieValue.split(";");
					VoxClient.contactsServerUrl = cos[0];

				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// Nothing is parsed for "basic", because the map then holds no headers, only the handler's
		// string.
		if (requestType.equals("basic")) {
			parsedStringResponse = response.get("basic");

		}else if(requestType.equals("body")) {

			// Example: a Set-Cookie of "dashboard_cookie_session_id=xyz; Path=/" sets sessionId to
			// "xyz".
			String[] cookies = response.get("Set-Cookie").split("dashboard_cookie_session_id=");
			if(cookies!=null){
				sessionId = cookies[1].split(";")[0] ;
			}
			String body = response.get("body");

			if (body.contains("SOAP-ENV:Fault")) {
				// Example: a body containing <FaultCode>abc</FaultCode> returns "abc".
				parsedStringResponse = body.split("<FaultCode>")[1].split("</FaultCode>")[0].toString();
			} else {
				// parseSoapResponse starts with {"", ""}, so a reply it cannot parse returns the
				// empty string here.
				Object[] parsedResponse = parseSoapResponse(body, "cwmp:SetClientCertificateResponse");
				SahLog.debug(tag, "--------------- voxHttpClientPost parseAckResponse = " + parsedResponse[0].toString() + " ");
				parsedStringResponse = parsedResponse[0].toString();
			}
		} else  {
			parsedStringResponse = response.get("body");
		}
		return parsedStringResponse;
	}

	/**
	 * Returns every response header, a repeated one with its values joined by "; ", plus a "basic"
	 * or "body" entry.
	 * Timeouts, unknown hosts and refused connections count in failureCount and come out as
	 * UnknownHostException. Every other failure comes out as HttpException carrying only the
	 * message.
	 */
	public static Map<String, String> postRequest(int timeOut, String certificate, String pairingMode, ArrayList<String> headerNames, ArrayList<String> headerValuesList,ArrayList<String> setHeaderNames, ArrayList<String> setHeaderValuesList, StringEntity toSendEntity, String myUrl,
			String requestType, boolean storeCookie) throws HttpException, UnknownHostException {

		HttpClient httpClient = null;
		// Stays empty; it is only attached to the request when the timeout is 10000.
		HttpParams params = new BasicHttpParams();
		try {

			// A timeout of 0 gives a plain DefaultHttpClient, without buildHttpClient's timeouts,
			// SSL socket factory or hostname verifier.
			if (timeOut == 0) {
				httpClient = new DefaultHttpClient();
			} else {
				httpClient = createHttpClient( timeOut);
			}

			HttpPost myHttpPost = new HttpPost(myUrl);
			if (timeOut == 10000) {
				// Replaces the request's own parameters with the empty set created above.
				myHttpPost.setParams(params);
			}
			SahLog.debug(tag, "** using Vox url: " + voxPreferences.getVoxSSLURL());
			myHttpPost.setHeader("Content-Type", "text/xml; charset='UTF-8'");

			// If toSendEntity is also given, it is set later and replaces this SOAP entity.
			if (certificate != null) {
				String soapRequest = createSetClientCertificateRequest( certificate, pairingMode);
				myHttpPost.setEntity(new StringEntity(soapRequest, "UTF-8"));

				SahLog.debug(tag, "** REQUEST: " + soapRequest);
			}
			if(headerNames!=null){
				// Values are matched to names by index, so headerValuesList must be at least as
				// long as headerNames; setHeader replaces an earlier header of the same name, such
				// as the Content-Type set above.
				for(Integer c=0;c<headerNames.size();c++){
					myHttpPost.setHeader(headerNames.get(c),headerValuesList.get(c));
				}
			}
			if(setHeaderNames!=null){
				// addHeader appends, so the same name can be sent more than once.
				for(Integer c=0;c<setHeaderNames.size();c++){
					myHttpPost.addHeader(setHeaderNames.get(c),setHeaderValuesList.get(c));
				}
			}
			if (toSendEntity != null) {
				myHttpPost.setEntity(toSendEntity);
			}
			Map<String, String> result;
			if (requestType.equals("basic")) {
				// BasicResponseHandler throws HttpResponseException for a status of 300 or above;
				// that is an IOException, so it comes out of this method as HttpException.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String bacicResponse = httpClient.execute(myHttpPost, responseHandler);
				result = new HashMap<String, String>(1);
				result.put("basic", bacicResponse);
			} else {
				HttpResponse responseFull = httpClient.execute(myHttpPost);
				if (storeCookie) {
					// The cast holds because both branches above create a DefaultHttpClient.
					ConcurrentCookieStorage
							.setCookies(((DefaultHttpClient) httpClient)
									.getCookieStore().getCookies());
				}
				Header[] responseHeaders = responseFull.getAllHeaders();
				if (responseHeaders != null) {
					// One extra slot is kept for the "body" entry added below.
					result = new HashMap<String, String>(
							responseHeaders.length + 1);
					// A repeated header, such as one Set-Cookie per cookie, keeps every value,
					// joined with "; ".
					for (Header header : responseHeaders) {
						String kept = result.get(header.getName());
						result.put(header.getName(), kept == null ? header.getValue() : kept + "; " + header.getValue());
					}
				} else {
					result = new HashMap<String, String>(1);
				}
				// "body" decodes using the charset in Content-Type, or ISO-8859-1 if it names
				// none; any other type uses that charset or UTF-8.
				if (requestType.equals("body")) {
					result.put("body",
							HttpCall
									.getResponseBody(responseFull));
				} else {
					HttpEntity entity = responseFull.getEntity();
					SahLog.debug(tag,
							"--------------- voxHttpClientPost getEntity = "
									+ entity);
					result.put("body", EntityUtils.toString(entity, "UTF-8"));
				}
			}
			return result;
		} catch (SocketTimeoutException e1) {
			SahLog.debug(tag, "SocketTimeoutException");
			failureCount++;
			throw new UnknownHostException(e1.getMessage());
		} catch (UnknownHostException e) {
			SahLog.debug(tag, "UnknownHostException");
			failureCount++;
			throw new UnknownHostException(e.getMessage());
		} catch (ConnectTimeoutException e) {
			SahLog.debug(tag, "ConnectTimeoutException");
			failureCount++;
			throw new UnknownHostException(e.getMessage());
		} catch (HttpHostConnectException e) {
			SahLog.debug(tag, "HttpHostConnectException - maybe we are connected to a VOX1?");
			failureCount++;
			throw new UnknownHostException(e.getMessage());
		} catch (KeyStoreException e) {
			SahLog.debug(tag, "KeyStoreException");
			throw new HttpException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			SahLog.debug(tag, "NoSuchAlgorithmException");
			throw new HttpException(e.getMessage());
		} catch (CertificateException e) {
			SahLog.debug(tag, "CertificateException");
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			SahLog.debug(tag, "IOException");
			throw new HttpException(e.getMessage());
		} catch (KeyManagementException e) {
			SahLog.debug(tag, "KeyManagementException");
			throw new HttpException(e.getMessage());
		} catch (UnrecoverableKeyException e) {
			SahLog.debug(tag, "UnrecoverableKeyException");
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			// catch every other potential exception not caught before
			SahLog.debug(tag, "Exception");
			throw new HttpException(e.getMessage());
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Builds a soap:Envelope holding soap:Body and then cwmp:SetClientCertificate, with
	 * ClientCertificate and PairingMode child elements; writeTextElement leaves out an element
	 * whose value is null.
	 */
	private static String createSetClientCertificateRequest( String clientCertificate, String pairingMode) {
		String request = null;
		try {
			XmlSerializer xml = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			xml.setOutput(writer);
			xml.startDocument("UTF-8", null);
			xml.startTag("", "soap:Envelope");
			xml.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
			xml.startTag("", "soap:Body");
			xml.startTag("", "cwmp:SetClientCertificate");
			xml.attribute("", "xmlns", "");
			writeTextElement( xml, "ClientCertificate", clientCertificate);
			writeTextElement( xml, "PairingMode", pairingMode);
			xml.endTag("", "cwmp:SetClientCertificate");
			xml.endTag("", "soap:Body");
			xml.endTag("", "soap:Envelope");
			xml.endDocument();
			request = writer.toString();
			// LogSipUtils.logVerbose has an empty body, so this records nothing.
			LogSipUtils.logVerbose(tag, "--------------- createSetClientCertificateSoapRequest = " + request);
		} catch (Exception e) {
			// on any failure the request is null
			request = null;
		}
		return request;
	}

	/**
	 * Creates an HttpClient with the given socket and connection timeout
	 */
	public static HttpClient createHttpClient( int socketTimeoutMilliSeconds) throws KeyManagementException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// loadHtml is false, so both the socket and the connect timeout take the given value.
		return buildHttpClient(socketTimeoutMilliSeconds, false);
	}

	/**
	 * With loadHtml true only the read timeout is fixed; for example (3000, true) gives a 3000 ms
	 * connect timeout and a 10000 ms socket timeout.
	 */
	private static HttpClient buildHttpClient( int socketTimeoutMilliSeconds, boolean loadHtml) throws KeyManagementException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

		X509HostnameVerifier verifier = Util.getSahCustomX509HostnameVerifier();
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		if (!loadHtml) {
			HttpConnectionParams.setSoTimeout(params, socketTimeoutMilliSeconds);
		} else {
			HttpConnectionParams.setSoTimeout(params, 10000);
		}
		HttpConnectionParams.setConnectionTimeout(params, socketTimeoutMilliSeconds);
		// Uses the platform's http.agent system property as the User-Agent.
		params.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

		// The null truststore goes to the parent; the sockets themselves come from this factory's
		// own TLS context.
		SSLSocketFactory sslSocketFactory = new MySSLSocketFactory( null);


		sslSocketFactory.setHostnameVerifier(verifier);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only https on 443 and http on 80 are registered, so a URL with any other scheme cannot
		// be sent through this client.
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// SingleClientConnManager holds a single connection, so a client built here serves one
		// request at a time.
		ClientConnectionManager manager = new SingleClientConnManager(params, schemeRegistry);

		// Sets the process-wide default for HttpsURLConnection as well, so later
		// HttpsURLConnection calls anywhere in the app use this verifier too.
		HttpsURLConnection.setDefaultHostnameVerifier(verifier);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * Joins this node's value with the text of all its descendants, depth first; for example
	 * <Status>0</Status> has a null element value and a text child "0", which gives "0".
	 */
	public static String getNodeText(Node node) {
		short type = node.getNodeType();
		// comments and processing instructions carry no text
		if (type == Node.COMMENT_NODE || type == Node.PROCESSING_INSTRUCTION_NODE) {
			return "";
		}

		StringBuffer value = new StringBuffer();

		String nodeValue = node.getNodeValue();
		if (nodeValue != null)
			value.append(nodeValue);

		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			for (int i = 0, len = children.getLength(); i < len; i++) {
				value.append(getNodeText(children.item(i)));
			}
		}

		return value.toString();
	}

	/**
	 * Returns null when reading fails; on an IOException it first consumes what is left of the
	 * entity. An IllegalArgumentException from readEntityString is not caught here, so in
	 * postRequest it becomes an HttpException.
	 */
	public static String getResponseBody(HttpResponse response) {
		String response_text = null;
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			response_text = readEntityString(entity);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return response_text;
	}

	// Reads the whole entity as a string, using the charset of its Content-Type or ISO-8859-1.
	private static String readEntityString(HttpEntity entity) throws IOException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity can not be null");
		}
		String response_text = "";
		InputStream instream = entity.getContent();
		if (instream == null)
			return response_text;
		// An unknown length is reported as -1, which passes this check.
		if (entity.getContentLength() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
		}
		String charset = getContentCharset(entity);
		if (charset == null) {
			charset = "ISO-8859-1";
		}
		Reader reader = new InputStreamReader(instream, charset);
		StringBuilder buffer = new StringBuilder();
		try {
			char[] tmp = new char[1024];
			int l;
			// Reads in 1024-char chunks until the end of the stream.
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} finally {
			// Closing the reader also closes the entity's stream.
			reader.close();
		}
		response_text = buffer.toString();
		return response_text;
	}

	/**
	 * Returns the charset specified in the Content-Type of this entity, or null if the content type is null or did not specify a charset.
	 */
	private static String getContentCharset(final HttpEntity entity) {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity cannot not be null");
		}
		String charset = null;
		if (entity.getContentType() != null) {
			// Only the first header element is looked at; for example "text/xml; charset=UTF-8"
			// gives "UTF-8".
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}


	/**
	 * SSL socket factory that creates both layered and plain sockets from its own TLS context,
	 * whose single trust manager accepts a server chain only when Util.checkCertificateChain
	 * approves it.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory {
		/**
		 * Initialised in the constructor; both createSocket overrides read from it.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// A CertificateException with no message makes the TLS handshake fail.
					if (!Util.checkCertificateChain( chain)) {
						throw new CertificateException();
					}
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected TLS socket, which the connection manager connects afterwards.
			return sslContext.getSocketFactory().createSocket();
		}

	}

	

	/**
	 * Writes nothing when any argument is null.
	 */
	private static void writeTextElement(XmlSerializer xml, String nodeName, String nodeValue) throws IOException {
		if ((xml != null) && (nodeName != null) && (nodeValue != null)) {
			xml.startTag("", nodeName);
			xml.text(nodeValue);
			xml.endTag("", nodeName);
		}
	}

	/**
	 * Returns two strings, both "" by default: InstanceNumber and Status for
	 * cwmp:AddObjectResponse, Status and "" for the other three known types, and both empty for
	 * any other type or on any failure.
	 */
	private static Object[] parseSoapResponse(String source, String responseType) {
		Object[] params = { "", "" };
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			try {
				// refuse DOCTYPE declarations so that no external entities are resolved
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				// the parser does not support this feature
			}
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// Drops everything before "<?xml"; for example "junk<?xml version=..." becomes "<?xml
			// version=...". A body with no "<?xml" throws here, and the catch returns the
			// defaults.
			String[] xmlLine = source.split("\\<\\?xml");
			source = "<?xml " + xmlLine[1].trim();
			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			inputSource.setCharacterStream(new StringReader(source));
			Document xmlDoc = builder.parse(inputSource);
			// Merges adjacent text nodes so that getNodeText sees each value whole.
			xmlDoc.getDocumentElement().normalize();
			// The factory is not namespace-aware by default, so the "cwmp:" prefix is matched as
			// part of the tag name.
			Element responseNode = (Element) xmlDoc.getElementsByTagName(responseType).item(0);
			if (responseType.equals("cwmp:AddObjectResponse")) {
				NodeList nodeListInstanceNumber = responseNode.getElementsByTagName("InstanceNumber");
				NodeList nodeListStatus = responseNode.getElementsByTagName("Status");
				params[0] = getNodeText(nodeListInstanceNumber.item(0));
				params[1] = getNodeText(nodeListStatus.item(0));
			} else if (responseType.equals("cwmp:SetParameterValuesResponse") || responseType.equals("cwmp:DeleteObjectResponse") || responseType.equals("cwmp:SetClientCertificateResponse")) {
				NodeList nodeListStatus = responseNode.getElementsByTagName("Status");
				params[0] = getNodeText(nodeListStatus.item(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static class DESSLSocketFactoryWithTrustStore extends SSLSocketFactory {

		/**
		 * A protected constructor, so only subclasses and this package can create one; it passes a
		 * null socket factory and a null verifier to the parent.
		 */
		protected DESSLSocketFactoryWithTrustStore() {
			super((javax.net.ssl.SSLSocketFactory) null, (X509HostnameVerifier) null);
		}
	}

}
