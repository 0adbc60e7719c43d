package eu.jalvirix.cordless.models;

import android.net.wifi.WifiManager;

import eu.jalvirix.cordless.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about the Access Point of a Wifi Network.
 *
 *
 */
public class SahAccessPoint {
	
	private String wifiSSID;
	private String wifiBSSID;
	private List<SahWifiInfo> wifiInfoList;
	private int channel;
	private boolean interference; //check if the Access Point is my Access Point or not
	
	/**
	 * 
	 * @param ssid wifi SSID
	 * @param bssid wifi BSSID
	 * @param channel wifi channel on which the access point is broadcasting
	 */
	public SahAccessPoint (String ssid, String bssid, int channel) {
		// A channel outside both bands is stored as -1. Every later method treats -1 as unusable
		// and then records and averages nothing.
		if (Util.is24GhzChannel(channel) || Util.isFiveGhzChannel(channel)) {
			this.channel = channel;
		}
		else {
			this.channel = (-1);
		}
		wifiInfoList = new ArrayList<SahWifiInfo>();
		wifiSSID = ssid;
		wifiBSSID = bssid;
	}
	
	
	public boolean isInterference() {
		return interference;
	}
	public void setIsInterference(boolean isInterference) {
		this.interference = isInterference;
	}
	
	/**
	 * Adds a wifi measurement result to the AP object
	 * @param wifiInfo the wifi interference measurement log information item
	 * @param apChannel channel on which the measurement was taken
	 */
	public void addWifiInfo(SahWifiInfo wifiInfo, int apChannel) {
		// A valid measurement channel that differs from the stored one drops all earlier readings,
		// so the list only holds readings from one channel. The stored channel itself is not
		// changed here.
		if (apChannel != channel && (Util.is24GhzChannel(apChannel) || Util.isFiveGhzChannel(apChannel))) {
			wifiInfoList.clear();
		}
		if (Util.is24GhzChannel(apChannel) && channel != (-1)) {
			wifiInfoList.add(wifiInfo);			
		}
		else if (Util.isFiveGhzChannel(apChannel) && channel != (-1)) {
			wifiInfoList.add(wifiInfo);
		}
	}
	public String getWifiBSSID() {
		return wifiBSSID;
	}
	public String getWifiSSID() {
		return wifiSSID;
	}
	public void setWifiSSID(String ssid) {
		wifiSSID = ssid;
	}
	
	public int getChannel() {
		return channel;
	}	
	
	/**
	 * compute average level/quality of access point
	 * @param numLevels is the number of level scale to be used for measuring the RSSI value
	 * @return average signalLevel for a given access Point
	 */
	public float getAverageSignalLevel(int numLevels) {
		float averageLevel = 0;
		
		if (channel != (-1) && wifiInfoList != null) {
			for (SahWifiInfo ap : wifiInfoList) {
				averageLevel += WifiManager.calculateSignalLevel(ap.getSignalLevel(), numLevels);
			}
			// An empty list gives 0/0 = NaN. With 10 levels, readings mapped to 6 and 8 average to
			// 7.0.
			averageLevel /= wifiInfoList.size();
		}
		
		return averageLevel;
	}
	
	/**
	 * compute average signal level/quality of access point without calibration
	 * @return average signalLevel for a given access Point
	 */
	public float getAverageSignalLevel_dBm() {
		float averageLevel = 0.0f;
		float signal_dBm = 0.0f;
		
		if (channel != (-1) && wifiInfoList != null) {
			for (SahWifiInfo ap : wifiInfoList) 
				signal_dBm += ap.getSignalLevel();
			// Averages the raw levels. For example, -60 and -70 give -65. An empty list gives NaN,
			// and a -1 channel gives 0.
			averageLevel = signal_dBm / wifiInfoList.size();
		}
		
		return averageLevel;
	}	
	
	public List<SahWifiInfo> getWifiInfoList() {
		return wifiInfoList;
	}
}
