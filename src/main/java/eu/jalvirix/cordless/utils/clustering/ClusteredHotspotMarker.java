package eu.jalvirix.cordless.utils.clustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.a.a_2;

public class ClusteredHotspotMarker implements a_2 {

	/**
	 * No position is provided yet.
	 */
	public LatLng getPosition() {

		// Always null here, so callers placing markers must handle a missing position.
		return null;
	}

	private boolean selected;

	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

}
