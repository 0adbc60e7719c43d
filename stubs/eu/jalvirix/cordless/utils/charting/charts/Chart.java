// Stand-in for the charting library's bar/line chart base: a View that draws its data against
// an x axis of labels and a left and a right value axis, scrolls and zooms along x, and reports
// the value a tap selects to its OnChartValueSelectedListener. The subclasses draw the series.
package eu.jalvirix.cordless.utils.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import eu.jalvirix.cordless.utils.charting.components.Legend;
import eu.jalvirix.cordless.utils.charting.components.XAxis;
import eu.jalvirix.cordless.utils.charting.components.YAxis;
import eu.jalvirix.cordless.utils.charting.data.ChartData;
import eu.jalvirix.cordless.utils.charting.data.DataSet;
import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.listener.OnChartValueSelectedListener;
import eu.jalvirix.cordless.utils.charting.utils.Highlight;

import java.util.List;
import java.util.Locale;

public abstract class Chart<D extends ChartData<? extends DataSet>> extends View {

	private static final int LABEL_STEPS = 5;
	private static final int GRID_COLOR = Color.rgb(220, 220, 220);

	protected final float density;
	protected final RectF content = new RectF();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	/**
	 * The legend is only kept so callers can configure it. This stub never draws it, unlike the
	 * library, which draws an enabled legend with the chart.
	 */
	private final Legend legend = new Legend();
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private volatile D data;
	private OnChartValueSelectedListener selectionListener;
	private boolean highlightEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean doubleTapToZoomEnabled = true;
	private boolean drawGridBackground = true;
	/**
	 * The library's chart starts with a default description text drawn in its corner. This stub
	 * starts empty and draws none until one is set.
	 */
	private String description = "";
	/**
	 * The library shows a default message when there is no data. This stub starts empty, so an
	 * empty chart draws nothing until setNoDataText is called.
	 */
	private String noDataText = "";
	private float visibleXRangeMaximum = Float.MAX_VALUE;
	private float zoom = 1f;
	private float lowX = -Float.MAX_VALUE;
	private float phaseY = 1f;
	private Highlight highlight;

