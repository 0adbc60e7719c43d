/*
 * Sends GET and POST requests to a camera with Apache HttpClient. Each send builds a fresh client:
 * the HTTPS setup when the host string starts with "https", a plain client otherwise. It then
 * builds the URI from host plus path, with query parameters for GET, and adds caller headers and a
 * SECURE_TOKEN header derived from the credentials. It returns the response, or null when sending
 * fails. POST bodies are URL-encoded forms unless file parameters are given, in which case a
 * multipart body is built from files under external storage.
 */
package eu.jalvirix.cordless.network.camera.dlink;

import android.os.Environment;

import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;

import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class DLinkHttpClient {
    private static final String logTag = DLinkHttpClient.class.getName();

    /**
     * Headers are added before the SECURE_TOKEN header. An IOException from execute returns null,
     * so callers must check before reading the response.
     */
    public static HttpResponse sendGetRequest(String host, String path, Map<String, String> params, Map<String, String> headers, int timeout, String userName, String password, int port) {
        HttpClient httpClient = createClientFor(host, timeout, port);
        HttpGet request = new HttpGet(buildGetUri(host, path, params));

        if (headers != null)
            for (Map.Entry<String, String> entry : headers.entrySet())
                request.addHeader(entry.getKey(), entry.getValue());

        addSecureToken(request, userName, password);

        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * fileParams maps part names to paths relative to external storage. When it is null, non-empty
     * params become a URL-encoded form body, and empty or null params send no body at all.
     */
    public static HttpResponse sendPostRequest(String host, String path, Map<String, String> params, Map<String, String> headers, Map<String, String> fileParams, int timeout, String userName, String password, int port) {
        HttpClient httpClient = createClientFor(host, timeout, port);
        HttpPost request = new HttpPost(buildUri(host, path));

        if (headers != null)
            for (Map.Entry<String, String> entry : headers.entrySet())
                request.addHeader(entry.getKey(), entry.getValue());

        addSecureToken(request, userName, password);

        if (fileParams == null) {
            if (params != null && params.size() > 0) {
                List formParams = new LinkedList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams);
                    request.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the request still goes out, without a body.
                    e.printStackTrace();
                }
            }
        } else { // parts

            // The same boundary goes into the Content-type header and the builder, so the header
            // matches the separators actually written into the body.
            final String boundary = "-------------" + System.currentTimeMillis();

            request.setHeader("Content-type", "multipart/form-data; boundary=" + boundary);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setBoundary(boundary);

            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                FileBody part = new FileBody(new File(Environment.getExternalStorageDirectory(), entry.getValue()));
                builder.addPart(entry.getKey(), part);
            }

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addTextBody(entry.getKey(), entry.getValue());
                }
            }

            BufferedHttpEntity entity = null;
            try {
                // BufferedHttpEntity holds the body in memory when the built entity is not
                // repeatable or has unknown length; an IOException here returns null without
                // sending anything.
                entity = new BufferedHttpEntity(builder.build());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            request.setEntity(entity);
        }

        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * A token is added only when both values are non-null and at least one is non-empty. Its value
     * is the MD5 hex of "user:password", so an empty password hashes "admin:" for user "admin".
     */
    private static void addSecureToken(HttpRequestBase r, String username, String password) {
        if (username != null && password != null && (!username.equals("") || !password.equals("")))
            r.addHeader("SECURE_TOKEN", Util.md5Hex(username + ":" + password));
    }

    /**
     * The same timeout, in milliseconds, limits both connecting and waiting for data; the user
     * agent comes from the "http.agent" system property.
     */
    private static org.apache.http.params.HttpParams createHttpParams(int timeout) {
        org.apache.http.params.HttpParams params = new BasicHttpParams();

        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(params, timeout);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(params, timeout);
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

        params.setParameter("http.useragent", System.getProperty("http.agent"));

        return params;
    }


    private static HttpClient createHttpClient(int timeout) {
        return new org.apache.http.impl.client.DefaultHttpClient(createHttpParams(timeout));
    }

    /**
     * A header line the base parser rejects comes back as a header named after the whole raw line,
     * with a null value, so one malformed header from the camera does not fail the whole response.
     */
    static class LenientLineParser extends org.apache.http.message.BasicLineParser {
        @Override
        public org.apache.http.Header parseHeader(org.apache.http.util.CharArrayBuffer buffer)
        {
            try {
                return super.parseHeader(buffer);

            } catch (ParseException pe) {
                // keep the line that could not be parsed instead of failing
                return new org.apache.http.message.BasicHeader(buffer.toString(), null);
            }
        }
    }

    /**
     * Builds the HTTPS client. Its SSL context accepts self-signed certificate chains besides the
     * default trust store, host names go to Util's verifier, and responses are parsed with
     * LenientLineParser. The pool allows 10 connections in total and none is reused. If building
     * the SSL context fails, null is returned.
     */
    private static HttpClient createHttpsClient(int httpTimeout, int port) {

        HttpClient _client = null;

        try {

            org.apache.http.conn.ssl.SSLContextBuilder sslContextBuilder = new org.apache.http.conn.ssl.SSLContextBuilder();
            sslContextBuilder.loadTrustMaterial(null, new org.apache.http.conn.ssl.TrustSelfSignedStrategy());
            org.apache.http.conn.ssl.SSLConnectionSocketFactory socketFactory = new org.apache.http.conn.ssl.SSLConnectionSocketFactory(sslContextBuilder.build(),
                    Util.getSahCustomBoyeX509HostnameVerifier());


            org.apache.http.config.Registry registry = org.apache.http.config.RegistryBuilder.create().
                    register("https", socketFactory).build();


            ManagedHttpClientConnectionFactory connectionOperator = new ManagedHttpClientConnectionFactory(new org.apache.http.impl.io.DefaultHttpRequestWriterFactory(),
                    new org.apache.http.impl.io.DefaultHttpResponseParserFactory(new LenientLineParser(), new org.apache.http.impl.DefaultHttpResponseFactory()));


            PoolingHttpClientConnectionManager ccm = new PoolingHttpClientConnectionManager(registry, connectionOperator);
            ccm.setMaxTotal(10);

            // Connect and socket timeouts both use httpTimeout; the registry holds only the https
            // scheme, so this client cannot serve plain http URLs.
            return org.apache.http.impl.client.HttpClientBuilder.create().
                setConnectionManager(ccm).
                setConnectionReuseStrategy(org.apache.http.impl.NoConnectionReuseStrategy.INSTANCE).
                setSSLSocketFactory(socketFactory).
                setDefaultRequestConfig(org.apache.http.client.config.RequestConfig.custom().setSocketTimeout(httpTimeout).setConnectTimeout(httpTimeout).build()).
                build();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        assert false;
        return _client;
    }

    private static HttpClient createClientFor(String host, int timeout, int port) {
        return host.startsWith("https") ? createHttpsClient(timeout, port) : createHttpClient(timeout) ;
    }

    private static org.apache.http.client.utils.URIBuilder buildRequest(String host, String path)
    {
        org.apache.http.client.utils.URIBuilder b = null;

        try {
            b = new org.apache.http.client.utils.URIBuilder(host + path);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        assert b != null;

        SahLog.debug(logTag, "Requesting: " + b.toString());

        return b;
    }

    /**
     * Query values are added through URIBuilder, which percent-encodes them; the target is logged
     * once before and once after the parameters are added.
     */
    private static URI buildGetUri(String host, String path, Map<String, String> keypairs)
    {
        URI uri = null;
        org.apache.http.client.utils.URIBuilder b = buildRequest(host, path);

        if(keypairs != null)
            for(Map.Entry<String, String> entry : keypairs.entrySet())
                b.addParameter(entry.getKey(), entry.getValue());

        try {
            uri = b.build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        assert uri != null;

        SahLog.debug(logTag, "GET request: " + b.toString());

        return uri;
    }

    /**
     * Builds the POST target without query parameters, since form or multipart fields travel in
     * the body.
     */
    private static URI buildUri(String host, String path)
    {
        URI uri = null;
        org.apache.http.client.utils.URIBuilder b = buildRequest(host, path);

        try {
            uri = b.build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        assert uri != null;

        return uri;
    }
}
