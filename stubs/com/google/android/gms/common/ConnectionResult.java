// Stand-in for Google Play services' ConnectionResult: the outcome of a connection attempt,
// an error code with SUCCESS as 0.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
