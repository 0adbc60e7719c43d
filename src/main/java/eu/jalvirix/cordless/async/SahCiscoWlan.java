/*
 * Holds one wireless network's settings, parsed from a JSON object in the constructor. Each field
 * is read through the cast helpers. A static flag records whether the last parsed object carried
 * an expire time; it is shared by every instance and read through hasExpireTime.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONException;
import org.json.JSONObject;

public class SahCiscoWlan extends JsonParser{

    private String wepKey;
    private String bssid;
    private String frequencyBand;
    private String encryptionMode;
    private String ssid;
    private String securityType;
    private String expireTime;
    private boolean enable;
    private boolean autoChannelEnable;
    private boolean autoChannelRescan;
    private String networkType;
    
    /**
     * Rewritten by every parse, so after two networks are parsed it reflects only the second.
     */
    private static boolean expireTimeSet;
    
    public SahCiscoWlan(JSONObject jo){
	parseObject(jo);
    }
    
    protected void parseObject(JSONObject jo) {
   
	// Keys are read in order, and all but wep_key and expire_time are required. The first missing
	// one throws: for example, a missing "ssid" leaves ssid, security type, expire time, the flags
	// and network type at their defaults, while bssid, band and encryption mode are already set.
	try {
		// wep_key is optional
		   if(jo.has("wep_key")){
		       setWep_key(ResponseTranslatorUtils.castToString(jo.getString("wep_key")));
		   }
		   
		setBssid(ResponseTranslatorUtils.castToString(jo.getString("bssid")));
		setFrequency_band(ResponseTranslatorUtils.castToString(jo.getString("frequency_band")));
		setEncryption_mode(ResponseTranslatorUtils.castToString(jo.getString("encryption_mode")));
		setSsid(ResponseTranslatorUtils.castToString(jo.getString("ssid")));
		setSecurity_type(ResponseTranslatorUtils.castToString(jo.getString("security_type")));
		// When the key is absent the field is cleared to null and the flag reset; when it is
		// present, optString supplies its text.
		if (jo.has("expire_time")) {
		    setExpire_time(ResponseTranslatorUtils.castToString(jo.optString("expire_time")));
		    expireTimeSet = true;
		} else {
			expireTimeSet = false;
			setExpire_time(null);
		}
		// getBoolean yields a primitive that is boxed for castToBoolean and unboxed again by the
		// setter; a value that cannot be read as a boolean throws and stops parsing here.
		setEnable(ResponseTranslatorUtils.castToBoolean(jo.getBoolean("enable")));
		setAuto_channel_enable(ResponseTranslatorUtils.castToBoolean(jo.getBoolean("auto_channel_enable")));
		setAuto_channel_rescan(ResponseTranslatorUtils.castToBoolean(jo.getBoolean("auto_channel_rescan")));
		setNetworkType(ResponseTranslatorUtils.castToString(jo.getString("network_type")));
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	} 
	
    }
        
    public static boolean hasExpireTime() {
	return expireTimeSet;
    }
    
    public String getWep_key() {
        return wepKey;
    }
    
    public void setWep_key(String wlean) {
        this.wepKey = wlean;
    }
    
    public String getBssid() {
        return bssid;
    }
    
    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
    
    public String getFrequency_band() {
        return frequencyBand;
    }
    public void setFrequency_band(String frequency) {
        this.frequencyBand = frequency;
    }
    public String getEncryption_mode() {
        return encryptionMode;
    }
    public void setEncryption_mode(String encryption) {
        this.encryptionMode = encryption;
    }
    public String getSsid() {
        return ssid;
    }
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
    public String getSecurity_type() {
        return securityType;
    }
    public void setSecurity_type(String secType) {
        this.securityType = secType;
    }
    public String getExpire_time() {
        return expireTime;
    }
    public void setExpire_time(String expire) {
        this.expireTime = expire;
    }
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    
    public void setAuto_channel_enable(boolean auto_chan){
	this.autoChannelEnable = auto_chan;
    }
    public void setAuto_channel_rescan(boolean auto_chanscan){
	this.autoChannelRescan = auto_chanscan;
    }

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
       
}
