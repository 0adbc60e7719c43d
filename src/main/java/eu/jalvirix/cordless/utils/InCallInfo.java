/*
 * Holds the details of a call for the UI. Only setPaused writes a field, so the caller id, the
 * names and the numbers keep their default values.
 */
package eu.jalvirix.cordless.utils;

public class InCallInfo {

	private long callerId;
	private String remoteNumber;
	private String remoteName;
	private String phoneNumber;
	private int callState;

	public InCallInfo() {
	}

	public void setPaused(boolean paused) {
		// Paused gives state 2 and not paused gives 3.
		callState = paused ? 2
				: 3;
	}

	/**
	 * Returns -1 always, whatever the fields hold.
	 */
	public int getCallId() {return -1;}

	public String getRemoteName() {
		return remoteName;
	}

	public String getRemoteNumber() {
		return remoteNumber;
	}

	public int getCallState() {
		return callState;
	}

	public long getCallerId() {
		return callerId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
