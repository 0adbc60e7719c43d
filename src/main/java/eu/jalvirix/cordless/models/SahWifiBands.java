/*
 * Turns raw Wi-Fi scan results into access-point records and per-channel quality scores for the
 * 2.4 GHz and 5 GHz bands, and keeps channel locks in preferences. Callers run initChannels and
 * reset, or restoreState, first. Each scan's results are then added after recordScan. update runs
 * the pipeline in order: it classifies own versus foreign access points, takes each channel's
 * strongest foreign level, rescales it against the own access point, copies neighbour values,
 * computes quality, and normalises it per band to 1–11. The two-element arrays use index 0 for 2.4
 * GHz and index 1 for 5 GHz.
 */
package eu.jalvirix.cordless.models;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds the wifi bands information.
 *
 *
 */
public class SahWifiBands {

	/**
	 * Position i in each list holds the channel at position i of channels2_4GHz or channels5GHz.
	 * The per-channel loops rely on this, and both lists stay null until initChannels runs.
	 */
	private List<SahWifiChannel> wifiChannelList_2_4GHz;
	private List<SahWifiChannel> wifiChannelList_5GHz;
	private int[] channelVisibleCount = new int[]{0,0};
	private float[] qualityMin = new float[]{0f, 0f};
	private float[] qualityMax = new float[]{0f, 0f};
	/**
	 * These are the user's own router channels per band, set by initChannels. shouldShow and the
	 * guest and hotspot checks compare scanned channels against them.
	 */
	private int[] ownChannels = new int[]{0,0};
	private String mySSID;
	private List<Long> scanTimes;
	private int scanNumber;
	/**
	 * This stays null until the first recordScan. addScanResult unboxes it into SahWifiInfo's long
	 * parameter, so recordScan must run before any result is added.
	 */
	private Long lastScanTime;
	private SahAccessPoint myAccessPoint;
	private List<SahAccessPoint> accessPointList;
	private boolean scanned;
	private VoxPreferences prefs;
	// Supported wifi channels in 2.4 GHz band
	public static final int[] channels2_4GHz = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	// Supported wifi channels in 5 GHz band
	public static final int[] channels5GHz = new int[] { 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140 };
	/**
	 * Both tables run parallel to channels5GHz, and only the first four 5 GHz channels (36–48)
	 * start visible and suggestible.
	 */
	private static final boolean[] defaultVisible5GHz = new boolean[]{true, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};	
	private static final boolean[] defaultSuggestible5GHz = new boolean[]{true, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
	
	/**
	 * The constructor builds no lists. initChannels and reset, or restoreState, must run before
	 * addScanResult or update.
	 */
	public SahWifiBands(Context ctx) {
		prefs = new VoxPreferences(ctx);
		scanned = false;
	}
	
	public List<SahWifiChannel> getWifiChannelList_2_4GHz() {
		return wifiChannelList_2_4GHz;
	}
	
	public List<SahWifiChannel> getWifiChannelList_5GHz() {
		return wifiChannelList_5GHz;
	}
	
	public int getChannelVisibleCount_2_4GHz() {
		return channelVisibleCount[0];
	}
	
	public int getChannelVisibleCount_5GHz() {
		return channelVisibleCount[1];
	}
	
	/**
	 * The scan's timestamp becomes the identifier stamped on every measurement added until the
	 * next call. scanNumber is also advanced by tryStartScan.
	 */
	public void recordScan() {
		lastScanTime = System.currentTimeMillis();
		scanNumber++;
		if (scanTimes == null)
			scanTimes = new ArrayList<Long>();
		scanTimes.add(lastScanTime);
	}
	
	public void addScanResult(ScanResult sr, int chann) {
		// The flag is set as soon as any 5 GHz result arrives and is never cleared.
		if (Util.isFiveGhzChannel(chann))
			scanned = true;
		
		boolean found = false;
		// Access points are matched by BSSID with a linear search. A known access point gets the
		// new measurement and takes the latest SSID, since hidden networks may report an empty
		// one.
		int i = 0, len = accessPointList.size();
		SahAccessPoint ap;
		while (i<len && !found) {
			ap = accessPointList.get(i);
			if (TextUtils.equals(sr.BSSID, ap.getWifiBSSID())) {
				ap.addWifiInfo(new SahWifiInfo(sr.level, lastScanTime), chann);
				ap.setWifiSSID(sr.SSID);
				found = true;
			}
			i++;
		}
		if (!found) {
			ap = new SahAccessPoint(sr.SSID, sr.BSSID, chann);
			// New APs start as interference unless hidden, until updateInterference classifies them.
			ap.setIsInterference(shouldShow(sr.SSID,chann));
			accessPointList.add(ap);
			ap.addWifiInfo(new SahWifiInfo(sr.level, lastScanTime), chann);
			// Only a newly created access point can become the own one, and a later new match
			// overwrites an earlier one. When initChannels received null, mySSID is "", so an
			// access point with an empty SSID would be picked.
			if (TextUtils.equals(ap.getWifiSSID(), mySSID)) {
				myAccessPoint = ap;
			}
		}	
	}
	
	/**
	 * Returns false for the user's SSID on the own channel of the matching band. It also returns
	 * false for the guest SSID or the fixed hotspot SSID on either own channel when that feature
	 * is enabled. Everything else returns true.
	 */
	private boolean shouldShow(String ssid, int chann) {
		boolean toShow = true;
		if ((mySSID != null && TextUtils.equals(mySSID, ssid)) && 
			((chann == ownChannels[0] && Util.is24GhzChannel(chann)) || 
			(chann == ownChannels[1] && Util.isFiveGhzChannel(chann))))
			toShow = false;
		else 
			if (isVodafoneWifi(ssid, chann) || isGuestWifi(ssid, chann))
				toShow = false;
			else 
				toShow = true;
		return toShow;
	}
	
	private boolean isGuestWifi(String ssid, int channel) {
		return (CordlessApplication.getInstance().getGuestWifiSSID() != null && CordlessApplication.getInstance().getGuestWifiSSID().equals(ssid)) 
				&& (channel == ownChannels[0] || 
				channel == ownChannels[1]) && CordlessApplication.getInstance().isGuestWifiEnabled();
	}

	private boolean isVodafoneWifi(String ssid, int channel) {
		
		// Matches a fixed hotspot SSID literal, but only on one of the own channels and only while
		// the application reports that service as enabled.
		return "Vodafone-WiFi".equals(ssid) 
				&& (channel == ownChannels[0] || 
				channel == ownChannels[1]) && CordlessApplication.getInstance().isFonStatusEnabled();
	}
	
	public boolean hasEnoughScans() {
		// Becomes true from the third recorded scan on.
		return (scanNumber > 2);
	}
	
	/**
	 * The order matters. Rescaling needs the raw per-channel maxima, neighbour copies need the
	 * rescaled values, and normalisation needs the minimum and maximum gathered just before it.
	 */
	public void update() {
		updateInterference();
		assignAccessPoints();
		computeInterference();
		updateNeighbourInterference();
		updateQualityRange();
		applyQualityRange();
	}
	
	public void initChannels(String ssid, int chann_2_4GHz, int chann_5GHz) {
		
		// A null SSID becomes "", so later equality checks never see null.
		if (ssid != null) {
			mySSID = ssid;
		}
		else {
			mySSID = "";
		}
		
		ownChannels[0] = chann_2_4GHz;
		ownChannels[1] = chann_5GHz;

		// Populate 2.4GHz wifi channels list
		wifiChannelList_2_4GHz = new ArrayList<SahWifiChannel>();
		// Both counters restart here. With the default tables, 2.4 GHz ends at 13 visible channels
		// and 5 GHz at 4.
		channelVisibleCount[0] = 0;
		channelVisibleCount[1] = 0;
		for (int i : channels2_4GHz) {
			wifiChannelList_2_4GHz.add(new SahWifiChannel(i,true,true));
			channelVisibleCount[0]++;
		}
	 
		// Populate 5GHz wifi channels list
		wifiChannelList_5GHz = new ArrayList<SahWifiChannel>();
		for (int i = 0, len = channels5GHz.length; i < len; i++) {
			wifiChannelList_5GHz.add(new SahWifiChannel(channels5GHz[i],defaultVisible5GHz[i],defaultSuggestible5GHz[i]));
			if (defaultVisible5GHz[i])
				channelVisibleCount[1]++;
		}
		
	}
	
	/**
	 * Clears the access-point state only. The channel lists, lastScanTime and the scanned flag are
	 * left as they were.
	 */
	public void reset() {
		myAccessPoint = null;
		scanNumber = 0;
		scanTimes = new ArrayList<Long>();
		accessPointList = new ArrayList<SahAccessPoint>();
	}
	
	public void updateInterference() {
		String patternStr;
		Pattern pattern;
		if (myAccessPoint != null) {
			// access points whose BSSID differs from ours only in the last digits belong to our own router
			patternStr = "[0-9a-z]{2}:" + myAccessPoint.getWifiBSSID().substring(3, 13) + "[0-9a-z]:[0-9a-z]{2}";
			// Worked example: own BSSID 00:11:22:33:44:55 gives
			// "[0-9a-z]{2}:11:22:33:4[0-9a-z]:[0-9a-z]{2}", so 02:11:22:33:4a:01 counts as own.
			// The character classes accept lowercase only, and the own BSSID must be at least 13
			// characters long.
			pattern = Pattern.compile(patternStr);
			for (SahAccessPoint ap : accessPointList) {				
				if (pattern.matcher(ap.getWifiBSSID()).matches()) {
					ap.setIsInterference(false);
				}
				else {
					ap.setIsInterference(true);					
				}
			}
			// The own access point's 5 GHz channel becomes suggestible even when the default table
			// marks it otherwise.
			if (Util.isFiveGhzChannel(myAccessPoint.getChannel())) {
				int index = Util.channel5GhzToIndex(myAccessPoint.getChannel());
				wifiChannelList_5GHz.get(index).setSuggestible(true);
			}
		}
	}
	
	private void assignAccessPoints() {
		// Each channel's interference is rebuilt from only the access points whose channel exactly
		// equals it.
		for (int i = 0, len = channels2_4GHz.length; i < len ; i++) {
			List<SahAccessPoint> l = getAccessPointsOnChannel(channels2_4GHz[i]);
			wifiChannelList_2_4GHz.get(i).updateInterference(l);
		}
		for (int i = 0, len = channels5GHz.length; i < len ; i++) {
			List<SahAccessPoint> l = getAccessPointsOnChannel(channels5GHz[i]);
			wifiChannelList_5GHz.get(i).updateInterference(l);
		}
	}
	
	/**
	 * Neighbour values are read after computeInterference has rescaled them. Channels at either
	 * end of a band use 0 for the missing neighbour.
	 */
	private void updateNeighbourInterference() {
		int numChannels;
		
		numChannels = channels2_4GHz.length;
		for (int i = 0; i < numChannels; i++) {
			float prev = (i > 0) ? wifiChannelList_2_4GHz.get(i-1).getInterference() : 0;
			float next = (i < numChannels-1) ? wifiChannelList_2_4GHz.get(i+1).getInterference() : 0;
			wifiChannelList_2_4GHz.get(i).setInterferencePrev(prev);
			wifiChannelList_2_4GHz.get(i).setInterferenceNext(next);
		}
		numChannels = channels5GHz.length;		
		for (int i = 0; i < numChannels; i++) {
			float prev = (i > 0) ? wifiChannelList_5GHz.get(i-1).getInterference() : 0;
			float next = (i < numChannels-1) ? wifiChannelList_5GHz.get(i+1).getInterference() : 0;
			wifiChannelList_5GHz.get(i).setInterferencePrev(prev);
			wifiChannelList_5GHz.get(i).setInterferenceNext(next);
		}		
	}
	
	private void computeInterference() {
		float b;
		
		if (myAccessPoint != null) {
			// a is the own access point's mean level on a 10-step scale (0–9). A channel's
			// interference is its strongest foreign level on that scale, or −1 when there is none.
			// Nothing is rescaled when the own access point is unknown.
			float a = myAccessPoint.getAverageSignalLevel(10);			
			for (int i = 0, len = channels2_4GHz.length; i < len ; i++) {
				b = a - wifiChannelList_2_4GHz.get(i).getInterference();
				b = scaleInterference(b,a);
				wifiChannelList_2_4GHz.get(i).setInterference(b);
			}
			for (int i = 0, len = channels5GHz.length; i < len ; i++) {
				b = a - wifiChannelList_5GHz.get(i).getInterference();
				b = scaleInterference(b, a);
				wifiChannelList_5GHz.get(i).setInterference(b);
			}		
		}
	}
	
	/**
	 * x is the own level minus the channel's interference. Worked example with a = 6: interference
	 * 3 gives x = 3 and 5 − 15/6 = 2.5; interference 8 gives x = −2 and 5 + 10/4 = 7.5; an empty
	 * channel (−1) gives x = 7 and about −0.83. Float division makes a = 0 yield infinity or NaN
	 * when x ≥ 0.
	 */
	private float scaleInterference (float x, float a) {
		float b =0;
		
		//here we will apply non linear scaling to ensure that we spread values in good scale.
		if (x >= 0)
			b = (5-((5*x)/a));
		else 
			b = (5+((5*(-x))/(10-a)));
		return b;
	}
	
	private void updateQualityRange(){
		// The ±1000 sentinels start the search. Quality is computed for every channel, but only
		// visible channels set the band's range.
		qualityMin[0] = 1000;
		qualityMin[1] = 1000;
		qualityMax[0] = -1000;
		qualityMax[1] = -1000;
		float q;
		
		for (int i = 0, len = channels2_4GHz.length; i < len; i++) {
			q = wifiChannelList_2_4GHz.get(i).computeQuality();
			if (wifiChannelList_2_4GHz.get(i).isToShow()) {
				if (q < qualityMin[0])
					qualityMin[0] = q;
				if (q > qualityMax[0])
					qualityMax[0] = q;
			}
		}
		for (int i = 0, len = channels5GHz.length; i < len; i++) {
			q = wifiChannelList_5GHz.get(i).computeQuality();
			if (wifiChannelList_5GHz.get(i).isToShow()) {
				if (q < qualityMin[1])
					qualityMin[1] = q;
				if (q > qualityMax[1])
					qualityMax[1] = q;
			}
		}
	}
	
	private void applyQualityRange() {
		// Worked example: with min 2, max 7 and quality 4.5, the result is (2.5/5)·10 + 1 = 6. If
		// every visible channel has the same quality, the float division by zero yields NaN or
		// infinity.
		for (int i = 0, len = channels2_4GHz.length; i < len; i++) 
			wifiChannelList_2_4GHz.get(i).normalizeQuality(qualityMin[0], qualityMax[0]);
		for (int i = 0, len = channels5GHz.length; i < len; i++) 
			wifiChannelList_5GHz.get(i).normalizeQuality(qualityMin[1], qualityMax[1]);
	}
	
	public void clearAccessPoints() {
		accessPointList.clear();
	}
	
	/**
	 * Access points whose channel was stored as −1 match no channel and are never assigned.
	 */
	private List<SahAccessPoint> getAccessPointsOnChannel(int chann) {
		List<SahAccessPoint> list = new ArrayList<SahAccessPoint>();
		for (SahAccessPoint ap : accessPointList)
			if (ap.getChannel() == chann)
				list.add(ap);
		return list;
	}
	
	public boolean isScanned() {
		return scanned;
	}

	public SahAccessPoint getMyAccessPoint() {
		return myAccessPoint;
	}

	public void setMyAccessPoint(SahAccessPoint myAccessPoint) {
		this.myAccessPoint = myAccessPoint;
	}
	
	/**
	 * Band 0 is 2.4 GHz and band 1 is 5 GHz. A band stays locked while the current time is at or
	 * before the stored expiry, and any other band value is never locked.
	 */
	public boolean isChannelLocked(int band) {

		long lockTime = 0;
		if(band == 0) {
			lockTime = prefs.getLockTimeChannel_2_4GHz();
		} else if(band == 1) {
			lockTime = prefs.getLockTimeChannel_5GHz();
		} else {
			return false;
		}
		
		if (new Date().getTime() <= lockTime) {
			return true;
		}
		
			return false;
	}
	
	public int getLockedChannel(int band) {

		if (band == 0) {
			// The stored channel is returned even after the lock has expired, so callers check
			// isChannelLocked first.
			return prefs.getLockNameChannel_2_4GHz();
		} else if (band == 1) {
			return prefs.getLockNameChannel_5GHz();
		}

		return -1;
	}

	/**
	 * Locks the given channel for 10 minutes.
	 */
	public void lockBand(int c) {

		// The expiry is the current time plus 10 minutes. A channel in neither band leaves
		// preferences untouched.
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.MINUTE, 10);

		if (Util.is24GhzChannel(c)) {
			prefs.setLockTimeChannel_2_4GHz(calendar.getTimeInMillis());
			prefs.setLockNameBand_2_4GHz(c);
		} else if (Util.isFiveGhzChannel(c)) {
			prefs.setLockTimeChannel_5GHz(calendar.getTimeInMillis());
			prefs.setLockNameBand_5GHz(c);
		}
	}
	

