// Stand-in for the charting library's LineDataSet: one line series and how it is drawn (width,
// straight or cubic, point circles, filled area below).
package eu.jalvirix.cordless.utils.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet {

	private float lineWidth = 1f;
	private boolean drawCubic;
	private float cubicIntensity = 0.2f;
	private boolean drawCircles = true;
	private int circleColor = Color.rgb(140, 234, 255);
	private float circleSize = 4f;
	private boolean drawFilled;
	private int fillColor = Color.rgb(140, 234, 255);
	private int fillAlpha = 85;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * Any width is kept here, while the library clamps the line width to between 0.2 and 10 dp.
	 */
	public void setLineWidth(float widthDp) {
		lineWidth = widthDp;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	public boolean isDrawCubicEnabled() {
		return drawCubic;
	}

	/** How far the curve's control points reach towards the neighbours, 0.05 to 1. */
	public void setCubicIntensity(float intensity) {
		cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
	}

	public float getCubicIntensity() {
		return cubicIntensity;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleSize(float radiusDp) {
		circleSize = radiusDp;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setDrawFilled(boolean enabled) {
		drawFilled = enabled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}
}
