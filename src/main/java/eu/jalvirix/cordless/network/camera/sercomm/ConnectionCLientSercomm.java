/*
 * Talks to the PNS server about camera firmware. getCameraFirmwareVersion sends a GET that carries
 * app, device and camera identifiers as headers, and wraps either the JSON answer or a failure
 * code in a WebServiceResponse. downloadFirmwareFile takes a JSON object holding a link and a file
 * name, streams that link into a file of that name under external storage, and returns the name.
 * The two methods share no state beyond the log tag.
 */
package eu.jalvirix.cordless.network.camera.sercomm;

import android.content.Context;
import android.os.Environment;

import org.apache.http.client.ClientProtocolException;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.ResponseTranslatorUtils;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * provie access to the Server that have the sercomm firmware repository
 *
 */
public class ConnectionCLientSercomm {

    /**
     * Tag used by every SahLog call in this class; it is the fully qualified class name.
     */
    private static final String logTag = ConnectionCLientSercomm.class.getName();

    /**
     * check with the server if a firmware upgrade is available
     * @param context
     * @param camera the proprietary camera object containing camera information
     * @return WebServiceResponse with result from calling server and json object that will hold server response
     */
    public static WebServiceResponse getCameraFirmwareVersion(Context context, IPCameraObject camera) {
        // Assigned exactly once on every path: 201 with the parsed JSON after HTTP 200, 202 for
        // any other status, 204 for ClientProtocolException, 203 for other IOExceptions, and 205
        // for anything else, such as a JSONException from a malformed body.
        WebServiceResponse webServiceResponse;
        String path = CordlessApplication.getInstance().getPNSServerUrl() + "/app/getCameraFWversion";
        try {
                // pass the camera details as headers
                HttpGet httpGET = new HttpGet(
                        path);
                SahLog.debug(logTag, "start  GetFirmwareCameraFromServer path = " + path);
                httpGET.setHeader(
                        "Content-Type", "application/json");
                httpGET.setHeader("Accept-Charset", "utf-8");
                httpGET.setHeader(
                        "Accept", "application/json");
                // The server token, Vox serial number, Wi-Fi MAC, and the camera's user id and
                // model all travel as request headers, because this GET sends no body.
                httpGET.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());
                httpGET.setHeader("vox_id", new VoxPreferences(context).getVoxSerialNumber());
                httpGET.setHeader(
                        "osType", "android");
                httpGET.setHeader("mac", Util.getWifiMacAddress(context));
                httpGET.setHeader("camera_id", camera.getUserId());
                httpGET.setHeader("camera_model", camera.getModel());
                // The timeout control is built around the request before execute and cancelled
                // right after the response returns, so it spans only the call itself.
                SahRequestsClient.ConnectionTimeOutControl connTimeOut =
                        new SahRequestsClient.ConnectionTimeOutControl(httpGET);
                HttpResponse response = SahRequestsClient.getHttpClientAcceptingAllCert().execute(httpGET);
                connTimeOut.cancel();
                // Get http status
                SahLog.debug(logTag, "status = " + String.valueOf(response.getStatusLine().getStatusCode()) + " reason = "
                        + response.getStatusLine().getReasonPhrase());
                // Only an exact 200 leads to parsing; any other status reaching here, including
                // 204 or a redirect, is reported as 202 with no JSON.
                if (200 == response.getStatusLine().getStatusCode()) {
                    // parse the JSON body
                    InputStream in = response.getEntity().getContent();
                    // The whole body is read into one string and parsed as a single JSON object; a
                    // body that is not an object throws JSONException, which the last catch turns
                    // into 205.
                    JSONObject serverResponse = new JSONObject(ResponseTranslatorUtils.readStream(in));
                    SahLog.debug(logTag, "JSON response = " + serverResponse);
                    // Here 201 is the success code handed to callers, not the HTTP status.
                    webServiceResponse = new WebServiceResponse(201, serverResponse);
                } else {
                    webServiceResponse = new WebServiceResponse(202);
                }
            
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // ClientProtocolException extends IOException, so its catch must come before the
            // IOException one, or this 204 branch could never be reached.
            webServiceResponse = new WebServiceResponse(204);
            SahLog.error(logTag, "ClientProtocolException Exception ");
        } catch (IOException e) {
            e.printStackTrace();
            SahLog.error(logTag, "PetCiscoWifiScheduler IOException ");
            webServiceResponse = new WebServiceResponse(203);
        } catch (Exception e) {
            SahLog.error(logTag, "PetCiscoWifiScheduler Exception ");
            e.printStackTrace();
            webServiceResponse = new WebServiceResponse(205);
        }

        return webServiceResponse;
    }

    /**
     * server is already called, 200 HTTP-okay response was returned with a json object containing the path to the
     * firmware file to be downloaded to camera
     *
     * @param firmwareAddress a json containing the link to the file
     * @return path to the file after is donwtloaded (if succesfull)
     * @throws HttpException
     */
    public static String downloadFirmwareFile(JSONObject firmwareAddress) throws HttpException {
        // Stays null unless the copy finishes, so null means no JSON, a missing or blank link or
        // file_name, or a non-200 reply.
        String filePath = null;
        String address = "";
        String fileName = "";
        if (firmwareAddress != null) {
            try {
                // Get link from Server JSON
                address = firmwareAddress.getString("link");
                fileName = firmwareAddress.getString("file_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try{
                // Both values must be non-blank; whitespace-only values count as empty.
                if (!address.trim().equals("") && !fileName.trim().equals("")) {
                    HttpGet request = new HttpGet(address);
                    // A fresh DefaultHttpClient with default settings is made for each call, not
                    // the client used for the version check.
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = null;
                        OutputStream output = null;
                        try {
                            // The content length is only logged; it is -1 when the server sends
                            // none, and the copy does not depend on it.
                            long totalLength = response.getEntity().getContentLength();
                            SahLog.debug(logTag, "Content Length: " + totalLength);
                            inputStream = response.getEntity().getContent();
                            // The name comes straight from the server JSON, and the file is
                            // written at the root of external storage, replacing any file of that
                            // name.
                            output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
                            // The buffer holds 32768 bytes; each pass writes exactly the bytes
                            // that read returned, and the loop ends when read returns -1 at the
                            // end of the stream.
                            byte[] buffer = new byte[8192 * 4];// 8K * 4
                            int length;
                            while ((length = inputStream.read(buffer)) > 0) {
                                output.write(buffer, 0, length);
                            }
                            output.close();
                            inputStream.close();
                            // Returns the bare file name, not an absolute path, so callers must
                            // resolve it against external storage.
                            filePath = fileName;
                        } catch (Exception e) {
                            // Any failure while copying becomes an HttpException, and the finally
                            // block still closes whichever streams were opened.
                            throw new HttpException(e.getMessage());
                        } finally {
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException ignored) {
                                }
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }
            }catch (ConnectTimeoutException cte) {
                // ConnectTimeoutException and ClientProtocolException are IOException subclasses,
                // so they are caught ahead of IOException. Every branch ends as an HttpException
                // carrying only the message, and that includes an HttpException from the copy
                // above, which the final catch wraps again.
                throw new HttpException(cte.getMessage());
            } catch(IllegalArgumentException iae) {
                throw new HttpException(iae.getMessage());
            } catch (org.apache.http.client.ClientProtocolException cpe) {
                throw new HttpException(cpe.getMessage());
            } catch (IOException ioe) {
                throw new HttpException(ioe.getMessage());
            } catch (Exception e) {
                throw new HttpException(e.getMessage());	
            }
        }
        return filePath;
    }
}
