/*
 * Collects SahConnectedDevice entries parsed from the "devices" array of a JSON response and turns
 * them into VoxNetworkHost objects. It reuses a host already stored in the database under the same
 * id when one exists. The no-argument constructor starts with an empty list. The JSON constructor
 * leaves the list null when the array is empty or missing, so getConnectedDeviceList then returns
 * null and addDevice does nothing.
 */
package eu.jalvirix.cordless.async;

import android.content.Context;

import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.vox.VoxNetworkHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahConnectedDeviceList extends JsonParser {
	private List<SahConnectedDevice> devices = null;

	public SahConnectedDeviceList() {
		devices = new ArrayList<SahConnectedDevice>();
	}

	public SahConnectedDeviceList(JSONObject json) {
		parseObject(json);
	}

	public List<SahConnectedDevice> getConnectedDeviceList() {
		return devices;
	}

	/**
	 * Does nothing while the list is null, and skips a device the list already contains according
	 * to equals.
	 */
	public void addDevice(SahConnectedDevice device) {
		if (devices != null) {
			if (!devices.contains(device)) {
				devices.add(device);
			}
		}
	}

	@Override
	protected void parseObject(JSONObject json) {
		try {
			JSONArray devicesJsonArray = json.getJSONArray("devices");
			int len = devicesJsonArray.length();
			if (len != 0) {
				devices = new ArrayList<SahConnectedDevice>();
				for (int i = 0; i < len; i++) {
					devices.add(new SahConnectedDevice(devicesJsonArray.getJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<VoxNetworkHost> toVoxNetworkHosts(int interfaceTypeSortValue, String interfaceType) {
		List<VoxNetworkHost> toReturn = new ArrayList<VoxNetworkHost>();

		if (devices != null) {
			SahDBAdapter adapter = SahDBAdapter.getInstance((Context) null);
			for (SahConnectedDevice device : devices) {

				VoxNetworkHost newHost = adapter.getNetworkHostByMac(device.getDevId());
				// A device with no stored host becomes a new host with the given interface values.
				// A stored host keeps its other data, and its new flag, last-seen time and
				// interface values are overwritten from the device.
				if (newHost == null) {
					newHost = new VoxNetworkHost(device.getHostname(), device.getDevId(), interfaceTypeSortValue, interfaceType, device.getConnTime(),device.isNew());
				} else {
					newHost.setIsNew(device.isNew());
					newHost.setLastseen(device.getConnTime());
					newHost.setIsNew(device.isNew());
					newHost.setInterfaceType(interfaceType);
					newHost.setInterfaceTypeSortValue(interfaceTypeSortValue);
				}
				toReturn.add(newHost);
			}
		}

		return toReturn;
	}
}
