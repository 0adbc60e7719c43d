// Stand-in for the charting library's OnChartValueSelectedListener: told which value a tap on a
// chart selected, or that it selected none.
package eu.jalvirix.cordless.utils.charting.listener;

import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.utils.Highlight;

public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
