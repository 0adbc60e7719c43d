// Stand-in for the Maps utility library's ClusterItem: an item with a map position that can be
// clustered.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
