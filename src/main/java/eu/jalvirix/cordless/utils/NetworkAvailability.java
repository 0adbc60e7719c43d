/*
 * Answers Wi-Fi questions by comparing SSIDs with Util.hasSsidPrefix for a given favourite index.
 * One check needs a matching SSID both among the configured networks and among the scan results;
 * the other needs an active Wi-Fi connection to a matching SSID.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class NetworkAvailability {

	/**
	 * The configured match and the in-range match are found separately, so they can come from two
	 * different matching networks.
	 */
	public static boolean isKnownNetworkInRange(Context context, int indexFavouriteName) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// check SSID is among the known or favourite list
		boolean ssidIsKnown = false;
		List<WifiConfiguration> configuredNets = wifiManager.getConfiguredNetworks();
		if (configuredNets != null) {
			for (WifiConfiguration configuredNet : configuredNets) {
				// Configured entries without an SSID are skipped; scan results are passed on
				// without a null check.
				if (configuredNet.SSID != null) {
					if (Util.hasSsidPrefix(configuredNet.SSID, indexFavouriteName)) {
						ssidIsKnown = true;
						break;
					}
				}
			}
		}
		// check SSID is among the network in range
		boolean ssidInRange = false;
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			for (ScanResult scanResult : scanResults) {
				if (Util.hasSsidPrefix(scanResult.SSID, indexFavouriteName)) {
					ssidInRange = true;
					break;
				}
			}
		}
		return ssidIsKnown && ssidInRange;
	}
	
	public static boolean isConnectedToSsid(Context context, NetworkInfo networkInfo, int indexFavouriteName) {
		boolean isConnectedToSsid = false;
		// Compares the state's text with "CONNECTED"; networkInfo must not be null.
		if ("CONNECTED".equals(networkInfo.getState().toString())) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (Util.hasSsidPrefix(wifiManager.getConnectionInfo().getSSID(), indexFavouriteName)) {
				isConnectedToSsid = true;
			}
		}
		return isConnectedToSsid;			
	}
	
	/**
	 * The result is true exactly when isConnectedToSsid is true for the TYPE_WIFI network info.
	 */
	public static boolean isWifiAvailable(Context context, int indexFavouriteName) {
		boolean isWifiAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (isConnectedToSsid(context, networkInfo, indexFavouriteName)) {
			isWifiAvailable = true;
		} else if (isConnectedToSsid(context, networkInfo, indexFavouriteName)) {
			isWifiAvailable = true;
		}
		return isWifiAvailable;
	}

}
