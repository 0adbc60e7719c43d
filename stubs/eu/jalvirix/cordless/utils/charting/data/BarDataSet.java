// Stand-in for the charting library's BarDataSet: one bar series, each bar in its own colour
// when several are given.
package eu.jalvirix.cordless.utils.charting.data;

import java.util.List;

public class BarDataSet extends DataSet {

	private float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** The share of each bar's slot left empty, in percent. */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}
}
