/*
 * Holds one device's data from a JSON object: MAC address, icon type, hostname, last-seen value,
 * and two policy summaries. One summary comes from the first element of the "timelock" array and
 * the other from the "webfilter" object. Each carries whether a custom profile is present, whether
 * a temporary override is present, and a profile type string. The constructor records whether the
 * device came from the recent list before parsing. Parsing catches JSON and null-pointer failures,
 * so a partly parsed device is still created.
 */
package eu.jalvirix.cordless.async;

import eu.jalvirix.cordless.utils.SahLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a single device
 */
public class SahEmazeDevice extends JsonParser {

	/**
	 * Stays -1 when parsing fails at or before the "lastSeen" key.
	 */
	private long lastSeen = -1;

	/**
	 * Not set by parsing; it stays 0 until setType is called.
	 */
	private int type;

	private boolean customProfPresent;
	private boolean customTempOverridden;
	private String timelockProfType;
	private boolean webProfileCustomProfPresent;
	private boolean webProfileCustomTempOverridden;
	private String webProfileType;
	private String macAddr;
	private String devIconType;
	private String hostname;
	/**
	 * Taken from the constructor argument, not from the JSON.
	 */
	private boolean recentDevice;

	public SahEmazeDevice(JSONObject json, boolean isRecentDevicelist) {
		recentDevice = isRecentDevicelist;
		parseObject(json);
	}

	/**
	 * Sets the device data from the json object received
	 */
	@Override
	protected void parseObject(JSONObject json) {
		JSONObject timeLockObj;
		JSONObject webFilterObj;
		try {
			// Keys are read in order, and a failure at any key stops parsing there. Fields read
			// earlier keep their parsed values, and the rest keep their defaults (false, null, or
			// -1 for lastSeen).
			lastSeen = ResponseTranslatorUtils.parseLong(json.getString("lastSeen"));
			macAddr = ResponseTranslatorUtils.castToString(json.getString("macaddr"));
			devIconType = ResponseTranslatorUtils.castToString(json.getString("deviceIconType"));
			hostname = ResponseTranslatorUtils.castToString(json.getString("hostname"));

			// Only the first element of "timelock" is used. An empty array throws a JSONException,
			// which leaves the timelock and webfilter fields unset.
			timeLockObj = json.getJSONArray("timelock").getJSONObject(0);
			// Values are read with get rather than getString, so castToBoolean and castToString
			// receive the raw JSON value.
			customProfPresent = ResponseTranslatorUtils.castToBoolean(timeLockObj.get("customProfilePresent"));
			customTempOverridden = ResponseTranslatorUtils.castToBoolean(timeLockObj.get("temporaryOverridePresent"));
			timelockProfType = ResponseTranslatorUtils.castToString(timeLockObj.get("profileType"));

			// Unlike timelock, webfilter is a single object rather than an array.
			webFilterObj = json.getJSONObject("webfilter");
			webProfileCustomProfPresent = ResponseTranslatorUtils.castToBoolean(webFilterObj.get("customProfilePresent"));
			webProfileCustomTempOverridden = ResponseTranslatorUtils.castToBoolean(webFilterObj.get("temporaryOverridePresent"));
			webProfileType = ResponseTranslatorUtils.castToString(webFilterObj.get("profileType"));

			SahLog.debug("SahEmazeDevice", " mac addr = " + macAddr + " dev icon type = " + devIconType + " web profile type = " + webProfileType + "timeLockProfType = " + timelockProfType);

		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setRecentDevice(boolean isRecentDevice) {
		recentDevice = isRecentDevice;
	}

	public String getWebProfileProfType() {
		return webProfileType;
	}

	public void setWebProfileCustomProfType(String profileType) {
		webProfileType = profileType;
	}

	public void setWebProfileCustomProfPresent(boolean customProfPresent) {
		webProfileCustomProfPresent = customProfPresent;
	}

	public void setWebProfileCustomTempOverridden(boolean customTempOverridden) {
		webProfileCustomTempOverridden = customTempOverridden;
	}

	public void setCustomTempOverridden(boolean customTempOverridden) {
		this.customTempOverridden = customTempOverridden;
	}

	public String getTimelockProfType() {
		return timelockProfType;
	}

	public void setCustomProfType(String customProfType) {
		this.timelockProfType = customProfType;
	}

	public void setCustomProfPresent(boolean customProfPresent) {
		this.customProfPresent = customProfPresent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getDevIconType() {
		return devIconType;
	}

	public void setDevIconType(String devIconType) {
		this.devIconType = devIconType;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

}
