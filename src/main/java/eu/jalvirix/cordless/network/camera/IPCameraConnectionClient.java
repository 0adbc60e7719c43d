/*
 * Static entry points for IP camera operations that branch on the camera's type, forward D-Link
 * cameras to ConnectionClientDLink and return a fixed fallback (false, null, an empty value or a
 * default tuple) for a null camera or any other type. Cameras are found in two ways: from the
 * router, where the port-mapping XML read through VoxClient is parsed into address and port
 * records and matched against the given hosts, or from the local database through
 * loadCamerasFromDb. The class keeps no state between calls, so any method can be called in any
 * order.
 */
package eu.jalvirix.cordless.network.camera;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.dlink.ConnectionClientDLink;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraSchedule;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.CameraEventsHost;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxNetworkHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IPCameraConnectionClient {

    /**
     * Log tag; changeCameraScheduleStatus is the only method here that writes with it.
     */
    public static final String TAG = IPCameraConnectionClient.class.getName();

    /**
     * Asks VoxClient for the device list and runs it through getFirstCameraFromHosts. An
     * HttpException while fetching that list is printed and the initial empty list is returned, so
     * callers always get a non-null list.
     */
    public static List<IPCameraObject> getVoxConnectedCameras() {
        List<IPCameraObject> cameraObjects = new ArrayList<IPCameraObject>();

        try {
            cameraObjects = getFirstCameraFromHosts(VoxClient.getInstance().getVoxDevicesList());
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return cameraObjects;
    }

    /**
     * Yields a list of at most one camera: the first element of whatever the D-Link lookup
     * returns. An HttpException, or a null result from getDLinkCameras, leaves the collected list
     * empty, so the result is an empty list rather than null.
     */
    public static List<IPCameraObject> getFirstCameraFromHosts(List<VoxNetworkHost> hosts) {
        List<IPCameraObject> cameras = new ArrayList<IPCameraObject>();

        try {
            // The port-mapping XML is fetched and parsed first, and the parsed address and port
            // records are passed with the hosts to the D-Link lookup. An HttpException from either
            // call skips the addAll and leaves cameras empty.
            List<IPCameraObject> dlinkCameras = ConnectionClientDLink.getDLinkCameras(hosts, parseCamerasFromXml(VoxClient.getInstance().getPortMappingFromVox()));
            if (null != dlinkCameras) {
                cameras.addAll(dlinkCameras);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }

        // Only index 0 is kept. For example, three cameras found gives a one-element list with the
        // first of them, and none found gives a fresh empty list.
        if (cameras.size() > 0) {
            List<IPCameraObject> singleCameraList = new ArrayList<IPCameraObject>();
            singleCameraList.add(cameras.get(0));
            return singleCameraList;
        } else {
            return new ArrayList<IPCameraObject>();
        }
    }

    /**
     * Returns true only for a non-null D-Link camera whose alarm is reported enabled by
     * ConnectionClientDLink.isAlarmEnabled. Every other case returns false.
     */
    public static boolean checkCameraStatus(IPCameraObject camera, int which) {
        if (camera != null) {
            IPCameraObject.CameraType type = camera.getCameraType();
            if (type == IPCameraObject.CameraType.SERCOMM) {
                //FIXME implement code for Sercomm cams
            }
            if (type == IPCameraObject.CameraType.DLINK) {
                return ConnectionClientDLink.isAlarmEnabled(camera);
            }
        }
        return false;
    }

    /**
     * Passes the check flag to ConnectionClientDLink.setAlarmEnabled and returns its tuple. A null
     * or non-D-Link camera gets a tuple of (null, false).
     */
    public static VoxClient.StringBooleanTuple getCameraLoginInfo(IPCameraObject camera, boolean check, int which) {
        VoxClient.StringBooleanTuple currentStatus = new VoxClient.StringBooleanTuple(null, false);
        if (camera != null) {
            IPCameraObject.CameraType type = camera.getCameraType();
            if (type == IPCameraObject.CameraType.SERCOMM) {
                //FIXME implement code for Sercomm cams
            }
            if (type == IPCameraObject.CameraType.DLINK) {
                currentStatus = ConnectionClientDLink.setAlarmEnabled(camera, check);
            }
        }
        return currentStatus;
    }

    /**
     * Builds one IPCameraObject per row of the camera-hosts query, in cursor order. A missing
     * adapter, a null cursor or an empty result all yield an empty list.
     */
    public static ArrayList<IPCameraObject> loadCamerasFromDb(Context context) {
        ArrayList<IPCameraObject> cameras = new ArrayList<IPCameraObject>();
        SahDBAdapter dbAdapter = SahDBAdapter.getInstance(context);
        Cursor cursor = null;
        if (dbAdapter != null) {
            cursor = dbAdapter.queryCameraHosts();
        }

        // moveToFirst returns false for an empty cursor, so the loop is skipped and no rows are
        // read.
        if ((cursor != null) && (cursor.moveToFirst())) {

            while (!cursor.isAfterLast()) {
                IPCameraObject objCamera = new IPCameraObject(cursor, false);
                cameras.add(objCamera);
                cursor.moveToNext();
            }
        }
        // The cursor is closed after reading, whether or not it held rows.
        if (cursor != null) {
            cursor.close();
        }

        return cameras;
    }

    /**
     * Returns whatever ConnectionClientDLink.asCameraObject builds from a D-Link camera, or null
     * otherwise, so callers must keep their original object when null comes back.
     */
    public static IPCameraObject refreshCamera(IPCameraObject camera) {
        IPCameraObject refreshedCamera = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME Implement for Sercomm cams
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                refreshedCamera = ConnectionClientDLink.asCameraObject(camera);
            }
        }
        return refreshedCamera;
    }

    /**
     * Two passes turn the router's port-mapping parameters into cameras. The first pass groups
     * each Name/Value pair by the ninth dot-separated part of its name, which gives one field map
     * per mapping entry. The second pass keeps only entries whose PortMappingDescription contains
     * ":443:" or ":554:", and merges entries that share the same InternalClient address into one
     * camera.
     */
    protected static List<IPCameraObject> parseCamerasFromXml(String xml) {
        SahLog.debug(">>>Req>>> ", "response:" + xml);
        Map<String, Map<String, String>> natIndexHostMap = new HashMap<String, Map<String, String>>();
        Map<String, IPCameraObject> ipCameraMap = new HashMap<String, IPCameraObject>();
        try {
            NodeList list = VoxClient.parseXmlParameters(xml);
            for (int indx = 0, nodeSize = list.getLength(); indx < nodeSize; indx++) {
                Element element = (Element) list.item(indx);
                NodeList elementsByTagName = element.getElementsByTagName("Name");
                NodeList elementsByTagName1 = element.getElementsByTagName("Value");
                String value = VoxClient.getNodeText(elementsByTagName1.item(0));
                String paramName = VoxClient.getNodeText(elementsByTagName.item(0));
                // For a name such as "a.b.c.d.e.f.g.h.3.InternalClient", chunk 8 is "3", the group
                // key, and chunk 9 is "InternalClient", the field stored under that key.
                String[] paramNameChunks = paramName.split("\\.");
                Map<String, String> currentMap = null;
                // All parameters with the same chunk 8 land in one map, so fields of a single
                // mapping entry that arrive as separate elements are combined.
                if (natIndexHostMap.containsKey(paramNameChunks[8])) {
                    currentMap = natIndexHostMap.get(paramNameChunks[8]);
                } else {
                    currentMap = new HashMap<String, String>();
                    natIndexHostMap.put(paramNameChunks[8], currentMap);
                }
                currentMap.put(paramNameChunks[9], value);
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer.parseInt below sits outside the try, so a description whose last colon-separated
        // part is not numeric throws NumberFormatException out of this method.
        Set<Map.Entry<String, Map<String, String>>> entrySet = natIndexHostMap.entrySet();
        for (Map.Entry<String, Map<String, String>> entry : entrySet) {
            Map<String, String> immutableMap = entry.getValue();
            String portMappingDescription = immutableMap.get("PortMappingDescription");
            // Entries without a description, or whose description names neither ":443:" nor
            // ":554:", add no camera.
            if ((portMappingDescription != null) && ((portMappingDescription.contains(":443:")) || (portMappingDescription.contains(":554:")))) {
                String ipAddress = immutableMap.get("InternalClient");
                IPCameraObject cameraObject = null;
                // Keying by InternalClient lets an HTTPS mapping and an RTSP mapping for the same
                // address fill one camera object instead of two.
                if (ipCameraMap.containsKey(ipAddress)) {
                    cameraObject = ipCameraMap.get(ipAddress);
                } else {
                    cameraObject = new IPCameraObject();
                    cameraObject.setIpAddress(ipAddress);
                    ipCameraMap.put(ipAddress, cameraObject);
                }
                // The external port is the last colon-separated part. For example, "cam:443:8443"
                // splits into ["cam","443","8443"], which gives port 8443.
                String[] mappingChunks = portMappingDescription.split(":");
                int indexLastChunk = mappingChunks.length - 1;
                int port = Integer.parseInt(mappingChunks[indexLastChunk]);
                // A description containing both markers is treated as HTTPS, so the RTSP port is
                // left unset for that entry.
                if (portMappingDescription.contains(":443:")) {
                    cameraObject.setPort(port);
                    cameraObject.setHttpsPort(true);
                } else {
                    cameraObject.setRtspPort(port);
                }
            }
        }
        // The cameras come from HashMap values, so their order is unspecified.
        return new ArrayList<IPCameraObject>(ipCameraMap.values());
    }

    /**
     * Forwards the recording flag to ConnectionClientDLink.setManualRecording for D-Link cameras.
     * A null or other camera returns false without any request.
     */
    public static boolean updateCameraSetting(IPCameraObject camera, boolean recording) {
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                return ConnectionClientDLink.setManualRecording(camera, recording);
            }
        }

        return false;
    }

    public static int[] getCameraPorts(IPCameraObject camera) {
        int[] ports = {};
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
        }

        return ports;
    }

    public static boolean applyCameraPorts(IPCameraObject camera, int[] ports) {
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
        }

        return false;
    }

    /**
     * Returns the D-Link motion settings from getMotionSettings, or an empty JSONObject for a null
     * or non-D-Link camera, so callers never receive null.
     */
    public static JSONObject getCameraJson(IPCameraObject camera) {
        JSONObject jsonCameraProperties = new JSONObject();
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                jsonCameraProperties = ConnectionClientDLink.getMotionSettings(camera);
            }
        }

        return jsonCameraProperties;
    }

    /**
     * All five recording parameters are passed unchanged to
     * ConnectionClientDLink.setMotionSettings. The result is false when no D-Link call is made.
     */
    public static boolean configureCameraRecording(IPCameraObject camera, boolean enabled,
            String resolution, int bitrate, boolean audio, int recordingTime) {
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                return ConnectionClientDLink.setMotionSettings(camera, enabled, resolution, bitrate, audio, recordingTime);
            }
        }
        return false;
    }

    /**
     * Returns the D-Link recorded-event list, or null for a null or non-D-Link camera, so callers
     * must check for null.
     */
    public static List<CameraEventsHost> getCameraEvents(IPCameraObject camera) {
        List<CameraEventsHost> cameraEventsHosts = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraEventsHosts = ConnectionClientDLink.getRecordedEvents(camera);
            }
        }

        return cameraEventsHosts;
    }

    /**
     * Passes the camera and event to ConnectionClientDLink.deleteRecording and returns its string,
     * or null when the camera is not D-Link.
     */
    public static String getCameraEventData(IPCameraObject camera, CameraEventsHost event) {
        String cameraEventData = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraEventData = ConnectionClientDLink.deleteRecording(camera, event);
            }
        }

        return cameraEventData;
    }

    /**
     * The progress listener is handed straight to ConnectionClientDLink.downloadRecording together
     * with the video flag and the event. The result is null for a null or non-D-Link camera.
     */
    public static String downloadCameraFile(IPCameraObject camera, boolean getVideo, CameraEventsHost event,
            ConnectionClientDLink.OnFileDownloadProgressListener listener) {
        String cameraEventData = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraEventData = ConnectionClientDLink.downloadRecording(camera, getVideo, event, listener);
            }
        }

        return cameraEventData;
    }

    /**
     * The index is forwarded to ConnectionClientDLink.getSchedules. The result is null, not an
     * empty list, when no D-Link call is made.
     */
    public static List<SahCameraSchedule> getCameraSchedules(IPCameraObject camera, int i) {
        List<SahCameraSchedule> cameraSchedules = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraSchedules = ConnectionClientDLink.getSchedules(camera, i);
            }
        }

        return cameraSchedules;
    }

    /**
     * Calls ConnectionClientDLink.deleteSchedule with the given index and returns its result, or
     * false for a null or non-D-Link camera.
     */
    public static boolean applyCameraSchedule(IPCameraObject camera, int i) {
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                return ConnectionClientDLink.deleteSchedule(camera, i);
            }
        }

        return false;
    }

    /**
     * Returns ConnectionClientDLink.getFirmwareVersion for a D-Link camera, or null otherwise.
     */
    public static String getCameraIdentifier(IPCameraObject camera) {
        String cameraIdentifier = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraIdentifier = ConnectionClientDLink.getFirmwareVersion(camera);
            }
        }

        return cameraIdentifier;
    }

    /**
     * Hands the context and camera to ConnectionClientDLink.getSercommInfo. The response is null
     * for a null or non-D-Link camera.
     */
    public static WebServiceResponse sendCameraRequest(Context context, IPCameraObject camera) {
        WebServiceResponse webResponse = null;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                webResponse = ConnectionClientDLink.getSercommInfo(context, camera);
            }
        }

        return webResponse;
    }

    /**
     * The camera only selects the branch, and just the JSON is passed to
     * ConnectionClientDLink.postSercommJson. Without a D-Link call the result is an empty string,
     * not null.
     */
    public static String buildCameraCommand(IPCameraObject camera, JSONObject json) {
        String commandResponse = "";
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                commandResponse = ConnectionClientDLink.postSercommJson(json);
            }
        }

        return commandResponse;
    }

    /**
     * Passes the property string to ConnectionClientDLink.upgradeFirmware and returns its result,
     * or an empty string for a null or non-D-Link camera.
     */
    public static String getCameraProperty(IPCameraObject camera, String property) {
        String propertyValue = "";
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                propertyValue = ConnectionClientDLink.upgradeFirmware(camera, property);
            }
        }

        return propertyValue;
    }

    /**
     * The result comes from ConnectionClientDLink.resetCamera for a D-Link camera, and is false
     * otherwise.
     */
    public static boolean isCameraAvailable(IPCameraObject camera) {
        boolean cameraAvailable = false;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraAvailable = ConnectionClientDLink.resetCamera(camera);
            }
        }

        return cameraAvailable;
    }

    /**
     * The result comes from ConnectionClientDLink.rebootCamera for a D-Link camera, and is false
     * otherwise.
     */
    public static boolean isCameraConnected(IPCameraObject camera) {
        boolean cameraConnected = false;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                cameraConnected = ConnectionClientDLink.rebootCamera(camera);
            }
        }

        return cameraConnected;
    }

    /**
     * Calls ConnectionClientDLink.renameCamera with the old name. A null or non-D-Link camera gets
     * a tuple of (null, false).
     */
    public static VoxClient.StringBooleanTuple getCameraAuthResult(IPCameraObject camera, String oldName) {
        VoxClient.StringBooleanTuple authResultTuple = new VoxClient.StringBooleanTuple(null, false);

        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                authResultTuple = ConnectionClientDLink.renameCamera(camera, oldName);
            }
        }
        return authResultTuple;
    }

    /**
     * Calls ConnectionClientDLink.deleteUser with the given user name and returns its result, or
     * false for a null or non-D-Link camera.
     */
    public static boolean renameCamera(IPCameraObject camera, int portIndex, String user) {
        boolean renamed = false;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                renamed = ConnectionClientDLink.deleteUser(camera, user);
            }
        }
        return renamed;
    }

    /**
     * Returns the D-Link client's connected hosts, or an empty LinkedList when no D-Link call is
     * made.
     */
    public static List<VoxNetworkHost> getCameraHosts(Context context, IPCameraObject camera) {
        List<VoxNetworkHost> connectedHosts = new LinkedList<VoxNetworkHost>();
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                connectedHosts = ConnectionClientDLink.getConnectedHosts(context, camera);
            }
        }
        return connectedHosts;
    }

    /**
     * A null or non-D-Link camera gets a freshly built, default CameraIntrusionObject rather than
     * null.
     */
    public static VoxClient.CameraIntrusionObject getIntrusionSettings(IPCameraObject camera) {
        VoxClient.CameraIntrusionObject intrusionObject = new VoxClient.CameraIntrusionObject();
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                intrusionObject = ConnectionClientDLink.getIntrusionSettings(camera);
            }
        }

        return intrusionObject;
    }

    /**
     * Enable flag, sensitivity string and force flag go unchanged to
     * ConnectionClientDLink.setPushNotification. The result is false when no D-Link call is made.
     */
    public static boolean setIntrusionSettings(IPCameraObject camera, boolean enable, String sensStatus,
            boolean forceConfiguration) {
        boolean alertConfigured = false;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                alertConfigured = ConnectionClientDLink.setPushNotification(camera, enable, sensStatus, forceConfiguration);
            }
        }
        return alertConfigured;
    }

    /**
     * Replaces the camera's web user through ConnectionClientDLink.replaceWebUser, and returns
     * false for a null or non-D-Link camera.
     */
    public static boolean setCameraCredentials(IPCameraObject camera, String user, String password) {
        boolean credentialsChanged = false;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                credentialsChanged = ConnectionClientDLink.replaceWebUser(camera, user, password);
            }
        }
        return credentialsChanged;
    }

    /**
     * Returns the D-Link web user and password pair, or ("", "") when no D-Link call is made.
     */
    public static Tuple2<String,String> getCameraCredentialsPair(IPCameraObject camera) {
        Tuple2<String,String> userPasswordPair = new Tuple2<String,String>("","");
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                userPasswordPair = ConnectionClientDLink.getWebUser(camera);
            }
        }
        return userPasswordPair;
    }

    /**
     * Starts at true, so a null list, an empty list or a list with no D-Link cameras reports
     * success. Only when D-Link cameras are present does the result come from configureCameras.
     */
    public static boolean registerCameras(List<IPCameraObject> cameras) {
        boolean notificationServerRegistered = true;
        if (cameras != null) {
            List<IPCameraObject> sercommCameras = new LinkedList<IPCameraObject>();
            List<IPCameraObject> dlinkCameras = new LinkedList<IPCameraObject>();
            // Each camera is sorted by type. A null element throws NullPointerException, and
            // cameras of any other type are ignored.
            for (IPCameraObject camera : cameras) {
                if (camera.getCameraType() == IPCameraObject.CameraType.SERCOMM) {
                    sercommCameras.add(camera);
                }
                if (camera.getCameraType() == IPCameraObject.CameraType.DLINK) {
                    dlinkCameras.add(camera);
                }
            }
            if (sercommCameras.size() > 0) {
                //FIXME: no server registration for sercomm cameras yet;
                notificationServerRegistered = true;
            }
            // All D-Link cameras go to the D-Link client in a single batch call, whose result
            // replaces the default.
            if (dlinkCameras.size() > 0) {
                notificationServerRegistered = ConnectionClientDLink.configureCameras(dlinkCameras);
            }
        }
        return notificationServerRegistered;
    }

    /**
     * Same configuration as registerCameras, but for one camera and without returning a success
     * result.
     */
    public static void registerNotificationServer(IPCameraObject camera) {
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                ConnectionClientDLink.configureCamera(camera);
            }
        }
    }

    /**
     * Adds the schedule through ConnectionClientDLink.addSchedule, and returns false for a null or
     * non-D-Link camera.
     */
    public static boolean addCameraSchedule(IPCameraObject camera, SahCameraSchedule newSchedule) {
        boolean scheduleAdded = false;
        if (camera != null) {
            if (IPCameraObject.CameraType.SERCOMM == camera.getCameraType()) {
                //FIXME: nothing is implemented now for Sercomm cameras
            }
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                scheduleAdded = ConnectionClientDLink.addSchedule(camera, newSchedule);
            }
        }
        return scheduleAdded;
    }

    /**
     * Non-D-Link cameras are logged as unsupported and return false. A null camera returns false
     * without logging.
     */
    public static boolean changeCameraScheduleStatus(IPCameraObject camera, int i, boolean checked) {
        if (camera != null) {
            if (camera.getCameraType() == IPCameraObject.CameraType.DLINK) {
                return ConnectionClientDLink.setScheduleEnabled(camera, i, checked);
            } else {
                SahLog.error(TAG,"WARNING - changeSingleCameraScheduleStatus is NOT supported for NON-DLINK CAMERAS");
            }
        }
        return false;
    }

    /**
     * Returns null for a null or non-D-Link camera, so callers must check before drawing the
     * snapshot.
     */
    public static Bitmap getCameraSnapshot(IPCameraObject camera) {
        if (camera != null) {
            if (IPCameraObject.CameraType.DLINK == camera.getCameraType()) {
                return ConnectionClientDLink.getSnapshot(camera);
            }
        }
        return null;
    }

    /**
     * Forwards the motion flag to ConnectionClientDLink.setRecorderEnabled for D-Link cameras, and
     * returns false otherwise.
     */
    public static boolean setCameraMotionEnabled(IPCameraObject camera, boolean enableMotion) {
        if (camera != null) {
            IPCameraObject.CameraType type = camera.getCameraType();
            if (type == IPCameraObject.CameraType.SERCOMM) {
                //FIXME implement code for Sercomm cams
            }
            if (type == IPCameraObject.CameraType.DLINK) {
                return ConnectionClientDLink.setRecorderEnabled(camera, enableMotion);
            }
        }

        return false;
    }

    /**
     * The camera is checked first, then passed to the D-Link client with no type fallback.
     */
    public static IPCameraObject.SDStatus getSdStatus(IPCameraObject camera) {
        requireDLinkCamera(camera);
        return ConnectionClientDLink.getSdStatus(camera);
    }

    public static ConnectionClientDLink.FormatSDOperation formatSdCard(IPCameraObject camera) {
        requireDLinkCamera(camera);
        return ConnectionClientDLink.formatSd(camera);
    }
    
    /**
     * Only a non-null camera is checked with Util.assertCondition. A null camera skips the check
     * and reaches the D-Link call unchanged.
     */
    private static void requireDLinkCamera(IPCameraObject camera){
        if(camera!=null){
            Util.assertCondition(camera.getCameraType()==IPCameraObject.CameraType.DLINK,"Only available for D-Link cameras");
        }
    }
    
}
