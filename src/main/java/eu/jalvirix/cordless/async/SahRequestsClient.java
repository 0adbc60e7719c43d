/*
 * Builds and runs this app's HTTP calls to three backends: the signed mobile API, the home station
 * (reached directly or through a stored DNS alias) that expects a dashboard session cookie, and
 * the PNS server that expects a Secure-Token header. Each newXxxThread method wraps one
 * RequestThread subclass in a named, unstarted Thread. Once the caller starts it, perform() fills
 * result with a WebServiceResponse, run() may repeat perform() on statuses 209 to 211, and the
 * outcome reaches the caller's Handler as a Message whose what is the code given to the request's
 * constructor. Signing keys, registration flags and the pin validation time are kept in
 * SharedPreferences: the request classes write them and the static helpers read them. Every
 * request builds and later closes its own HTTP clients, and where ConnectionTimeOutControl is used
 * it aborts a call still pending after 25 seconds.
 */
package eu.jalvirix.cordless.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.Consts;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.Header;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.constants.VoxDataConstants;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.utils.ConcurrentCookieStorage;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.codec.DecoderException;
import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahRequestsClient {

	/**
	 * Limit on consecutive 403 replies that still trigger a dashboard cookie refresh. Both
	 * ciscoRetryCount and WIFI_SCHEDULER_COUNTER are compared against it. With 3, the counts 0, 1
	 * and 2 each refresh the cookie and report 403; the fourth 403 in a row resets the count and
	 * reports the request's plain error code instead.
	 */
	private static final int MAX_CISCO_WIFI_COUNTER = 3;
	/**
	 * Static, so EnableWifiSchedulerRequest, GetCiscoWifiSchedulerRequest and
	 * PutCiscoWifiSchedulerRequest on every thread share it. A 403 counted by one scheduler call
	 * therefore counts against the next one, and any non-403 outcome from any of the three,
	 * exceptions included, puts it back to 0.
	 */
	private static int WIFI_SCHEDULER_COUNTER = 0;
	/**
	 * Consecutive 403 count for PutCiscoExpirationRequest only, kept separate from the scheduler
	 * counter. Every outcome other than a 403, including the three exception branches, resets it
	 * to 0, so only an unbroken run of 403 replies reaches the limit.
	 */
	private static int ciscoRetryCount = 0;

	//URL server VRS
	private static final boolean isProduction = true;

	/**
	 * Base of the signed mobile API. Every request that signs through buildSignedAuthHeader or
	 * buildSignedAuthHeaderWithBody appends a relative path such as /v1/devices, and the signers
	 * prepend the fixed text /vrs/mobileapi. The path part of this URL and that prefix must
	 * therefore stay in step, or the signed path stops matching the requested one.
	 */
	private static final String mobileApiUrl = isProduction ? "https://api.example/vrs/mobileapi" : "https://test.example/vrs/mobileapi";
	/**
	 * Read only by ApiTokenRequest. With isProduction true it resolves to the same https address
	 * as mobileApiUrl, so the two differ only when the test branch is selected.
	 */
	private static final String mobileApiUrlHttp = isProduction ? "https://api.example/vrs/mobileapi" : "http://test.example/vrs/mobileapi";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null. Every caller shares
	 * the instance fields vrsAdmin and voxPreferences, and the non-static inner request classes
	 * use this object as their enclosing instance.
	 */
	private static SahRequestsClient instance = new SahRequestsClient();

	//Pin
	private static boolean isTimeoutLongTime = true;
	/**
	 * Validity window of a validated pin, in milliseconds. With isTimeoutLongTime true it is
	 * 1000*60*5 = 300000 ms (five minutes); otherwise 1000*60 = 60000 ms (one minute).
	 * isSafeNetworkPinValid compares the age of the time stored by setPinValidationTime against
	 * this value.
	 */
	private static final long TIMEOUT_PIN = isTimeoutLongTime ? 1000*60*5 : 1000*60;

	/**
	 * Replaced by ClearNotificationRequest and PutKeepAliveRequest each time one of them runs. It
	 * therefore holds the preferences object of whichever of those requests started last, and the
	 * value is never read back across requests.
	 */
	private VoxPreferences voxPreferences;
	/**
	 * Set to true only by storeGcmRegistration and sent by PutKeepAliveRequest as the string 1 or
	 * 0. It is not reloaded from preferences, so after a process restart it stays false until
	 * storeGcmRegistration runs again in that process.
	 */
	private boolean vrsAdmin = false;
	private boolean defaultReady = true;
	private boolean defaultOnline = true;
	private boolean defaultEnabled = true;
	private boolean defaultActive = true;

	/**
	 * Private, so the eager instance field holds the only instance. The inner request classes need
	 * that instance as their enclosing object to reach storePubKey, storeRegStatus and the other
	 * instance members.
	 */
	private SahRequestsClient() {
	}

	/**
	 * @return an instance of the client
	 */
	public static SahRequestsClient getInstance() {
		return instance;
	}

	/**
	 * Build the url of the station api with the given path
	 * @param pathString
	 * @return
	 */
	private static String buildServerUrl(String pathString) {
		// Chooses the host on every call from the application's connection state. When no
		// connection status is pending, the path goes to the station on port 8443; otherwise it
		// goes to the remote host built from the stored DNS alias on port 8088. Both forms put the
		// path after /home_master/, so guest_scheduler ends as /home_master/guest_scheduler. A
		// null alias is formatted as the text null.
		return !CordlessApplication.getInstance().isConnectionStatusPending()
				? "https://station.example:8443/home_master/" + pathString
				: String.format("https://%s.remote.example:8088/home_master/%s",
						VoxPreferences.getInstance(CordlessApplication.getInstance()).getDnsAlias(), pathString);
	}

	/**
	 * Build a http GET with the cookie header
	 * @param path
	 * @return
	 */
	private static org.apache.http.client.methods.HttpGet createGetRequest(String path) {
		// The headers set here make up every station GET built through this helper: a JSON content
		// type, Accept-Version v1 and the dashboard session cookie chosen just below.
		// GetCiscoWlansRequest and the guest scheduler request use it rather than setting these
		// headers themselves.
		org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(path);

		httpGet.setHeader("Content-type", "application/json");
		httpGet.setHeader("Accept-Version", "v1");

		// With the new auth procedure, the cookie value is taken from ConcurrentCookieStorage only
		// after its waitWhileRefreshing call returns. The old procedure reads the static
		// VoxClient.sessionId as it stands at that moment. The choice is made per request, so a
		// change of procedure takes effect on the next request built.
		if (CordlessApplication.getInstance().isNewAuthProcedure()) {
			ConcurrentCookieStorage.waitWhileRefreshing();

			//getting the new session id
			httpGet.setHeader("Cookie", "dashboard_cookie_session_id="
					+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
		} else {
			//using old session id
			httpGet.setHeader("Cookie", "dashboard_cookie_session_id=" + VoxClient.sessionId);
		}

		return httpGet;
	}

	/**
	 * Transform the response in a WebServiceResponse; a 304 gives no response
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	private static WebServiceResponse toWebServiceResponse(org.apache.http.HttpResponse response) throws JSONException, IOException {
		WebServiceResponse result = null;

		// Fallback for station replies other than 200. A 304 leaves the local result null, which
		// makes notifyHandler send an empty message. A 400 reads the body as a JSON object and
		// returns status 207 carrying it. Any other code returns 207 with no payload. A 400 body
		// that is not a JSON object throws JSONException to the caller, whose generic catch then
		// maps it.
		if (304 != response.getStatusLine().getStatusCode()) {
			if (400 == response.getStatusLine().getStatusCode()) {
				InputStream responseStream = response.getEntity().getContent();
				JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
				result = new WebServiceResponse(Integer.valueOf(207), responseJson);
			} else {
				result = new WebServiceResponse(Integer.valueOf(207));
			}
		}

		return result;
	}

	/**
	 * Return the thread which handle the request to clear a notification
	 * @param handler
	 * @param type
	 * @param context
	 * @return
	 */
	public Thread newClearNotificationThread(Handler handler, String type, Context context) {
		// Returns the thread unstarted, so the caller must call start(). The current-millis suffix
		// gives different names to threads built in different milliseconds, which keeps concurrent
		// requests of one kind apart in thread dumps.
		Thread thread = new Thread(new ClearNotificationRequest(handler, type, context));
		thread.setName("THREAD_NAME_SEND_CLEAR_NOTIFICATION-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to send keepalive to the server
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newKeepAliveThread(Handler handler, Context context) {
		// PutKeepAliveRequest reads the notification flags from VoxPreferences when its perform
		// runs on the new thread, not when this method builds the thread. Settings changed between
		// building and starting the thread are therefore included.
		Thread thread = new Thread(new PutKeepAliveRequest(handler, context));
		thread.setName("THREAD_NAME_SEND_KEEP_ALIVE_WITH_NOTIF_SETTINGS-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the myfamily settings
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newGetMyFamilyVoxTagThread(Handler handler, Context context) {
		// Anonymous request that posts to the PNS getvoxmftag endpoint under message code 451, the
		// same code SetMyFamilyVoxTag uses. It captures the context parameter, so that parameter
		// must stay effectively final for the anonymous class to compile.
		Thread thread = new Thread(new RequestThread(handler, 451) {
			@Override
			protected void perform() {
				String path = CordlessApplication.getInstance().getPNSServerUrl() + "/app/getvoxmftag";

				try {
					SahLog.debug("REQUEST_CLIENT", "start getMyFamilyTAG path = "+path);
					JSONObject params = new JSONObject();
					// The body holds the serial number from VoxPreferences.getInstance and the
					// region code from the build config. JSONObject.put with a null value removes
					// the key, so a missing serial number produces a body without vox_id instead
					// of a null field.
					params.put("vox_id", VoxPreferences.getInstance(context).getVoxSerialNumber());
					params.put("opco", Util.getOPCORegionCodeFromBuildConfig());

					//setting the params
					org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(path);
					httpPost.setEntity(new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8));

					//setting the header
					httpPost.setHeader("Content-Type", "application/json");
					httpPost.setHeader("Accept-Charset", "utf-8");
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Connection", "keep-alive");
					httpPost.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());

					ConnectionTimeOutControl timeoutControl = new ConnectionTimeOutControl(httpPost);

					// Runs on the httpsClient this request built in its RequestThread constructor.
					// If execute throws, the cancel call below is skipped, and the timer fires 25
					// s later: it aborts the already failed request and ends its own thread.
					org.apache.http.HttpResponse httpResponse = httpsClient.execute(httpPost);

					timeoutControl.cancel();
					String reason = httpResponse.getStatusLine().getReasonPhrase();

					//getting the body of the response
					String responseBody = ResponseTranslatorUtils.readStream(httpResponse.getEntity().getContent());
					SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode()+" reason = "+reason+" entity "+responseBody);
					JSONObject responseBodyJson;
					try {
						responseBodyJson = new JSONObject(responseBody);
					} catch (JSONException e) {
						SahLog.error("REQUEST_CLIENT", e.getMessage());
						responseBodyJson = new JSONObject();
					}

					//adding it to the WebServiceResponse
					result = new WebServiceResponse(Integer.valueOf(httpResponse.getStatusLine().getStatusCode()), responseBodyJson);
				} catch (ClientProtocolException e) {
					// Protocol, I/O and other failures all yield 202 with an empty JSONObject. 202
					// is not one of run()'s retry statuses, and this request does not enable
					// retries, so perform runs once.
					e.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(202), new JSONObject());
					SahLog.error("REQUEST_CLIENT", "ClientProtocolException Exception ");
				} catch (IOException e) {
					e.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(202), new JSONObject());
					SahLog.error("REQUEST_CLIENT", "getVoxFamilyTagSettingsFromServer IOException ");
				} catch (Exception e) {
					SahLog.error("REQUEST_CLIENT", "getVoxFamilyTagSettingsFromServer Exception ");
					result = new WebServiceResponse(Integer.valueOf(202), new JSONObject());
					e.printStackTrace();
				}
			}
		});
		thread.setName("THREAD_NAME_GET_MY_FAMILY_VOX_TAG-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set myfamily tag vox settings
	 * @param handler
	 * @param context
	 * @param tag
	 * @return
	 */
	public Thread newSetMyFamilyVoxTagThread(Handler handler, Context context, String tag) {
		Thread thread = new Thread(new SetMyFamilyVoxTag(handler, context, tag));
		thread.setName("THREAD_NAME_SET_MY_FAMILY_VOX_TAG-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the list of connected devices
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newConnectedDeviceListThread(Handler handler, Context context) {
		Thread thread = new Thread(new GetConnectedDevicesRequest(handler, context));
		thread.setName("THREAD_NAME_CONNECTED_DEVICE_LIST-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the demo version
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newDemoVersionThread(Handler handler, Context context) {
		Thread thread = new Thread(new GetDemoVersionRequest(handler, context));
		thread.setName("THREAD_GET_DEMO_VERSION-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the scheduler
	 * @param handler
	 * @return
	 */
	public Thread newGetSchedulerThread(Handler handler) {
		String threadname;
		// GetCiscoWifiSchedulerRequest enables retryOnFailure in its own constructor, so this
		// thread may call perform several times before the handler receives anything. The retry
		// decision is made in RequestThread.run, not here.
		Thread thread = new Thread(new GetCiscoWifiSchedulerRequest(handler));
		threadname = "THREAD_NAME_GET_SCHEDULER";
		thread.setName(threadname+"-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to put the scheduler
	 * @param handler
	 * @param wifiScheduler
	 * @return
	 */
	public Thread newPutSchedulerThread(Handler handler, SahCiscoWifiScheduleList wifiScheduler) {
		String threadname;
		// The request keeps a reference to this schedule object. After a 403 below the limit, that
		// same object is returned as the payload of the 403 response, giving the caller the data
		// to send again once the cookie has been refreshed.
		Thread thread = new Thread(new PutCiscoWifiSchedulerRequest(handler, wifiScheduler));
		threadname = "THREAD_NAME_PUT_SCHEDULER";
		thread.setName(threadname+"-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to enable the scheduler
	 * @param handler
	 * @param enable true: enable, false: disable
	 * @return
	 */
	public Thread newEnableSchedulerThread(Handler handler, boolean enable) {
		String threadname;
		// EnableWifiSchedulerRequest uses the two-argument RequestThread constructor, so unlike
		// the scheduler GET and PUT, a failed attempt is not repeated by run(). It still shares
		// WIFI_SCHEDULER_COUNTER with them.
		Thread thread = new Thread(new EnableWifiSchedulerRequest(handler, enable));
		threadname = "THREAD_NAME_ENABLE_SCHEDULER";
		thread.setName(threadname+"-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get a list of devices or a specific device
	 * @param handler
	 * @param query the URI query to pass to the API
	 * @return
	 */
	public Thread newCiscoLanhostsThread(Handler handler, String query) {
		String threadname;
		// The query is appended after lanhosts? exactly as given, with no encoding in this class,
		// so the caller must pass a query string that is already encoded.
		Thread thread = new Thread(new GetCiscoLanhostsRequest(handler, query));
		threadname = "THREAD_NAME_CISCO_GET_LANHOSTS";
		thread.setName(threadname+"-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to enable or disable a device, optionally with an expiration
	 * @param handler
	 * @param lanhostId
	 * @param enable true: enable, false: disable
	 * @param expirationTime may be null
	 * @return
	 */
	public Thread newPutCiscoLanhostsThread(Handler handler, String lanhostId, boolean enable, String expirationTime) {
		String threadname;
		// When expirationTime is null, the boost object sent to the station has no expire_time key
		// at all, rather than a null value.
		Thread thread = new Thread(new PutCiscoLanhostsRequest(handler, lanhostId, enable, expirationTime));
		threadname = "THREAD_NAME_CISCO_PUT_LANHOSTS";
		thread.setName(threadname+"-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the wlans
	 * @param handler
	 * @return
	 */
	public Thread newCiscoWlansThread(Handler handler) {
		String threadname;
		// On success the payload is an ArrayList of SahCiscoWlan, one per element of the station's
		// JSON array, in array order.
		Thread thread = new Thread(new GetCiscoWlansRequest(handler));
		threadname = "THREAD_NAME_CISCO_PUT_WLANS";
		thread.setName(threadname+"-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the guest scheduler
	 * @param handler
	 * @return
	 */
	public Thread newGuestExpireThread(Handler handler) {
		// Anonymous GET of guest_scheduler with retryOnFailure set. Its exceptions map to 209, 210
		// and 211, the statuses run() repeats, so a network failure is tried again before the
		// handler is told. Its message code is 453.
		Thread thread = new Thread(new RequestThread(handler, 453, true) {
			@Override
			protected void perform() {
				// Create a get request to get the guest scheduler
				getRequest = createGetRequest(buildServerUrl("guest_scheduler"));

				//setting a timeout. If the server does not respond, the request is aborted.
				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(getRequest);
				// The timer is created before the try so that the finally block can cancel it on
				// every path. Its background thread therefore ends whether execute returns or
				// throws; the second cancel after a success has no effect.
				try {

					//request sent to the server
					httpResponse = httpsClient.execute(getRequest);

					//stop timeout countdown
					cioTimeoutControl.cancel();

					//response result
					SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
					if (200 == httpResponse.getStatusLine().getStatusCode()) {
						responseStream = httpResponse.getEntity().getContent();
						//getting the body of the response
						JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
						result = new WebServiceResponse(Integer.valueOf(201), responseJson);
					} else {
						// Non-200 replies go through toWebServiceResponse. A 304 therefore leaves
						// result null, and the handler receives an empty message with code 453.
						result = toWebServiceResponse(httpResponse);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(209));
				} catch (IOException e) {
					e.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(210));
				} catch (Exception e) {
					e.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(211));
				} finally {
					cioTimeoutControl.cancel();
				}
			}
		});

		thread.setName("THREAD_NAME_CISCO_GET_GUEST_EXPIRE_NEW_API-"+System.currentTimeMillis());

		return thread;
	}

	/**
	 * Return the thread which handles the request to set the guest expiration
	 * @param handler
	 * @param wlan
	 * @param timeArray expiration time, optionally followed by the start time
	 * @return
	 */
	public Thread newPutExpirationThread(Handler handler, String wlan, String... timeArray) {
		// The number of time values decides the call. One value updates wlans/<wlan> with an
		// expire time only; two values update guest_scheduler with an expire time followed by a
		// start time. PutCiscoExpirationRequest does the split.
		Thread thread = new Thread(new PutCiscoExpirationRequest(handler, wlan, timeArray));
		thread.setName("THREAD_NAME_CISCO_PUT_EXPIRATION-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to authorize the remote unlock
	 * @param handler
	 * @param token
	 * @param howManyHours
	 * @return
	 */
	public Thread newUnlockAuthThread(Handler handler, String token, int howManyHours) {
		// howManyHours is sent as a JSON number next to the token in a signed POST body. The
		// request reports success as status 200, not the 201 or 206 used by other requests.
		Thread thread = new Thread(new UnlockAuthRequest(handler, token, howManyHours));
		thread.setName("THREAD_NAME_REMOTE_UNLOCK_AUTH-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to reject the remote unlock
	 * @param handler
	 * @param token
	 * @return
	 */
	public Thread newUnlockRejectThread(Handler handler, String token) {
		Thread thread = new Thread(new UnlockRejectRequest(handler, token));
		thread.setName("THREAD_NAME_REMOTE_UNLOCK_REJECT-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to recover the pin
	 * @param handler
	 * @return
	 */
	public Thread newPinRecoveryThread(Handler handler) {
		Thread thread = new Thread(new PinRecoveryRequest(handler));
		thread.setName("Thread pin recovery-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to validate the pin
	 * @param handler
	 * @param pin
	 * @return
	 */
	public Thread newPinValidationThread(Handler handler, String pin) {
		// A 200 from validation also stores the GCM admin registration flag the first time it is
		// found missing, through PinValidationRequest and storeGcmRegistration.
		Thread thread = new Thread(new PinValidationRequest(handler, pin));
		thread.setName("Thread pin validation-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the api keys
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newTokenThread(Handler handler,Context context) {
		// ApiTokenRequest stores the key pair that getPubKey and getPrivKey return. It must
		// complete before any signed request can carry a non-empty Authentication header, because
		// the signers turn missing keys into an empty string.
		Thread thread = new Thread(new ApiTokenRequest(handler,context));
		thread.setName("Thread Token-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get all the category labels
	 * @param handler
	 * @return
	 */
	public Thread newCategoryLabelsThread(Handler handler) {
		Thread thread = new Thread(new GetWebfilterCategoryLabelsRequest(handler));
		thread.setName("Thread category labels-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get all the devices
	 * @param handler
	 * @return
	 */
	public Thread newDevListThread(Handler handler) {
		Thread thread = new Thread(new GetParentalControlDevListRequest(handler));
		thread.setName("Thread Dev list-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the registration status
	 * @param handler
	 * @return
	 */
	public Thread newRegStatusThread(Handler handler) {
		// On success GetRegStatusRequest also stores the configured flag, which getRegStatus later
		// returns without any network call.
		Thread thread = new Thread(new GetRegStatusRequest(handler));
		thread.setName("Thread reg status-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the registration status
	 * @param handler
	 * @param email
	 * @param pin
	 * @return
	 */
	public Thread newSetRegStatusThread(Handler handler, String email, String pin) {
		Thread thread = new Thread(new SetRegStatusRequest(handler, email, pin));
		thread.setName("Thread set reg status-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get timelock status
	 * @param handler
	 * @return
	 */
	public Thread newTimelockStatusThread(Handler handler) {
		Thread thread = new Thread(new GetTimelockStatusRequest(handler));
		thread.setName("Thread timelock status-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the timelock status
	 * @param handler
	 * @param enabled
	 * @return
	 */
	public Thread newSetTimelockStatusThread(Handler handler, boolean enabled) {
		Thread thread = new Thread(new SetTimelockStatusRequest(handler, enabled));
		thread.setName("Thread set timelock status-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the antimalware status
	 * @param handler
	 * @return
	 */
	public Thread newAntimalwareStatusThread(Handler handler) {
		Thread thread = new Thread(new GetAntimalwareStatusRequest(handler));
		thread.setName("antimal get-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the antimalware status
	 * @param handler
	 * @param enabled
	 * @return
	 */
	public Thread newSetAntimalwareStatusThread(Handler handler, boolean enabled) {
		Thread thread = new Thread(new SetAntimalwareStatusRequest(handler, enabled));
		thread.setName("antimal set-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the webfilter status
	 * @param handler
	 * @return
	 */
	public Thread newWebfilterStatusThread(Handler handler) {
		Thread thread = new Thread(new GetWebfilterStatusRequest(handler));
		thread.setName("webfil get-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the webfilter state
	 * @param handler
	 * @param enabled
	 * @return
	 */
	public Thread newSetWebfilterStatusThread(Handler handler, boolean enabled) {
		Thread thread = new Thread(new SetWebfilterStatusRequest(handler, enabled));
		thread.setName("webfil set-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the default web filter profile list
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newWebfilterProfileListThread(Handler handler,Context context) {
		// On success the payload is an ArrayList of SahEmazeWebFilterProfile built with the given
		// context; a 404 from the server maps to status 208.
		Thread thread = new Thread(new GetWebfilterProfileDefaultRequest(handler,context));
		thread.setName("Thread Get Web Prof list-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the default web filter profile list
	 * @param handler
	 * @param profileList
	 * @return
	 */
	public Thread newSetWebfilterProfileListThread(Handler handler, SahEmazeWebFilterProfileList profileList) {
		// The profile list is read when perform runs on the new thread, not here. Because the body
		// is built from it at that point, the list should not be changed after the thread starts.
		Thread thread = new Thread(new SetWebfilterProfileDefaultRequest(handler,profileList));
		thread.setName("Thread Set Web Prof list-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the default timelock profile template
	 * @param handler
	 * @return
	 */
	public Thread newTimelockDefaultTemplateThread(Handler handler) {
		Thread thread = new Thread(new GetTimelockProfileDefaultTemplateRequest(handler));
		thread.setName("Thread timelock default teamplate-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the default web profile template
	 * @param handler
	 * @param context
	 * @return
	 */
	public Thread newWebfilterDefaultTemplateThread(Handler handler,Context context) {
		Thread thread = new Thread(new GetWebfilterProfileDefaultTemplateRequest(handler,context));
		thread.setName("Thread default teamplate-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the timelock profile for a device
	 * @param handler
	 * @param deviceID
	 * @return
	 */
	public Thread newTimelockDeviceProfileThread(Handler handler, String deviceID) {
		// On success the payload is the week map taken from SahEmazeTimelockProfileList, not the
		// list object; a 404 maps to 212.
		Thread thread = new Thread(new GetTimelockProfileDeviceRequest(handler, deviceID));
		thread.setName("Thread timelock device profile-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set timelock profile list for a device
	 * @param handler
	 * @param deviceId
	 * @param profileList
	 * @return
	 */
	public Thread newSetTimelockDeviceProfileThread(Handler handler, String deviceId ,SahEmazeTimelockProfileList profileList) {
		Thread thread = new Thread(new SetTimelockProfileDeviceRequest(handler, deviceId, profileList));
		thread.setName("Thread timelock set device profile-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set specific device web filter profile
	 * @param handler
	 * @param deviceId
	 * @param profileList
	 * @return
	 */
	public Thread newSetWebfilterDeviceProfileThread(Handler handler, String deviceId ,SahEmazeWebFilterProfileList profileList) {
		Thread thread = new Thread(new SetWebfilterProfileDeviceRequest(handler, deviceId, profileList));
		thread.setName("Thread set device profile-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to get the web filter profile for a device
	 * @param handler
	 * @param deviceId
	 * @param context
	 * @return
	 */
	public Thread newWebfilterDeviceProfileThread(Handler handler, String deviceId,Context context) {
		Thread thread = new Thread(new GetWebfilterProfileDeviceRequest(handler, deviceId, context));
		thread.setName("Thread device profile-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the web filter profile association for a device
	 * @param handler
	 * @param deviceId
	 * @param profileType
	 * @return
	 */
	public Thread newSetWebfilterAssociationThread(Handler handler, String deviceId, String profileType) {
		// profileType is sent through String.valueOf under the key type, so a null profile type is
		// sent as the text null.
		Thread thread = new Thread(new SetWebfilterProfileDeviceAssociationRequest(handler, deviceId, profileType));
		thread.setName("Thread set device associtation profile-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the request to set the timelock profile association for a device
	 * @param handler
	 * @param deviceId
	 * @param profileType
	 * @return
	 */
	public Thread newSetTimelockAssociationThread(Handler handler, String deviceId, String profileType) {
		Thread thread = new Thread(new SetTimelockDeviceAssociationRequest(handler, deviceId, profileType));
		thread.setName("Thread set timelock associtation profile-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Return the thread which handle the firmware check
	 * @param handler
	 * @return
	 */
	public Thread newFirmwareThread(Handler handler) {
		// GetFirmwareDeRequest answers from VoxClient's serial number and firmware version. It
		// picks among 214, 215 and 216, or 202 when VoxClient throws HttpException.
		Thread thread = new Thread(new GetFirmwareDeRequest(handler));
		thread.setName("THREAD_NAME_GET_FIRMWARE_DE-"+System.currentTimeMillis());
		return thread;
	}

	/**
	 * Get the list of connected device from the PNS server
	 * @return
	 */
	public static WebServiceResponse getConnectedDevicesFromServer(Context context) {
		WebServiceResponse result = null;
		String path = CordlessApplication.getInstance().getPNSServerUrl() + "/app/history";

		//http response
		org.apache.http.client.HttpClient httpsClient = null;
		try {
			// This static path builds its own client instead of using a RequestThread's. If
			// building it fails, the exception is only printed and the null client leads straight
			// to 205 with no request made.
			httpsClient = SahRequestsClient.getHttpClientAcceptingAllCert();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		//check for the client
		if (httpsClient == null) {
			//no client created, return with an error
			result = new WebServiceResponse(Integer.valueOf(205));
		} else {
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetConnectedDevices path = "+path);
				// The body holds the serial number, the os type, the app version name, the wifi
				// MAC address and the region code. It is sent as a PUT with the Secure-Token
				// header, like the keepalive.
				VoxPreferences voxPreferences = new VoxPreferences(context);
				JSONObject params = new JSONObject();
				params.put("vox_id", voxPreferences.getVoxSerialNumber());
				params.put("osType", "android");
				params.put("appVersion", PNSManager.getAppVersionName(context));
				params.put("mac", Util.getWifiMacAddress(context));
				params.put("opco", Util.getOPCORegionCodeFromBuildConfig());
				org.apache.http.client.methods.HttpPut httpPut = new org.apache.http.client.methods.HttpPut(path);
				httpPut.setEntity(new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8));
				httpPut.setHeader("Content-Type", "application/json");
				httpPut.setHeader("Accept-Charset", "utf-8");
				httpPut.setHeader("Accept", "application/json");
				httpPut.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());
				// The 25 s abort timer starts here. The cancel right after execute stops it on
				// success; if execute throws, the timer fires later, aborts the spent request and
				// ends itself.
				ConnectionTimeOutControl timeoutControl = new ConnectionTimeOutControl(httpPut);

				org.apache.http.HttpResponse response = httpsClient.execute(httpPut);
				timeoutControl.cancel();

				SahLog.debug("REQUEST_CLIENT", "status = "+response.getStatusLine().getStatusCode()+" reason = "+response.getStatusLine().getReasonPhrase());

				// Only 200 counts as success: the JSON object becomes a SahConnectedDeviceList
				// carried under status 201. Any other status gives 202 with no payload.
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream responseStream = response.getEntity().getContent();
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					//convert it directly to a SahConnectedDeviceList
					SahConnectedDeviceList list = new SahConnectedDeviceList(responseJson);
					result = new WebServiceResponse(Integer.valueOf(201), list);
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				// Failures map to 204 for protocol errors, 203 for other I/O errors and 205 for
				// everything else. None of these is a retry status for run().
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "syncVoxHistoryFromServer Exception ");
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "syncVoxHistoryFromServer IOException ");
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "syncVoxHistoryFromServer Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			} finally {
				// The finally closes the client on every path, including exceptions thrown while
				// building the body, since each call creates a new pooled client.
				closeClient(httpsClient);
			}
		}

		return result;
	}

	/**
	 * Posts platform android to the PNS server's demo endpoint. On 200 it returns status 201 with
	 * the response JSON re-serialised as a String; other statuses give 202, and failures give 204,
	 * 203 or 205 as in getConnectedDevicesFromServer.
	 */
	public static WebServiceResponse getDemoVersionFromServer() {
		WebServiceResponse result = null;
		// The port and path are appended directly to whatever getPNSServerUrl returns, so that
		// value must end at a host with no port or path of its own.
		String path = CordlessApplication.getInstance().getPNSServerUrl() + ":9443/demo/latestappversion";

		//http response
		org.apache.http.client.HttpClient httpsClient = null;
		try {
			httpsClient = SahRequestsClient.getHttpClientAcceptingAllCert();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		//check for the client
		if (httpsClient == null) {
			//no client created, return with an error
			result = new WebServiceResponse(Integer.valueOf(205));
		} else {
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetConnectedDevices path = "+path);
				JSONObject params = new JSONObject();
				params.put("platform", "android");
				org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(path);
				httpPost.setEntity(new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8));
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setHeader("Accept-Charset", "utf-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());
				httpPost.setHeader("Market", "it");
				httpPost.setHeader("X-Forwarded-Proto", "https");
				ConnectionTimeOutControl timeoutControl = new ConnectionTimeOutControl(httpPost);

				org.apache.http.HttpResponse response = httpsClient.execute(httpPost);
				timeoutControl.cancel();

				SahLog.debug("REQUEST_CLIENT", "status = "+response.getStatusLine().getStatusCode()+" reason = "+response.getStatusLine().getReasonPhrase());

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream responseStream = response.getEntity().getContent();
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					// The object is re-serialised with toString, so spacing, and possibly key
					// order, can differ from the bytes the server sent; the caller receives text,
					// not a JSONObject.
					String demoVersionFetched = responseJson.toString();
					result = new WebServiceResponse(Integer.valueOf(201), demoVersionFetched);
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "getDemoVersionFromServer Exception ");
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "getDemoVersionFromServer IOException ");
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "getDemoVersionFromServer Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}

		return result;
	}

	/**
	 * Prepare the json to send when the scheduler status or the expiration has to change
	 * @param enable true: wifi enabled during the rule, false: disabled
	 * @param id
	 * @param expires new expire time
	 * @param startTime start of the rule; if null only the expire time is sent
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject buildScheduleJson(boolean enable, String id, String expires, String startTime) throws JSONException {
		JSONObject updateData = new JSONObject();
		// Without a start time, the body is the flat form used for wlans/<id>. For example, enable
		// true, id w1 and expires 10:00+01:00 give the keys expire_time, enable and id with those
		// values.
		if (startTime == null) {
			updateData.put("expire_time", expires);
			updateData.put("enable", enable);
			updateData.put("id", id);
		} else {
			// With a start time, the body is the form used for guest_scheduler. A null or empty
			// expires gives schedules as an empty array; otherwise schedules holds one entry whose
			// rule runs from startTime to expires with an empty recurrence.
			boolean noExpire = TextUtils.isEmpty(expires);
			JSONArray schedules = new JSONArray();

			if (!noExpire) {
				JSONObject rule = new JSONObject();
				rule.put("start", startTime);
				rule.put("end", expires);
				rule.put("recurrence", new JSONArray());

				JSONObject schedule = new JSONObject();
				schedule.put("rule", rule);
				// The end state is always the opposite of the state during the rule. enable true
				// gives enabled during the rule and disabled after it; enable false gives the
				// reverse.
				schedule.put("wifi_state_during_rule", enable? "enabled":"disabled");
				schedule.put("end_state", enable? "disabled":"enabled");
				schedules.put(schedule);
			}

			updateData.put("schedules", schedules);
		}

		return updateData;
	}

	/**
	 * Closes a client made by createHttpClient or getHttpClientAcceptingAllCert, with its connections
	 * @param client may be null
	 */
	private static void closeClient(org.apache.http.client.HttpClient client) {
		// instanceof is false for null, so a client that failed to build is skipped without a
		// check of its own. Closing a built client also shuts down its connection manager. An
		// IOException on close is only printed.
		if (client instanceof java.io.Closeable) {
			try {
				((java.io.Closeable) client).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static org.apache.http.client.HttpClient createHttpClient() {
		// Default client with no custom socket factory and no request timeouts. RequestThread uses
		// it for ApiTokenRequest's first attempt and for redirects to URLs that do not contain
		// https.
		return org.apache.http.impl.client.HttpClients.custom().build();
	}

	/**
	 * Build a client that accepts every certificate and every host name
	 * @return
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public static org.apache.http.client.HttpClient getHttpClientAcceptingAllCert() throws
	KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
		org.apache.http.conn.ssl.SSLContextBuilder customTrustStrategy = org.apache.http.conn.ssl.SSLContexts.custom();
		customTrustStrategy.loadTrustMaterial(null, new org.apache.http.conn.ssl.TrustStrategy() {
			@Override
			public boolean isTrusted(X509Certificate[] chain, String authType) {
				return true;
			}
		});
		SSLContext sslContext = customTrustStrategy.build();

		org.apache.http.conn.ssl.SSLConnectionSocketFactory sslImpl = new org.apache.http.conn.ssl.SSLConnectionSocketFactory(sslContext,
				new org.apache.http.conn.ssl.X509HostnameVerifier() {
			@Override
			public boolean verify(String host, SSLSession session) {
				return true;
			}

			@Override
			public void verify(String host, String[] cns, String[] subjectAlts) {
			}

			@Override
			public void verify(String host, SSLSocket socket) {
			}

			@Override
			public void verify(String host, X509Certificate cert) {
			}
		});

		// Registers plain sockets for http and the custom factory for https, so this one client
		// can also carry plain http URLs.
		org.apache.http.config.Registry registry = org.apache.http.config.RegistryBuilder.create()
				.register("http", org.apache.http.conn.socket.PlainConnectionSocketFactory.getSocketFactory()).register("https", sslImpl).build();
		// Each call builds a new pooling manager owned by the returned client. It is released only
		// when closeClient closes that client, which RequestThread does at the end of run().
		org.apache.http.impl.conn.PoolingHttpClientConnectionManager ccm = new org.apache.http.impl.conn.PoolingHttpClientConnectionManager(registry);

		// 90000 ms (90 s) each for the socket read, the connect and the wait for a pooled
		// connection. Where ConnectionTimeOutControl is used, its 25 s abort fires first. The
		// stale check tests a pooled connection before reusing it.
		org.apache.http.client.config.RequestConfig httpParams = org.apache.http.client.config.RequestConfig.custom()
				.setSocketTimeout(90000).setConnectTimeout(90000).setConnectionRequestTimeout(90000).setStaleConnectionCheckEnabled(true).build();

		return org.apache.http.impl.client.HttpClientBuilder.create()
				.setConnectionManager(ccm)
				.setDefaultRequestConfig(httpParams)
				.build();
	}

	/**
	 * Create the string to put in the Authentication header for a request with a body
	 * @param method
	 * @param path
	 * @param header
	 * @param contentLength
	 * @param requestBody
	 * @param requestTime
	 * @return
	 */
	private static String buildSignedAuthHeaderWithBody(String method,
			String path,
			String header,
			String contentLength,
			String requestBody,
			String requestTime) {

		String headerString;
		// This sets the separator for the whole JVM, not just this method, so any other code
		// reading line.separator afterwards also sees \n. It makes the signed text use \n between
		// fields whatever the platform default is.
		System.setProperty("line.separator","\n");
		try {
			// The signed text has one field per line: method, /vrs/mobileapi plus the path,
			// content type, content length, body and timestamp. For example, a PUT of
			// {"enabled":"true"} to /v1/timelock/status signs PUT,
			// /vrs/mobileapi/v1/timelock/status, application/json, 18, that body and the Xrs-ts
			// value.
			String tempHeader = method+System.getProperty("line.separator")+"/vrs/mobileapi"+path+
					System.getProperty("line.separator")+
					header+
					System.getProperty("line.separator")+
					contentLength+
					System.getProperty("line.separator")+
					requestBody+
					System.getProperty("line.separator")+
					requestTime;
			// The result is pubKey:signature, where the signature is the Base64 HMAC-SHA256 of
			// those UTF-8 bytes keyed with the hex-decoded private key. A missing public key makes
			// concat throw and a missing private key fails in the key decode; both are caught and
			// give an empty string, so the request is still sent with an empty header.
			headerString = getPubKey(CordlessApplication.getInstance()).concat(":")
					.concat(hmacSha256Base64(getPrivKey(CordlessApplication.getInstance()), tempHeader.getBytes("UTF-8")));
		} catch (Exception e) {
			SahUtils.exceptionToString(e);
			headerString = "";
		}
		return headerString;

	}

	/**
	 * Create the string to put in the Authentication header whenever there's no body content
	 * @param method
	 * @param path
	 * @param headerContent
	 * @param contentLength must be null, otherwise an empty string is returned
	 * @param requestTime
	 * @return
	 */
	private static String buildSignedAuthHeader(String method,
			String path,
			String headerContent,
			String contentLength,
			String requestTime){
		String headerString = "";
		System.setProperty("line.separator","\n");

		// Any non-null contentLength skips signing and returns the empty string set above.
		// Requests that carry a body must use buildSignedAuthHeaderWithBody instead.
		if (contentLength == null) {
			try {
				// Same layout as the body variant, except the length line is the literal -1 and
				// the body line is empty, giving two \n in a row. A GET of /v1/devices signs GET,
				// /vrs/mobileapi/v1/devices, application/json, -1, an empty line and the
				// timestamp.
				String tempHeader = method+System.getProperty("line.separator")+"/vrs/mobileapi"+path+
						System.getProperty("line.separator")+
						headerContent+
						System.getProperty("line.separator")+
						String.valueOf(-1)+
						System.getProperty("line.separator")+
						System.getProperty("line.separator")+
						requestTime;
				headerString = getPubKey(CordlessApplication.getInstance()).concat(":")
						.concat(hmacSha256Base64(getPrivKey(CordlessApplication.getInstance()),tempHeader.getBytes("UTF-8")));
			} catch (Exception e) {
				SahUtils.exceptionToString(e);
				headerString = "";
			}
		}
		return headerString;

	}

	/**
	 * HMAC-SHA256 of the data with the hex encoded key, encoded in base64
	 * @param key
	 * @param data
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws DecoderException
	 */
	public static String hmacSha256Base64(String key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, DecoderException {
		final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
		Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
		// The key is hex text. decodeHex throws DecoderException on an odd length or a non-hex
		// character, and 64 hex characters give a 32-byte key. The 32-byte MAC encodes to 44
		// Base64 characters, and NO_WRAP keeps them on one line so the header contains no line
		// break.
		mac.init(new SecretKeySpec(org.apache.commons.codec.binary.Hex.decodeHex(key.toCharArray()), HMAC_SHA256_ALGORITHM));
		return Base64.encodeToString(mac.doFinal(data),Base64.NO_WRAP);
	}

	/**
	 * Get the pubkey
	 * @param context
	 * @return
	 */
	public static String getPubKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// Returns null until ApiTokenRequest has stored a key. The signers turn that null into an
		// empty Authentication header rather than an error.
		return prefs.getString("pubKey", null);
	}

	/**
	 * Get if the GCM admin registration is stored
	 * @param context
	 * @return
	 */
	public static boolean isGcmRegistered(Context context){
		boolean isGcmRegistered = false;
		try {
			// Stored in its own preferences file, separate from the keys. Any exception, for
			// example from a null context, reads as not registered.
			SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.GCM_ADMIN_REGISTRATION_FILE", Context.MODE_PRIVATE);
			isGcmRegistered = prefs.getBoolean("GCM_REG", false);
		} catch (Exception e) {
			SahLog.debug("REQUEST_CLIENT", "exception isGCMregistered = "+e.getMessage());
		}

		return isGcmRegistered;
	}

	private void storeGcmRegistration(Context context, boolean isGcmRegistered) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.GCM_ADMIN_REGISTRATION_FILE", Context.MODE_PRIVATE);
			// commit writes synchronously on the calling request thread, so the flag is on disk
			// before PNSManager.enableVrsAdmin runs and before vrsAdmin becomes true. An exception
			// at any step leaves vrsAdmin unchanged, although the flag may already have been
			// written.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("GCM_REG", isGcmRegistered);
			editor.commit();
			PNSManager pnsManager = new PNSManager(context);
			pnsManager.enableVrsAdmin();
			vrsAdmin = true;
		} catch (Exception e) {
			SahLog.debug("REQUEST_CLIENT", "exception isGCMregistered = "+e.getMessage());
		}

	}

	/**
	 * Store the pub key in the shared preferences
	 * @param context
	 * @param pubKey
	 */
	private void storePubKey(Context context, String pubKey) {
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// commit blocks until the value is written, so a signed request started after
		// ApiTokenRequest reports success reads the new key.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pubKey", pubKey);
		editor.commit();
	}

	/**
	 * Get the priv key
	 * @param context
	 * @return
	 */
	public static String getPrivKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		return prefs.getString("privKey", null);
	}

	/**
	 * Get the registration status
	 * @param context
	 * @return
	 */
	public static boolean getRegStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// Returns false when GetRegStatusRequest has never stored a value on this device.
		return prefs.getBoolean("regStatus", false);
	}

	/**
	 * Store the reg status in the shared preferences
	 * @param context
	 * @param isRegistered
	 */
	private void storeRegStatus(Context context, boolean isRegistered) {
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("regStatus", isRegistered);
		editor.commit();
	}

	/**
	 * Store the priv key in the shared preferences
	 * @param context
	 * @param privKey
	 */
	private void storePrivKey(Context context, String privKey) {
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("privKey", privKey);
		editor.commit();
	}

	/**
	 * Get if the pin is still validated
	 * @param context
	 * @return
	 */
	public static boolean isSafeNetworkPinValid(Context context) {
		boolean isSafeNetworkPinValid = false;

		SahLog.debug("REQUEST_CLIENT", "isSafeNetworkPinValid");
		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.ELAPSED_TIME_PIN_KEY", Context.MODE_PRIVATE);
		// -1 marks a missing time: it is getLong's default when setPinValidationTime has never
		// run.
		long savedTime = prefs.getLong("ELAPSED_TIME_PIN_KEY", -1);
		long nowTime = System.currentTimeMillis();

		// The pin stays valid while its age is at most TIMEOUT_PIN. If it was stored at t, a check
		// at t+300000 ms passes and one at t+300001 ms fails. A stored time later than now gives a
		// negative age, which also passes.
		if(savedTime != -1 && (nowTime - savedTime) <= TIMEOUT_PIN) {
			SahLog.debug("REQUEST_CLIENT", "   pin OK");
			isSafeNetworkPinValid = true;
		} else {
			SahLog.debug("REQUEST_CLIENT", "   time > elapsed_time or time not present in shared pref -> pin no longer valid");
		}
		return isSafeNetworkPinValid;
	}

	/**
	 * Starts the pin validity window at the current wall-clock time. isSafeNetworkPinValid
	 * measures the window from this stored value.
	 */
	public static void setPinValidationTime(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("eu.jalvirix.cordless.ELAPSED_TIME_PIN_KEY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ELAPSED_TIME_PIN_KEY", System.currentTimeMillis());
		editor.commit();

	}

	/**
	 * Get the stored registration id. If there's no registration id or app version was changed, empty string is
	 * returned.
	 * @return
	 */
	public String getRegistrationId(Context context) {
		// Both checks must pass. An empty stored id, or an id stored under a different version
		// code, returns an empty string, which PutKeepAliveRequest then sends as devToken.
		final VoxPreferences voxPreferences = new VoxPreferences(context);
		String registrationId = voxPreferences.getRegistrationId();
		if (TextUtils.isEmpty(registrationId)) {
			SahLog.info("REQUEST_CLIENT", "Registration ID not found.");
			return "";
		}

		int registeredVersion = voxPreferences.getPreviousAppVersionCode();
		int currentVersion = getAppVersionCode(context);
		// A version change invalidates an id even though it is still stored. For example, a
		// previous code of 41 and a current code of 42 return an empty string.
		if (registeredVersion != currentVersion) {
			SahLog.info("REQUEST_CLIENT", "App version changed.");
			return "";
		}

		return registrationId;
	}

	/**
	 * Look for app VersionCode
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		try {
			// A NameNotFoundException is rethrown as an unchecked RuntimeException, so callers
			// need no catch, but the exception reaches them if the lookup fails.
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Class to manage the connection timeout with the server
	 **/
	public static class ConnectionTimeOutControl extends Timer {
		/**
		 * Only one of these two fields is set, by whichever constructor ran. The scheduled task
		 * aborts abortableRequest if it is set, otherwise requestBase.
		 */
		private org.apache.http.client.methods.AbortableHttpRequest abortableRequest;
		private org.apache.http.client.methods.HttpRequestBase requestBase;

		/**
		 * Scheduling starts inside the constructor, so the 25 s countdown begins when the object
		 * is created. Callers create it just before execute, after all headers are set.
		 */
		public ConnectionTimeOutControl(org.apache.http.client.methods.AbortableHttpRequest abortableRequest) {
			this.abortableRequest = abortableRequest;
			scheduleAbort();
		}

		public ConnectionTimeOutControl(org.apache.http.client.methods.HttpRequestBase request) {
			requestBase = request;
			scheduleAbort();
		}

		protected void scheduleAbort() {
			// Timer.schedule runs the task once, after 25000 ms (25 s), on this Timer's own
			// background thread, unless cancel() is called first. Each instance therefore owns one
			// thread until it is cancelled.
			schedule(new TimerTask() {
				@Override
				public void run() {
					if (abortableRequest != null) {
						// Aborting makes the execute blocked on the request thread fail with an
						// IOException, which the perform methods catch in their I/O branch.
						abortableRequest.abort();
					} else if (requestBase != null){
						requestBase.abort();
					}
					// ends the timer's thread, also when the request failed before cancel()
					ConnectionTimeOutControl.this.cancel();
				}
			}, 25000L);
		}
	}

	/**
	 * Posts without an Authentication header and stores both returned keys in the preferences file
	 * read by getPubKey and getPrivKey.
	 */
	class ApiTokenRequest extends RequestThread {
		private Context context;
		public ApiTokenRequest(Handler handler,Context mContext) {
			super(handler, 408);
			context = mContext;
		}

		@Override
		protected void perform() {
			// Uses mobileApiUrlHttp, and the first attempt goes through the default httpClient
			// rather than httpsClient.
			String path = mobileApiUrlHttp + "/v1/apitoken";

			try {
				SahLog.debug("REQUEST_CLIENT", "start thread ApiTokenThread  path = "+path);
				postRequest = new org.apache.http.client.methods.HttpPost(path);
				postRequest.setHeader("Content-type", "application/json");

				// An SSLPeerUnverifiedException from this call is handled below by a second
				// attempt on httpsClient.
				httpResponse = httpClient.execute(postRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					// getString throws JSONException when either key is missing. Both reads happen
					// before the stores, so a reply with only one key stores nothing, and the
					// generic catch gives 205.
					String pubKey = responseJson.getString("pubKey");
					String privKey = responseJson.getString("privKey");

					storePubKey(context, pubKey);
					storePrivKey(context, privKey);

					SahLog.debug("REQUEST_CLIENT", "priv key and pub key stored");
					result = new WebServiceResponse(Integer.valueOf(201));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					// For 302, 303 or 307, the last Location header wins. executePost reuses
					// postRequest with the new URI, choosing httpsClient when the URL contains
					// https. If that call fails it returns null, getStatusLine then throws, and
					// the result ends as 205.
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePost(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							String pubKey = responseJson.getString("pubKey");
							String privKey = responseJson.getString("privKey");

							storePubKey(context, pubKey);
							storePrivKey(context, privKey);

							SahLog.debug("REQUEST_CLIENT", "priv key and pub key stored");
							result = new WebServiceResponse(Integer.valueOf(201));

						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					// 410 maps to 432; every status not handled above maps to 202.
					result = new WebServiceResponse(Integer.valueOf(432));
				}  else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (SSLPeerUnverifiedException e) {
				try {
					// The retry builds a fresh HttpPost and sends it once through httpsClient. A
					// redirect in this reply is not followed and counts as 202.
					postRequest = new org.apache.http.client.methods.HttpPost(path);
					postRequest.setHeader("Content-type", "application/json");
					httpResponse = httpsClient.execute(postRequest);
					if (200 == httpResponse.getStatusLine().getStatusCode()) {
						JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(httpResponse.getEntity().getContent()));
						storePubKey(context, responseJson.getString("pubKey"));
						storePrivKey(context, responseJson.getString("privKey"));
						result = new WebServiceResponse(Integer.valueOf(201));
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(204));
				} catch (IOException e1) {
					e1.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(203));
				} catch (JSONException e1) {
					e1.printStackTrace();
					result = new WebServiceResponse(Integer.valueOf(205));
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetFirmwareDeRequest extends RequestThread {
		public GetFirmwareDeRequest(Handler handler) {
			super(handler, 448);
		}

		@Override
		protected void perform() {
			try {
				VoxClient voxClient = VoxClient.getInstance();
				String lSerialNumber = voxClient.getVoxSerialNumber();

				SahLog.debug("REQUEST_CLIENT", "** read Serial Number: "+lSerialNumber);

				// An empty or null serial number gives 214 without checking the firmware.
				// Otherwise SahUtils.isSupportedFirmware picks 216 for true and 215 for false.
				if (TextUtils.isEmpty(lSerialNumber)) {
					result = new WebServiceResponse(Integer.valueOf(214));
				} else {
					if (SahUtils.isSupportedFirmware(voxClient.getVoxFirmwareVersion())) {
						result = new WebServiceResponse(Integer.valueOf(216));
					} else {
						result = new WebServiceResponse(Integer.valueOf(215));
					}
				}
			} catch (HttpException e) {
				SahLog.debug("REQUEST_CLIENT", "** Unable to read Serial Number ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(202));
			}
		}
	}

	class GetParentalControlDevListRequest extends RequestThread {
		private Context context = CordlessApplication.getInstance();
		public GetParentalControlDevListRequest(Handler handler) {
			super(handler, 409);
		}

		@Override
		protected void perform() {
			// Signed GET of the device list. The other mobile API request classes follow the same
			// pattern: timestamp, signature, one redirect followed, 410 mapped to 432.
			String path = mobileApiUrl + "/v1/devices";

			try {
				SahLog.debug("REQUEST_CLIENT", "start GetParentalControlDevList path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				// Seconds since the epoch. The same string goes into Xrs-ts and into the signed
				// text, so both must come from this single value.
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				// Signed with the relative path only; buildSignedAuthHeader adds the
				// /vrs/mobileapi prefix that mobileApiUrl already contains.
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/devices", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					// The device list is copied into a new ArrayList<Object>, so the payload is a
					// list of its own rather than the one held by SahEmazeDeviceList.
					ArrayList<Object> devList = new ArrayList<Object>(new SahEmazeDeviceList(responseJson).getDeviceList());
					result = new WebServiceResponse(Integer.valueOf(201), devList);
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						// The redirect reuses getRequest with all its headers, including the
						// Authentication value signed for the original path. Only the last
						// Location header is followed, and only once.
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							ArrayList<Object> devList = new ArrayList<Object>(new SahEmazeDeviceList(responseJson).getDeviceList());
							result = new WebServiceResponse(Integer.valueOf(201), devList);
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				}  else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				// Failures map to 204, 203 and 205. retryOnFailure is false for this class, so
				// run() calls perform only once.
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetWebfilterProfileDefaultTemplateRequest extends RequestThread {
		private Context context;
		public GetWebfilterProfileDefaultTemplateRequest(Handler handler,Context mContext) {
			super(handler, 419);
			context = mContext;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/profile/default/template";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetWebfilterProfileDefaultTemplateThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/webfilter/profile/default/template", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					// The list constructor takes the context stored at construction; the payload
					// is a copy of its profile list in a new ArrayList.
					SahEmazeWebFilterProfileList list = new SahEmazeWebFilterProfileList(responseJson,context);
					ArrayList<SahEmazeWebFilterProfile> listProfile = new ArrayList<SahEmazeWebFilterProfile>(list.getProfileList());
					result = new WebServiceResponse(Integer.valueOf(201), listProfile);
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							SahEmazeWebFilterProfileList list = new SahEmazeWebFilterProfileList(responseJson,context);
							ArrayList<SahEmazeWebFilterProfile> listProfile = new ArrayList<SahEmazeWebFilterProfile>(list.getProfileList());
							result = new WebServiceResponse(Integer.valueOf(201), listProfile);
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				}  else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetTimelockProfileDefaultTemplateRequest extends RequestThread {
		public GetTimelockProfileDefaultTemplateRequest(Handler handler) {
			super(handler, 427);
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/timelock/profile/template";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetTimelockProfileDefaultTemplateThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/timelock/profile/template", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahEmazeTimelockProfileList list = new SahEmazeTimelockProfileList(responseJson);
					// The payload is the week map from SahEmazeTimelockProfileList rather than the
					// list object itself; the same applies after a redirect.
					result = new WebServiceResponse(Integer.valueOf(201), list.getWeekMap());
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							SahEmazeTimelockProfileList list = new SahEmazeTimelockProfileList(responseJson);
							result = new WebServiceResponse(Integer.valueOf(201), list.getWeekMap());
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}   else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				}  else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class SetWebfilterProfileDefaultRequest extends RequestThread {
		private SahEmazeWebFilterProfileList profileList;
		public SetWebfilterProfileDefaultRequest(Handler handler, SahEmazeWebFilterProfileList prList) {
			super(handler, 417);
			profileList = prList;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/profile/default";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetWebfilterProfileDefaultThread path = "+path);

				JSONObject params = new JSONObject();
				JSONArray  category = new JSONArray();
				JSONArray  whitelist = new JSONArray();
				JSONArray  blacklist = new JSONArray();

				// Rows are split by their flags. A category row that is neither a section header
				// nor an add row becomes a [name, active] pair in categoryGroups; for example, an
				// active category news becomes [news, true]. A non-category row of the same kind
				// goes to whitelist and/or blacklist according to its own flags.
				for(SahEmazeWebFilterProfile stateD: profileList.getProfileList()){
					if(stateD.isCategory() && !stateD.isSection() && !stateD.isAdd()) {
						JSONArray lista = new JSONArray();
						lista.put(stateD.getName());
						lista.put(stateD.isCategoryActive());
						category.put(lista);
					}
					if(!stateD.isCategory() && !stateD.isSection() && !stateD.isAdd() && stateD.isWhiteList()) {
						whitelist.put(stateD.getName());
					}
					if(!stateD.isCategory() && !stateD.isSection() && !stateD.isAdd() && stateD.isBlackList()) {
						blacklist.put(stateD.getName());
					}
				}

				params.put("categoryGroups", category);
				params.put("whitelist", whitelist);
				params.put("blacklist", blacklist);

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				// StringEntity encodes the body as UTF-8, so the content length read back below is
				// a byte count. A name containing é adds two bytes but only one character.
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				// The entity must be set before signing, because the signed length is read back
				// from it. The signed body is params.toString() again, the same text the entity
				// holds.
				putRequest.setEntity(se);

				//setting the authorisation header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/webfilter/profile/default", "application/json",
						String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				// 200 maps to 206. A redirect is re-sent as a PUT carrying the same entity. 410
				// maps to 432 and other statuses to 207. Exceptions map to 209, 210 and 211, which
				// notifyHandler reports under message code 202 while result keeps its own status.
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				}  else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class GetWebfilterProfileDefaultRequest extends RequestThread {
		private Context context;
		public GetWebfilterProfileDefaultRequest(Handler handler, Context mContext) {
			super(handler, 416);
			context = mContext;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/profile/default";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetWebfilterProfileDefaultThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/webfilter/profile/default", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahEmazeWebFilterProfileList list = new SahEmazeWebFilterProfileList(responseJson,context);
					ArrayList<SahEmazeWebFilterProfile> listProfile = new ArrayList<SahEmazeWebFilterProfile>(list.getProfileList());
					result = new WebServiceResponse(Integer.valueOf(201), listProfile);
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (201 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							SahEmazeWebFilterProfileList list = new SahEmazeWebFilterProfileList(responseJson,context);
							ArrayList<SahEmazeWebFilterProfile> listProfile = new ArrayList<SahEmazeWebFilterProfile>(list.getProfileList());
							result = new WebServiceResponse(Integer.valueOf(201), listProfile);
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (404 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(208));
				}  else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetWebfilterCategoryLabelsRequest extends RequestThread {
		public GetWebfilterCategoryLabelsRequest(Handler handler) {
			super(handler, 424);
		}
		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/categorylabels";

			try {
				SahLog.debug("REQUEST_CLIENT", "start GetWebfilterCategoryLabelsThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/webfilter/categorylabels", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONArray responseJson = new JSONArray(ResponseTranslatorUtils.readStream(responseStream));
					SahEmazeCategoryLabelsList list = new SahEmazeCategoryLabelsList(responseJson);
					ArrayList<Object> labelList = new ArrayList<Object>(list.getCategoryLabelsList());
					result = new WebServiceResponse(Integer.valueOf(201), labelList);
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (201 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONArray responseJson = new JSONArray(ResponseTranslatorUtils.readStream(responseStream));
							SahEmazeCategoryLabelsList list = new SahEmazeCategoryLabelsList(responseJson);
							ArrayList<Object> labelList = new ArrayList<Object>(list.getCategoryLabelsList());
							result = new WebServiceResponse(Integer.valueOf(201), labelList);
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (404 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(208));
				}  else {
					// A status not handled above maps to 205 here, where most getters in this
					// class use 202.
					result = new WebServiceResponse(Integer.valueOf(205));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetWebfilterStatusRequest extends RequestThread {
		public GetWebfilterStatusRequest(Handler handler) {
			super(handler, 414);
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/status";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetWebfilterStatusThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/webfilter/status", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					// getBoolean throws JSONException when enabled is missing or not readable as a
					// boolean, which gives 205. The value is boxed as the payload.
					boolean status = responseJson.getBoolean("enabled");
					result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							boolean status = responseJson.getBoolean("enabled");
							result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
						} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
							result = new WebServiceResponse(Integer.valueOf(208));
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(208));
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetAntimalwareStatusRequest extends RequestThread {
		public GetAntimalwareStatusRequest(Handler handler) {
			super(handler, 412);
		}

		@Override
		protected void perform() {
			// Same status flow as the web filter status getter, except that there is no 400 case,
			// so a 400 falls through to 202.
			String path = mobileApiUrl + "/v1/antimalware/status";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetAntimalwareStatusThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/antimalware/status", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					boolean status = responseJson.getBoolean("enabled");
					result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							boolean status = responseJson.getBoolean("enabled");
							result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				}else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetTimelockStatusRequest extends RequestThread {
		public GetTimelockStatusRequest(Handler handler) {
			super(handler, 425);
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/timelock/status";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetTimelockStatusThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/timelock/status", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					boolean status = responseJson.getBoolean("enabled");
					result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							boolean status = responseJson.getBoolean("enabled");
							result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetWebfilterProfileDeviceRequest extends RequestThread {
		private String deviceId;
		private Context context;
		public GetWebfilterProfileDeviceRequest(Handler handler, String iD, Context mContext) {
			super(handler, 421);
			deviceId = iD;
			context = mContext;
		}

		@Override
		protected void perform() {
			// The device id goes into the URL unescaped and into the signed path in the same form,
			// so the two stay identical. A null id appears as the text null in both.
			String path = mobileApiUrl + "/v1/webfilter/devices/" + deviceId + "/profile";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetWebfilterProfileDeviceThread path  = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/webfilter/devices/" + deviceId + "/profile", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahEmazeWebFilterProfileList list = new SahEmazeWebFilterProfileList(responseJson,context);
					ArrayList<SahEmazeWebFilterProfile> listProfile = new ArrayList<SahEmazeWebFilterProfile>(list.getProfileList());
					result = new WebServiceResponse(Integer.valueOf(201), listProfile);
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							SahEmazeWebFilterProfileList list = new SahEmazeWebFilterProfileList(responseJson,context);
							ArrayList<SahEmazeWebFilterProfile> listProfile = new ArrayList<SahEmazeWebFilterProfile>(list.getProfileList());
							result = new WebServiceResponse(Integer.valueOf(201), listProfile);
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (404 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(212));
				}   else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetTimelockProfileDeviceRequest extends RequestThread {
		private String deviceId;
		public GetTimelockProfileDeviceRequest(Handler handler, String deviceID) {
			super(handler, 428);
			deviceId = deviceID;
		}

		@Override
		protected void perform() {
			// Signed GET for one device's timelock profile. On success the payload is the parsed
			// week map, and a 404 maps to 212 as in the web filter device getter.
			String path = mobileApiUrl + "/v1/timelock/devices/" + deviceId + "/profile";
			try {
				SahLog.debug("REQUEST_CLIENT", "start GetTimelockProfileDeviceThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/timelock/devices/" + deviceId + "/profile", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahEmazeTimelockProfileList list = new SahEmazeTimelockProfileList(responseJson);
					result = new WebServiceResponse(Integer.valueOf(201), list.getWeekMap());
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							SahEmazeTimelockProfileList list = new SahEmazeTimelockProfileList(responseJson);
							result = new WebServiceResponse(Integer.valueOf(201), list.getWeekMap());
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (404 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(212));
				}   else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class SetTimelockProfileDeviceRequest extends RequestThread {
		private String deviceId;
		private SahEmazeTimelockProfileList profileList;
		public SetTimelockProfileDeviceRequest(Handler handler, String ID, SahEmazeTimelockProfileList prList) {
			super(handler, 429);
			deviceId = ID;
			profileList = prList;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/timelock/devices/" + deviceId + "/profile";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetTimelockProfileDeviceThread path = "+path);
				JSONObject params = new JSONObject();
				JSONArray  permittedHours = new JSONArray();

				// One inner array per key of the week map, in that map's iteration order, and one
				// boolean per hour in list order. The result is an array of arrays sent under
				// permittedHoursByDay.
				for (Integer day : profileList.getWeekMap().keySet()) {
					JSONArray permittedHoursOfDay = new JSONArray();
					// The double cast reads the raw list as Booleans. A non-Boolean element throws
					// ClassCastException here, and a null element throws NullPointerException at
					// booleanValue; both are caught as 205.
					for (Boolean hour : (List<Boolean>) (List) profileList.getWeekMap().get(day)) {
						permittedHoursOfDay.put(hour.booleanValue());
					}
					permittedHours.put(permittedHoursOfDay);
				}
				params.put("permittedHoursByDay", permittedHours);

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the authorisation header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/timelock/devices/" + deviceId + "/profile", "application/json",
					String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				// This setter maps exceptions to 204, 203 and 205, while the other setters in this
				// class use 209 to 211.
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class GetRegStatusRequest extends RequestThread {
		private Context context = CordlessApplication.getInstance();
		public GetRegStatusRequest(Handler handler) {
			super(handler, 410);
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/registration/status";

			try {
				SahLog.debug("REQUEST_CLIENT", "start GetRegStatusThread path = "+path);
				getRequest = new org.apache.http.client.methods.HttpGet(path);
				getRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				getRequest.setHeader("Xrs-ts", timestamp);
				getRequest.setHeader("Authentication", buildSignedAuthHeader(getRequest.getMethod(), "/v1/registration/status", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(getRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					//getting the body of the response
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					// configured is stored before result is set, so getRegStatus already returns
					// the new value when the handler is notified.
					boolean status = responseJson.getBoolean("configured");
					storeRegStatus(context,status);
					result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executeGet(headerValue[ headerValue.length-1 ].getValue());
						if (201 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							//getting the body of the response
							JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
							boolean status = responseJson.getBoolean("configured");
							storeRegStatus(context,status);
							result = new WebServiceResponse(Integer.valueOf(201), Boolean.valueOf(status));
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class PinValidationRequest extends RequestThread {
		private String pin;
		private Context context;
		public PinValidationRequest(Handler handler, String pin) {
			super(handler, 418);
			this.pin = pin;
			this.context = CordlessApplication.getInstance();
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/pin/validation";

			try {
				SahLog.debug("REQUEST_CLIENT", "start PinValidationThread path = "+path);
				JSONObject params = new JSONObject();
				// The pin is sent as a string; String.valueOf turns a null pin into the text null.
				params.put("pin", String.valueOf(pin));
				postRequest = new org.apache.http.client.methods.HttpPost(path);
				postRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				postRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				postRequest.setEntity(se);

				//setting the header
				postRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(postRequest.getMethod(), "/v1/pin/validation", "application/json",
						String.valueOf(postRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(postRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(201));
					// Only on success: the first validation that finds no stored GCM flag stores
					// it, which also enables VRS admin and sets vrsAdmin through
					// storeGcmRegistration. Later validations only log.
					if(isGcmRegistered(context)) {
						SahLog.debug("REQUEST_CLIENT", "start PinValidationThread isGCMregistered = TRUE");
					}else {
						SahLog.debug("REQUEST_CLIENT", "start PinValidationThread set GCM registered to TRUE");
						storeGcmRegistration(context, true);
					}

				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePost(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							result = new WebServiceResponse(Integer.valueOf(201));
							if(isGcmRegistered(context)) {
								SahLog.debug("REQUEST_CLIENT", "start PinValidationThread isGCMregistered = TRUE");
							}else {
								SahLog.debug("REQUEST_CLIENT", "start PinValidationThread set GCM registered to TRUE");
								storeGcmRegistration(context, true);
							}
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class SetRegStatusRequest extends RequestThread {
		private String email;
		public SetRegStatusRequest(Handler handler, String email, String p) {
			super(handler, 411);
			this.email = email;
		}

		@Override
		protected void perform() {

			String path = mobileApiUrl + "/v1/registration";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetRegStatusThread path = "+path);
				JSONObject params = new JSONObject();
				params.put("email", email);

				postRequest = new org.apache.http.client.methods.HttpPost(path);
				postRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				postRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				postRequest.setEntity(se);

				//setting the header
				postRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(postRequest.getMethod(), "/v1/registration", "application/json",
							String.valueOf(postRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(postRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				// The direct call succeeds only on HTTP 201, while the redirected call succeeds on
				// 200; both give 206.
				if (201 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePost(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class PinRecoveryRequest extends RequestThread {

		public PinRecoveryRequest(Handler handler) {
			super(handler, 431);
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/pin/recovery";

			try {
				SahLog.debug("REQUEST_CLIENT", "start PinRecoveryThread path = "+path);
				postRequest = new org.apache.http.client.methods.HttpPost(path);
				postRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				postRequest.setHeader("Xrs-ts", timestamp);
				// A POST with no body, so it is signed with buildSignedAuthHeader and a null
				// length, and the signed length line is -1.
				postRequest.setHeader("Authentication", buildSignedAuthHeader(postRequest.getMethod(), "/v1/pin/recovery", "application/json", null,
						timestamp));

				httpResponse = httpsClient.execute(postRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(201));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePost(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(201));
						} else {
							result = new WebServiceResponse(Integer.valueOf(202));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(213));
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
			}
		}
	}

	class SetAntimalwareStatusRequest extends RequestThread {
		private boolean enabled;
		public SetAntimalwareStatusRequest(Handler handler, boolean enabled) {
			super(handler, 413);
			this.enabled = enabled;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/antimalware/status";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetAntimalwareStatusThread path = "+path);
				JSONObject params = new JSONObject();
				// enabled is sent as the string true or false, giving {"enabled":"true"}, not a
				// JSON boolean. The timelock and web filter status setters do the same.
				params.put("enabled", String.valueOf(enabled));

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/antimalware/status", "application/json",
							String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class SetTimelockStatusRequest extends RequestThread {
		private boolean enabled;
		public SetTimelockStatusRequest(Handler handler, boolean enabled) {
			super(handler, 426);
			this.enabled = enabled;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/timelock/status";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetTimelockStatusThread path = "+path);
				JSONObject params = new JSONObject();
				params.put("enabled", String.valueOf(enabled));

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/timelock/status", "application/json",
						String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class SetWebfilterStatusRequest extends RequestThread {
		private boolean enabled;
		public SetWebfilterStatusRequest(Handler handler, boolean enabled) {
			super(handler, 415);
			this.enabled = enabled;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/status";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetWebfilterStatusThread path =  "+path+" enabled ="+String.valueOf(enabled));
				JSONObject params = new JSONObject();
				params.put("enabled", String.valueOf(enabled));

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/webfilter/status", "application/json",
						String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(206));
						} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
							result = new WebServiceResponse(Integer.valueOf(212));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(212));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class SetWebfilterProfileDeviceRequest extends RequestThread {
		private String deviceId;
		private SahEmazeWebFilterProfileList profileList;
		public SetWebfilterProfileDeviceRequest(Handler handler, String iD, SahEmazeWebFilterProfileList prList) {
			super(handler, 422);
			deviceId = iD;
			profileList = prList;
		}

		@Override
		protected void perform() {
			String path = mobileApiUrl + "/v1/webfilter/devices/" + deviceId + "/profile";

			try {
				SahLog.debug("REQUEST_CLIENT", "start SetWebfilterProfileDeviceThread path = "+path);
				JSONObject params = new JSONObject();
				JSONArray  category = new JSONArray();
				JSONArray  whitelist = new JSONArray();
				JSONArray  blacklist = new JSONArray();

				// Same row filter as SetWebfilterProfileDefaultRequest; only the path, signed with
				// the device id, differs.
				for(SahEmazeWebFilterProfile stateD: profileList.getProfileList()){
					if(stateD.isCategory() && !stateD.isSection() && !stateD.isAdd()) {
						JSONArray lista = new JSONArray();
						lista.put(stateD.getName());
						lista.put(stateD.isCategoryActive());
						category.put(lista);
					}
					if(!stateD.isCategory() && !stateD.isSection() && !stateD.isAdd() && stateD.isWhiteList()) {
						whitelist.put(stateD.getName());
					}
					if(!stateD.isCategory() && !stateD.isSection() && !stateD.isAdd() && stateD.isBlackList()) {
						blacklist.put(stateD.getName());
					}
				}

				params.put("categoryGroups", category);
				params.put("whitelist", whitelist);
				params.put("blacklist", blacklist);

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the authorisation header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/webfilter/devices/" + deviceId + "/profile", "application/json",
						String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();
							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class SetWebfilterProfileDeviceAssociationRequest extends RequestThread {
		private String profileType;
		private String deviceId;
		public SetWebfilterProfileDeviceAssociationRequest(Handler handler, String iD ,String type) {
			super(handler, 423);
			profileType = type;
			deviceId = iD;
		}

		@Override
		protected void perform() {
			// Sends the profile type for one device as the single body key type. The device id is
			// part of both the URL and the signed path.
			String path = mobileApiUrl + "/v1/webfilter/associations/devices/" + deviceId + "/profiletype";
			JSONObject params = new JSONObject();
			try {
				SahLog.debug("REQUEST_CLIENT", "start SetWebfilterProfileDeviceAssociationThread path = "+path);
				params.put("type", String.valueOf(profileType));
				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the authorisation header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/webfilter/associations/devices/" + deviceId + "/profiletype", "application/json",
						String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class SetTimelockDeviceAssociationRequest extends RequestThread {
		private String profileType;
		private String deviceId;
		public SetTimelockDeviceAssociationRequest(Handler handler, String iD ,String type) {
			super(handler, 430);
			profileType = type;
			deviceId = iD;
		}

		@Override
		protected void perform() {
			// Same flow as the web filter association request, under the timelock path. Success is
			// 206, 410 maps to 432 and other statuses to 207.
			String path = mobileApiUrl + "/v1/timelock/associations/devices/" + deviceId + "/profiletype";
			JSONObject params = new JSONObject();
			try {
				SahLog.debug("REQUEST_CLIENT", "start SetTimelockDeviceAssociationThread path = "+path);
				params.put("type", String.valueOf(profileType));
				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				putRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				//setting the authorisation header
				putRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(putRequest.getMethod(), "/v1/timelock/associations/devices/" + deviceId + "/profiletype", "application/json",
						String.valueOf(putRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(putRequest);

				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(206));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePut(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							result = new WebServiceResponse(Integer.valueOf(206));
						} else {
							result = new WebServiceResponse(Integer.valueOf(207));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (410 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(432));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class UnlockRejectRequest extends RequestThread {
		private String token;
		public UnlockRejectRequest(Handler handler, String mToken ) {
			super(handler, 434);
			token = mToken;
		}

		@Override
		protected void perform() {
			try {
				String path = mobileApiUrl + "/v1/unlock/reject";
				SahLog.debug("REQUEST_CLIENT", "start UnlockRejectThread path = "+path);
				JSONObject params = new JSONObject();
				params.put("token", token);

				postRequest = new org.apache.http.client.methods.HttpPost(path);
				postRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				postRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				postRequest.setEntity(se);

				//setting the header
				postRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(postRequest.getMethod(), "/v1/unlock/reject", "application/json",
							String.valueOf(postRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(postRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					// Success is reported as status 200 here, not 206. After a redirect, a non-200
					// reply passes its raw HTTP status through; a direct 404 keeps 404; there is
					// no 410 case, so a 410 becomes 207.
					result = new WebServiceResponse(Integer.valueOf(200));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePost(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							result = new WebServiceResponse(Integer.valueOf(200));
						} else {
							result = new WebServiceResponse(Integer.valueOf(httpResponse.getStatusLine().getStatusCode()));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (404 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(404));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class UnlockAuthRequest extends RequestThread {
		private int howManyHours;
		private String token;
		public UnlockAuthRequest(Handler handler, String mToken, int hours ) {
			super(handler, 433);
			howManyHours = hours;
			token = mToken;
		}

		@Override
		protected void perform() {
			try {
				String path = mobileApiUrl + "/v1/unlock/authorize";
				SahLog.debug("REQUEST_CLIENT", "start UnlockAuthThread path = "+path);
				JSONObject params = new JSONObject();
				params.put("token", token);
				// howManyHours goes in as a JSON number; for example, a token and 2 give a body
				// with token and howManyHours 2.
				params.put("howManyHours", howManyHours);

				postRequest = new org.apache.http.client.methods.HttpPost(path);
				postRequest.setHeader("Content-type", "application/json");
				String timestamp = String.valueOf((System.currentTimeMillis()/1000));
				postRequest.setHeader("Xrs-ts", timestamp);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				postRequest.setEntity(se);

				//setting the header
				postRequest.setHeader("Authentication", buildSignedAuthHeaderWithBody(postRequest.getMethod(), "/v1/unlock/authorize", "application/json",
							String.valueOf(postRequest.getEntity().getContentLength()), params.toString(), timestamp));

				httpResponse = httpsClient.execute(postRequest);
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					result = new WebServiceResponse(Integer.valueOf(200));
				} else if (307 == httpResponse.getStatusLine().getStatusCode() || 302 == httpResponse.getStatusLine().getStatusCode() ||
						303 == httpResponse.getStatusLine().getStatusCode()) {
					Header[] headerValue = httpResponse.getHeaders("Location");
					if (headerValue != null &&
							headerValue.length != 0) {
						httpResponse = super.executePost(headerValue[ headerValue.length-1 ].getValue());
						if (200 == httpResponse.getStatusLine().getStatusCode()) {
							responseStream = httpResponse.getEntity().getContent();

							result = new WebServiceResponse(Integer.valueOf(200));
						} else {
							result = new WebServiceResponse(Integer.valueOf(httpResponse.getStatusLine().getStatusCode()));
						}
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}  else if (404 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(404));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class PutCiscoExpirationRequest extends RequestThread {
		private String ruleId;
		private String[] expirations;

		public PutCiscoExpirationRequest(Handler handler, String wlan, String... timeArray) {
			super(handler, 441);
			ruleId = wlan;
			expirations = timeArray;
			// run() repeats this request on 209 to 211. A 403 is not among those statuses, so
			// after a cookie refresh the caller has to start a new request.
			this.retryOnFailure = true;
		}
		@Override
		protected void perform() {
			try {
				String startTime = null;
				// expirations[0] is always read, so an empty array throws here and ends as 211,
				// which run() retries like any other failure.
				String expireTime = expirations[0];
				String path;
				// Two values select the guest scheduler, with the second as the start time. Any
				// other count uses wlans/<ruleId> with the expire time only.
				if (expirations.length == 2) {
					path = "guest_scheduler";
					// The regex puts a colon between the two halves of a trailing four-digit
					// group: 10:00:00+0100 becomes 10:00:00+01:00. A value that already ends in
					// 01:00 is left as it is.
					startTime = expirations[1].replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
				} else {
					path = "wlans/"+ruleId;
				}
				expireTime = expireTime.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
				path = buildServerUrl(path);

				SahLog.debug("REQUEST_CLIENT","start PutCiscoExpiration path = "+path);
				// enable is always true here, so a guest schedule keeps wifi enabled during the
				// rule and disabled after it.
				JSONObject updateData = buildScheduleJson(true, ruleId, expireTime, startTime);

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				putRequest.setHeader("Content-type", "application/json");

				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(updateData.toString(), Consts.UTF_8);
				putRequest.setEntity(se);
				putRequest.setHeader("Accept-Version", "v1");

				if (CordlessApplication.getInstance().isNewAuthProcedure()) {
					ConcurrentCookieStorage.waitWhileRefreshing();

					//adding the session cookie to the request
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="
							+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
				} else {
					//using old session id
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="+VoxClient.sessionId);
				}

				// The timer starts only after the headers are built, so the wait for a cookie
				// refresh does not count toward the 25 s.
				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(putRequest);

				httpResponse = httpsClient.execute(putRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				// 200 gives 201 with the rule id as payload. 304 sets no result in this attempt.
				// 400 gives 207 with the parsed error body.
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(201),ruleId);
					ciscoRetryCount = 0;
				} else if (304 == httpResponse.getStatusLine().getStatusCode()) {
					ciscoRetryCount = 0;
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					result = new WebServiceResponse(Integer.valueOf(207), responseJson);
					ciscoRetryCount = 0;
				} else if (403 == httpResponse.getStatusLine().getStatusCode()) {
					// Below MAX_CISCO_WIFI_COUNTER, a 403 triggers VoxClient's cookie refresh and
					// reports 403. With the limit of 3, the first three 403s in a row refresh, and
					// the fourth reports 207 and resets the count.
					if (ciscoRetryCount < MAX_CISCO_WIFI_COUNTER) {
						//bad cookie, go to reauthenticate
						VoxClient.getInstance().refreshDashboardCookie();
						result = new WebServiceResponse(Integer.valueOf(403));
						ciscoRetryCount++;
					} else {
						ciscoRetryCount = 0;
						SahLog.error("REQUEST_CLIENT", "MAX_CISCO_WIFI_COUNTER limit reached");
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
					ciscoRetryCount = 0;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
				ciscoRetryCount = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
				ciscoRetryCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
				ciscoRetryCount = 0;
			}
		}
	}

	class GetCiscoWlansRequest extends RequestThread {
		public GetCiscoWlansRequest(Handler handler) {
			super(handler, 442);
			this.retryOnFailure = true;
		}

		@Override
		protected void perform() {
			try {
				// The host comes from buildServerUrl and the headers from createGetRequest, so
				// this request follows the same cookie rules as the guest scheduler GET.
				String path = buildServerUrl("wlans");
				SahLog.debug("REQUEST_CLIENT","start GetCiscoWlans path = "+path);

				getRequest = createGetRequest(path);

				//setting a timeout. If the server does not respond, the request is aborted.
				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(getRequest);

				//request sent to the server
				httpResponse = httpsClient.execute(getRequest);

				//stop timeout countdown
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					JSONArray jsonArray = new JSONArray(ResponseTranslatorUtils.readStream(responseStream));
					// Capacity is sized to the array. An element that is not a JSON object throws
					// JSONException, which is caught as 211 and therefore retried.
					ArrayList<SahCiscoWlan> list = new ArrayList<SahCiscoWlan>(jsonArray.length());
					for (int i=0; i<jsonArray.length(); i++) {
						list.add(new SahCiscoWlan(jsonArray.getJSONObject(i)));
					}

					result = new WebServiceResponse(Integer.valueOf(201), list);

				} else {
					SahLog.error("REQUEST_CLIENT", "Get GetCiscoWlans request error! status code: "+httpResponse.getStatusLine().getStatusCode());
					result = toWebServiceResponse(httpResponse);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class PutCiscoLanhostsRequest extends RequestThread {
		private String lanhostId;
		private String expireTime;
		private boolean enable;

		public PutCiscoLanhostsRequest(Handler handler, String id, boolean mEnable, String expire) {
			super(handler, 440);
			lanhostId = id;
			expireTime = expire;
			enable = mEnable;
			this.retryOnFailure = true;
		}

		@Override
		protected void perform() {
			try {
				String path;

				// Builds the same two URL forms as buildServerUrl, inline, with lanhosts/<id> as
				// the path.
				if (!CordlessApplication.getInstance().isConnectionStatusPending()) {
					path = "https://station.example:8443/home_master/lanhosts/" + lanhostId;
				} else {
					path = String.format("https://%s.remote.example:8088/home_master/%s",
							new VoxPreferences(CordlessApplication.getInstance()).getDnsAlias(), "lanhosts/" + lanhostId);
				}

				SahLog.debug("REQUEST_CLIENT","start PutCiscoLanhosts path = "+path);

				// Example body: id h1, enable true and expire 12:00 give
				// {"id":"h1","boost":{"enable":true,"expire_time":"12:00"}}. A null expire leaves
				// out expire_time.
				JSONObject boost = new JSONObject();
				boost.put("enable", enable);
				if (expireTime != null) {
					boost.put("expire_time", expireTime);
				}

				JSONObject jobj = new JSONObject();
				jobj.put("id", lanhostId);
				jobj.putOpt("boost", boost);

				putRequest = new org.apache.http.client.methods.HttpPut(path);

				putRequest.setHeader("Content-type", "application/json");

				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(jobj.toString(), Consts.UTF_8);
				putRequest.setEntity(se);
				putRequest.setHeader("Accept-Version", "v1");

				if (CordlessApplication.getInstance().isNewAuthProcedure()) {
					ConcurrentCookieStorage.waitWhileRefreshing();

					//adding the session cookie to the request
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="
							+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
				} else {
					//using old session id
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="+VoxClient.sessionId);
				}

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(putRequest);

				httpResponse = httpsClient.execute(putRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahCiscoLanhost lanhost = new SahCiscoLanhost(responseJson);

					result = new WebServiceResponse(Integer.valueOf(201), lanhost);
				} else if (304 != httpResponse.getStatusLine().getStatusCode()) {
					if (400 == httpResponse.getStatusLine().getStatusCode()) {
						responseStream = httpResponse.getEntity().getContent();
						JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
						result = new WebServiceResponse(Integer.valueOf(207), responseJson);
					} else {
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	class GetCiscoLanhostsRequest extends RequestThread {
		private String query;

		public GetCiscoLanhostsRequest(Handler handler,String mQuery) {
			super(handler, 439);
			query = mQuery;
			this.retryOnFailure = true;
		}

		@Override
		protected void perform() {
			try {
				String path;

				if (!CordlessApplication.getInstance().isConnectionStatusPending()) {
					path = "https://station.example:8443/home_master/lanhosts?" + query;
				} else {
					path = String.format("https://%s.remote.example:8088/home_master/%s",
							new VoxPreferences(CordlessApplication.getInstance()).getDnsAlias(), "lanhosts?" + query);
				}
				SahLog.debug("REQUEST_CLIENT","start GetCiscoLanhosts path = "+path);

				// This GET sets no Content-type header, unlike requests built by createGetRequest.
				getRequest = new org.apache.http.client.methods.HttpGet(path);

				getRequest.setHeader("Accept-Version", "v1");

				if (CordlessApplication.getInstance().isNewAuthProcedure()) {
					ConcurrentCookieStorage.waitWhileRefreshing();

					//adding the session cookie to the request
					getRequest.setHeader("Cookie", "dashboard_cookie_session_id="
							+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
				} else {
					//using old session id
					getRequest.setHeader("Cookie", "dashboard_cookie_session_id="+VoxClient.sessionId);
				}

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(getRequest);

				httpResponse = httpsClient.execute(getRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					String json = ResponseTranslatorUtils.readStream(responseStream);

					SahLog.debug("REQUEST_CLIENT", "JSON response: "+json);

					JSONArray array = new JSONArray(json);
					// The payload type depends on the count. Several hosts come back as the raw
					// JSONArray and exactly one as a parsed SahCiscoLanhost; an empty array leaves
					// result null, so the handler receives an empty message.
					if (array.length() > 1) {
						result = new WebServiceResponse(Integer.valueOf(201), array);
					} else if (array.length() == 1) {
						JSONObject jobj = array.getJSONObject(0);

						SahCiscoLanhost lanhost = new SahCiscoLanhost(jobj);

						result = new WebServiceResponse(Integer.valueOf(201), lanhost);
					}
				} else if (304 != httpResponse.getStatusLine().getStatusCode()) {
					// Error replies here use 202, carrying the parsed body when the status is 400.
					if (400 == httpResponse.getStatusLine().getStatusCode()) {
						responseStream = httpResponse.getEntity().getContent();
						JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
						result = new WebServiceResponse(Integer.valueOf(202), responseJson);
					} else {
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	/**
	 * Class used to enable or disable the wifi scheduler
	 **/
	private class EnableWifiSchedulerRequest extends RequestThread {
		private boolean enable;

		public EnableWifiSchedulerRequest(Handler handler, boolean mEnable) {
			super(handler, 452);
			enable = mEnable;
		}

		@Override
		protected void perform() {
			try {
				String path;

				if (!CordlessApplication.getInstance().isConnectionStatusPending()) {
					path = "https://station.example:8443/home_master/green_wifi/scheduler";
				} else {
					path = String.format("https://%s.remote.example:8088/home_master/%s",
							new VoxPreferences(CordlessApplication.getInstance()).getDnsAlias(), "green_wifi/scheduler");
				}

				SahLog.debug("REQUEST_CLIENT","start EnableCiscoWifiScheduler path = "+path);

				// The body is just {"enabled": true or false}. On 200 the reply is parsed as a
				// full schedule list and returned as 206.
				JSONObject wlans = new JSONObject();
				wlans.put("enabled", enable);
				putRequest = new org.apache.http.client.methods.HttpPut(path);

				putRequest.setHeader("Content-type", "application/json");

				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(wlans.toString(), Consts.UTF_8);

				putRequest.setEntity(se);
				putRequest.setHeader("Accept-Version", "v1");

				if (CordlessApplication.getInstance().isNewAuthProcedure()) {
					ConcurrentCookieStorage.waitWhileRefreshing();

					//adding the session cookie to the request
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="
							+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
				} else {
					//using old session id
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="+VoxClient.sessionId);
				}

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(putRequest);

				httpResponse = httpsClient.execute(putRequest);

				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahCiscoWifiScheduleList list = new SahCiscoWifiScheduleList(responseJson);

					result = new WebServiceResponse(Integer.valueOf(206), list);

					WIFI_SCHEDULER_COUNTER = 0;
				} else if (304 == httpResponse.getStatusLine().getStatusCode()) {
					WIFI_SCHEDULER_COUNTER = 0;
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					result = new WebServiceResponse(Integer.valueOf(207), responseJson);
					WIFI_SCHEDULER_COUNTER = 0;
				} else if (403 == httpResponse.getStatusLine().getStatusCode()) {
					// Shares WIFI_SCHEDULER_COUNTER with the scheduler GET and PUT, so 403s from
					// those requests count toward this limit too.
					if (WIFI_SCHEDULER_COUNTER < MAX_CISCO_WIFI_COUNTER) {
						//bad cookie, go to reauthenticate
						VoxClient.getInstance().refreshDashboardCookie();
						result = new WebServiceResponse(Integer.valueOf(403));
						WIFI_SCHEDULER_COUNTER++;
					} else {
						WIFI_SCHEDULER_COUNTER = 0;
						SahLog.error("REQUEST_CLIENT", "MAX_CISCO_WIFI_COUNTER limit reached");
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				} else {
					WIFI_SCHEDULER_COUNTER = 0;
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
				SahLog.error("REQUEST_CLIENT", "EnableCiscoWifiScheduler Exception ");
				WIFI_SCHEDULER_COUNTER = 0;
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "EnableCiscoWifiScheduler IOException ");
				result = new WebServiceResponse(Integer.valueOf(210));
				WIFI_SCHEDULER_COUNTER = 0;
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "EnableCiscoWifiScheduler Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
				WIFI_SCHEDULER_COUNTER = 0;
			}
		}
	}

	/**
	 * Class used to get the wifi scheduler
	 **/
	class GetCiscoWifiSchedulerRequest extends RequestThread {

		public GetCiscoWifiSchedulerRequest(Handler handler) {
			super(handler, 436);
			this.retryOnFailure = true;
		}

		@Override
		protected void perform() {
			try {
				String path;

				if (!CordlessApplication.getInstance().isConnectionStatusPending()) {
					path = "https://station.example:8443/home_master/green_wifi/scheduler";
				} else {
					path = String.format("https://%s.remote.example:8088/home_master/%s",
							new VoxPreferences(CordlessApplication.getInstance()).getDnsAlias(), "green_wifi/scheduler");
				}

				SahLog.debug("REQUEST_CLIENT","start GetCiscoWifiScheduler path = "+path);

				getRequest = new org.apache.http.client.methods.HttpGet(path);

				getRequest.setHeader("Accept-Version", "v1");

				if (CordlessApplication.getInstance().isNewAuthProcedure()) {
					ConcurrentCookieStorage.waitWhileRefreshing();

					//adding the session cookie to the request
					getRequest.setHeader("Cookie", "dashboard_cookie_session_id="
							+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
				} else {
					//using old session id
					getRequest.setHeader("Cookie", "dashboard_cookie_session_id="+VoxClient.sessionId);
				}

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(getRequest);
				httpResponse = httpsClient.execute(getRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahCiscoWifiScheduleList list = new SahCiscoWifiScheduleList(responseJson);

					// 201 with the parsed schedule list. Error replies in this getter use 202, and
					// exceptions use 204, 203 and 205.
					result = new WebServiceResponse(Integer.valueOf(201), list);

					WIFI_SCHEDULER_COUNTER = 0;
				} else if (304 == httpResponse.getStatusLine().getStatusCode()) {
					WIFI_SCHEDULER_COUNTER = 0;
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));

					result = new WebServiceResponse(Integer.valueOf(202), responseJson);
					WIFI_SCHEDULER_COUNTER = 0;
				} else if (403 == httpResponse.getStatusLine().getStatusCode()) {
					if (WIFI_SCHEDULER_COUNTER < MAX_CISCO_WIFI_COUNTER) {
						//bad cookie, go to reauthenticate
						VoxClient.getInstance().refreshDashboardCookie();
						result = new WebServiceResponse(Integer.valueOf(403));
						WIFI_SCHEDULER_COUNTER++;
					} else {
						WIFI_SCHEDULER_COUNTER = 0;
						SahLog.error("REQUEST_CLIENT", "MAX_CISCO_WIFI_COUNTER limit reached");
						result = new WebServiceResponse(Integer.valueOf(202));
					}
				} else {
					WIFI_SCHEDULER_COUNTER = 0;
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(204));
				WIFI_SCHEDULER_COUNTER = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(203));
				WIFI_SCHEDULER_COUNTER = 0;
			} catch (Exception e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(205));
				WIFI_SCHEDULER_COUNTER = 0;
			}
		}
	}

	class PutCiscoWifiSchedulerRequest extends RequestThread {
		private SahCiscoWifiScheduleList schedule;

		public PutCiscoWifiSchedulerRequest(Handler handler, SahCiscoWifiScheduleList mSchedule) {
			super(handler, 435);
			schedule = mSchedule;
			this.retryOnFailure = true;
		}

		@Override
		protected void perform() {
			try {
				String path;

				if (!CordlessApplication.getInstance().isConnectionStatusPending()) {
					path = "https://station.example:8443/home_master/green_wifi/scheduler";
				} else {
					path = String.format("https://%s.remote.example:8088/home_master/%s",
							new VoxPreferences(CordlessApplication.getInstance()).getDnsAlias(), "green_wifi/scheduler");
				}

				SahLog.debug("REQUEST_CLIENT","start PetCiscoWifiScheduler path = "+path);

				// The body is whatever schedule.toJson returns. On 200 the station's reply is
				// parsed into a new SahCiscoWifiScheduleList and returned as 206.
				JSONObject wlans = schedule.toJson();

				putRequest = new org.apache.http.client.methods.HttpPut(path);

				putRequest.setHeader("Content-type", "application/json");

				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(wlans.toString(), Consts.UTF_8);
				putRequest.setEntity(se);
				putRequest.setHeader("Accept-Version", "v1");

				if (CordlessApplication.getInstance().isNewAuthProcedure()) {
					ConcurrentCookieStorage.waitWhileRefreshing();

					//adding the session cookie to the request
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="
							+ ConcurrentCookieStorage.getCookies().get("dashboard_cookie_session_id").getValue());
				} else {
					//using old session id
					putRequest.setHeader("Cookie", "dashboard_cookie_session_id="+VoxClient.sessionId);
				}

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(putRequest);

				httpResponse = httpsClient.execute(putRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode());

				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();

					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					SahCiscoWifiScheduleList list = new SahCiscoWifiScheduleList(responseJson);

					result = new WebServiceResponse(Integer.valueOf(206), list);

					WIFI_SCHEDULER_COUNTER = 0;
				} else if(304 == httpResponse.getStatusLine().getStatusCode()) {
					WIFI_SCHEDULER_COUNTER = 0;
				} else if (400 == httpResponse.getStatusLine().getStatusCode()) {
					responseStream = httpResponse.getEntity().getContent();
					JSONObject responseJson = new JSONObject(ResponseTranslatorUtils.readStream(responseStream));
					result = new WebServiceResponse(Integer.valueOf(207), responseJson);
					WIFI_SCHEDULER_COUNTER = 0;
				} else if (403 == httpResponse.getStatusLine().getStatusCode()) {
					if (WIFI_SCHEDULER_COUNTER < MAX_CISCO_WIFI_COUNTER) {
						//bad cookie, go to reauthenticate
						VoxClient.getInstance().refreshDashboardCookie();
						// The 403 result carries the schedule that failed, so the caller can
						// resend that same object after the refresh.
						result = new WebServiceResponse(Integer.valueOf(403), schedule);
						WIFI_SCHEDULER_COUNTER++;
					} else {
						WIFI_SCHEDULER_COUNTER = 0;
						SahLog.error("REQUEST_CLIENT", "MAX_CISCO_WIFI_COUNTER limit reached");
						result = new WebServiceResponse(Integer.valueOf(207));
					}
				} else {
					WIFI_SCHEDULER_COUNTER = 0;
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
				SahLog.error("REQUEST_CLIENT", "PutCiscoWifiScheduler Exception ");
				WIFI_SCHEDULER_COUNTER = 0;
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "PutCiscoWifiScheduler IOException ");
				result = new WebServiceResponse(Integer.valueOf(210));
				WIFI_SCHEDULER_COUNTER = 0;
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "PutCiscoWifiScheduler Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
				WIFI_SCHEDULER_COUNTER = 0;
			}
		}
	}

	class GetDemoVersionRequest extends RequestThread {
		Context context = null;
		public GetDemoVersionRequest(Handler handler, Context context) {
			super(handler, 449);
			this.context = context;
		}

		@Override
		protected void perform() {
			result = new WebServiceResponse(Integer.valueOf(202));
		}
	}

	/**
	 * Class used to get the connected devices from the PNS server
	 **/
	class GetConnectedDevicesRequest extends RequestThread {
		Context context = null;
		public GetConnectedDevicesRequest(Handler handler, Context context) {
			super(handler, 443);
			this.context = context;
		}

		@Override
		protected void perform() {
			// Delegates to the static method, which builds and closes its own client; this request
			// only passes its context through.
			result = getConnectedDevicesFromServer(context);
		}
	}

	class ClearNotificationRequest extends RequestThread {
		Context context = null;
		private String type;
		public ClearNotificationRequest(Handler handler, String type, Context context) {
			super(handler, 445);
			this.type = type;
			this.context = context;
		}

		@Override
		protected void perform() {
			String path = CordlessApplication.getInstance().getPNSServerUrl() + "/app/clearNotification";
			try {
				SahLog.debug("REQUEST_CLIENT", "start ClearNotification path = "+path);
				JSONObject params = new JSONObject();
				// Replaces the singleton's voxPreferences field, which PutKeepAliveRequest also
				// replaces.
				voxPreferences = new VoxPreferences(context);
				String macAddress = Util.getWifiMacAddress(context);
				String voxId = voxPreferences.getVoxSerialNumber();
				String appVersion = PNSManager.getAppVersionName(context);
				// An empty MAC address, serial number or app version stops the call before any
				// network use. The JSONException thrown here lands in the generic catch as 211.
				if (TextUtils.isEmpty(macAddress)) {
					throw new JSONException("mac empty");
				}
				if (TextUtils.isEmpty(voxId)) {
					throw new JSONException("vox_id is empty");
				}
				if (TextUtils.isEmpty(appVersion)) {
					throw new JSONException("appVersion is empty");
				}
				params.put("vox_id", voxId);
				params.put("osType", "android");
				params.put("appVersion",appVersion);
				params.put("mac", macAddress);
				params.put("type", type);
				params.put("opco", Util.getOPCORegionCodeFromBuildConfig());

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);
				putRequest.setHeader("Content-Type", "application/json");
				putRequest.setHeader("Accept-Charset", "utf-8");
				putRequest.setHeader("Accept", "application/json");
				putRequest.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(putRequest);

				httpResponse = httpsClient.execute(putRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode()+" reason = "+httpResponse.getStatusLine().getReasonPhrase());

				// Only 200 counts: it gives 206, and any other status gives 207.
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(206));
				} else {
					result = new WebServiceResponse(Integer.valueOf(207));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
				SahLog.error("REQUEST_CLIENT", "ClearNotification Exception ");
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "ClearNotification IOException ");
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "ClearNotification Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	public class SetMyFamilyVoxTag extends RequestThread {
		Context a;
		String b;

		public SetMyFamilyVoxTag(Handler handler, Context context, String tag) {
			super(handler, 451);
			a = context;
			b = tag;
		}

		@Override
		protected void perform() {
			// Same flow as the anonymous getter in newGetMyFamilyVoxTagThread, plus the tag in the
			// body, posted to setvoxmftag. Statuses are passed through raw, and failures give 202
			// with an empty JSONObject.
			String path = CordlessApplication.getInstance().getPNSServerUrl() + "/app/setvoxmftag";
			try {
				SahLog.debug("REQUEST_CLIENT", "start setMyFamilyTAG path = "+path);
				JSONObject params = new JSONObject();
				params.put("vox_id", new VoxPreferences(a).getVoxSerialNumber());
				params.put("opco", Util.getOPCORegionCodeFromBuildConfig());
				params.put("tag", b);

				postRequest = new org.apache.http.client.methods.HttpPost(path);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				postRequest.setEntity(se);

				//setting the header
				postRequest.setHeader("Content-Type", "application/json");
				postRequest.setHeader("Accept-Charset", "utf-8");
				postRequest.setHeader("Accept", "application/json");
				postRequest.setHeader("Connection", "keep-alive");
				postRequest.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(postRequest);

				httpResponse = httpsClient.execute(postRequest);
				cioTimeoutControl.cancel();

				String reason = httpResponse.getStatusLine().getReasonPhrase();

				//getting the body of the response
				String responseBody = ResponseTranslatorUtils.readStream(httpResponse.getEntity().getContent());
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode()+" reason = "+reason+" response entity = "+responseBody);
				JSONObject responseBodyJson;
				try {
					responseBodyJson = new JSONObject(responseBody);
				} catch (JSONException e) {
					SahLog.error("REQUEST_CLIENT", e.getMessage());
					responseBodyJson = new JSONObject();
				}

				//adding it to the WebServiceResponse
				result = new WebServiceResponse(Integer.valueOf(httpResponse.getStatusLine().getStatusCode()), responseBodyJson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(202), new JSONObject());
				SahLog.error("REQUEST_CLIENT", "SetMyFamilyVoxTag Exception ");
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "SetMyFamilyVoxTag IOException ");
				result = new WebServiceResponse(Integer.valueOf(202), new JSONObject());
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "SetMyFamilyVoxTag Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(202), new JSONObject());
			}
		}
	}

	class PutKeepAliveRequest extends RequestThread {
		Context a;
		public PutKeepAliveRequest(Handler handler, Context context) {
			super(handler, 444);
			a = context;
		}

		@Override
		protected void perform() {
			String path = CordlessApplication.getInstance().getPNSServerUrl() + "/app/keepalive";
			try {
				SahLog.debug("REQUEST_CLIENT", "start PutKeepAliveWithNotifSettings path = "+path);
				voxPreferences = new VoxPreferences(a);
				JSONObject params = new JSONObject();
				params.put("vox_id", voxPreferences.getVoxSerialNumber());
				// devToken comes from getRegistrationId, which returns an empty string when no id
				// is stored or the app version has changed.
				params.put("devToken", getRegistrationId(a));
				params.put("osType", "android");
				params.put("appVersion",PNSManager.getAppVersionName(a));
				// vrsAdmin is sent as the string 1 or 0, while the notification flags below are
				// sent as the numbers 1 or 0.
				params.put("vrsAdmin", vrsAdmin?"1":"0");
				params.put("vrs", voxPreferences.getSafeNetworkNotification()?1:0);
				params.put("mac", Util.getWifiMacAddress(a));
				params.put("missed_call", voxPreferences.getMissedCallNotification()?1:0);
				params.put("voicemail", voxPreferences.getMissedCallNotification()?1:0);
				params.put("wifi_expired", voxPreferences.getWifiNotification()?1:0);
				params.put("new_device", voxPreferences.getConnectedDevicesNotification()?1:0);
				params.put("ip_camera", voxPreferences.getCameraPushNotificationSetting()?1:0);

				//set the station's data
				params.put("opco", Util.getOPCORegionCodeFromBuildConfig());

				putRequest = new org.apache.http.client.methods.HttpPut(path);
				org.apache.http.entity.StringEntity se = new org.apache.http.entity.StringEntity(params.toString(), Consts.UTF_8);
				putRequest.setEntity(se);

				putRequest.setHeader("Content-Type", "application/json");
				putRequest.setHeader("Accept-Charset", "utf-8");
				putRequest.setHeader("Accept", "application/json");
				putRequest.setHeader("Secure-Token", CordlessApplication.getInstance().getServerToken());

				ConnectionTimeOutControl cioTimeoutControl = new ConnectionTimeOutControl(putRequest);

				httpResponse = httpsClient.execute(putRequest);
				cioTimeoutControl.cancel();
				SahLog.debug("REQUEST_CLIENT", "status = "+httpResponse.getStatusLine().getStatusCode()+" reason = "+httpResponse.getStatusLine().getReasonPhrase());

				// 200 gives 201 and anything else 202. Exceptions give 209 to 211, which
				// notifyHandler reports under message code 202.
				if (200 == httpResponse.getStatusLine().getStatusCode()) {
					result = new WebServiceResponse(Integer.valueOf(201));
				} else {
					result = new WebServiceResponse(Integer.valueOf(202));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(209));
				SahLog.error("REQUEST_CLIENT", "ClientProtocolException Exception ");
			} catch (IOException e) {
				e.printStackTrace();
				SahLog.error("REQUEST_CLIENT", "PetCiscoWifiScheduler IOException ");
				result = new WebServiceResponse(Integer.valueOf(210));
			} catch (Exception e) {
				SahLog.error("REQUEST_CLIENT", "PetCiscoWifiScheduler Exception ");
				e.printStackTrace();
				result = new WebServiceResponse(Integer.valueOf(211));
			}
		}
	}

	/**
	 * Base class for the requests: runs the request and sends the result to the handler
	 */
	abstract static class RequestThread implements Runnable {
		protected static WebServiceRequestProvider requestProvider = WebServiceRequestProvider.getInstance();

		/**
		 * Always a WebServiceResponse when set, since run() and notifyHandler cast it without
		 * checking. It stays null when perform sets nothing, as on a 304.
		 */
		protected Object result;
		protected org.apache.http.client.methods.HttpGet getRequest;
		protected org.apache.http.client.methods.HttpPost postRequest;
		protected org.apache.http.client.methods.HttpPut putRequest;
		protected org.apache.http.HttpResponse httpResponse;
		protected InputStream responseStream;
		/**
		 * When true, run() repeats perform while the status is 209, 210 or 211.
		 */
		protected boolean retryOnFailure = false;
		private Handler handler;
		/**
		 * The message code; notifyHandler replaces it with 202 when the final status is 209, 210
		 * or 211.
		 */
		private int resultCode;
		protected String language;
		/**
		 * Built for each request with the custom socket factory and 90 s timeouts, and closed by
		 * closeClients at the end of run().
		 */
		protected org.apache.http.client.HttpClient httpsClient;
		/**
		 * The default client, also built for each request and closed by closeClients.
		 */
		protected org.apache.http.client.HttpClient httpClient;

		/**
		 * Instantiates a new request thread.
		 * @param handler the handler
		 * @param what the message code sent to the handler
		 * @param retryOnFailure if true, the request is repeated while it fails with a retry status
		 */
		public RequestThread(Handler handler, int what, boolean retryOnFailure) {
			this.handler = handler;
			this.resultCode = what;
			this.language = Locale.getDefault().getLanguage();
			this.retryOnFailure = retryOnFailure;
			// A failure to build httpsClient is only printed, leaving it null. A perform that then
			// calls execute on it throws NullPointerException, which lands in that perform's
			// generic catch.
			try {
				httpsClient = SahRequestsClient.getHttpClientAcceptingAllCert();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			httpClient = SahRequestsClient.createHttpClient();
		}

		public RequestThread(Handler handler, int what) {
			this(handler,what,false);
		}

		@Override
		public void run() {

			if (retryOnFailure) {
				// Runs perform at most VoxDataConstants.dbVersion times and at least once:
				// tryCount starts one below that constant and must still be 0 or more after each
				// decrement to allow another attempt. With a value of 3, tryCount goes 1, 0, -1
				// across three attempts, logged as tries 1, 2 and 3.
				int tryCount = VoxDataConstants.dbVersion - 1;
				int status;
				do {
					SahLog.debug("REQUEST_CLIENT", "Try number " + (VoxDataConstants.dbVersion - tryCount) + " " + this);
					tryCount--;
					perform();
					// A null result counts as status 0, which ends the loop.
					status = result != null ? ((WebServiceResponse) result).getStatus() : 0;
				} while ((status == 209 || status == 210 || status == 211) && tryCount >= 0);
			} else {
				perform();
			}

			try {
				// The 1 ms sleep also checks for interruption: an interrupted thread closes its
				// clients and returns without notifying the handler.
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				closeClients();
				return;
			}
			// The handler is notified first and both clients are closed afterwards, so every
			// normal path out of run releases the connection pools.
			notifyHandler();
			closeClients();
		}

		private void closeClients() {
			closeClient(httpsClient);
			closeClient(httpClient);
		}

		private void notifyHandler() {
			if (handler != null) {
				if (this.result != null) {
					//retry statuses are reported as a generic error
					switch (((WebServiceResponse)result).getStatus()) {
					case 209:
					case 210:
					case 211:
						resultCode = 202;
						break;
					default:
						break;
					}
					Message msg = handler.obtainMessage(resultCode);
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					// With no result the handler receives only the code, so it must accept
					// messages whose obj is null.
					handler.sendEmptyMessage(resultCode);
				}
			}
		}

		private org.apache.http.HttpResponse executeGet(String path) {
			org.apache.http.HttpResponse response = null;
			// The scheme test is a substring check: any URL containing https anywhere goes through
			// httpsClient, and the rest through httpClient. getRequest must already have been set
			// by perform, since only its URI is replaced; its headers, including the
			// Authentication value signed for the first path, are sent again.
			if (path.contains("https")) {
				getRequest.setURI( URI.create(path) );
				try {
					// Every exception is swallowed and null is returned. Callers then fail on
					// getStatusLine with NullPointerException, which their generic catch maps.
					httpResponse = httpsClient.execute(getRequest);
					response = httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				getRequest.setURI( URI.create(path) );
				try {
					httpResponse = httpClient.execute(getRequest);
					response = httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		/**
		 * Same as executeGet but for postRequest; the body set by perform is sent again to the new
		 * URI.
		 */
		private org.apache.http.HttpResponse executePost(String path) {
			org.apache.http.HttpResponse response = null;
			if (path.contains("https")) {
				postRequest.setURI( URI.create(path) );
				try {
					httpResponse = httpsClient.execute(postRequest);
					response = httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				postRequest.setURI( URI.create(path) );
				try {
					httpResponse = httpClient.execute(postRequest);
					response = httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		/**
		 * Same as executeGet but for putRequest; the entity and signed header set by perform are
		 * sent again.
		 */
		public org.apache.http.HttpResponse executePut(String path) {
			org.apache.http.HttpResponse response = null;

			if (path.contains("https")) {
				putRequest.setURI( URI.create(path) );
				try {
					httpResponse = httpsClient.execute(putRequest);
					response = httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				putRequest.setURI( URI.create(path) );
				try {
					httpResponse = httpClient.execute(putRequest);
					response = httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		/**
		 * Fills result. run() calls it without a try, so an exception escaping it ends the thread
		 * before notifyHandler and closeClients run.
		 */
		protected abstract void perform();
	}
}
