// Stand-in for the charting library's Entry: one value at one x index of a data set.
package eu.jalvirix.cordless.utils.charting.data;

public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
