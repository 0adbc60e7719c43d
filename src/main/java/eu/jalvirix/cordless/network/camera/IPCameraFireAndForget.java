/*
 * Three AsyncTask wrappers each run one IPCameraConnectionClient call off the calling thread. The
 * constructor stores the camera, the camera list or the recording flag in fields, and
 * doInBackground passes them to a helper that makes the call. Only the list task returns a result,
 * the Boolean from registerCameras, and none of the classes overrides anything besides
 * doInBackground.
 */
package eu.jalvirix.cordless.network.camera;

import android.os.AsyncTask;

import java.util.List;

public class IPCameraFireAndForget {

    /**
     * Registers the notification server on one camera and returns null.
     */
    public static class AsyncRegisterNotificationServerToCamera extends
            AsyncTask<Void, Void, Void> {

        private IPCameraObject camera;

        @Override
        protected Void doInBackground(Void... params) {
            return registerInBackground(params);
        }

        public AsyncRegisterNotificationServerToCamera(IPCameraObject camera) {
            this.camera = camera;
        }

        protected Void registerInBackground(Void... params) {
            IPCameraConnectionClient.registerNotificationServer(camera);
            return null;
        }
    }

    /**
     * The Boolean result is true for an empty or null list, since registerCameras starts from
     * true.
     */
    public static class AsyncRegisterNotificationServerToCameras extends
            AsyncTask<Void, Void, Boolean> {

        private List<IPCameraObject> cameras;

        @Override
        protected Boolean doInBackground(Void... params) {
            return registerAllInBackground(params);
        }

        public AsyncRegisterNotificationServerToCameras(List<IPCameraObject> cameras) {
            this.cameras = cameras;
        }

        protected Boolean registerAllInBackground(Void... params) {
            return IPCameraConnectionClient.registerCameras(this.cameras);
        }
    }

    /**
     * Sends the stored flag to updateCameraSetting, which starts or stops manual recording on
     * D-Link cameras. The boolean result is discarded.
     */
    public static class AsyncStartStopRecording extends AsyncTask<Void, Void, Void> {

        private IPCameraObject camera;
        private boolean recording;

        @Override
        protected Void doInBackground(Void... params) {
            return startStopRecording(params);
        }

        public AsyncStartStopRecording(IPCameraObject camera, boolean recording) {
            this.camera = camera;
            this.recording = recording;
        }

        protected Void startStopRecording(Void... params) {
            IPCameraConnectionClient.updateCameraSetting(this.camera, this.recording);
            return null;
        }
    }

}
