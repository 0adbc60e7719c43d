package eu.jalvirix.cordless.models;

/**
 * Holds the information of a "send-to" forwarding rule.
 *
 *
 */
public class SahForwardingRule {

	private String voxSSID; // WiFi SSID that this rule applies to
	private String voxPhoneNumber; // associated phone number of the SSID 
	private String voxSerialNumber; // serial number of the Vox device
	
	public SahForwardingRule (String voxSSID, String voxPhoneNumber, String voxSerialNumber) {
		this.voxSSID = voxSSID;
		this.voxPhoneNumber = voxPhoneNumber;
		this.voxSerialNumber = voxSerialNumber;
	}
	
	/**
	 * Empty strings instead of null, so the getters return null only if a setter is given null.
	 */
	public SahForwardingRule () {
		this.voxSSID = "";
		this.voxPhoneNumber = "";
		this.voxSerialNumber = "";
	}
	
	public String getVoxSSID() {
		return voxSSID;
	}
	public void setVoxSSID(String voxSSID) {
		this.voxSSID = voxSSID;
	}
	public String getVoxPhoneNumber() {
		return voxPhoneNumber;
	}
	public void setVoxPhoneNumber(String voxPhoneNumber) {
		this.voxPhoneNumber = voxPhoneNumber;
	}
	public String getVoxSerialNumber() {
		return voxSerialNumber;
	}
	public void setVoxSerialNumber(String voxSerialNumber) {
		this.voxSerialNumber = voxSerialNumber;
	}

}
