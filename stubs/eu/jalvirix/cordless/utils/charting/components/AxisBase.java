// Stand-in for the charting library's axis base: whether an axis is drawn, and its label,
// line and grid settings.
package eu.jalvirix.cordless.utils.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

	private boolean enabled = true;
	private int textColor = Color.BLACK;
	private float textSize = 10f;
	private int axisLineColor = Color.GRAY;
	private float axisLineWidth = 1f;
	private boolean drawGridLines = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Any size is kept here, while the library clamps the text size to between 6 and 24 dp.
	 */
	public void setTextSize(float sizeDp) {
		textSize = sizeDp;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	public void setAxisLineWidth(float widthDp) {
		axisLineWidth = widthDp;
	}

	public float getAxisLineWidth() {
		return axisLineWidth;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}
}
