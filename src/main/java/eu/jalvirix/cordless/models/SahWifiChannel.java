package eu.jalvirix.cordless.models;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the information regarding a wifi channel.
 *
 *
 */
public class SahWifiChannel {
	private int channel;
	private float quality;
	private float interference; // measured value
	private float interferencePrev; // interference of previous channel
	private float interferenceNext; // interference of next channel
	private float throughput;
	private boolean toShow;
	private boolean suggestible;
	private List<String> uniqueWifiSSIDList;
	
	/**
	 * quality, throughput and interference start at -1.
	 */
	public SahWifiChannel(int chann, boolean toShow, boolean suggest) {
		this.toShow = toShow;
		this.suggestible = suggest;
		this.quality = -1;
		this.channel = chann;
		this.throughput = -1;
		this.interference = -1;
		this.uniqueWifiSSIDList = new ArrayList<String>();
	}	
	
	/**
	 * 
	 * @return quality estimation of the channel
	 */
	public float getQuality() {
		return quality;
	}
	/**
	 * 
	 * @param quality quality estimation of the channel
	 */
	public void setQuality(float quality) {
		this.quality = quality;
	}
	/**
	 * 
	 * @return channel number
	 */
	public int getChannel() {
		return channel;
	}
	/**
	 * 
	 * @param channel channel number
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}
	/**
	 * @return the throughput
	 */
	public float getThroughput() {
		return throughput;
	}
	/**
	 * @param throughput the throughput to set
	 */
	public void setThroughput(float throughput) {
		this.throughput = throughput;
	}
	/**
	 * @return the toShow
	 */
	public boolean isToShow() {
		return toShow;
	}
	/**
	 * @param toShow the toShow to set
	 */
	public void setToShow(boolean toShow) {
		this.toShow = toShow;
	}	
	/**
	 * @return interference of the channel due to Wi-Fi interference
	 */
	public float getInterference() {
		return interference;
	}
	/**
	 * @param interference interference of the channel due to Wi-Fi interference
	 */
	public void setInterference(float interference) {
		this.interference = interference;
	}
	/**
	 * @return interference of the previous channel due to Wi-Fi interference
	 */
	public float getInterferencePrev() {
		return interferencePrev;
	}
	/**
	 * @param interference interference of the previous channel due to Wi-Fi interference
	 */
	public void setInterferencePrev(float interference) {
		this.interferencePrev = interference;
	}
	/**
	 * @return interference of the next channel due to Wi-Fi interference
	 */
	public float getInterferenceNext() {
		return interferenceNext;
	}
	/**
	 * @param interference interference of the next channel due to Wi-Fi interference
	 */
	public void setInterferenceNext(float interference) {
		this.interferenceNext = interference;
	}
	/**
	 * method that estimates and returns channel quality from interference
	 * Quality = 10 - interference - interferencePrev*0.2 - interferenceNext*0.2
	 * @return quality value without normalization
	 */
	public float computeQuality() {
		// Example: interference 3 with neighbours 5 and 2 gives 10 - 3 - 1 - 0.4 = 5.6.
		quality = 10 - interference - interferencePrev*0.2f - interferenceNext*0.2f;
		return quality;
	}
	/**
	 * method for postprocessing - normalize quality in range 1-11
	 * @param qualityMin minimum value of quality
	 * @param qualityMax maximum value of quality
	 */
	public void normalizeQuality(float qualityMin, float qualityMax) {
		// Maps min to 1 and max to 11. With min 2 and max 6, quality 4 becomes 6. Hidden channels
		// may land outside 1..11.
		quality = (quality-qualityMin) / (qualityMax-qualityMin) * 10f + 1;
	}
	
	public List<String> getUniqueWifiSSIDList() {
		return uniqueWifiSSIDList;
	}

	/**
	 * method for measurement of interference for the given channels
	 * @param accessPoints list of Wi-Fi access points
	 */
	public void updateInterference(List<SahAccessPoint> accessPoints) {
		// Stays -1 when no interfering AP is on this channel. Otherwise it holds the strongest
		// single reading on a 0..9 scale.
		interference = -1;
		for (SahAccessPoint ap : accessPoints) {
			// SSIDs of every AP passed in are collected, own APs included. The list is never
			// cleared.
			addUniqueSsid(ap);
			if (ap.getChannel() == channel && ap.isInterference()) {
				for (SahWifiInfo wi : ap.getWifiInfoList()) {
					if (WifiManager.calculateSignalLevel(wi.getSignalLevel(), 10) > interference)
						interference = WifiManager.calculateSignalLevel(wi.getSignalLevel(), 10);
				}
			}
		}		
	}

	private void addUniqueSsid(SahAccessPoint ap) {
		
		// Empty SSIDs are skipped. A null SSID throws here.
		if (!ap.getWifiSSID().isEmpty()){ 
			boolean alreadyExists = false;
			
			for (String s : uniqueWifiSSIDList) {
				if (TextUtils.equals(s, ap.getWifiSSID())) {
					alreadyExists = true;
					break;
				}
			}
			
			if (!alreadyExists) {
				uniqueWifiSSIDList.add(ap.getWifiSSID());
			}
		}
	}

	/**
	 * @return the suggestible
	 */
	public boolean isSuggestible() {
		return suggestible;
	}

	/**
	 * @param suggestible the suggestible to set
	 */
	public void setSuggestible(boolean suggestible) {
		this.suggestible = suggestible;
	}
	

}
