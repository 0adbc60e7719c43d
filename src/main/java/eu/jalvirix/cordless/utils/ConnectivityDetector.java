package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

/**
 * This class is responsible of Wifi and network connections functionalities.
 */
public class ConnectivityDetector {

	/**
	 * One shared instance; every listener call receives this same object, so later updates change
	 * what earlier receivers hold.
	 */
	private static ConnectionStatusInfo statusInfo = new ConnectionStatusInfo();

	public static class ConnectionStatusInfo {

		private boolean wifiConnected;
		private String ssid;
		private boolean mobileConnected;

		public String getWifiSSID() {
			return this.ssid;
		}

		public boolean isMobileConnected() {
			return this.mobileConnected;
		}

		public boolean isConnected() {
			return wifiConnected || mobileConnected;
		}

		@Override
		public String toString() {
			return "ConnectionStatusInfo: [ mobile connection: "
					+ mobileConnected + ", wifi connection: "
					+ wifiConnected + ", WiFi SSID: " + ssid + " ]";
		}
	}

	/**
	 * With no active connection the listener is always notified. Otherwise it is notified only
	 * when the active type differs from the one stored under ACTIVE_CONN_TYPE, so repeated calls
	 * on the same network do nothing.
	 */
	public static void updateConnectionStatus(Context context, boolean updateWifiOnly, OnConnectivityStatusListener listener) {

		// Default SharedPreferences
		SharedPreferences prefs = PreferenceManager        
				.getDefaultSharedPreferences(context);

		// Active connections status
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
		if (activeInfo == null || !activeInfo.isConnected()) {
			// No info: mobile and wifi disconnected
			SharedPreferences.Editor editor = prefs.edit();
			// Removing the stored type makes the next connection of either type count as a change.
			editor.remove("ACTIVE_CONN_TYPE");
			editor.commit();

			statusInfo.mobileConnected = false;
			statusInfo.wifiConnected = false;
			statusInfo.ssid = null;

			if (listener != null) {
				listener.onConnectionStatusChanged(statusInfo);
			}

		}
		else {
			int connType = activeInfo.getType();
			boolean isMobile = connType == ConnectivityManager.TYPE_MOBILE;
			boolean isWiFi = connType == ConnectivityManager.TYPE_WIFI;
			// Only mobile and Wi-Fi are tracked; any other active type leaves state and
			// preferences untouched.
			if ((isMobile || isWiFi) && activeInfo.isConnectedOrConnecting()) {

				int activeConnType = prefs.getInt("ACTIVE_CONN_TYPE", -1);
				// Check if the available connection is changed
				if (activeConnType != connType) {
					SharedPreferences.Editor editor = prefs.edit();
					if(isWiFi) {
						editor.putBoolean("CONNECTED_TO_WIFI", true);
						WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
						String newSSID = wifiMgr.getConnectionInfo().getSSID();
						if(!prefs.getString("CURRENT_WIFI_NAME", "").equals(newSSID)) {
							editor.putString("CURRENT_WIFI_NAME", newSSID);
						}
						statusInfo.ssid = newSSID;
						statusInfo.mobileConnected = false;
						statusInfo.wifiConnected = true;
					}
					else {
						// With updateWifiOnly set, the stored SSID is not refreshed, so the Wi-Fi
						// flag below comes from preferences alone.
						if (!updateWifiOnly) {
							updateWifiState(context, prefs); 
						}
						statusInfo.mobileConnected = true;
						// Mobile can be the active type while the stored flag still reports Wi-Fi;
						// in that case the last SSID is kept.
						statusInfo.wifiConnected = prefs.getBoolean("CONNECTED_TO_WIFI", false);
						if (statusInfo.wifiConnected) {
							String message = "MOBILE with WIFI: " + statusInfo.ssid;
						} 
						else {
							statusInfo.ssid = null;
						}
					}
					// Written in the same commit as the Wi-Fi flag and name put above.
					editor.putInt("ACTIVE_CONN_TYPE", connType);
					editor.commit();

					if (listener != null) {
						listener.onConnectionStatusChanged(statusInfo);
					}
				}

			}
		}

	}

