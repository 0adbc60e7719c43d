/*
 * Caches the device's best observed Wi-Fi figures: maximum link speed, maximum throughput per
 * band, peak signal level per channel, and whether 5 GHz is supported. Values are loaded from
 * VoxPreferences in the constructor. Each setter only raises a value as a high-water mark and
 * writes the raise straight back to preferences. getRelativeSignal turns a channel's stored peak
 * into a score against that band's maximum throughput.
 */
package eu.jalvirix.cordless.models;

import android.content.Context;

import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * Holds information about the device.
 *
 *
 */
public class SahDeviceInfo {
	private float linkSpeedMax;
	private float throughputMax_2_4GHz;
	private float throughputMax_5GHz;
	private float[] signalLevels2_4GHz;
	private float[] signalLevels5GHz;
	private boolean band5GHzSupported;
	private VoxPreferences preferences;
	
	/**
	 * Each length must not exceed the matching SahWifiBands channel table, which holds 13 channels
	 * for 2.4 GHz and 19 for 5 GHz. Otherwise the loading loop throws
	 * ArrayIndexOutOfBoundsException. The arrays must also cover every index that Util's
	 * channel-to-index mapping returns for updateSignalLevel.
	 */
	public SahDeviceInfo(Context context, int length_2_4GHz, int length_5GHz) {
		preferences = new VoxPreferences(context);
		linkSpeedMax = preferences.getLinkSpeedMax();
		throughputMax_2_4GHz = preferences.getThroughputMax_2_4GHz();
		throughputMax_5GHz = preferences.getThroughputMax_5GHz();
		band5GHzSupported = preferences.getIsBand5ghzSupported();
		signalLevels2_4GHz = new float[length_2_4GHz];
		signalLevels5GHz = new float[length_5GHz];
		for (int i = 0; i < length_2_4GHz; i++) {
			signalLevels2_4GHz[i] = preferences.getSignalLevelMax_2_4GHz(SahWifiBands.channels2_4GHz[i]);
		}
		for (int i = 0; i < length_5GHz; i++) {
			signalLevels5GHz[i] = preferences.getSignalLevelMax_5GHz(SahWifiBands.channels5GHz[i]);
		}
	}

	public float getLinkSpeedMax() {
		return linkSpeedMax;
	}

	public void setLinkSpeedMax(float linkSpeedMax) {
		// Only a strictly larger value is kept and persisted. For example, with 54 stored, 72
		// replaces it, and a later 65 is ignored.
		if (linkSpeedMax > this.linkSpeedMax) {
			this.linkSpeedMax = linkSpeedMax;
			preferences.setLinkSpeedMax(linkSpeedMax);
		}
	}

	public float getThroughputMax_2_4GHz() {
		return throughputMax_2_4GHz;
	}
	
	public float getThroughputMax_5GHz() {
		return throughputMax_5GHz;
	}
	
	public void setThroughputMax_2_4GHz(float throughputMax_2_4GHz) {
		// The same high-water rule applies per band: equal or lower throughput never overwrites
		// the cached or persisted maximum.
		if (throughputMax_2_4GHz > this.throughputMax_2_4GHz) {
			this.throughputMax_2_4GHz = throughputMax_2_4GHz;
			preferences.setThroughputMax_2_4GHz(throughputMax_2_4GHz);
		}
	}
	
	public void setThroughputMax_5GHz(float throughputMax_5GHz) {
		if (throughputMax_5GHz > this.throughputMax_5GHz) {
			this.throughputMax_5GHz = throughputMax_5GHz;
			preferences.setThroughputMax_5GHz(throughputMax_5GHz);
		}
	}
	
	public boolean isBand5GHzSupported() {
		return band5GHzSupported;
	}

	public void setIsBand5GHzSupported(boolean band5GHzSupported) {
		// Once support has been recorded as true it is never cleared. While it is false, any value
		// passed in is stored and rewritten to preferences.
		if(this.band5GHzSupported != true) {
			this.band5GHzSupported = band5GHzSupported;
			preferences.setIsBand5ghzSupported(band5GHzSupported);
		}
	}
	
	public void updateSignalLevel(float signalLevel, int channel) {	
		
		// The channel picks the band array through Util's index mapping, and a peak is stored only
		// when it exceeds the current one. Channels in neither band are ignored.
		if (Util.is24GhzChannel(channel) && signalLevel > signalLevels2_4GHz[Util.channel24GhzToIndex(channel)]) {
			signalLevels2_4GHz[Util.channel24GhzToIndex(channel)] = signalLevel;
			preferences.setSignalLevelMax_2_4GHz(channel, signalLevel);
		}
		else if (Util.isFiveGhzChannel(channel) && signalLevel > signalLevels5GHz[Util.channel5GhzToIndex(channel)]) {
			signalLevels5GHz[Util.channel5GhzToIndex(channel)] = signalLevel;
			preferences.setSignalLevelMax_5GHz(channel, signalLevel);
		}
		
	}

	/**
	 * 
	 * @param channel wifi channel whose stored signal level is used.
	 * @return a relative throughput value for the signal level stored for the given channel.
	 */
	public float getRelativeSignal(int channel) {
		float signalQuality = 0.0f;
		
		if (Util.is24GhzChannel(channel) && signalLevels2_4GHz[Util.channel24GhzToIndex(channel)] > 0 && throughputMax_2_4GHz > 0) {
			// Scores the stored level against the band's throughput maximum as 9·level/max − 5.
			// For example, level 30 with max 60 gives −0.5, and level equal to max gives 4. The
			// result stays 0 when the channel is in neither band or either value is not positive.
			signalQuality = 9 * signalLevels2_4GHz[Util.channel24GhzToIndex(channel)] / this.throughputMax_2_4GHz - 5;
		}
		
		else if (Util.isFiveGhzChannel(channel) && signalLevels5GHz[Util.channel5GhzToIndex(channel)] > 0 && throughputMax_5GHz > 0){
			signalQuality = 9 * signalLevels5GHz[Util.channel5GhzToIndex(channel)] / this.throughputMax_5GHz - 5;
		}
		
		return signalQuality;
	}
}
