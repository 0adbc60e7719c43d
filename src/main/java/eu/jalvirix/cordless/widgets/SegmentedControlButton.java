/*
 * A radio button that draws itself. Each constructor loads the Roboto Light font from assets for
 * the label. onDraw does not call super.onDraw, so the standard radio mark and text are not drawn.
 * Instead it fills the whole view dark grey with white text when checked, or with a transparent
 * fill and dark grey text when unchecked. It then centres the label and outlines the view with a
 * black stroke.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {
	private final Typeface typeface;
	private float halfWidth;

	public SegmentedControlButton(final Context context) {
		super(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Light.ttf");
	}

	public SegmentedControlButton(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Light.ttf");
	}

	public SegmentedControlButton(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Light.ttf");
	}

	@Override
	public void onDraw(final Canvas canvas) {

		final String text = getText().toString();

		final Paint textPaint = new Paint();
		textPaint.setTypeface(typeface);
		textPaint.setAntiAlias(true);
		final float textWidth = textPaint.measureText(text);
		final float textHeight = textPaint.measureText("x");
		textPaint.setTextSize(getTextSize());
		textPaint.setTextAlign(Paint.Align.CENTER);
		final float totalwidth = canvas.getWidth();
		final float viewwidth = textPaint.measureText(text);
		GradientDrawable gradient;
		if (isChecked()) {
			gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { Color.parseColor("#4a4d4e"),
							Color.parseColor("#4a4d4e") });
			gradient.setBounds(0, 0, getWidth(), getHeight());
			gradient.draw(canvas);
			textPaint.setColor(Color.WHITE);
		} else {
			// white with zero alpha
			gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xFFFFFF, 0xFFFFFF });
			gradient.setBounds(0, 0, getWidth(), getHeight());
			gradient.draw(canvas);
			textPaint.setColor(Color.parseColor("#4a4d4e"));
		}

		float xPos = getWidth() / 2 - textWidth;
		float yPos = getHeight() / 2 + textHeight;
		// x is the canvas centre, which works with Align.CENTER. y moves the baseline down by half
		// of (descent + ascent) so the glyphs sit centred. Example: height 40, ascent -12, descent
		// 4 gives 20 - (-8 / 2) = 24.
		canvas.drawText(text, canvas.getWidth() / 2, (int) ((canvas.getHeight() / 2) - ((textPaint
				.descent() + textPaint.ascent()) / 2)), textPaint);

		final Paint rectPaint = new Paint();
		Rect rect = new Rect(0, 0, getWidth(), getHeight());

		// A new Paint has stroke width 0, which draws a one-pixel hairline border.
		rectPaint.setColor(Color.BLACK);
		rectPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, rectPaint);

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.halfWidth = (float) w * 0.5f;
	}
}