	public List<SahAccessPoint> getAccessPointList() {
		return accessPointList;
	}

	public void setAccessPointList(List<SahAccessPoint> accessPointList) {
		this.accessPointList = accessPointList;
	}
	
	/**
	 * Returns null when the access-point list has never been created, otherwise a new filtered
	 * list on each call.
	 */
	public List<SahAccessPoint> getAccessPointList_2_4GHz() {
		if (accessPointList == null) 
			return null;
		
		List<SahAccessPoint> filteredList = new ArrayList<SahAccessPoint>();
		for (SahAccessPoint ap : accessPointList) {
			if (Util.is24GhzChannel(ap.getChannel()))
				filteredList.add(ap);
		}
		return filteredList;
	}
	
	public List<SahAccessPoint> getAccessPointList_5GHz() {
		if (accessPointList == null) 
			return null;
		
		List<SahAccessPoint> filteredList = new ArrayList<SahAccessPoint>();
		for (SahAccessPoint ap : accessPointList) {
			if (Util.isFiveGhzChannel(ap.getChannel()))
				filteredList.add(ap);
		}
		return filteredList;
	}

	public int getScanNumber() {
		return scanNumber;
	}

	/**
	 * At most two starts are granted. This shares the counter that recordScan increments.
	 */
	public boolean tryStartScan() {	
		if(scanNumber < 2) {
			scanNumber++;
			return true;
		}
		
		return false;
	}
	
	public void saveState(Bundle bundle){
		bundle.putInt("WIFI_BANDS_SCAN_NUMBER_TAG", scanNumber);		
		// Only the scan count and the access-point list are saved. On restore, myAccessPoint,
		// scanTimes and the channel lists keep whatever they held before.
		String json = new Gson().toJson(accessPointList);
		bundle.putString("WIFI_BANDS_ACCESS_POINT_LIST_TAG", json);
	}
	
	public void restoreState(Bundle bundle){		
		scanNumber = bundle.getInt("WIFI_BANDS_SCAN_NUMBER_TAG", 0);
	
		String json = bundle.getString("WIFI_BANDS_ACCESS_POINT_LIST_TAG", null);
		if (json != null) {
			accessPointList = new Gson().fromJson(json, new TypeToken<List<SahAccessPoint>>(){}.getType());
		}else{
			accessPointList = new ArrayList<SahAccessPoint>();
		}
	}
	
}
