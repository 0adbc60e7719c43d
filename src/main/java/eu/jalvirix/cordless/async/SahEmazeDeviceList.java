/*
 * Merges the "oldDevices" and "recentDevices" arrays of a JSON object into one list of
 * SahEmazeDevice. Old devices come first with the recent flag false, then recent ones with it
 * true. For example, 3 old and 2 recent entries give 5 devices, with indices 0 to 2 being old.
 */
package eu.jalvirix.cordless.async;

import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahEmazeDeviceList extends JsonParser {

	private ArrayList<SahEmazeDevice> deviceList = null;

	public SahEmazeDeviceList() {

	}

	public SahEmazeDeviceList(JSONObject json) {
		parseObject(json);
	}

	public void addDevice(SahEmazeDevice device) {
		if (deviceList == null) {
			deviceList = new ArrayList<SahEmazeDevice>(0);
		}

		deviceList.add(device);
	}

	public ArrayList<SahEmazeDevice> getDeviceList() {
		return this.deviceList;
	}

	@Override
	protected void parseObject(JSONObject json) {
		SahEmazeDevice emazeDevice = null;
		int i;
		// Parsing starts from a fresh empty list.
		deviceList = new ArrayList<SahEmazeDevice>();
		try {
			JSONArray oldDeviceList = json.getJSONArray("oldDevices");
			int len = oldDeviceList.length();
			if (len != 0) {

				SahLog.debug("SahEmazeDeviceList", "array_len old devices = " + len);

				for (i = 0; i < len; i++) {
					emazeDevice = (new SahEmazeDevice(oldDeviceList.getJSONObject(i), false));
					addDevice(emazeDevice);
				}
			}

			// If "recentDevices" is missing, the old devices already added remain but enabled is
			// not set.
			JSONArray recentDeviceList = json.getJSONArray("recentDevices");
			len = recentDeviceList.length();
			if (len != 0) {

				SahLog.debug("SahEmazeDeviceList", "array_len recent devices = " + len);

				for (i = 0; i < len; i++) {
					emazeDevice = (new SahEmazeDevice(recentDeviceList.getJSONObject(i), true));
					addDevice(emazeDevice);
				}
			}

			// Set only after both arrays are read, empty ones included.
			enabled = true;
		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 while the list is null, as with the no-argument constructor before any add.
	 */
	public int getSize() {
		return deviceList != null ? deviceList.size() : 0;
	}

}
