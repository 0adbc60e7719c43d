// Stand-in for the charting library's YAxis: the value range of the data sets that depend on it,
// fixed by the caller or taken from the data.
package eu.jalvirix.cordless.utils.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private boolean startAtZero = true;
	private float customMin = Float.NaN;
	private float customMax = Float.NaN;
	private float min;
	private float max;

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public void setAxisMinValue(float min) {
		customMin = min;
		this.min = min;
	}

	public void setAxisMaxValue(float max) {
		customMax = max;
		this.max = max;
	}

	/** The top of the axis: the value set, else the one taken from the data at the last draw. */
	public float getAxisMaxValue() {
		return max;
	}

	public float getAxisMinValue() {
		return min;
	}

	/** Sets the range from the data's, unless fixed: 0 at the bottom when starting at zero, else a 10% margin. */
	public void calculate(float dataMin, float dataMax) {
		float margin = Math.abs(dataMax - dataMin) * 0.1f;
		min = !Float.isNaN(customMin) ? customMin : (startAtZero ? 0 : dataMin - margin);
		max = !Float.isNaN(customMax) ? customMax : dataMax + margin;
		if (max <= min) {
			max = min + 1;
		}
	}
}
