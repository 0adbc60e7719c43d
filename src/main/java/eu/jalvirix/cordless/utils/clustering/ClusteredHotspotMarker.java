/*
 * Map cluster item that records a selection flag; getPosition returns null, so it gives the
 * clustering code no coordinates.
 */
package eu.jalvirix.cordless.utils.clustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusteredHotspotMarker implements ClusterItem {

	/**
	 * No position is provided yet.
	 */
	public LatLng getPosition() {

		return null;
	}

	private boolean selected;

	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

}
