package eu.jalvirix.cordless.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The motion detection grid drawn over the camera's snapshot. The grid is rows x columns cells;
 * the mask ("mbmask") holds one character per cell, row by row: '1' = watched, '0' = not. Touching
 * or dragging over cells marks them in highlighting mode and clears them otherwise.
 */
public class DLinkSensitivityView extends View {

	private int rows;
	private int columns;
	private boolean[] cells = new boolean[0];
	private boolean highlightingMode = true;
	private final Paint cellPaint = new Paint();
	private final Paint linePaint = new Paint();

	public DLinkSensitivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellPaint.setColor(Color.argb(110, 230, 0, 0));
		linePaint.setColor(Color.argb(150, 255, 255, 255));
	}

	/**
	 * A missing or short mask leaves the remaining cells unwatched.
	 */
	public void initGrid(int rows, int columns, String mbmask) {
		this.rows = rows;
		this.columns = columns;
		cells = new boolean[rows * columns];
		for (int i = 0; mbmask != null && i < cells.length && i < mbmask.length(); i++) {
			cells[i] = mbmask.charAt(i) == '1';
		}
		invalidate();
	}

	public void clearArea() {
		cells = new boolean[rows * columns];
		invalidate();
	}

	/** true: touched cells are marked; false: touched cells are cleared. */
	public void setIsHighlightingMode(boolean highlightingMode) {
		this.highlightingMode = highlightingMode;
	}

	public String getSensitivityArray() {
		StringBuilder mask = new StringBuilder(cells.length);
		for (boolean cell : cells) {
			mask.append(cell ? '1' : '0');
		}
		return mask.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rows == 0 || columns == 0) {
			return;
		}
		float cellWidth = getWidth() / (float) columns;
		float cellHeight = getHeight() / (float) rows;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i]) {
				float left = (i % columns) * cellWidth;
				float top = (i / columns) * cellHeight;
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, cellPaint);
			}
		}
		for (int c = 1; c < columns; c++) {
			canvas.drawLine(c * cellWidth, 0, c * cellWidth, getHeight(), linePaint);
		}
		for (int r = 1; r < rows; r++) {
			canvas.drawLine(0, r * cellHeight, getWidth(), r * cellHeight, linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (rows == 0 || columns == 0 || getWidth() == 0 || getHeight() == 0
				|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
			return true;
		}
		int column = (int) (event.getX() * columns / getWidth());
		int row = (int) (event.getY() * rows / getHeight());
		if (column >= 0 && column < columns && row >= 0 && row < rows
				&& cells[row * columns + column] != highlightingMode) {
			cells[row * columns + column] = highlightingMode;
			invalidate();
		}
		return true;
	}
}
