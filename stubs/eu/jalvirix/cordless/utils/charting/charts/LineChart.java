// Stand-in for the charting library's LineChart: draws each LineDataSet as a straight or cubic
// line through its values, optionally filled below and with a circle on each point.
package eu.jalvirix.cordless.utils.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import eu.jalvirix.cordless.utils.charting.components.YAxis;
import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.data.LineData;
import eu.jalvirix.cordless.utils.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float xPad() {
		return 0f;
	}

	@Override
	protected void drawData(Canvas canvas, LineData data) {
		for (LineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getEntries();
			int n = entries.size();
			if (n == 0) {
				continue;
			}
			YAxis axis = axisOf(set);
			float[] xs = new float[n];
			float[] ys = new float[n];
			for (int i = 0; i < n; i++) {
				xs[i] = xPx(entries.get(i).getXIndex());
				ys[i] = yPx(entries.get(i).getVal(), axis);
			}
			Path line = new Path();
			line.moveTo(xs[0], ys[0]);
			float k = set.getCubicIntensity();
			for (int i = 1; i < n; i++) {
				if (set.isDrawCubicEnabled()) {
					// Control points follow the direction from the point before to the point after.
					int before = Math.max(i - 2, 0);
					int after = Math.min(i + 1, n - 1);
					line.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * k, ys[i - 1] + (ys[i] - ys[before]) * k,
							xs[i] - (xs[after] - xs[i - 1]) * k, ys[i] - (ys[after] - ys[i - 1]) * k, xs[i], ys[i]);
				} else {
					line.lineTo(xs[i], ys[i]);
				}
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				fill.lineTo(xs[n - 1], content.bottom);
				fill.lineTo(xs[0], content.bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * density);
			paint.setColor(set.getColor(0));
			canvas.drawPath(line, paint);
			for (int i = 0; i < n; i++) {
				if (set.isDrawCirclesEnabled()) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(set.getCircleColor());
					// Unlike the library, which uses the circle size as the radius and by default
					// cuts a hole in each circle, this stub draws a solid circle with half the
					// size as radius.
					canvas.drawCircle(xs[i], ys[i], set.getCircleSize() * density / 2, paint);
				}
				drawValue(canvas, set, entries.get(i).getVal(), xs[i], ys[i]);
			}
		}
	}
}
