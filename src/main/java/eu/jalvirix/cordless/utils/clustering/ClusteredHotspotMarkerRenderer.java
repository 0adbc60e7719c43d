/*
 * Hotspot marker renderer that inherits all drawing from the library's default cluster renderer
 * and passes its context, map and manager straight through. Beyond that, it keeps two static
 * integer settings and exposes a stored camera position.
 */
package eu.jalvirix.cordless.utils.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ClusteredHotspotMarkerRenderer extends DefaultClusterRenderer<ClusteredHotspotMarker> {

	private static int clusterRadius = 70;
	private static int maxClusterZoomDistance = 1000;

	private CameraPosition lastCameraPosition;

	public ClusteredHotspotMarkerRenderer(Context context, GoogleMap map, ClusterManager<ClusteredHotspotMarker> clusterManager) {
		super(context, map, clusterManager);
	}

	public CameraPosition getLastCameraPosition() {
		return lastCameraPosition;
	}

}
