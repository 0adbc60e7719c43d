// Stand-in for Google Play services' fused location provider. No location service runs behind
// it, so there is never a last known fix.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	/** Null: the stand-in has no fix, as when the device has not located itself yet. */
	public Location getLastLocation(GoogleApiClient client) {
		return null;
	}
}
