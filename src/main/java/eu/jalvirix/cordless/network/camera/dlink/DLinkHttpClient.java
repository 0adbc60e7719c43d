package eu.jalvirix.cordless.network.camera.dlink;

import android.os.Environment;

import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.client.b.f;
import ch.boye.httpclientandroidlib.client.c.g;
import ch.boye.httpclientandroidlib.client.c.i;
import ch.boye.httpclientandroidlib.client.c.k;
import ch.boye.httpclientandroidlib.client.h;
import ch.boye.httpclientandroidlib.d.a.a.d;
import ch.boye.httpclientandroidlib.d.a.e;
import ch.boye.httpclientandroidlib.d.a.j;
import ch.boye.httpclientandroidlib.d.c;
import ch.boye.httpclientandroidlib.f.l;
import ch.boye.httpclientandroidlib.g.b;
import ch.boye.httpclientandroidlib.impl.conn.v;
import ch.boye.httpclientandroidlib.impl.conn.w;
import ch.boye.httpclientandroidlib.q;
import ch.boye.httpclientandroidlib.t;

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

    public static q sendGetRequest(String host, String path, Map<String, String> params, Map<String, String> headers, int timeout, String userName, String password, int port) {
        h httpClient = createClientFor(host, timeout, port);
        g request = new g(buildGetUri(host, path, params));

        if (headers != null)
            for (Map.Entry<String, String> entry : headers.entrySet())
                request.a(entry.getKey(), entry.getValue());

        addSecureToken(request, userName, password);

        q response = null;
        try {
            response = httpClient.a(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static q sendPostRequest(String host, String path, Map<String, String> params, Map<String, String> headers, Map<String, String> fileParams, int timeout, String userName, String password, int port) {
        h httpClient = createClientFor(host, timeout, port);
        i request = new i(buildUri(host, path));

        if (headers != null)
            for (Map.Entry<String, String> entry : headers.entrySet())
                request.a(entry.getKey(), entry.getValue());

        addSecureToken(request, userName, password);

        if (fileParams == null) {
            if (params != null && params.size() > 0) {
                List formParams = new LinkedList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formParams.add(new l(entry.getKey(), entry.getValue()));
                }
                try {
                    f entity = new f(formParams);
                    request.a(entity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else { // parts

            final String boundary = "-------------" + System.currentTimeMillis();

            request.b("Content-type", "multipart/form-data; boundary=" + boundary);

            j builder = j.a();
            builder.a(e.BROWSER_COMPATIBLE);
            builder.a(boundary);

            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                d part = new d(new File(Environment.getExternalStorageDirectory(), entry.getValue()));
                builder.a(entry.getKey(), part);
            }

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.a(entry.getKey(), entry.getValue());
                }
            }

            c entity = null;
            try {
                entity = new c(builder.c());
            } catch (IOException e) {
                e.printStackTrace();
            }

            request.a(entity);
        }

        q response = null;
        try {
            response = httpClient.a(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    private static void addSecureToken(k r, String username, String password) {
        if (username != null && password != null && (!username.equals("") || !password.equals("")))
            r.a("SECURE_TOKEN", Util.md5Hex(username + ":" + password));
    }

    private static ch.boye.httpclientandroidlib.g.e createHttpParams(int timeout) {
        ch.boye.httpclientandroidlib.g.e params = new b();

        ch.boye.httpclientandroidlib.g.c.a(params, timeout);
        params.a("http.protocol.version", t.c);

        params.a("http.useragent", System.getProperty("http.agent"));

        return params;
    }


    private static h createHttpClient(int timeout) {
        return new ch.boye.httpclientandroidlib.impl.client.k(createHttpParams(timeout));
    }

    static class LenientLineParser extends ch.boye.httpclientandroidlib.f.j {
        @Override
        public ch.boye.httpclientandroidlib.d a(ch.boye.httpclientandroidlib.j.d buffer)
        {
            try {
                return super.a(buffer);

            } catch (ParseException pe) {
                // keep the line that could not be parsed instead of failing
                return new ch.boye.httpclientandroidlib.f.b(buffer.toString(), null);
            }
        }
    }

    private static h createHttpsClient(int httpTimeout, int port) {

        h _client = null;

        try {

            ch.boye.httpclientandroidlib.conn.ssl.e sslContextBuilder = new ch.boye.httpclientandroidlib.conn.ssl.e();
            sslContextBuilder.a(null, new ch.boye.httpclientandroidlib.conn.ssl.i());
            ch.boye.httpclientandroidlib.conn.ssl.d socketFactory = new ch.boye.httpclientandroidlib.conn.ssl.d(sslContextBuilder.a(),
                    Util.getSahCustomBoyeX509HostnameVerifier());


            ch.boye.httpclientandroidlib.c.d registry = ch.boye.httpclientandroidlib.c.e.a().
                    a("https", socketFactory).b();


            v connectionOperator = new v(new ch.boye.httpclientandroidlib.impl.b.j(),
                    new ch.boye.httpclientandroidlib.impl.b.l(new LenientLineParser(), new ch.boye.httpclientandroidlib.impl.e()));


            w ccm = new w(registry, connectionOperator);
            ccm.a(10);

            return ch.boye.httpclientandroidlib.impl.client.t.a().
                a(ccm).
                a(socketFactory).
                a(ch.boye.httpclientandroidlib.client.a.a.q().d(httpTimeout).c(httpTimeout).a()).
                b();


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

    private static h createClientFor(String host, int timeout, int port) {
        return host.startsWith("https") ? createHttpsClient(timeout, port) : createHttpClient(timeout) ;
    }

    private static ch.boye.httpclientandroidlib.client.f.c buildRequest(String host, String path)
    {
        ch.boye.httpclientandroidlib.client.f.c b = null;

        try {
            b = new ch.boye.httpclientandroidlib.client.f.c(host + path);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        assert b != null;

        SahLog.debug(logTag, "Requesting: " + b.toString());

        return b;
    }

    private static URI buildGetUri(String host, String path, Map<String, String> keypairs)
    {
        URI uri = null;
        ch.boye.httpclientandroidlib.client.f.c b = buildRequest(host, path);

        if(keypairs != null)
            for(Map.Entry<String, String> entry : keypairs.entrySet())
                b.a(entry.getKey(), entry.getValue());

        try {
            uri = b.a();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        assert uri != null;

        SahLog.debug(logTag, "GET request: " + b.toString());

        return uri;
    }

    private static URI buildUri(String host, String path)
    {
        URI uri = null;
        ch.boye.httpclientandroidlib.client.f.c b = buildRequest(host, path);

        try {
            uri = b.a();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        assert uri != null;

        return uri;
    }
}
