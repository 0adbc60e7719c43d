// Stand-in for the charting library's Highlight: which value (x index, data set) is selected.
package eu.jalvirix.cordless.utils.charting.utils;

public class Highlight {

	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
