/*
 * Draws a text label over the image, either as plain text sized to fit the width or as a counter
 * badge: a filled rounded rectangle or circle, optionally with a border ring, with the text
 * centred inside. Sizes and positions come from XML attributes given in percent and are applied as
 * fractions of the canvas at draw time, so the label scales with the view.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;

public class LabelImageView extends ImageView {

	private static final int defaultColor = Color.parseColor("#808080");

	//Paints
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	private RectF labelRect;
	private RectF textBounds = new RectF();

	//Attributes
	private String labelText;
	private boolean hasText;
	private boolean initialized;
	private float counterWidthRatio = 0.27f;
	private float counterHeightRatio = 0.2f;
	private float counterX;
	private float counterY;
    private CounterType counterType = CounterType.NONE;
    private int textColor = Color.BLACK;
	private int activeTextColor = Color.WHITE;
    private int backgroundColor = Color.BLACK;
    private int borderWidth = 1;
    private boolean hasBorder;
    private int borderColor;
	private boolean active;

	private boolean useCounter;

	public LabelImageView(Context context) {
		super(context);

		init(context, null);
	}

	public LabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public LabelImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		readAttributes(context, attrs);

		initPaints();
	}

	private void readAttributes(Context context, AttributeSet attrs) {

		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelImageView, 0, 0);

			try {
				// Attribute indices: 7 background, 0 counter type, 5 text colour, 1 to 4 size and
				// position in percent, 9 border width, 8 border colour, 10 label text.
				backgroundColor = a.getColor(7, Color.WHITE);
				// Compared as a signed int, so only colours with alpha below 128 are non-negative.
				// The default white is -1, which gives plain text unless a counter type is set.
				useCounter = (backgroundColor >= 0 || a.getInt(0, 0) != 0) ? true : false;
				textColor = a.getColor(5, defaultColor);
				// Reads the same index as the text colour, so when that attribute is set both
				// colours are equal; only when it is absent does the active colour keep its own
				// default.
				activeTextColor = a.getColor(5, Color.WHITE);

				counterWidthRatio = a.getInt(1, 27) / 100f;
				counterHeightRatio = a.getInt(2, 20) / 100f;
				counterX = a.getInt(3, 50) / 100f;
				counterY = a.getInt(4, 50) / 100f;
				borderWidth = a.getDimensionPixelSize(9, 0);
				int counterTypeValue = a.getInt(0, 0);
				counterType = counterTypeValue == 0 ? CounterType.NONE : counterTypeValue == 1 ? CounterType.RECT : CounterType.CIRCLE;
				// This call already runs initPaints, so the background and text colours must be
				// read before it; the later init call then finds the paints set up and does
				// nothing.
				setLabelText(a.getString(10));

				if(borderWidth > 0) {
					hasBorder = true;
					borderColor = a.getColor(8,Color.WHITE);
				}

			} finally {
				a.recycle();
			}
		} else {
			// Without attributes no label text is set, so nothing is drawn until setLabelText is
			// called, and useCounter stays false, giving plain text.
			backgroundColor = defaultColor;
			hasBorder = false;
			borderColor = Color.WHITE;
		}

	}

	private void initPaints() {

		if(!initialized) {
			backgroundPaint.setColor(backgroundColor);
			textPaint.setColor(active ? activeTextColor : textColor);
			textPaint.setStyle(Paint.Style.FILL);

			labelRect = new RectF(0, 0, 0, 0);

			initialized = true;
		}

	}

	private void applyLabelText(String text) {
		// Null and empty strings both clear the label, and drawLabel then skips all drawing.
		hasText = TextUtils.isEmpty(text) ? false : true;
		labelText = hasText ? text : null;
	}

	public void setLabelText(String text) {
		applyLabelText(text);
		if(!initialized) {
			initPaints();
		}

		invalidate();
	}

	public void setTextColor(int color){
		textColor = color;
		if(!initialized) {
			initPaints();
		}

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);

		invalidate();
	}

	public void setActiveLabelState(boolean active){
		this.active = active;
		textPaint.setColor(this.active ? activeTextColor : textColor);

		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawLabel(canvas);
	}

	protected void drawLabel(Canvas canvas) {

		if(hasText) {

			float rectHeight;
			float rectWidth;

			if(!useCounter) {
				rectWidth = 0;
				rectHeight = canvas.getHeight() * counterHeightRatio;
				// At most three sizes are tried: from a 20-pixel start a too-wide label is
				// measured at 20, 18 and 16, and the third size is kept even if it is still wider
				// than 80%.
				float fontSize = rectHeight;
				// shrink the font until the text fits into 80% of the width
				for (int i = 0; i < 3; i++) {
					textPaint.setTextSize((int) fontSize);
					rectWidth = textPaint.measureText(labelText, 0, labelText.length());
					if (rectWidth > canvas.getWidth() * 0.8)
						fontSize = (float) (fontSize * 0.9);
					else break;
				}

				// Only left and top of labelRect are used in this mode; the centring comes from
				// the measured width.
				labelRect.left = (canvas.getWidth() - rectWidth) / 2f;
				labelRect.top = canvas.getHeight() * counterY;
			} else {
				// On a 100 by 100 canvas with default attributes the badge is 27 by 20 with its
				// corner at 50, 50.
				rectWidth = canvas.getWidth() * counterWidthRatio;
				rectHeight = canvas.getHeight() * counterHeightRatio;
				float counterTextSize = rectHeight * 0.85f;
				float rectLeft = canvas.getWidth() * counterX;
				float rectTop = canvas.getHeight() * counterY;

				labelRect.left = rectLeft;
				labelRect.top = rectTop;

				if(counterType == CounterType.RECT) {

					counterTextSize = rectHeight * 0.8f;
					// labelRect is reused across draws, so every edge is reassigned before the
					// border inset, which keeps the inset from piling up.
					labelRect.right = rectLeft + rectWidth;
					labelRect.bottom = rectTop + rectHeight;
					int radius = 15;

					if(hasBorder){
						// The paint is shared, so it switches to the border colour for the outer
						// shape and back to the background colour for the inner fill drawn over
						// it.
						backgroundPaint.setColor(borderColor);
						canvas.drawRoundRect(labelRect, 15, 15, backgroundPaint);
						labelRect.left+=borderWidth;
						labelRect.top+=borderWidth;
						labelRect.right-=borderWidth;
						labelRect.bottom-=borderWidth;
						rectWidth = labelRect.right - labelRect.left;
						rectHeight = labelRect.bottom - labelRect.top;
						counterTextSize = rectHeight * 0.85f;

						backgroundPaint.setColor(backgroundColor);
					}

					canvas.drawRoundRect(labelRect, radius, radius, backgroundPaint);
				} else {
					counterTextSize = rectHeight * 0.85f;
					// The circle is centred in the badge box with half its width as radius: a
					// 27-wide box gives 13, and a 2-pixel border shrinks it to 11 with text size
					// 17.
					int radius = (int) (rectWidth / 2f);

					if(hasBorder){
						backgroundPaint.setColor(borderColor);
						canvas.drawCircle(rectLeft + rectWidth / 2f, rectTop + rectHeight /2f, radius, backgroundPaint);
						radius-=borderWidth;
						counterTextSize = radius * 1.6f;
						backgroundPaint.setColor(backgroundColor);
					}

					canvas.drawCircle(rectLeft + rectWidth / 2f, rectTop + rectHeight /2f, radius, backgroundPaint);
				}

				textPaint.setTextSize((int) counterTextSize);
			}

			textBounds.right = textPaint.measureText(labelText, 0, labelText.length());
			// The bounds hold the text width and line height; the offsets centre that box in the
			// badge, and subtracting the negative ascent turns its top into the baseline drawText
			// needs.
			textBounds.bottom = textPaint.descent() - textPaint.ascent();

			textBounds.left = labelRect.left + (rectWidth - textBounds.right) / 2.0f;
			textBounds.top = labelRect.top + (rectHeight - textBounds.bottom) / 2.0f;
			canvas.drawText(labelText, textBounds.left, textBounds.top - textPaint.ascent(), textPaint);
		}

	}

	/**
	 * The counter type attribute maps 0 to NONE, 1 to RECT and any other value to CIRCLE.
	 */
	public enum CounterType {
		NONE,
		CIRCLE,
		RECT
	}
}
