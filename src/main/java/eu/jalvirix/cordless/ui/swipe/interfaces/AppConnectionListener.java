/*
 * Receives connection state changes with a connection type, and connection failures with an error
 * type.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface AppConnectionListener {
	public void onConnectionStateChanged(boolean hasConnection, int connectionType);
	
	public void onConnectionFailed(int errorType);

}