	/*
	 * Update internal wifi state based on SSID: return whether wifi connection info is available.
	 */
	private static boolean updateWifiState(Context ctx, SharedPreferences prefs) {
		
		// A null preferences argument falls back to the default preferences.
		if (prefs == null) {
			prefs = PreferenceManager        
					.getDefaultSharedPreferences(ctx);
		}
		
		WifiManager wifiMgr  = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		boolean isWiFiConnected;

		if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {

			isWiFiConnected = false;
			prefs.edit().putBoolean("CONNECTED_TO_WIFI", false).commit();

		} 
		else {

			String newSSID = wifiInfo.getSSID();
			String lastSSID = prefs.getString("CURRENT_WIFI_NAME", "");
			// An unchanged SSID writes nothing and leaves statusInfo alone, but true is still
			// returned.
			if(!lastSSID.equals(newSSID)) {
				statusInfo.ssid = newSSID;

				// Update connection flag
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("CONNECTED_TO_WIFI", true);
				prefsEditor.putString("CURRENT_WIFI_NAME", newSSID);
				prefsEditor.commit();
			}
			// Any WifiInfo with an assigned network counts as connected, whatever its SSID.
			isWiFiConnected = true;
		}

		return isWiFiConnected;
	}

	public interface OnConnectivityStatusListener {

		/**
		 * Called whenever a network change is detected: wifi or mobile.
		 */
		public void onConnectionStatusChanged(ConnectionStatusInfo status);

		/**
		 * Called whenever a Wifi change is detected: connect or disconnect
		 */
		public void onWifiStatusChanged(ConnectionStatusInfo status);

	}

	/**
	 * Handles a connectivity change and notifies the listener about WiFi changes.
	 * @param connectionChangedIntent The connectivity change intent received.
	 */
	public static void onNetworkChanged(Context context, Intent connectionChangedIntent, OnConnectivityStatusListener listener) {
		// Without network info in the broadcast the method does nothing.
		NetworkInfo currentNetworkInfo = (NetworkInfo) connectionChangedIntent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (currentNetworkInfo != null) {

			// Default SharedPreferences
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);

			// Editor to be used to update parameters
			SharedPreferences.Editor prefsEditor = prefs.edit();

			// Only an SSID different from the stored name triggers onWifiStatusChanged, so
			// reconnecting to the same network is silent. The broadcast's network type is not
			// checked here.
			if(currentNetworkInfo.isConnectedOrConnecting()) {
				//We got an update of Wifi connectivity change
				WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

				if (wifiInfo != null){
					String newSSID = wifiInfo.getSSID();
					String lastSSID = prefs.getString("CURRENT_WIFI_NAME", "");

					if(!lastSSID.equals(newSSID)) {
						statusInfo.wifiConnected = true;
						statusInfo.ssid = newSSID;

						// Update connection flag
						prefsEditor.putBoolean("CONNECTED_TO_WIFI", true);
						prefsEditor.putString("CURRENT_WIFI_NAME", newSSID);
						prefsEditor.commit();

						if (listener != null) {
							listener.onWifiStatusChanged(statusInfo);
						}
					}
				}
			}
			else {
				// Verify if we got a WiFi disconnect notification
				boolean wifiConnectionStatus = prefs.getBoolean("CONNECTED_TO_WIFI", true);

				// Defaulting to true when the flag is absent lets the first disconnect still clear
				// state and notify. After that, further disconnects are silent until a connect
				// sets the flag again.
				if (wifiConnectionStatus) {
					statusInfo.wifiConnected = false;
					statusInfo.ssid = null;

					// Update connection flag
					prefsEditor.putBoolean("CONNECTED_TO_WIFI", false);
					prefsEditor.remove("CURRENT_WIFI_NAME");
					prefsEditor.commit();

					if (listener != null) {
						listener.onWifiStatusChanged(statusInfo);
					}
				}
			}
		}

	}

}
