// Stand-in for the Maps utility library's geometry Point: a point on the projected plane.
package com.google.maps.android.geometry;

public class Point {

	public final double x;
	public final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
