/*
 * Plain mutable holder for a device's MAC address, host name and two profile names, with one
 * getter and one setter per field and no validation.
 */
package eu.jalvirix.cordless.models;

/**
 * Contains the unique attributes of a device to identify it.
 *
 *
 */
public class DeviceData {
	/**
	 * All four fields start as null until their setter runs, and the setters store whatever they
	 * are given, including null or empty strings.
	 */
	private String macAddress;
	private String hostName;
	private String timelockProfile;
	private String webProfile;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getTimelockProfile() {
		return timelockProfile;
	}

	public void setTimelockProfile(String timelockProfile) {
		this.timelockProfile = timelockProfile;
	}

	public String getWebProfile() {
		return webProfile;
	}

	public void setWebProfile(String webProfile) {
		this.webProfile = webProfile;
	}
	
}
