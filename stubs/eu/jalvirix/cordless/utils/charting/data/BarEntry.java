// Stand-in for the charting library's BarEntry: the value of one bar.
package eu.jalvirix.cordless.utils.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
