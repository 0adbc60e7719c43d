/*
 * Supplies account settings: fixed password, server host and port values, and a user name cached
 * in a static field after its first lookup. The user name comes from default shared preferences.
 * Failing that, it comes from the Wi-Fi MAC address with its colons stripped, and that value is
 * saved back to preferences.
 */
package eu.jalvirix.cordless.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import eu.jalvirix.cordless.utils.WiFiMacAddressProvider;

public class AccountConstants {
	
	private static String userName =null;
	private static String userNumber =null;

	public static String getUserPassword() {
		return "";
	}
	public static String getServerIpAddr() {
		return "gateway.example";
	}
	
	public static String getServicePort() {
		return "5060";
	}
	
	public static String getUserName(Context context) {
		
		// The name is cached for the life of the process. If both sources give null, it stays null
		// and the lookup repeats on the next call. Example: 00:11:22:33:44:55 becomes
		// 001122334455.
		if (null == userName) {
			SharedPreferences sPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			userName = sPref.getString("eu.jalvirix.cordless.user_name", null);

			if (userName == null) {
				String mac = getMacAddress(context);
				if (mac != null) {
					userName = new String(mac.replace(":", ""));

					SharedPreferences.Editor editor = sPref.edit();
					editor.putString("eu.jalvirix.cordless.user_name", userName);
					editor.commit();
				}
			}
		}

		return userName;
	}
	public static String getMacAddress(Context context) {

		// Returns null when there is no context, no Wi-Fi service or no connection info.
		// WiFiMacAddressProvider is asked only once all three are present.
		if (context != null) {

			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {

				WifiInfo wifiInf = wifiMan.getConnectionInfo();

				if (wifiInf != null) {
					return WiFiMacAddressProvider.getMacAddress(context);
				}
			}
		}
		return null;
	}

	public static void setUserNumber(String number) {
	
	 userNumber=number;
		
	}
	
	
}
