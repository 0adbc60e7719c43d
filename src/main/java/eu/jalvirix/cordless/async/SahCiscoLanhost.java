/*
 * Models one LAN host entry from a JSON response. The constructor hands the object to parseObject,
 * which copies the string fields with optString and then builds a nested Boost from the required
 * "boost" object. Boost is an inner class that reads its own enable flag and expire time the same
 * way. After construction the fields are plain properties with getters and setters.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONException;
import org.json.JSONObject;

public class SahCiscoLanhost extends JsonParser{
    private String connType;
    private String activityStatus;
    private String macAddress;
    private String ipAddress;
    private String hostName;
    private String hostType;
    private String ethernetDeviceId;
    private Boost boost;
    private boolean enable;
    /**
     * Filled only through setExpiretime; parseObject reads no expire time at host level.
     */
    private String expireTime;
    
    
    private String id;
   
    
    public SahCiscoLanhost(JSONObject jo){
	parseObject(jo);
    }
    
    public String getConnType() {
        return connType;
    }
    public void setConnType(String connType) {
        this.connType = connType;
    }
    public String getActivityStatus() {
        return activityStatus;
    }
    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }
    public String getMacAddress() {
        return macAddress;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public String getIpAddress() {
        return ipAddress;
    }
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    public String getHostName() {
        return hostName;
    }
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    public String getHostType() {
        return hostType;
    }
    public void setHostType(String hostType) {
        this.hostType = hostType;
    }
    public String getEthernetDeviceId() {
        return ethernetDeviceId;
    }
    public void setEthernetDeviceId(String ethernetDeviceId) {
        this.ethernetDeviceId = ethernetDeviceId;
    }
    public Boost getBoost() {
        return boost;
    }
    public void setBoost(Boost boost) {
        this.boost = boost;
    }
    
    //BoostAction
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    
    public String getExpiretime() {
        return expireTime;
    }
    public void setExpiretime(String expiretime) {
        this.expireTime = expiretime;
    }
   
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Inner, non-static class, so each Boost belongs to the enclosing host that created it. A
     * missing "enable" key reads as false and a missing "expire_time" as null.
     */
    public class Boost extends JsonParser{
	public Boost(JSONObject jo){
	    parseObject(jo);
	}
	
	private boolean enable;
	private String expireTime;
	
	//CONST
	private final String ENABLE = "enable";
	private final String EXP_TIME = "expire_time";
	
	public String getExpireTime() {
	    return this.expireTime;
	}
	
	public void setExpireTime(String expireTime) {
	   this.expireTime = expireTime;
	}
	
	public boolean isEnable() {
	    return this.enable;
	}
	
	public void setEnable(boolean enable) {
	   this.enable = enable;
	}
	protected void parseObject(JSONObject jo) {
	    try {
	    	setEnable(jo.optBoolean(ENABLE, false));
	    	setExpireTime(jo.optString(EXP_TIME, null));
	    	
	    } catch (NullPointerException e) {
	    	e.printStackTrace();
	    }
	}
    }
 
  
    
  
    
    /**
     * optString never throws for a missing key, so every string field is set, possibly to null,
     * before the boost lookup. If "boost" is missing or is not an object, getJSONObject throws,
     * the trace is printed and boost stays null while the other fields keep their values. A null
     * jo fails on the first line and leaves every field null.
     */
    protected void parseObject(JSONObject jo){
	try {
	    setConnType(jo.optString("conn_type", null));
	    setActivityStatus(jo.optString("activity_status", null));
	    setEthernetDeviceId(jo.optString("ethernet_device_id", null));
	    setMacAddress(jo.optString("mac_address", null));
	    setIpAddress(jo.optString("ip_address", null));
	    setHostName(jo.optString("host_name", null));
	    setHostType(jo.optString("host_type", null));
	    setId(jo.optString("id", null));
	   
	    JSONObject boost = jo.getJSONObject("boost");
	    setBoost(new Boost(boost));
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }
    
    
}
