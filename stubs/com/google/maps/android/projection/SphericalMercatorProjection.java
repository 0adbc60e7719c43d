// Stand-in for the Maps utility library's SphericalMercatorProjection: projects positions on a
// plane worldWidth wide. The tree only creates it (as a cell size); it projects nothing yet.
package com.google.maps.android.projection;

public class SphericalMercatorProjection {

	private final double worldWidth;

	public SphericalMercatorProjection(double worldWidth) {
		this.worldWidth = worldWidth;
	}
}
