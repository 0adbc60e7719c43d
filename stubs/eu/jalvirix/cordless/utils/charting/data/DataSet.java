// Stand-in for the charting library's data set base: the entries of one line or bar series,
// with the colours and value-text settings it is drawn with.
package eu.jalvirix.cordless.utils.charting.data;

import android.graphics.Color;

import eu.jalvirix.cordless.utils.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet {

	private final List<Entry> entries = new ArrayList<Entry>();
	private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
	private int valueTextColor = Color.BLACK;
	private float valueTextSize = 10f;
	private boolean drawValues = true;
	private int highLightColor = Color.rgb(255, 187, 115);
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

	/** The label names the series; this stand-in draws no legend, so it is not kept. */
	protected DataSet(List<? extends Entry> yVals, String label) {
		if (yVals != null) {
			entries.addAll(yVals);
		}
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public int getEntryCount() {
		return entries.size();
	}

	/** The entry whose x index is nearest to xIndex, null when there is none. */
	public Entry getEntryForXIndex(int xIndex) {
		Entry nearest = null;
		for (Entry e : entries) {
			if (nearest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
				nearest = e;
			}
		}
		return nearest;
	}

	void addEntry(Entry e) {
		entries.add(e);
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (Entry e : entries) {
			min = Math.min(min, e.getVal());
		}
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (Entry e : entries) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}

	public void setColor(int color) {
		colors = Collections.singletonList(color);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** The colour of the index-th entry; the colours repeat when there are fewer. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueTextSize(float sizeDp) {
		valueTextSize = sizeDp;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	public YAxis.AxisDependency getAxisDependency() {
		return axisDependency;
	}
}
