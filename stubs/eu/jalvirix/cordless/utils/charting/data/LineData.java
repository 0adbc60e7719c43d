// Stand-in for the charting library's LineData: the data of a LineChart.
package eu.jalvirix.cordless.utils.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

	public LineData() {
		super(null, null);
	}

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
