/*
 * Holds five integer counters read from the keys "mcn", "vm", "guestWifi", "conn_dev" and
 * "camera_motion" of a JSON object through the inherited parseObject hook. No constructor is
 * declared here, so the counters stay 0 until parseObject runs or a setter is called.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONException;
import org.json.JSONObject;

public class SahPartialCounters extends JsonParser {
	private int mcn = 0;
	private int vm = 0;
	private int guestwifi = 0;
	private int connDev = 0;
	private int cameraNotif = 0;

	public int getMcn() {
		return mcn;
	}

	public void setMcn(int mcn) {
		this.mcn = mcn;
	}

	public int getVm() {
		return vm;
	}

	public void setVm(int vm) {
		this.vm = vm;
	}

	public int getGuestwifi() {
		return guestwifi;
	}

	public void setGuestwifi(int guestwifi) {
		this.guestwifi = guestwifi;
	}

	public int getConnDev() {
		return connDev;
	}

	public void setConnDev(int connDev) {
		this.connDev = connDev;
	}

	public int getCameraNotif() {
		return cameraNotif;
	}

	public void setCameraNotif(int cameraNotif) {
		this.cameraNotif = cameraNotif;
	}
	
	@Override
	protected void parseObject(JSONObject json) {
		// Keys are read in order, and a missing key stops parsing there. Counters before it hold
		// parsed values, and the rest keep their previous values.
		try {
			setMcn(ResponseTranslatorUtils.parseInteger(json.getString("mcn")));
			
			setVm(ResponseTranslatorUtils.parseInteger(json.getString("vm")));
			setGuestwifi(ResponseTranslatorUtils.parseInteger(json.getString("guestWifi")));
			setConnDev(ResponseTranslatorUtils.parseInteger(json.getString("conn_dev")));
			setCameraNotif(ResponseTranslatorUtils.parseInteger(json.getString("camera_motion")));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
