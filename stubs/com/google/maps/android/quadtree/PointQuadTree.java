// Stand-in for the Maps utility library's PointQuadTree: a quad tree over the given bounds. The
// tree only creates it (and locks on it); it adds or searches nothing yet.
package com.google.maps.android.quadtree;

public class PointQuadTree<T> {

	private final double minX;
	private final double maxX;
	private final double minY;
	private final double maxY;

	public PointQuadTree(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}
}