	protected Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				select(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return drag(distanceX);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleTapToZoomEnabled && scaleEnabled) {
					// Only the x range is zoomed. The library's double tap zooms both axes by 1.4.
					zoomAt(1.4f, e.getX());
				}
				return true;
			}
		});
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (scaleEnabled) {
					// Pinch zoom acts on x only here, while the library can also scale the y axis.
					zoomAt(detector.getScaleFactor(), detector.getFocusX());
				}
				return true;
			}
		});
	}

	/** Draws the data sets inside content. */
	protected abstract void drawData(Canvas canvas, D data);

	/** How far the x range reaches beyond the first and last index (half a bar for bars). */
	protected abstract float xPad();

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	/** Whether the selected value is marked; taps are reported either way. */
	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoomEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Shown when the chart has no values. */
	public void setNoDataText(String text) {
		noDataText = text;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/** May be called from any thread; the selection is cleared. */
	public void setData(D data) {
		// A null argument is stored and then shows the no-data text. The library instead logs an
		// error and keeps its old data.
		this.data = data;
		highlight = null;
		postInvalidate();
	}

	public D getData() {
		return data;
	}

	/** The data's values changed: the axes and view range are worked out again at the next draw. */
	public void notifyDataSetChanged() {
		// The library recalculates the value ranges, axes and offsets at once. This stub only
		// schedules a redraw, and onDraw recomputes them from the current data.
		postInvalidate();
	}

	/** At most this many x steps are shown at once; the rest is reached by dragging. */
	public void setVisibleXRangeMaximum(float range) {
		visibleXRangeMaximum = Math.max(1f, range);
		clampView();
	}

	/** Scrolls so that x is the leftmost visible index. */
	public void moveViewToX(float x) {
		lowX = x;
		clampView();
		postInvalidate();
	}

	/** Grows the values up from the bottom of their axis over durationMillis. */
	public void animateY(final int durationMillis) {
		post(new Runnable() {
			@Override
			public void run() {
				ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
				animator.setDuration(durationMillis);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						phaseY = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				phaseY = 0f;
				animator.start();
			}
		});
	}

	private int xCount() {
		D d = data;
		return d == null ? 0 : d.getXValCount();
	}

	private float totalRange() {
		return Math.max(1f, xCount() - 1 + 2 * xPad());
	}

	private float visibleRange() {
		return Math.min(totalRange(), visibleXRangeMaximum) / zoom;
	}

	private void clampView() {
		float minLow = -xPad();
		float maxLow = minLow + totalRange() - visibleRange();
		lowX = Math.max(minLow, Math.min(maxLow, lowX));
	}

	protected float pxPerX() {
		return content.width() / visibleRange();
	}

	protected float xPx(float x) {
		return content.left + (x - lowX) * pxPerX();
	}

	protected float yPx(float y, YAxis axis) {
		float min = axis.getAxisMinValue();
		return content.bottom - (y - min) * phaseY * content.height() / (axis.getAxisMaxValue() - min);
	}

	protected YAxis axisOf(DataSet set) {
		return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
	}

	private static boolean hasValues(ChartData<? extends DataSet> d) {
		for (DataSet set : d.getDataSets()) {
			if (set.getEntryCount() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		D d = data;
		if (d == null || !hasValues(d)) {
			if (!noDataText.isEmpty()) {
				setText(10, Color.GRAY, Paint.Align.CENTER);
				canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		for (YAxis axis : new YAxis[] { axisLeft, axisRight }) {
			float min = Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;
			for (DataSet set : d.getDataSets()) {
				if (set.getEntryCount() > 0 && axisOf(set) == axis) {
					min = Math.min(min, set.getYMin());
					max = Math.max(max, set.getYMax());
				}
			}
			if (min <= max) {
				axis.calculate(min, max);
			}
		}
		float gap = 4 * density;
		float left = getPaddingLeft() + gap;
		float right = getWidth() - getPaddingRight() - gap;
		float top = getPaddingTop() + gap;
		float bottom = getHeight() - getPaddingBottom() - gap;
		if (axisLeft.isEnabled()) {
			left += yLabelWidth(axisLeft) + gap;
		}
		if (axisRight.isEnabled()) {
			right -= yLabelWidth(axisRight) + gap;
		}
		if (xAxis.isEnabled()) {
			if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				bottom -= xAxis.getTextSize() * density + gap;
			} else {
				top += xAxis.getTextSize() * density + gap;
			}
		}
		content.set(left, top, right, bottom);
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		clampView();
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		drawYAxis(canvas, axisLeft, true);
		drawYAxis(canvas, axisRight, false);
		drawXAxis(canvas, d.getXVals());
		canvas.save();
		canvas.clipRect(content);
		drawData(canvas, d);
		drawHighlight(canvas, d);
		canvas.restore();
		if (!description.isEmpty()) {
			setText(9, Color.BLACK, Paint.Align.RIGHT);
			canvas.drawText(description, content.right, content.bottom - gap, paint);
		}
	}

	private void setText(float sizeDp, int color, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(sizeDp * density);
		paint.setColor(color);
		paint.setTextAlign(align);
	}

	private void setLine(int color, float widthDp) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(widthDp * density);
		paint.setColor(color);
	}

	private static String format(float value, float range) {
		return range >= LABEL_STEPS * 2 ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
	}

	private float yLabelWidth(YAxis axis) {
		float min = axis.getAxisMinValue();
		float range = axis.getAxisMaxValue() - min;
		paint.setTextSize(axis.getTextSize() * density);
		float width = 0;
		for (int i = 0; i <= LABEL_STEPS; i++) {
			width = Math.max(width, paint.measureText(format(min + i * range / LABEL_STEPS, range)));
		}
		return width;
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean onLeft) {
		float min = axis.getAxisMinValue();
		float range = axis.getAxisMaxValue() - min;
		if (!axis.isEnabled() || range <= 0) {
			return;
		}
		float x = onLeft ? content.left : content.right;
		float gap = 4 * density;
		for (int i = 0; i <= LABEL_STEPS; i++) {
			float y = content.bottom - i * content.height() / LABEL_STEPS;
			if (axis.isDrawGridLinesEnabled() && i > 0) {
				setLine(GRID_COLOR, 1f);
				canvas.drawLine(content.left, y, content.right, y, paint);
			}
			setText(axis.getTextSize(), axis.getTextColor(), onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(format(min + i * range / LABEL_STEPS, range), onLeft ? x - gap : x + gap,
					y + paint.getTextSize() / 3, paint);
		}
		setLine(axis.getAxisLineColor(), axis.getAxisLineWidth());
		canvas.drawLine(x, content.top, x, content.bottom, paint);
	}

	private void drawXAxis(Canvas canvas, List<String> labels) {
		if (!xAxis.isEnabled() || labels.isEmpty()) {
			return;
		}
		boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float gap = 4 * density;
		setText(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
		int step = xAxis.getLabelsToSkip() + 1;
		if (step <= 0) {
			float widest = 0;
			for (String label : labels) {
				widest = Math.max(widest, paint.measureText(label));
			}
			widest += xAxis.getSpaceBetweenLabels() * paint.measureText("h");
			step = Math.max(1, (int) Math.ceil(widest / pxPerX()));
		}
		float textY = atBottom ? content.bottom + gap + paint.getTextSize() : content.top - gap;
		int first = Math.max(0, (int) Math.ceil(lowX));
		int last = Math.min(labels.size() - 1, (int) Math.floor(lowX + visibleRange()));
		for (int i = (first + step - 1) / step * step; i <= last; i += step) {
			float x = xPx(i);
			if (xAxis.isDrawGridLinesEnabled()) {
				setLine(GRID_COLOR, 1f);
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			String label = labels.get(i);
			setText(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
			if (xAxis.isAvoidFirstLastClippingEnabled()) {
				float half = paint.measureText(label) / 2;
				x = Math.max(content.left + half, Math.min(content.right - half, x));
			}
			canvas.drawText(label, x, textY, paint);
		}
		float y = atBottom ? content.bottom : content.top;
		setLine(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth());
		canvas.drawLine(content.left, y, content.right, y, paint);
	}

	/** Writes val above (x, y) in the data set's value text settings, when it draws values. */
	protected void drawValue(Canvas canvas, DataSet set, float val, float x, float y) {
		if (set.isDrawValuesEnabled()) {
			setText(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
			canvas.drawText(format(val, 0), x, y - 4 * density, paint);
		}
	}

	private void drawHighlight(Canvas canvas, D d) {
		Highlight h = highlight;
		DataSet set = h == null ? null : d.getDataSetByIndex(h.getDataSetIndex());
		if (highlightEnabled && set != null) {
			// Only a vertical line marks the selection. The library's bar charts shade the
			// selected bar instead.
			setLine(set.getHighLightColor(), 1f);
			float x = xPx(h.getXIndex());
			canvas.drawLine(x, content.top, x, content.bottom, paint);
		}
	}

	/** Selects the value at the tapped x index whose point is nearest the tap, or none. */
	private void select(float px, float py) {
		D d = data;
		if (d == null || content.isEmpty()) {
			return;
		}
		int xIndex = Math.round(lowX + (px - content.left) / pxPerX());
		Entry selected = null;
		int selectedSet = -1;
		float nearest = Float.MAX_VALUE;
		List<? extends DataSet> sets = d.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			DataSet set = sets.get(i);
			Entry e = set.getEntryForXIndex(xIndex);
			if (e != null && e.getXIndex() == xIndex && Math.abs(yPx(e.getVal(), axisOf(set)) - py) < nearest) {
				nearest = Math.abs(yPx(e.getVal(), axisOf(set)) - py);
				selected = e;
				selectedSet = i;
			}
		}
		// A repeat tap on the highlighted value selects it again here. The library instead clears
		// the highlight and reports that nothing is selected.
		highlight = selected == null ? null : new Highlight(xIndex, selectedSet);
		if (selectionListener != null) {
			if (selected == null) {
				selectionListener.onNothingSelected();
			} else {
				selectionListener.onValueSelected(selected, selectedSet, highlight);
			}
		}
		invalidate();
	}

	private boolean drag(float distanceX) {
		if (!canScrollHorizontally((int) Math.signum(distanceX)) || content.isEmpty()) {
			return false;
		}
		lowX += distanceX / pxPerX();
		clampView();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private void zoomAt(float factor, float px) {
		if (content.isEmpty()) {
			return;
		}
		float focus = lowX + (px - content.left) / pxPerX();
		zoom = Math.max(1f, Math.min(Math.min(totalRange(), visibleXRangeMaximum), zoom * factor));
		lowX = focus - (px - content.left) / pxPerX();
		clampView();
		invalidate();
	}

	/** Lets a surrounding pager leave the drag to the chart while it can still scroll that way. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!dragEnabled || data == null || direction == 0) {
			return false;
		}
		clampView();
		float minLow = -xPad();
		return direction > 0 ? lowX < minLow + totalRange() - visibleRange() : lowX > minLow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		if (!scaler.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		return true;
	}
}
