// Stand-in for the charting library's chart data base: the x labels and the data sets a chart
// draws.
package eu.jalvirix.cordless.utils.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {

	private final List<String> xVals;
	private final List<T> dataSets;

	/**
	 * Both lists are copied here, so later changes to the caller's lists do not reach the chart,
	 * unlike the library, which keeps the lists it is given.
	 */
	protected ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals != null ? new ArrayList<String>(xVals) : new ArrayList<String>();
		this.dataSets = dataSets != null ? new ArrayList<T>(dataSets) : new ArrayList<T>();
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public void addXValue(String xVal) {
		xVals.add(xVal);
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public T getDataSetByIndex(int index) {
		return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
	}

	public void addDataSet(T set) {
		dataSets.add(set);
	}

	public void addEntry(Entry e, int dataSetIndex) {
		T set = getDataSetByIndex(dataSetIndex);
		if (set != null) {
			set.addEntry(e);
		}
	}

	/** The largest value of all data sets, 0 when there are none. */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				max = Math.max(max, set.getYMax());
			}
		}
		return max == -Float.MAX_VALUE ? 0 : max;
	}

	public void setValueTextColor(int color) {
		for (T set : dataSets) {
			set.setValueTextColor(color);
		}
	}

	public void setValueTextSize(float sizeDp) {
		for (T set : dataSets) {
			set.setValueTextSize(sizeDp);
		}
	}

	public void setDrawValues(boolean enabled) {
		for (T set : dataSets) {
			set.setDrawValues(enabled);
		}
	}
}
