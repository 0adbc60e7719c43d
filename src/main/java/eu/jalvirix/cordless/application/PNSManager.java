/*
 * Registers the device with Google Cloud Messaging and reports its registration token,
 * notification preferences and app version to a push-notification server over HTTPS. It then keeps
 * that server entry fresh with keep-alive PUTs. checkRegistration chooses between a background
 * registration POST and a keep-alive sent at most once a day. Both paths update the registered
 * flag and last keep-alive time in VoxPreferences from onPostExecute, and only after a success
 * status. Every request goes through one of two senders that install a default TLS socket factory,
 * merge device identity into the JSON body and return a status code or GET text. Camera
 * mnemonic-name reads and writes run on PNSThread instances that serialize on a shared lock.
 */
package eu.jalvirix.cordless.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.jalvirix.cordless.communication.BaseRunnable;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.communication.HandledClientRunnable;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PNSManager {
    /**
     * Sender ID passed to gcm.register by both registerInBackground and registerWithSerial.
     */
    private final String senderId = "YOUR_GCM_SENDER_ID";
    /**
     * Milliseconds: each connection gets 15 s to connect and, on the next line, 10 s per read.
     */
    private final int connectTimeout = 15000;
    private final int readTimeout = 10000;
    /**
     * Static gate: when false, checkRegistration only fetches the GCM instance and neither
     * registers nor sends keep-alives.
     */
    private static boolean gcmEnabled = true;
    private VoxPreferences prefs;
    /**
     * Shared between the background tasks and the senders; addBasicData and addBasicDataWithSerial
     * add it as devToken only when it is non-empty.
     */
    private String regId;
    private Context context;
    private GoogleCloudMessaging gcm;
    /**
     * Created lazily by the first PNSThread constructor; every PNSThread of this manager then
     * synchronizes on it.
     */
    private Object lock;
    /**
     * Sent as "1" or "0" in every registration and keep-alive body; only enableVrsAdmin sets it.
     */
    private boolean vrsAdmin = false;

    /**
     * The context must be an Activity for checkPlayServices, which casts it to show the error
     * dialog.
     */
    public PNSManager(Context context){
        this.context = context;
        this.prefs = new VoxPreferences(context);
    }

    public void register(){
        checkRegistration();
    }

    /**
     * If the preferences say registered but getRegistrationId returns empty, the device registers
     * again. This happens, for example, when the stored ID belongs to another app version.
     * Otherwise only the daily keep-alive runs, and that may return early without any network
     * call.
     */
    public void checkRegistration(){
        gcm = GoogleCloudMessaging.getInstance(context);
        if(gcmEnabled){
            SahLog.debug("PNSManager", "regid: " + getRegistrationId(context));
            if(isRegistered() == false){
                SahLog.debug("PNSManager", "NOT registered");
                registerInBackground();
            } else {
                SahLog.debug("PNSManager", "already registered, will send a keep-alive");
                regId = getRegistrationId(context);
                if (TextUtils.isEmpty(regId)) {
                    registerInBackground();
                } else {
                    sendDailyKeepAlive();
                }
            }
        }
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. A user-recoverable status shows the Play
     * Services error dialog and still returns false, so callers should not register until a later
     * check succeeds.
     */
    public boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, (Activity) context, 9000).show();
            } else {
                SahLog.info("PNSManager", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Fills the common identity fields into the caller's body and returns the same object. An
     * empty MAC or serial number throws, and sendRequestWithHeaders catches this in its last
     * handler and returns -1 without opening a connection. The opco value overwrites any opco the
     * caller already put.
     */
    private JSONObject addBasicData(JSONObject body) throws JSONException{
        String mac = Util.getWifiMacAddress(context);
        String vox_id = prefs.getVoxSerialNumber();
        if(TextUtils.isEmpty(mac)){
            throw new JSONException("mac empty");
        }
        if(TextUtils.isEmpty(vox_id)){
            throw new JSONException("vox_id is empty");
        }
        if(!TextUtils.isEmpty(regId)){
            body.put("devToken", regId);
        }
        body.put("mac", mac);
        body.put("vox_id", vox_id);
        body.put("osType", "android");
        body.put("opco", Util.getOPCORegionCodeFromBuildConfig());
        return body;
    }

    /**
     * Runs the GCM registration and the server POST off the main thread, because gcm.register is a
     * blocking network call. The result stays -1 if anything throws before the status comes back.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer POSTStatusCode = -1;
                try {
                    // gcm can still be null here when this runs before checkRegistration, for
                    // example from enableVrsAdmin.
                    if(gcm == null){
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = getRegistrationId(context);
                    // Empty means either no stored ID or one stored under a different app version,
                    // so a version upgrade forces a fresh GCM registration.
                    if (TextUtils.isEmpty(regId)) {
                        regId = gcm.register(senderId);
                        // Persist the regID - no need to register again.
                        storeRegistrationId(context, regId);
                    }
                    SahLog.debug("PNSManager", "Device registered to GCM, registration ID="+regId + " - \nlength: "+regId.length());
                    SahLog.debug("PNSManager", "Sending registration..");
                    JSONObject requestPost = new JSONObject();
                    getAppVersionName(context);
                    prefs.getDemoVersionRegisteredToServer();
                    requestPost.put("appVersion", getAppVersionName(context));
                    requestPost.put("devToken", regId);
                    // Registration sends the preference values as JSON booleans, while the
                    // keep-alive bodies send them as 1 or 0.
                    requestPost.put("vrsAdmin", vrsAdmin ? "1" : "0");
                    requestPost.put("missed_call", prefs.getMissedCallNotification());
                    requestPost.put("voicemail", prefs.getMissedCallNotification());
                    requestPost.put("wifi_expired", prefs.getWifiNotification());
                    requestPost.put("new_device", prefs.getConnectedDevicesNotification());
                    requestPost.put("vrs", prefs.getSafeNetworkNotification());
                    requestPost.put("opco",Util.getOPCORegionCodeFromBuildConfig());
                    // The cast holds because the senders return a String only for GET, and this is
                    // a POST.
                    POSTStatusCode = (Integer) sendRequest(CordlessApplication.getInstance().getPNSServerUrl() + "/app/registration", "POST", requestPost);
                } catch (IOException e) {
                    SahLog.errorWithThrowable("PNSManager", e.getMessage(), e);
                } catch (Exception e) {
                    SahLog.error("PNSManager", SahLog.getStackTraceString(e));
                }
                return POSTStatusCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                SahLog.info("PNSManager", "registration - Status code: " + result);
                // Runs on the main thread. Accepting 200 or 201 marks the device registered and
                // restarts the keep-alive clock, so sendDailyKeepAlive then waits a full day.
                if (result == 200 || result == 201) {
                    prefs.setRegisteredToPNS(true);
                    prefs.setLastKeepAliveDate(System.currentTimeMillis());
                }
            }
        }.execute();
    }

    /**
     * Sends a keep-alive immediately for the given serial number, with no daily check. A 401
     * re-registers under the same serial. 503, 400 and 404 are ignored, and so are -1 (failure),
     * 1001 (timeout) and 0 (body build error). Only 200 and 204 move the last keep-alive date.
     */
    public void sendKeepAlive(final String serialNumber){
        SahLog.debug("PNSManager", "sendKeepAliveToBackend for serial number " + serialNumber);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer PUTstatusCode = -1;
                try {
                    JSONObject requestPUT = new JSONObject();
                    requestPUT.put("appVersion", getAppVersionName(context));
                    requestPUT.put("vrsAdmin", vrsAdmin ? "1" : "0");
                    requestPUT.put("missed_call", prefs.getMissedCallNotification() ? 1:0);
                    requestPUT.put("voicemail", prefs.getMissedCallNotification() ? 1:0);
                    requestPUT.put("wifi_expired", prefs.getWifiNotification() ? 1:0);
                    requestPUT.put("new_device", prefs.getConnectedDevicesNotification() ? 1:0);
                    requestPUT.put("vrs", prefs.getSafeNetworkNotification() ? 1:0);
                    requestPUT.put("ip_camera", prefs.getCameraPushNotificationSetting() ? 1:0);
                    requestPUT.put("opco", Util.getOPCORegionCodeFromBuildConfig());
                    SahLog.debug("PNSManager", "sendKeepAliveToBackend: " + requestPUT.toString());
                    // An empty MAC or serial number is rejected inside the sender and comes back
                    // as -1, not as a JSONException here. The catch below only covers the puts
                    // above.
                    PUTstatusCode = (Integer) sendRequestWithSerial(CordlessApplication.getInstance().getPNSServerUrl() + "/app/keepalive", "PUT", requestPUT, serialNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SahLog.errorWithThrowable("PNSManager", "JSONException " + e.getMessage(), e);
                    PUTstatusCode = 0;
                }
                return PUTstatusCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                SahLog.info("PNSManager", "keep alive - Status code: " + result);
                // A success updates only the keep-alive date; the registered flag is left as it
                // is.
                if (result == 200 || result == 204) {
                    prefs.setLastKeepAliveDate(System.currentTimeMillis());
                } else if (result == 503){
                    //we don't care
                } else if (result == 401){
                    registerWithSerial(serialNumber);
                } else if (result == 400 || result == 404){
                    //we don't care
                }
            }
        }.execute();
    }

    /**
     * Skips the request until 86,400,000 ms (one day) have passed since the last keep-alive. For
     * example, with the last keep-alive 20 hours ago, 14,400,000 ms remain and 240 minutes are
     * logged. The division is on longs, so the minutes are truncated before Math.round.
     */
    private void sendDailyKeepAlive(){
        if(System.currentTimeMillis() < (prefs.getLastKeepAliveDate() + 86400000L)){
            int minutesLeft = Math.round(((prefs.getLastKeepAliveDate() + 86400000L) - System.currentTimeMillis())/1000/60);
            SahLog.debug("PNSManager", minutesLeft + " min before sending a keep-alive");
            return;
        } else {
            SahLog.debug("PNSManager", "Sending keep alive..");
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer PUTstatusCode = -1;
                try {
                    JSONObject requestPUT = new JSONObject();
                    requestPUT.put("appVersion", getAppVersionName(context));
                    requestPUT.put("vrsAdmin", vrsAdmin ? "1" : "0");
                    requestPUT.put("missed_call", prefs.getMissedCallNotification() ? 1:0);
                    requestPUT.put("voicemail", prefs.getMissedCallNotification() ? 1:0);
                    requestPUT.put("wifi_expired", prefs.getWifiNotification() ? 1:0);
                    requestPUT.put("new_device", prefs.getConnectedDevicesNotification() ? 1:0);
                    requestPUT.put("vrs", prefs.getSafeNetworkNotification() ? 1:0);
                    requestPUT.put("ip_camera", prefs.getCameraPushNotificationSetting() ? 1:0);
                    requestPUT.put("opco", Util.getOPCORegionCodeFromBuildConfig());
                    // Uses sendRequest, so the serial number comes from preferences through
                    // addBasicData rather than from a caller.
                    PUTstatusCode = (Integer) sendRequest(CordlessApplication.getInstance().getPNSServerUrl()+"/app/keepalive", "PUT", requestPUT);
                } catch (JSONException e) {
                    SahLog.error("PNSManager", SahLog.getStackTraceString(e));
                    PUTstatusCode = 0;
                }
                return PUTstatusCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                SahLog.info("PNSManager", "keep alive - Status code: " + result);
                if (result == 200 || result == 204) {
                    prefs.setLastKeepAliveDate(System.currentTimeMillis());
                } else if (result == 503){
                    //we don't care
                } else if (result == 401){
                    // The server no longer accepts this device, so a full registration POST is
                    // sent. On 200 or 201 it resets the keep-alive date.
                    registerInBackground();
                } else if (result == 400 || result == 404){
                    //we don't care
                }
            }
        }.execute();
    }

    /**
     * No extra headers; identity fields come from preferences.
     */
    private Object sendRequest(String url, String method, JSONObject content){
        return sendRequestWithHeaders(url, method, content, null);
    }

    /**
     * Uses the given serial number as vox_id instead of the one in preferences.
     */
    private Object sendRequestWithSerial(String url, String method, JSONObject content, String serialNumber){
        return sendRequestWithHeadersAndSerial(url, method, content, null, serialNumber);
    }

    /**
     * Same flow as sendRequestWithHeaders, with vox_id taken from serialNumber. For GET it reads
     * the body whatever the status and does not copy body fields into headers. Returns the Integer
     * status, a String for GET, 1001 on a socket timeout and -1 on any other failure.
     */
    private Object sendRequestWithHeadersAndSerial(String url, String method, JSONObject content, HashMap<String,String> headers, String serialNumber){
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The server chain is rejected with CertificateException whenever
            // Util.checkCertificateChain returns false, which makes the request fail with an
            // IOException and return -1.
            sslContext.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    if(Util.checkCertificateChain(certs) == false){
                        throw new CertificateException();
                    }
                }
            } }, new SecureRandom());
            // These defaults are process-wide, so they apply to every HttpsURLConnection opened
            // afterwards, not just this one; each request installs them again.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(Util.getSahCustomHostnameVerifier());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "NoSuchAlgorithmException " + e.getMessage(), e);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "KeyManagementException " + e.getMessage(), e);
        }

        URL urlObj;
        HttpsURLConnection urlConnection;

        try {
            // Runs before any connection is opened, so a missing MAC or serial aborts the request
            // with -1 and no network traffic.
            content = addBasicDataWithSerial(content, serialNumber);
            SahLog.debug("PNSManager", "Sending to PNS-> URL:  " + url);
            urlObj = new URL(url);
            urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Connection", "keep-alive");
            // The server token is read from the application on every request, so a token change
            // applies to the next call.
            urlConnection.setRequestProperty("Secure-Token", CordlessApplication.getInstance().getServerToken());

            // Caller headers are set after the fixed ones, so a caller header with the same name
            // replaces it.
            if(headers != null){
                for(String key : headers.keySet()){
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }

            OutputStream os = null;
            BufferedWriter writer = null;

            // Only POST and PUT carry a body. Write errors are printed and swallowed, so
            // getResponseCode is still attempted and reports whatever the server answers.
            if (method.equals("POST") || method.equals("PUT")) {
                urlConnection.setDoOutput(true);
                try {
                    os = urlConnection.getOutputStream();
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(content.toString());
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }

            int responseCode = -1;
            // Sends the request if it has not been sent yet; a connection failure throws here and
            // lands in one of the catches below.
            responseCode = urlConnection.getResponseCode();
            SahLog.info("PNSManager", "sendToPNS - status code: " + responseCode);
            SahLog.info("PNSManager", "sendToPNS - reason: " + urlConnection.getResponseMessage());

            // getInputStream throws IOException for error statuses, so a failed GET returns -1
            // instead of the status.
            if (method.equals("GET")){
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                return response.toString();
            }

            return responseCode;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "MalformedURLException " + e.getMessage(), e);
        } catch (SocketTimeoutException e){
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "SocketTimeoutException " + e.getMessage(), e);
            // 1001 lets callers tell a timeout apart from other failures (-1); the keep-alive
            // callbacks treat both as neither success nor 401.
            return 1001;
        } catch (ConnectException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "ConnectException " + e.getMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "IOException " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "Exception " + e.getMessage(), e);
        }

        return -1;
    }

    /**
     * Identical to addBasicData except that vox_id comes from the argument and the final body is
     * logged.
     */
    private JSONObject addBasicDataWithSerial(JSONObject body, String vox_id) throws JSONException{
        String mac = Util.getWifiMacAddress(context);
        if(TextUtils.isEmpty(mac)){
            throw new JSONException("mac empty");
        }
        if(TextUtils.isEmpty(vox_id)){
            throw new JSONException("vox_id is empty");
        }
        if(!TextUtils.isEmpty(regId)){
            body.put("devToken", regId);
        }
        body.put("mac", mac);
        body.put("vox_id", vox_id);
        body.put("osType", "android");
        body.put("opco", Util.getOPCORegionCodeFromBuildConfig());
        SahLog.debug("PNSManager", "addBasicData " + body.toString());
        return body;
    }

    /**
     * Sends one JSON request to the push server and returns the status as an Integer, or the
     * response text for a GET answered with 200. It returns 1001 on a socket timeout and -1 on any
     * other failure. Body identity fields come from addBasicData.
     */
    private Object sendRequestWithHeaders(String url, String method, JSONObject content, HashMap<String, String> headers){
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    if(Util.checkCertificateChain(certs) == false){
                        throw new CertificateException();
                    }
                }
            } }, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(Util.getSahCustomHostnameVerifier());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "NoSuchAlgorithmException ", e);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "KeyManagementException ", e);
        }

        URL urlObj;
        HttpsURLConnection urlConnection;

        try {
            // addBasicData changes content in place, so the caller's JSONObject also gains the
            // identity fields.
            content = addBasicData(content);
            SahLog.debug("PNSManager", "Sending to PNS-> URL:  " + url);
            urlObj = new URL(url);
            urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Secure-Token", CordlessApplication.getInstance().getServerToken());

            if(headers != null){
                for(String key : headers.keySet()){
                    SahLog.debug("PNSManager", key+":"+headers.get(key));
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }

            OutputStream os = null;
            BufferedWriter writer = null;

            if (method.equals("POST") || method.equals("PUT")) {
                urlConnection.setDoOutput(true);
                try {
                    os = urlConnection.getOutputStream();
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(content.toString());
                    SahLog.debug("PNSManager", content.toString());
                    writer.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }

            // for GET requests the body fields are sent as headers
            if (method.equals("GET")){
                // This runs after addBasicData, so mac, vox_id, osType, opco and devToken (when
                // set) also go out as headers. For getMnemonicName's empty body, the headers are
                // just these fields plus camera_id.
                Iterator<String> getParameters = content.keys();
                while(getParameters.hasNext()){
                    String paramName = getParameters.next();
                    urlConnection.setRequestProperty(paramName, content.getString(paramName));
                    SahLog.debug("PNSManager", paramName+":"+content.getString(paramName));
                }
            }

            int responseCode = -1;
            responseCode = urlConnection.getResponseCode();
            SahLog.debug("PNSManager", " sendToPNS - status code: " + responseCode);
            SahLog.debug("PNSManager", " sendToPNS - reason: " + urlConnection.getResponseMessage());

            // A GET with any status other than 200 returns the Integer status, so GET callers get
            // either a String or an Integer.
            if (method.equals("GET") && responseCode == 200){
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                return response.toString();
            }

            return responseCode;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "MalformedURLException " + e.getMessage(), e);
        } catch (SocketTimeoutException e){
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "SocketTimeoutException " + e.getMessage(), e);
            return 1001;
        } catch (ConnectException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "ConnectException " + e.getMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "IOException " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            SahLog.errorWithThrowable("PNSManager", "Exception " + e.getMessage(), e);
        }

        return -1;
    }

    /**
     * Same as registerInBackground but sends the given serial number as vox_id. Its catch covers
     * only IOException and JSONException, while registerInBackground also catches any Exception.
     */
    private void registerWithSerial(final String serialNumber) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer POSTStatusCode = -1;
                try {
                    if(gcm == null){
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = getRegistrationId(context);
                    if (TextUtils.isEmpty(regId)) {
                        regId = gcm.register(senderId);
                        storeRegistrationId(context, regId);
                    }
                    SahLog.debug("PNSManager", "Device registered to GCM, registration ID="+regId + " - \nlength: "+regId.length());
                    SahLog.debug("PNSManager", "Sending registration..");
                    JSONObject requestPost = new JSONObject();
                    requestPost.put("appVersion", getAppVersionName(context));
                    requestPost.put("devToken", regId);
                    requestPost.put("vrsAdmin", vrsAdmin ? "1" : "0");
                    requestPost.put("missed_call", prefs.getMissedCallNotification());
                    requestPost.put("voicemail", prefs.getMissedCallNotification());
                    requestPost.put("wifi_expired", prefs.getWifiNotification());
                    requestPost.put("new_device", prefs.getConnectedDevicesNotification());
                    requestPost.put("vrs", prefs.getSafeNetworkNotification());
                    requestPost.put("opco",Util.getOPCORegionCodeFromBuildConfig());
                    POSTStatusCode = (Integer) sendRequestWithSerial(CordlessApplication.getInstance().getPNSServerUrl() + "/app/registration", "POST", requestPost, serialNumber);
                } catch (IOException e) {
                    SahLog.errorWithThrowable("PNSManager", e.getMessage(), e);
                } catch (JSONException e) {
                    SahLog.error("PNSManager", SahLog.getStackTraceString(e));
                }
                return POSTStatusCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                SahLog.info("PNSManager", "registration - Status code: " + result);
                if (result == 200 || result == 201) {
                    prefs.setRegisteredToPNS(true);
                    prefs.setLastKeepAliveDate(System.currentTimeMillis());
                }
            }
        }.execute();
    }

    /**
     * Stores the app version code together with the ID, so getRegistrationId can discard the ID
     * after an upgrade.
     */
    private void storeRegistrationId(Context context, String regId) {
        prefs.setRegistrationId(regId);
        int appVersion = getAppVersionCode(context);
        SahLog.debug("PNSManager", "Saving regId on app version " + appVersion);
        prefs.setLatestAppVersionCode(appVersion);
    }

    /**
     * Returns "" when no ID is stored or the saved version code differs from the running one. For
     * example, an ID saved under version 12 and read under version 13 gives "", which makes
     * checkRegistration register again.
     */
    public String getRegistrationId(Context context) {
        String registrationId = prefs.getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            SahLog.info("PNSManager", "Registration ID not found.");
            return "";
        }
        // A registration ID stored under another app version is not returned.
        int registeredVersion = prefs.getPreviousAppVersionCode();
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            SahLog.info("PNSManager", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Throws RuntimeException if the package cannot be found, so any caller that reaches this will
     * crash on that failure.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The version name is what the server receives as appVersion.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The flag stays true for the life of this instance, and the registration POST sent right away
     * carries vrsAdmin "1".
     */
    public void enableVrsAdmin(){
        vrsAdmin = true;
        registerInBackground();
    }

    /**
     * Only clears the preference, so the next checkRegistration goes to registerInBackground.
     */
    public void markUnregistered(){
        prefs.setRegisteredToPNS(false);
    }

    private boolean isRegistered() {
        return prefs.isPnsRegistered();
    }

    /**
     * Runs the network call on the caller's thread, so it must not be called on the main thread.
     * The cast holds because PUT never returns a String, and the result may be -1 or 1001.
     */
    public Integer sendUsage(JSONObject data){
        return (Integer) sendRequest(CordlessApplication.getInstance().getPNSServerUrl() + "/app/usage", "PUT", data);
    }

    /* mnemonic name handling */
    public PNSManager.PNSThread setMnemonicName(Handler h, String cameraId, String mnemonic) {
        // Request type 1 writes a name. The thread is started before it is returned, so the caller
        // only holds a reference to a running request.
        PNSThread t = new PNSThread(new MnemonicRunnable(h, 1, cameraId, mnemonic));
        t.start();
        return t;
    }

    public PNSManager.PNSThread getMnemonicName(Handler h, String cameraId) {
        // Request type 0 reads a name. The result is the response text on 200, otherwise an
        // Integer status.
        PNSThread t = new PNSThread(new MnemonicRunnable(h, 0, cameraId));
        t.start();
        return t;
    }

    /**
     * Thread wrapper whose run holds the manager's lock, so mnemonic requests from one manager
     * never overlap.
     */
    public class PNSThread extends BaseThread {
        public PNSThread(BaseRunnable r) {
            super(r);
            // The lock is created on the thread that constructs the first PNSThread, before any of
            // these threads start.
            if (lock == null)
                lock = new Object();
        }

        @Override
        public void run() {
            // Any other PNSThread of this manager waits here until the current run finishes.
            synchronized (lock) { super.run();}
        }
    }

    /**
     * Builds and sends one mnemonic request and leaves the outcome in payload for the
     * Handler-based base class. Case 1 is the set request and case 0 is the get request, matching
     * the types passed by setMnemonicName (1) and getMnemonicName (0).
     */
    class MnemonicRunnable extends HandledClientRunnable {
        String[] args;

        /**
         * args holds {cameraId, mnemonic} for a set, or {cameraId} for a get.
         */
        public MnemonicRunnable(Handler h, int requestType, String... data) {
            super(h, requestType);
            args = data;
        }

        @Override
        protected void process() {
            switch(what){
            case 1:
                JSONObject requestPUT = new JSONObject ();
                try {
                    requestPUT.put("CameraID", args[0]);
                    requestPUT.put("MnemonicName", args[1]);
                } catch (JSONException e) {
                    // The request is still sent with whichever fields were put before the failure.
                    SahLog.error("PNSManager", SahLog.getStackTraceString(e));
                }
                // Identity fields are added by addBasicData. The empty map adds no headers, and
                // PUT makes the result an Integer.
                int PUTstatusCode = (Integer) sendRequestWithHeaders(CordlessApplication.getInstance().getPNSServerUrl() + "/app/setMnemonicName", "PUT", requestPUT, new HashMap<String,String>());
                // A 200 is reported as 1000. Every other value passes through unchanged, including
                // -1 on failure and 1001 on timeout.
                if(PUTstatusCode == 200) {
                    payload = 1000;
                } else {
                    payload = PUTstatusCode;
                }
                break;
            case 0:
                HashMap<String,String> requestGET = new HashMap<String, String>();
                // camera_id travels as a header. The empty body means the only other headers are
                // the identity fields added by addBasicData.
                requestGET.put("camera_id", args[0]);

                payload = sendRequestWithHeaders(CordlessApplication.getInstance().getPNSServerUrl() + "/app/getMnemonicName", "GET", new JSONObject(), requestGET);
                break;
            }
        }
    }

}
