// Stand-in for the charting library's BarData: the data of a BarChart.
package eu.jalvirix.cordless.utils.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	public BarData() {
		super(null, null);
	}

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
