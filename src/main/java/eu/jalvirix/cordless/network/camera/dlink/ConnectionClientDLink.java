package eu.jalvirix.cordless.network.camera.dlink;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.apache.http.HttpResponse;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahConnectedDevice;
import eu.jalvirix.cordless.async.SahConnectedDeviceList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.network.camera.sercomm.ConnectionCLientSercomm;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraSchedule;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleRule;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.WiFiMacAddressProvider;
import eu.jalvirix.cordless.vox.CameraEventsHost;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class ConnectionClientDLink {

	private static final String TAG = ConnectionClientDLink.class.getName();

	public enum FormatSDOperation {
		DONE, NO_SD_INSERTED, FormatSDOperation, COULD_NOT_FORMAT
	}
	
	private static Map<String, Integer> dlinkMacPrefixes = null;
	
	static {		
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("6c:19:8f", 0); map.put("c0:a0:bb", 0); map.put("6c:72:20", 0);
		map.put("00:0f:3d", 0); map.put("70:62:b8", 0); map.put("1c:7e:e5", 0);
		map.put("e4:6f:13", 0); map.put("00:11:95", 0); map.put("00:17:9a", 0);
		map.put("f8:e9:03", 0); map.put("ac:f1:df", 0); map.put("78:54:2e", 0);
		map.put("fc:75:16", 0); map.put("14:d6:4d", 0); map.put("00:26:5a", 0); 
		map.put("00:13:46", 0); map.put("00:19:5b", 0); map.put("3c:1e:04", 0); 
		map.put("00:50:ba", 0); map.put("00:1b:11", 0); map.put("00:15:e9", 0); 
		map.put("d8:fe:e3", 0); map.put("c4:a8:1d", 0); map.put("00:05:5d", 0); 
		map.put("bc:f6:85", 0); map.put("00:21:91", 0); map.put("ec:22:80", 0); 
		map.put("00:22:b0", 0); map.put("c8:d3:a3", 0); map.put("b0:c5:54", 0); 
		map.put("54:b8:0a", 0); map.put("28:10:7b", 0); map.put("84:c9:b2", 0); 
		map.put("00:0d:88", 0); map.put("cc:b2:55", 0); map.put("c4:12:f5", 0); 
		map.put("00:1e:58", 0); map.put("9c:d6:43", 0); map.put("5c:d9:98", 0); 
		map.put("48:ee:0c", 0); map.put("00:24:01", 0); map.put("1c:bd:b9", 0); 
		map.put("90:8d:78", 0); map.put("34:08:04", 0); map.put("00:1c:f0", 0); 
		map.put("b8:a3:86", 0); map.put("90:94:e4", 0); map.put("c8:be:19", 0); 
		map.put("f0:7d:68", 0); map.put("e8:cc:18", 0); map.put("1c:af:f7", 0);
		dlinkMacPrefixes = Collections.unmodifiableMap(map);
	}

	public static List<IPCameraObject> getDLinkCameras(List<VoxNetworkHost> hostList,
			List<IPCameraObject> cameraList) {

		return filterAccessible(mergeCameraDetails(toCameraObjects(hostList), cameraList));
	}
	
	
	private static List<IPCameraObject> mergeCameraDetails(List<IPCameraObject> lookupCameraList,
			List<IPCameraObject> cameraList) {
		
		Map<String,IPCameraObject> macCameraMap = new HashMap<String,IPCameraObject>();
		for (IPCameraObject camera : cameraList) {
			macCameraMap.put(camera.getIpAddress(), camera);
		}
		
		List<IPCameraObject> finalCameraList = new ArrayList<IPCameraObject>();
		
		for (IPCameraObject camera : lookupCameraList) {
			boolean isCameraDbEntry = VoxClient.dbAdapter != null && VoxClient.dbAdapter
					.hasCameraWithMac(camera.getMacAddress());
			
			if (CordlessApplication.getInstance().isConnectionStatusPending() &&
					!isCameraDbEntry) {
				continue;
			}
			
			finalCameraList.add(camera);
		}
		
		for (IPCameraObject camera : finalCameraList) {
			boolean isCameraDbEntry = VoxClient.dbAdapter != null && VoxClient.dbAdapter
					.hasCameraWithMac(camera.getMacAddress());
			
			if (macCameraMap.containsKey(camera.getIpAddress())) {
				IPCameraObject addedCamera = macCameraMap.get(camera.getIpAddress());
				camera.setRtspPort(addedCamera.getRtspPort());
				camera.setPort(addedCamera.getPort());
				camera.setHttpsPort(addedCamera.isHttpsPort());
				
				if (isCameraDbEntry) {
					Cursor cursor = VoxClient.dbAdapter.queryCameraByMac(camera.getMacAddress());
					IPCameraObject dbCamera = new IPCameraObject(cursor);
					if (cursor != null) {
						cursor.close();
					}
					camera.setResolutions(dbCamera.getResolutions());
					camera.setCurrentStream(dbCamera.getCurrentStream());					
				}
			}
		}
		
		return finalCameraList;
	}


	/**
	 * Convert a list of network hosts to a list of camera objects by matching their MAC address
	 * against known DLink prefixes, or their hostname against the known model name.
	 * 
	 * @param hostList The list of hosts to be converted. 
	 * 
	 * @return A list of camera objects.
	 */
	private static List<IPCameraObject> toCameraObjects(List<VoxNetworkHost> hostList) {
		
		List<IPCameraObject> retList = new LinkedList<IPCameraObject>();
		
		for (VoxNetworkHost host : hostList) {
			String macPrefix = host.getMacAddress().substring(0, 8).toLowerCase();
			
			// If the MAC address matches one of the known prefixes or the hostname the known model,
			// register this camera
			if ((dlinkMacPrefixes.containsKey(macPrefix) || host.getHostname().equals("DCS-T2132-VF"))
					&& host.isActive()) {
				IPCameraObject camera = new IPCameraObject();
				camera.setHostname(host.getHostname());
				camera.setIpAddress(host.getIpAddress());
				camera.setMacAddress(host.getMacAddress());
				camera.setCameraType(IPCameraObject.CameraType.DLINK);
				VoxPreferences preferences = new VoxPreferences(CordlessApplication.getInstance());
				camera.setVoxSerialNumber(preferences.getVoxSerialNumber());
				camera.setVoxDNSAlias(preferences.getDnsAlias());
				retList.add(camera);
			}
		}

		return retList;
	}

	/**
	 * Filter a list of camera objects: when connected remotely, keep the cameras whose HTTP and
	 * RTSP ports are known; otherwise keep the cameras that register successfully over HTTPS.
	 * 
	 * @param hostList
	 *            The list of cameras to inspect.
	 * 
	 * @return The list of accessible cameras.
	 */
	private static List<IPCameraObject> filterAccessible(
			List<IPCameraObject> hostList) {
		
		boolean remoteAccess = CordlessApplication.getInstance().
				isConnectionStatusPending();
		
		List<IPCameraObject> retList = new ArrayList<IPCameraObject>();

		for (IPCameraObject camera : hostList) {
			
			boolean portStateNull = (camera.getPort() == 0 || 
					camera.getRtspPort() == 0);
			
			if (remoteAccess && portStateNull) {
				continue;
			}
			
			// Register the camera against its local IP address
			if (!remoteAccess && !registerCamera(camera)) {
				continue;
			}

			retList.add(camera);
		}

		return retList;
	}

	/**
	 * Get the URL base where cameras are accessed, depending on WAN status.
	 * 
	 * @return The URL base.
	 */
	private static String buildBaseUrl(IPCameraObject camera) {
		
		if (CordlessApplication.getInstance().isConnectionStatusPending()) {
			return "https://" + camera.getVoxDNSAlias() + ".remote.example:" + 
					camera.getPort();
		} else {
			return "https://" + camera.getIpAddress() + ":443";
		}
	}

	/**
	 * Get the port for the HTTP connection ot the camera.
	 * 
	 * @return 443 for local connections, the camera port for remote connections.
	 */
	private static int getCameraPort(IPCameraObject camera) {

		if (CordlessApplication.getInstance().isConnectionStatusPending()) {
			return camera.getPort();
		} else {
			return 443;
		}
	}

	/**
	 * Contact the camera to read its information, create the camera user and save the camera
	 * in the local database.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return True if the camera was registered correctly.
	 */
	private static boolean registerCamera(IPCameraObject camera) {

		HttpResponse response = DLinkHttpClient.sendGetRequest(buildBaseUrl(camera),
				"/common/info.cgi", null, null, 10000, "CAMERA_ADMIN_USER",
				"CAMERA_ADMIN_PASSWORD", getCameraPort(camera));

		boolean success = true;

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			camera.setCamera(true);
			camera.setHostname(entries.get("name"));
			camera.setModel(entries.get("model"));
			camera.setFirmwareVersion(entries.get("version"));
			createCameraUser(camera);
		} else {
			success = false;
			SahLog.debug(TAG,
					"Could not register to camera becuase 'camera_info.cgi' failed: "
							+ response);
		}
		return success;
	}

	/**
	 * Create a camera user based on the Vox device MAC address.
	 */
	private static void createCameraUser(IPCameraObject camera) {

		WifiManager wifiService = (WifiManager) VoxClient.appContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiService.getConnectionInfo();

		if (!CordlessApplication.getInstance().isConnectionStatusPending() &&
				wifiInfo != null) {
			String macAddress = WiFiMacAddressProvider
					.getMacAddress(VoxClient.appContext).replace(":", "")
					.toLowerCase();

			Map<String, String> map = new HashMap<String, String>();
			map.put("name", macAddress);
			map.put("password", new String(org.apache.commons.codec.binary.Base64.encodeBase64(macAddress.getBytes())));

			HttpResponse response = DLinkHttpClient.sendGetRequest(
					buildBaseUrl(camera),
					"/config/user_mod.cgi", map, null, 10000,
					"CAMERA_ADMIN_USER", "CAMERA_ADMIN_PASSWORD",
					getCameraPort(camera));

			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				camera.setUserId(macAddress);
				camera.setPassword(macAddress);
				SahLog.debug(TAG, "Created new camera user: "
						+ camera.getUserId());
				IPCameraConnectionClient.registerNotificationServer(camera);
			} else {
				SahLog.debug(TAG, "Failed to create user on camera: "
						+ camera.getMacAddress() + camera.getIpAddress());
			}
		} else {
			SahLog.debug(TAG, "Remotely connected, user not created: "
					+ camera.getMacAddress() + camera.getIpAddress());
		}

		saveToVox(camera);
	}

	/**
	 * Save a camera to the local database.
	 * 
	 * @param camera
	 *            The camera object to use.
	 */
	private static void saveToVox(IPCameraObject camera) {

		if (VoxClient.dbAdapter != null) {
			if (VoxClient.dbAdapter.hasCameraWithMac(camera.getMacAddress())) {
				VoxClient.dbAdapter.updateCamera(VoxClient.appContext, camera);
			} else {
				VoxClient.dbAdapter.insertCamera(VoxClient.appContext, camera);
			}
		}
	}

	/**
	 * Execute an HTTP request to the camera
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @param path
	 *            The camera path part of the URI
	 * 
	 * @param getParams
	 *            The GET parameters to include, if any
	 * 
	 * @param requestParams
	 *            The request headers to include, if any
	 * 
	 * @param postParams
	 *            The POST parameters to include, if any
	 * 
	 * @param method
	 *            The HTTP method to use
	 * 
	 * @param username
	 *            The username to use to access the camera.
	 * 
	 * @param password
	 *            The password to use to access the camera.
	 * 
	 * @return A response from the camera
	 */
	private static HttpResponse executeRequest(IPCameraObject camera, String path,
			Map<String, String> getParams, Map<String, String> requestParams,
			Map<String, String> postParams, HttpMethod method, String username,
			String password) {

		HttpResponse response = null;
		boolean tryAgain = false;
		IPCameraObject refCamera = camera;
		int retries = 0;

		do {
			if (method == HttpMethod.GET) {
				response = DLinkHttpClient.sendGetRequest(
						buildBaseUrl(refCamera), path, getParams, requestParams,
						10000, username, password, getCameraPort(refCamera));
			}

			if (method == HttpMethod.POST) {
				response = DLinkHttpClient.sendPostRequest(
						buildBaseUrl(refCamera), path, getParams, requestParams,
						postParams, postParams == null ? 10000 : 300000,
						username, password, getCameraPort(refCamera));
			}

			tryAgain = false;
			
			if (response != null && response.getStatusLine().getStatusCode() == 401) {
				tryAgain = true;
				createCameraUser(refCamera);
				if (VoxClient.dbAdapter != null) {
					Cursor cursor = VoxClient.dbAdapter.queryCameraByMac(refCamera.getMacAddress());
					if (cursor != null) {
						refCamera = new IPCameraObject(
								cursor);
						cursor.close();
						username = refCamera.getDLinkUser();
						password = refCamera.getDLinkPassword();
					}
				}
			}
			
			if (response == null) {
				retries = 3;
			}
		} while (retries++ < 3 && tryAgain);

		return response;
	}

	/**
	 * Perform an HTTP request to a camera using the GET method, using the
	 * camera's own credentials (if they exist)..
	 * 
	 * @param camera
	 *            The camera to which the request should be sent.
	 * 
	 * @param path
	 *            The camera path part of the URI
	 * 
	 * @param getParams
	 *            The GET parameters to include, if any
	 * 
	 * @param requestParams
	 *            The request headers to include, if any
	 * 
	 * @return A response from the camera
	 */
	private static HttpResponse sendGet(IPCameraObject camera, String path,
			Map<String, String> getParams, Map<String, String> requestParams) {
		return executeRequest(camera, path, getParams, requestParams, null,
				HttpMethod.GET, camera.getDLinkUser(),
				camera.getDLinkPassword());
	}

	/**
	 * Perform an HTTP request to a camera using the POST method, using the
	 * camera's own credentials (if they exist)..
	 * 
	 * @param camera
	 *            The camera to which the request should be sent.
	 * 
	 * @param path
	 *            The camera path part of the URI
	 * 
	 * @param getParams
	 *            The GET parameters to include, if any
	 * 
	 * @param requestParams
	 *            The request headers to include, if any
	 * 
	 * @param postParams
	 *            The POST parameters to include, if any
	 * 
	 * @return A response from the camera
	 */
	private static HttpResponse sendPost(IPCameraObject camera, String path,
			Map<String, String> getParams, Map<String, String> requestParams,
			Map<String, String> postParams) {
		return executeRequest(camera, path, getParams, requestParams,
				postParams, HttpMethod.POST, camera.getDLinkUser(),
				camera.getDLinkPassword());
	}

	/**
	 * Set Enabling/Disabling alarm
	 * 
	 * @param isCheck
	 *            Alarm status
	 * 
	 * @return String Camera Host
	 */
	public static VoxClient.StringBooleanTuple setAlarmEnabled(IPCameraObject camera,
			boolean isCheck) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("alarm", isCheck ? "1" : "0");

		HttpResponse response = sendGet(camera, "/config/Vodafone.cgi", map, null);
		VoxClient.StringBooleanTuple tuple = new VoxClient.StringBooleanTuple(null, isCheck);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("alarm")) {
				tuple.value = camera.getIpAddress();
				tuple.flag = DLinkCameraUtils.intToBoolean(Integer
						.parseInt(entries.get("alarm")));
			}
		}

		return tuple;
	}

	/**
	 * Get the current alarm state.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return The alarm state, true or false
	 */
	public static boolean isAlarmEnabled(IPCameraObject camera) {

		HttpResponse response = sendGet(camera, "/config/Vodafone.cgi", null, null);

		boolean alarmEnabled = false;

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("alarm")) {
				alarmEnabled = DLinkCameraUtils.intToBoolean(Integer
						.parseInt(entries.get("alarm")));
			}
		}

		return alarmEnabled;
	}

	public static IPCameraObject asCameraObject(IPCameraObject camera) {

		return camera;
	}

	public static boolean setManualRecording(IPCameraObject camera,
			boolean isEnabled) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("enable", isEnabled ? "on" : "off");
		HttpResponse response = sendGet(camera, "/config/manualrec.cgi", map, null);

		boolean returnValue = !isEnabled;

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			returnValue = isEnabled;
		}

		return returnValue;
	}

	/**
	 * Get a list of the recorded events on a camera host.
	 * 
	 * @param camera
	 *            The camera object.
	 * @return A list of camera recorded events.
	 */
	public static List<CameraEventsHost> getRecordedEvents(
			IPCameraObject camera) {

		List<CameraEventsHost> eventList = new LinkedList<CameraEventsHost>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("mode", "all");

		HttpResponse response = sendGet(camera, "/config/sdcard_list.cgi", map,
				null);
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			int motionCount = 0;
			int audioCount = 0;
			int manualCount = 0;

			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("items")
					&& !entries.get("items").equals("")) {
				String[] filenames = entries.get("items").split(":");
				for (String name : filenames) {
					String[] itemEntries = name.split("\\|");
					String[] pathParts = itemEntries[0].split("/");
					String filename = pathParts[pathParts.length - 1];
					String type = DLinkCameraUtils.eventTypeFromPrefix(filename);

					if (type.equals("motion")) {
						motionCount++;
					} else if (type.equals("audio")) {
						audioCount++;
					} else if (type.equals("manual")) {
						manualCount++;
					}

					String path = itemEntries[0].replace(filename, "");
					CameraEventsHost event = new CameraEventsHost(filename,
							DLinkCameraUtils.parseEventTimestamp(filename),
							DLinkCameraUtils.recordDurationFor(path), type,
							Long.parseLong(itemEntries[3]) / 1048576L, false);
					event.setPath(path);
					event.setCounter(DLinkCameraUtils
							.selectByEventType(motionCount, audioCount,
									manualCount, type));
					eventList.add(event);
				}
			}
		}

		return eventList;
	}

	/**
	 * Remove a recording from the SD card
	 * 
	 * @param anEvent
	 *            An event to remove.
	 * @return A String letting know if the operation succeeded.
	 */
	public static String deleteRecording(IPCameraObject camera,
			CameraEventsHost anEvent) {

		String eventPath = anEvent.getPath().contains("int_record_dl") ? "/int_record_dl"
				: DLinkCameraUtils.eventFolderPath(anEvent.getFilename());

		Map<String, String> map = new HashMap<String, String>();
		map.put("path", eventPath);
		map.put("name", anEvent.getFilename());
		map.put("type", "video");

		String retValue = "ERROR";
		HttpResponse response = sendGet(camera,
				"/config/sdcard_delete.cgi", map, null);
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("items")
					&& entries.get("items").split("\\|").length == 3
					&& Integer.parseInt(entries.get("items").split("\\|")[2]) == 0) {
				retValue = "OK";
			}
		}
		return retValue;
	}

	/**
	 * Downloads the requested recording and saves it on the SD memory of the
	 * smart phone
	 * 
	 * @param anEvent
	 *            : the event to be downloaded
	 */
	public static String downloadRecording(final IPCameraObject camera,
			boolean cameraSnapshot, CameraEventsHost anEvent,
			OnFileDownloadProgressListener downloadListener) {

		String returnValue = "ERROR";
		HttpResponse response = openRecordingStream(camera, anEvent);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			try {
				InputStream is = response.getEntity().getContent();
				File out = null;

				if (cameraSnapshot) {
					out = new File(Environment.getExternalStorageDirectory(),
							"preview.mp4");
				} else {
					File baseDir = Environment.getExternalStorageDirectory();
					out = new File(baseDir, anEvent.getFilename());
					if (!isInsideFolder(baseDir, out)) {
						SahLog.debug(TAG, "Recording file name outside storage folder: "
								+ anEvent.getFilename());
						is.close();
						return returnValue;
					}
				}

				OutputStream os = null;
				try {
					os = new FileOutputStream(out);
					float filesize = response.getEntity().getContentLength();
					int count = 0;
					int progress = 0;
					byte[] increment = new byte[32768];

					while ((count = is.read(increment)) > 0) {
						os.write(increment, 0, count);
						progress += count;
						downloadListener.onProgress(progress / filesize);
					}
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} finally {
						is.close();
					}
				}

				Util.scanMediaFile(VoxClient.appContext, out);
				returnValue = "OK";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return returnValue;
	}

	private static boolean isInsideFolder(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private static HttpResponse openRecordingStream(
			IPCameraObject camera, CameraEventsHost anEvent) {
		String filename = anEvent.getFilename();

		String path = null;
		Map<String, String> map = null;
		
		if (anEvent.getPath().contains("int_record_dl")) {
			path = "/config/int_record_dl.cgi";
		} else {
			path = "/config/sdcard_download.cgi";
			map = new HashMap<String, String>();
			String[] pathParts = filename.split("/");
			String filenameOnly = pathParts[pathParts.length - 1];
			map.put("path", DLinkCameraUtils.eventFolderPath(filenameOnly));
			map.put("file", filenameOnly);
			map.put("type", "video");
		}

		return sendGet(camera, path, map, null);
	}

	/**
	 * Replace the rules of a non-empty schedule with a single combined rule where they match
	 * (9 for all seven days, 10 for days 1 and 7, 8 for days 2 to 6) and add it to the list.
	 * 
	 * @param scheduleList
	 *            The list where the schedule is added.
	 * @param schedule
	 *            The schedule to normalize.
	 */
	private static void addNormalizedSchedule(List<SahCameraSchedule> scheduleList, SahCameraSchedule schedule) {
		if (schedule != null && schedule.getRuleList().size() > 0) {
			if (schedule.getRuleList().size() == 7) {
				schedule.getRuleList().clear();
				schedule.getRuleList().add(new SahCameraScheduleRule(9));
			} else {
				List<SahCameraScheduleRule> ruleList = schedule.getRuleList();
				List<Integer> dayList = new LinkedList<Integer>();
				
				for (SahCameraScheduleRule scheduleRule : ruleList) {
					dayList.add(scheduleRule.getDay());
				}
				
				if (dayList.contains(1) && dayList.contains(7) && dayList.size() == 2) {
					schedule.getRuleList().clear();
					schedule.getRuleList().add(new SahCameraScheduleRule(10));
				} else if (dayList.contains(2) && dayList.contains(3) &&
					dayList.contains(4) && dayList.contains(5) && 
					dayList.contains(6) && dayList.size() == 5) {
					schedule.getRuleList().clear();
					schedule.getRuleList().add(new SahCameraScheduleRule(8));
				}
			}
			
			scheduleList.add(schedule);
		}
	}
	
	/**
	 * Get the list of schedules for this host
	 * 
	 * @param camera
	 *            the IPCameraObject object host queried
	 * @param maxSchedule
	 *            : the maximum number of schedules to be retrieved
	 * @return a SahCameraSchedule object list
	 */
	public static List<SahCameraSchedule> getSchedules(IPCameraObject camera,
			int maxSchedule) {

		List<SahCameraSchedule> scheduleList = new LinkedList<SahCameraSchedule>();

		for (int i = 1; i < maxSchedule + 1; i++) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("entryid", "" + i);

			HttpResponse response = sendGet(camera,
					"/cgi/admin/event_action.cgi", map, null);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {

				Map<String, String> entries = DLinkCameraUtils
						.parseKeyValueMap(response);

				if (entries.containsKey("entryid")
						&& entries.containsKey("enable")
						&& entries.containsKey("trigger")
						&& entries.containsKey("schedule_item1")
						&& entries.containsKey("schedule_item2")
						&& entries.containsKey("schedule_item3")
						&& entries.containsKey("schedule_item4")
						&& entries.containsKey("schedule_item5")
						&& entries.containsKey("schedule_item6")
						&& entries.containsKey("schedule_item7")) {

					SahCameraSchedule schedule = new SahCameraSchedule();

					schedule.setEntryId(Integer.parseInt(entries.get("entryid")));

					schedule.setIsScheduleEnabled(DLinkCameraUtils
							.intToBoolean(Integer.parseInt(entries.get("enable"))));

					schedule.setDetection(DLinkCameraUtils
							.toScheduleType(entries.get("trigger")));

					for (int j = 1; j < 8; j++) {
						String data = entries.get("schedule_item" + j);
						DLinkCameraUtils.applyScheduleRule(schedule, data);
					}

					addNormalizedSchedule(scheduleList, schedule);
				}
			}
		}
		return scheduleList;
	}

	/**
	 * Set enabling/disabling schedule
	 * 
	 * @param camera
	 *            The camera object.
	 * @param entryId
	 *            : the id of the schedule
	 * @param isCheck
	 *            : the new schedule state
	 * @return boolean: operation status
	 */
	public static boolean setScheduleEnabled(IPCameraObject camera,
			int entryId, boolean isCheck) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("entryid", "" + entryId);
		map.put("enable", isCheck ? "1" : "0");

		HttpResponse response = sendGet(camera,
				"/cgi/admin/event_action.cgi?act=edit", map, null);

		return response != null && response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * Adds the schedule configuration to the host
	 * 
	 * @param camera
	 *            The camera object.
	 * @param schedule
	 *            : the schedule configuration to be sent
	 * @return boolean: operation status
	 */
	public static boolean addSchedule(IPCameraObject camera,
			SahCameraSchedule schedule) {

		Map<String, String> map = new HashMap<String, String>();
		
		map.put("act", "add");
		map.put("entryid", "" + schedule.getEntryId());
		HttpResponse response = sendGet(camera,
				"/cgi/admin/event_action.cgi", map, null);

		boolean isScheduleAdd = response != null && response.getStatusLine().getStatusCode() == 200;

		if (schedule.getEntryId() == 1) {
			if (!ensureVideoClipMedia(camera) || !ensureSdServer(camera)) {
				isScheduleAdd = false;
			}
		}

		boolean areItemsAdded = true;
		if (isScheduleAdd) {
			areItemsAdded = false;
			Map<String, String> map2 = new HashMap<String, String>();

			map2.put("entryid", "" + schedule.getEntryId());
			map2.put("trigger", DLinkCameraUtils.scheduleTypeToString(schedule.getDetection()));
			map2.put("enable", "" + DLinkCameraUtils.booleanToInt(true));
			map2.put("schedule", "" + DLinkCameraUtils.booleanToInt(true));
			fillScheduleItems(map2, schedule);
			
			map2.put("action_server_enable1", ""
					+ DLinkCameraUtils.booleanToInt(true));
			map2.put("action_server_media1", ""
					+ DLinkCameraUtils.booleanToInt(true));

			response = sendGet(camera,
					"/cgi/admin/event_action.cgi?act=edit", map2, null);

			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				areItemsAdded = true;
			}
		}

		return isScheduleAdd && areItemsAdded;
	}

	/**
	 * Sends configuration for video clips media
	 * 
	 * @param camera
	 *            The camera object.
	 * @return boolean: operation status
	 */
	private static boolean ensureVideoClipMedia(IPCameraObject camera) {
		boolean success = false;

		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "add");
		map.put("entryid", "1");
		map.put("type", "videoclip");
		map.put("videoclip_maxduration", "60");
		map.put("videoclip_maxsize", "50000");

		int count = 0;
		do {
			HttpResponse response = sendGet(camera,
					"/cgi/admin/event_media.cgi", map, null);
			success = response != null && response.getStatusLine().getStatusCode() == 200;
			count++;
		} while (!success && count < 3);

		return success;
	}

	/**
	 * Set the SD card server for remote event recordings.
	 * 
	 * @param camera
	 *            The camera object.
	 * @return boolean: operation status
	 */
	private static boolean ensureSdServer(
			IPCameraObject camera) {

		boolean success = false;

		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "add");
		map.put("entryid", "1");
		map.put("type", "sd");
		map.put("name", "SD");

		int count = 0;
		do {
			HttpResponse response = sendGet(camera,
					"/cgi/admin/event_server.cgi", map, null);
			success = response != null && response.getStatusLine().getStatusCode() == 200;
			count++;
		} while (!success && count < 3);

		return success;
	}

	/**
	 * Fill the schedule items of a request from the rules of a schedule.
	 * 
	 * @param map
	 *            The map where to add entries.
	 * @param schedule
	 *            The schedule to convert.
	 */
	private static void fillScheduleItems(Map<String,String> map, SahCameraSchedule schedule) {
		map.put("schedule_item1", "0,0,00,00,0,00,00");
		map.put("schedule_item2", "0,1,00,00,1,00,00");
		map.put("schedule_item3", "0,2,00,00,2,00,00");
		map.put("schedule_item4", "0,3,00,00,3,00,00");
		map.put("schedule_item5", "0,4,00,00,4,00,00");
		map.put("schedule_item6", "0,5,00,00,5,00,00");
		map.put("schedule_item7", "0,6,00,00,6,00,00");
		
		
		String[] startHourParts = schedule.getStart().split(":");
		String[] endHourParts = schedule.getEnd().split(":");
		
		String st_h = startHourParts[0];
		String st_m = startHourParts[1];
		String e_h = endHourParts[0];
		String e_m = endHourParts[1];
		
		for (SahCameraScheduleRule rule : schedule.getRuleList()) {
			if (rule.getDay() == 9) {
				map.put("schedule_item1", "1,0," + st_h + "," + st_m	+ ",0," + e_h	+ "," + e_m);
				map.put("schedule_item2", "1,1," + st_h + "," + st_m	+ ",1," + e_h	+ "," + e_m);
				map.put("schedule_item3", "1,2," + st_h + "," + st_m	+ ",2," + e_h	+ "," + e_m);
				map.put("schedule_item4", "1,3," + st_h + "," + st_m	+ ",3," + e_h	+ "," + e_m);
				map.put("schedule_item5", "1,4," + st_h + "," + st_m	+ ",4," + e_h	+ "," + e_m);
				map.put("schedule_item6", "1,5," + st_h + "," + st_m	+ ",5," + e_h	+ "," + e_m);
				map.put("schedule_item7", "1,6," + st_h + "," + st_m	+ ",6," + e_h	+ "," + e_m);
			} else if (rule.getDay() == 8) {
				map.put("schedule_item2", "1,1," + st_h	+ "," + st_m + ",1," + e_h + "," + e_m);
				map.put("schedule_item3", "1,2," + st_h	+ "," + st_m + ",2," + e_h + "," + e_m);
				map.put("schedule_item4", "1,3," + st_h	+ "," + st_m	+ ",3," + e_h + "," + e_m);
				map.put("schedule_item5", "1,4," + st_h	+ "," + st_m + ",4," + e_h + "," + e_m);
				map.put("schedule_item6", "1,5," + st_h	+ "," + st_m	+ ",5," + e_h + "," + e_m);
			} else if (rule.getDay() == 10) { 
				map.put("schedule_item1", "1,0," + st_h + "," + st_m	+ ",0," + e_h	+ "," + e_m);
				map.put("schedule_item7", "1,6," + st_h + "," + st_m	+ ",6," + e_h	+ "," + e_m);
			} else if (rule.getDay() == 1) {
				map.put("schedule_item1", "1,0," + st_h + "," + st_m + ",0,"	+ e_h + "," + e_m);
			} else if (rule.getDay() == 2) {
				map.put("schedule_item2", "1,1," + st_h + "," + st_m + ",1,"	+ e_h + "," + e_m);
			} else if (rule.getDay() == 3) {
				map.put("schedule_item3", "1,2," + st_h + "," + st_m + ",2,"	+ e_h + "," + e_m);
			} else if (rule.getDay() == 4) {
				map.put("schedule_item4", "1,3," + st_h + "," + st_m + ",3,"	+ e_h + "," + e_m);
			} else if (rule.getDay() == 5) {
				map.put("schedule_item5", "1,4," + st_h + "," + st_m + ",4,"	+ e_h + "," + e_m);
			} else if (rule.getDay() == 6) {
				map.put("schedule_item6", "1,5," + st_h + "," + st_m + ",5,"	+ e_h + "," + e_m);
			} else if (rule.getDay() == 7) {
				map.put("schedule_item7", "1,6," + st_h + "," + st_m + ",6," + e_h + "," + e_m);
			}
			
		}
	}

	/**
	 * Read the schedule items of the recorder settings over HTTP.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return The recorder schedule items, empty if the request failed.
	 */
	private static Map<String, String> readRecorderSettings(
			IPCameraObject camera) {

		Map<String, String> recorderSettings = new HashMap<String, String>();
		HttpResponse response = sendGet(camera, "/cgi/admin/recorder.cgi",
				null, null);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Node scheduleNode = DLinkCameraUtils.parseXml(response)
					.getElementsByTagName("config").item(0).getOwnerDocument()
					.getElementsByTagName("record").item(0).getOwnerDocument()
					.getElementsByTagName("schedule").item(0);

			recorderSettings.put("item01", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item01").item(0).getTextContent());
			recorderSettings.put("item02", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item02").item(0).getTextContent());
			recorderSettings.put("item03", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item03").item(0).getTextContent());
			recorderSettings.put("item04", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item04").item(0).getTextContent());
			recorderSettings.put("item05", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item05").item(0).getTextContent());
			recorderSettings.put("item06", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item06").item(0).getTextContent());
			recorderSettings.put("item07", scheduleNode.getOwnerDocument()
					.getElementsByTagName("item07").item(0).getTextContent());
		}

		return recorderSettings;
	}

	/**
	 * Copy the recorder settings into the provided map.
	 * 
	 * @param camera
	 *            The camera object.
	 * @param intoMap
	 *            The map where the return values should be copied.
	 */
	private static void copyRecorderSettings(IPCameraObject camera,
			Map<String, String> intoMap) {
		Map<String, String> entries = readRecorderSettings(camera);

		for (Map.Entry<String, String> entry : entries.entrySet()) {
			intoMap.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Delete the schedule configuration from host
	 * 
	 * @param camera
	 *            The camera object.
	 * @param scheduleId
	 *            : the id of the schedule to be removed
	 * @return boolean: operation status
	 */
	public static boolean deleteSchedule(IPCameraObject camera,
			int scheduleId) {

		Map<String, String> map = new HashMap<String, String>();

		map.put("entryid", "" + scheduleId);

		HttpResponse response = sendGet(camera,
				"/cgi/admin/event_action.cgi?act=del", map, null);

		return response != null && response.getStatusLine().getStatusCode() == 200;

	}

	/**
	 * Set enabling/disabling the SD recorder.
	 * 
	 * @param camera
	 *            The camera object.
	 * @param isCheck
	 *            The schedule flag.
	 * @return boolean: operation status
	 */
	public static boolean setRecorderEnabled(IPCameraObject camera,
			boolean isCheck) {

		boolean scheduleParam = isCheck;
		boolean enableParam = !isCheck;

		Map<String, String> map = new HashMap<String, String>();

		map.put("schedule", String.valueOf(DLinkCameraUtils.booleanToInt(scheduleParam)));
		map.put("enable", String.valueOf(DLinkCameraUtils.booleanToInt(enableParam)));

		Map<String, String> backup = new HashMap<String, String>();
		copyRecorderSettings(camera, backup);

		HttpResponse response = sendGet(camera,
				"/cgi/admin/recorder.cgi", map, null);
		boolean returnValue = false;

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Node recordNode = DLinkCameraUtils.parseXml(response)
					.getElementsByTagName("config").item(0).getOwnerDocument()
					.getElementsByTagName("record").item(0);
			response = sendGet(camera,
					"/cgi/admin/recorder.cgi", backup, null);

			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				String enableString = recordNode.getOwnerDocument()
						.getElementsByTagName("enable").item(0).getTextContent();
				int enabled = Integer.parseInt(enableString);
				returnValue = DLinkCameraUtils.intToBoolean(enabled);
			}
		}

		return returnValue;
	}

	/**
	 * Retrieves the firmware version of a IPCameraObject host
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return The version and build, or an empty string.
	 */
	public static String getFirmwareVersion(IPCameraObject camera) {
		HttpResponse response = sendGet(camera, "/common/info.cgi", null, null);

		String version = "";

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("version") && entries.containsKey("build")) {
				version = entries.get("version") + "."
						+ entries.get("build");
			}
		}
		return version;
	}

	/**
	 * Retrieves the last available firmware version for the host
	 * 
	 * @param context
	 *            : the calling context
	 * @param camera
	 *            : the camera object
	 * @return [Status,Object] of the response
	 */
	public static WebServiceResponse getSercommInfo(Context context,
			IPCameraObject camera) {
		return ConnectionCLientSercomm.getCameraFirmwareVersion(context,
				camera);
	}

	/**
	 * Downloads a firmware file
	 * 
	 * @param jSONObject
	 *            : Information related to the service to contact mapped
	 *            as JSON object
	 * 
	 * @return the path of the firmware file, null if something went wrong
	 */
	public static String postSercommJson(JSONObject jSONObject) {
		try {
			return ConnectionCLientSercomm.downloadFirmwareFile(jSONObject);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Upgrade the firmware version to the host
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @param path
	 *            : the path of the firmware file to be uploaded to the host
	 * 
	 * @return "OK" if the upgrade succeeded or no response was received,
	 *         null otherwise
	 */
	public static String upgradeFirmware(IPCameraObject camera, String path) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("upload", path);
		HttpResponse response = sendPost(camera,
				"/config/firmwareupgrade.cgi", null, null, map);

		String retVal = null;

		if (response != null && response.getStatusLine().getStatusCode() == 200) {

			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);

			if (entries.containsKey("upgrade")
					&& entries.get("upgrade").equals("fail")) {

			}

			if (entries.containsKey("upgrade")
					&& entries.get("upgrade").equals("ok")) {
				retVal = "OK";
			}
		}

		if (response == null) {
			retVal = "OK";
		}

		return retVal;
	}

	/**
	 * Reset the host
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return boolean: operation status
	 */
	public static boolean resetCamera(IPCameraObject camera) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("reset", "go");

		HttpResponse response = sendGet(camera, "/config/system_reset.cgi",
				map, null);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("reset")
					&& entries.get("reset").equals("yes")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Soft reboot the host
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return boolean: operation status
	 */
	public static boolean rebootCamera(IPCameraObject camera) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("reboot", "go");

		HttpResponse response = sendGet(camera,
				"/config/system_reboot.cgi", map, null);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("reboot")
					&& entries.get("reboot").equals("yes")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rename the host
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @param name
	 *            : the new name for that host
	 * 
	 * @return the new name and true on success, null and false otherwise
	 */
	public static VoxClient.StringBooleanTuple renameCamera(IPCameraObject camera,
			String name) {

		VoxClient.StringBooleanTuple tuple = new VoxClient.StringBooleanTuple(null, false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);

		HttpResponse response = sendGet(camera, "/config/camera_info.cgi",
				map, null);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);

			if (entries.containsKey("name")
					&& entries.get("name").equals(name)) {
				camera.setHostname(name);
				if (VoxClient.dbAdapter != null) {
					VoxClient.dbAdapter.updateCamera(VoxClient.appContext, camera);
				}
				tuple = new VoxClient.StringBooleanTuple(name, true);
			}
		}

		return tuple;
	}

	/**
	 * Delete a user.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @param username
	 *            The user of the account to be deleted
	 * 
	 * @return boolean: operation status
	 */
	public static boolean deleteUser(IPCameraObject camera,
			String username) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("name", username.replace(":", "").toLowerCase());

		HttpResponse response = sendGet(camera, "/config/user_del.cgi", map,
				null);

		return response != null && response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * Retrieves an alias list of all the devices connected to a specific camera
	 * 
	 * @param context
	 *            : the calling context
	 * @param camera
	 *            : the camera object
	 * @return : an alias list
	 */
	public static List<VoxNetworkHost> getConnectedHosts(Context context,
			IPCameraObject camera) {

		List<VoxNetworkHost> returnList = new LinkedList<VoxNetworkHost>();

		List<VoxNetworkHost> otherNetworkHosts = new LinkedList<VoxNetworkHost>();

		try {
			List<String> userMacList = getUserList(camera);
			List<VoxNetworkHost> voxHosts = VoxClient.getInstance()
					.getVoxDevicesList();

			WebServiceResponse wsResponse = SahRequestsClient
					.getConnectedDevicesFromServer(context);
			if (wsResponse.getStatus() == 201) {
				SahConnectedDeviceList connectedDeviceList = (SahConnectedDeviceList) wsResponse
						.getObject();

				for (SahConnectedDevice device : connectedDeviceList.getConnectedDeviceList()) {
					voxHosts.add(new VoxNetworkHost(device.getHostname(),
							device.getDevId(), 0, device.getDevType(), device.getConnTime(),
							device.isNew()));
				}
			}

			Map<String, Integer> index = new HashMap<String, Integer>();
			int i = 0;

			for (VoxNetworkHost host : voxHosts) {
				if (host.getMacAddress() != null) {
					index.put(host.getMacAddress().replace(":", "").toLowerCase(), i);
				}
				i++;
			}

			i = 0;
			
			for (String occurrence : userMacList) {
				++i;
				Integer hostIndex = index.get(occurrence);
				if (hostIndex != null) {
					VoxNetworkHost host = voxHosts.get(hostIndex);
					returnList.add(host);
				} else {
					returnList.add(new VoxNetworkHost(
							context.getString(
									R.string.camera_unknown_user_description,
									" " + i), occurrence, 0, null, null, false));
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}

		return returnList;
	}

	/**
	 * Get current intrusion settings from DLink camera.
	 * 
	 * @param camera
	 *            the camera object
	 */
	public static VoxClient.CameraIntrusionObject getIntrusionSettings(
			IPCameraObject camera) {

		VoxClient.CameraIntrusionObject cameraObj = new VoxClient.CameraIntrusionObject();
		cameraObj.cameraName = "";
		cameraObj.detected = false;
		cameraObj.alarmActive = false;

		HttpResponse response = sendGet(camera, "/config/Vodafone.cgi",
				null, null);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("Pushnotification")) {
				cameraObj.alarmActive = DLinkCameraUtils.intToBoolean(Integer
						.parseInt(entries.get("Pushnotification")));
			}
		}

		return cameraObj;
	}

	/**
	 * Set Push notification
	 * 
	 * @param camera
	 *            the camera object
	 * 
	 * @param isCheck
	 *            Push notification status
	 */
	public static boolean setPushNotification(IPCameraObject camera,
			boolean notUsed_Detection, String notUsed_camera, boolean isCheck) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("Pushnotification", String
				.valueOf(DLinkCameraUtils.booleanToInt(isCheck)));
		HttpResponse response = sendGet(camera,
				"/config/Vodafone.cgi", map, null);
		return response != null && response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * Replace vox web user in camera
	 * 
	 * @param camera
	 *            The camera object
	 * 
	 * @param newWebUser
	 *            New vox web user
	 * 
	 * @param newWebPassword
	 *            New vox web user's password
	 */
	public static boolean replaceWebUser(IPCameraObject camera,
			String newWebUser, String newWebPassword) {
		boolean success = false;
		String oldWebUser = getWebUser(camera).a;

		Map<String, String> map = new HashMap<String, String>();
		map.put("name", oldWebUser);
		HttpResponse response = sendGet(camera,
				"/config/Vodafone_user_del.cgi", map, null);

		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> addUserMap = new HashMap<String, String>();
			addUserMap.put("webusername", newWebUser);
			addUserMap.put("webpassword", new String(org.apache.commons.codec.binary.Base64.encodeBase64(newWebPassword.getBytes())));

			response = sendGet(camera,
					"/config/Vodafone_user.cgi", addUserMap, null);

			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				Map<String, String> entries = DLinkCameraUtils
						.parseKeyValueMap(response);
				if (entries.containsKey("webusername")
						&& entries.get("webusername").equals(newWebUser)) {
					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Get the list of users from DLink camera.
	 * 
	 * @param camera
	 *            the camera object
	 */
	protected static List<String> getUserList(IPCameraObject camera) {

		List<String> retList = new LinkedList<String>();

		HttpResponse response = sendGet(camera, "/config/user_list.cgi",
				null, null);
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			retList = DLinkCameraUtils.parseUserList(response);
		}

		return retList;
	}

	/**
	 * Get current web user from DLink camera.
	 * 
	 * @param camera
	 *            the CameraObject object
	 */
	public static Tuple2<String, String> getWebUser(IPCameraObject camera) {
		Tuple2<String, String> returnTuple = new Tuple2<String, String>("", "");

		HttpResponse response = sendGet(camera, "/config/Vodafone_user.cgi",
				null, null);
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("webusername")
					&& entries.containsKey("webpassword")) {
				returnTuple.a = entries.get("webusername");
				returnTuple.b = entries.get("webpassword");
			}
		}

		return returnTuple;
	}

	/**
	 * Configure the cameras with the necessary VOX and PNS information.
	 * 
	 * @param cameraList
	 *            The list of cameras.
	 */
	public static boolean configureCameras(List<IPCameraObject> cameraList) {

		Map<String, String> map = new HashMap<String, String>();
		VoxPreferences preferences = new VoxPreferences(
				CordlessApplication.getInstance());
		map.put("vox", preferences.getVoxSerialNumber());
		map.put("pns", CordlessApplication.getInstance().getPNSServerUrl());

		boolean success = true;

		for (IPCameraObject camera : cameraList) {
			HttpResponse response = sendGet(camera, "/config/Vodafone.cgi",
					map, null);
			success = response != null && response.getStatusLine().getStatusCode() == 200
					&& success;
		}

		return success;
	}

	/**
	 * Configure one camera.
	 * 
	 * @param camera
	 *            The camera object
	 */
	public static void configureCamera(IPCameraObject camera) {
		List<IPCameraObject> cameraList = new LinkedList<IPCameraObject>();
		cameraList.add(camera);
		configureCameras(cameraList);
	}

	/**
	 * Get a snapshot image from the camera. The HTTP method is used for this
	 * purpose (requires authentication).
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return A Bitmap object, or null if the image is not available.
	 */
	public static Bitmap getSnapshot(IPCameraObject camera) {
	
		HttpResponse response = sendGet(camera, "/image/jpeg.cgi", null, null);
		Bitmap bitmap = null;
	
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			try {
				bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		return bitmap;
	}

	/**
	 * Load the current motion detection settings from the camera.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return A JSON-encoded object, or null.
	 * 
	 *         <pre>
	 * <code>{
	 *   "video_enabled" : <boolean>,
	 *   "video_sensitivity" : <integer>,
	 *   "mbmask" : <string>,
	 *   "audio_enabled" : <boolean>,
	 *   "audio_sensitivity" : <integer>
	 * }</code>
	 * </pre>
	 */
	public static JSONObject getMotionSettings(IPCameraObject camera) {
		JSONObject retValue = new JSONObject();
		boolean audioSuccess = false;
		boolean videoSuccess = false;

		try {
			HttpResponse response = sendGet(camera, "/config/motion.cgi", null,
					null);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				Map<String, String> entries = DLinkCameraUtils
						.parseKeyValueMap(response);
				if (entries.containsKey("enable")) {
					retValue.put("video_enabled",
							DLinkCameraUtils.isYes(entries.get("enable")));
				}
				if (entries.containsKey("mbmask")) {
					retValue.put("mbmask", entries.get("mbmask"));
				}
				if (entries.containsKey("sensitivity")) {
					retValue.put("video_sensitivity",
							Integer.parseInt(entries.get("sensitivity")));
				}

				videoSuccess = true;
			}

			response = sendGet(camera,
					"/config/audio_detection.cgi", null, null);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				Map<String, String> entries = DLinkCameraUtils
						.parseKeyValueMap(response);
				if (entries.containsKey("enable")) {
					retValue.put("audio_enabled",
							DLinkCameraUtils.isYes(entries.get("enable")));
				}
				if (entries.containsKey("sensitivity")) {
					retValue.put("audio_sensitivity",
							Integer.parseInt(entries.get("sensitivity")));
				}

				audioSuccess = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!audioSuccess || !videoSuccess) {
			retValue = null;
		}

		return retValue;
	}

	/**
	 * Save the motion detection settings in the camera.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @param videoEnabled
	 *            Is video motion detection enabled?
	 * 
	 * @param mbMask
	 *            The motion detection grid bitmap, (AKA 'mbmask')
	 * 
	 * @param videoSensitivity
	 *            The video sensitivity level.
	 * 
	 * @param audioEnabled
	 *            Is audio detection enabled?
	 * 
	 * @param audioSensitivity
	 *            The audio sensitivity level.
	 * 
	 * @return True if the settings have been saved successfully.
	 */
	public static boolean setMotionSettings(IPCameraObject camera,
			boolean videoEnabled, String mbMask, int videoSensitivity,
			boolean audioEnabled, int audioSensitivity) {
		boolean videoSuccess = false;
		boolean audioSuccess = false;

		Map<String, String> map = new HashMap<String, String>();

		// Video motion detector
		map.put("mbmask", mbMask);
		map.put("sensitivity", String.valueOf(videoSensitivity));

		HttpResponse response = sendGet(camera, "/config/motion.cgi", map,
				null);
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			videoSuccess = true;
		}

		// Audio motion detector
		map = new HashMap<String, String>();
		map.put("sensitivity", String.valueOf(audioSensitivity));

		response = sendGet(camera,
				"/config/audio_detection.cgi", map, null);
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			audioSuccess = true;
		}

		return videoSuccess && audioSuccess;
	}
	
	/**
	 * Get the SD card status.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return The SD card status.
	 */
	public static IPCameraObject.SDStatus getSdStatus(IPCameraObject camera) {
		HttpResponse response = sendGet(camera, "/config/sdcard.cgi", null,
				null);
	
		IPCameraObject.SDStatus status = null;
	
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("status")) {
				String statusString = entries.get("status");
	
				if (statusString.equals("ready")) {
					status = IPCameraObject.SDStatus.READY;
				}
	
				if (statusString.equals("invalid")) {
					status = IPCameraObject.SDStatus.NOT_FORMATTED;
				}
	
				if (statusString.equals("notinserted")) {
					status = IPCameraObject.SDStatus.NOT_PRESENT;
				}
	
				if (statusString.equals("formatting")) {
					status = IPCameraObject.SDStatus.FORMATTING;
				}
			}
		}
	
		return status;
	}
	
	/**
	 * Format the SD card.
	 * 
	 * @param camera
	 *            The camera object.
	 * 
	 * @return The operation completion status.
	 */
	public static FormatSDOperation formatSd(IPCameraObject camera) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("format", "go");
		HttpResponse response = sendGet(camera,
				"/config/sdcard_format.cgi", map, null);
	
		FormatSDOperation retValue = FormatSDOperation.COULD_NOT_FORMAT;
	
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			Map<String, String> entries = DLinkCameraUtils
					.parseKeyValueMap(response);
			if (entries.containsKey("status")) {
				retValue = DLinkCameraUtils.waitForSdReady(camera) ? FormatSDOperation.DONE
						: FormatSDOperation.COULD_NOT_FORMAT;
			}
		}
	
		return retValue;
	}

	private enum HttpMethod {
		GET, POST
	}
	
	/**
	 * Interface for notifying download progress.
	 */
	public interface OnFileDownloadProgressListener {

		/**
		 * @param value The download completion fraction.
		 */
		public void onProgress(float value);

	}
}
