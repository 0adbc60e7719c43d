/*
 * Keeps one process-wide connection state: 0 disconnected, 1 remote connected, 2 connected. Each
 * of the three setters changes it under a shared lock and then broadcasts
 * CONNECTION_STATE_CHANGED. Readers either take the same lock or read the volatile value directly.
 */
package eu.jalvirix.cordless.service;

import android.content.Context;
import android.content.Intent;

import eu.jalvirix.cordless.utils.SahLog;

public class ConnectionStateManager {
	
	/**
	 * Guards the setters and getConnectionState, so each setter's write and its broadcast happen
	 * as one step.
	 */
	private static Object stateLock = new Object();
	// 0 = disconnected, 1 = remote connected, 2 = connected
	private static volatile int connectionState = 0;
	
	public static void setConnectedState(Context context){
		if(stateLock == null){
			return;
		}
		synchronized(stateLock){
			SahLog.debug("Notifications", "@@@ setConnectedState CALLED");
			connectionState = 2;
			// The broadcast carries no extras, so receivers must call getConnectionState or
			// isConnected to learn the new value.
			broadcastStateChange(context);
			SahLog.debug("Notifications", "+++++ mCurrConnState = "+connectionState);
		}
	}

	public static void setRemoteConnectedState(Context context){
		if(stateLock == null){
			return;
		}
		synchronized(stateLock){
			SahLog.debug("Notifications", "*** setRemoteConnectedState CALLED");
			connectionState = 1;
			broadcastStateChange(context);
		}
	}
	
	public static void setDisconnectedState(Context context){
		if(stateLock == null){
			return;
		}
		synchronized(stateLock){
			SahLog.debug("Notifications", "*** setDisconnectedState CALLED");
			connectionState = 0;
			broadcastStateChange(context);
		}
	}
	
	public static int getConnectionState(){
		// Logs before taking the lock, so the logged value can differ from the returned one if a
		// setter runs in between.
		SahLog.debug("Notifications", "++++++++ getConnectionState CALLED value = "+connectionState);
		if(stateLock == null){
			return 0;
		}
		synchronized(stateLock){
			return connectionState;
		}
	}
	
	/**
	 * @return true if the current state is connected
	 */
	public static boolean isConnected(){
		// Reads the volatile field without the lock; remote connected (1) counts as not connected.
		SahLog.debug("Notifications", "isConnected CALLED with = "+connectionState);
		return 2 == connectionState;
	}
	
	private static void broadcastStateChange(Context context){
		// A null context skips only the broadcast, because the state has already changed by then.
		if(context != null){
			Intent broadcastIntent = new Intent("eu.jalvirix.cordless.service.action.CONNECTION_STATE_CHANGED");
			context.sendBroadcast(broadcastIntent);
		}
	}

}
