package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

/**
 * DLinkRecorder delivers both callbacks by posting them to the main looper.
 */
public interface OnWidgetUpdateListener {
	/**
	 * Called on the main thread when recording has stopped.
	 */
	void onStopped();

	/**
	 * Called on the main thread when a new level was recorded.
	 * @param level new level
	 * @param pausetime level thread sleeps that long 
	 */
	void onLevel(double level, long pausetime);


}
