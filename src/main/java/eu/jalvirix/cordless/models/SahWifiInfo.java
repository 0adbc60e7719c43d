/*
 * Pairs one signal reading with the scan it came from; SahWifiBands passes the scan's millisecond
 * timestamp as the identifier.
 */
package eu.jalvirix.cordless.models;

/**
 * Holds the basic information about wifi interference.
 *
 *
 */
public class SahWifiInfo {
	/**
	 * This is the raw ScanResult level in dBm, averaged directly or mapped through
	 * WifiManager.calculateSignalLevel.
	 */
	private int signalLevel;
	private long scanIdentifier;
	
	public SahWifiInfo (int signalLevel, long scanIdentifier) {
		this.signalLevel = signalLevel;
		this.scanIdentifier = scanIdentifier;
	}

	public int getSignalLevel() {
		return signalLevel;
	}

	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}

	public long getScanIdentifier() {
		return scanIdentifier;
	}

	public void setScanIdentifier(long scanIdentifier) {
		this.scanIdentifier = scanIdentifier;
	}
}
