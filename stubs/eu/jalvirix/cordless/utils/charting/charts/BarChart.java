// Stand-in for the charting library's BarChart: draws each BarDataSet as one bar per value,
// the sets side by side in each x slot.
package eu.jalvirix.cordless.utils.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import eu.jalvirix.cordless.utils.charting.components.YAxis;
import eu.jalvirix.cordless.utils.charting.data.BarData;
import eu.jalvirix.cordless.utils.charting.data.BarDataSet;
import eu.jalvirix.cordless.utils.charting.data.Entry;

import java.util.List;

public class BarChart extends Chart<BarData> {

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float xPad() {
		return 0.5f;
	}

	@Override
	protected void drawData(Canvas canvas, BarData data) {
		List<BarDataSet> sets = data.getDataSets();
		float setSlot = pxPerX() / sets.size();
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			YAxis axis = axisOf(set);
			float base = yPx(Math.max(axis.getAxisMinValue(), Math.min(0f, axis.getAxisMaxValue())), axis);
			float half = setSlot * (1 - set.getBarSpacePercent() / 100f) / 2;
			List<Entry> entries = set.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = xPx(e.getXIndex()) + (s - (sets.size() - 1) / 2f) * setSlot;
				float top = yPx(e.getVal(), axis);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getColor(i));
				canvas.drawRect(x - half, Math.min(top, base), x + half, Math.max(top, base), paint);
				// The label always goes above the bar's upper edge, even for a negative value,
				// which the library draws below the bar.
				drawValue(canvas, set, e.getVal(), x, Math.min(top, base));
			}
		}
	}
}
