/*
 * Draws a ring-shaped progress indicator: a full, fainter circle as the track and an arc over it
 * whose sweep is progress as a share of max, starting at the top. The initial stroke width,
 * progress, colour and limits come from XML attributes, and the setters repaint at once. The
 * animated setters drive the progress property through an ObjectAnimator, which calls setProgress
 * each frame, and clearAnimation stops such an animation at its end value.
 */
package eu.jalvirix.cordless.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

/**
 * Graphical View for Circular Progress Bars
 *
 */
public class CircleProgressBar extends View {

  private RectF bounds;

  private Paint backgroundPaint;
  private Paint progressPaint;

  private float strokeWidth = 4;
  private float progress = 0;
  private int min = 0;
  private int max = 100;
  private int startAngle = -90;
  private int color = Color.DKGRAY;
  private int backColor = Color.DKGRAY;
  /**
   * Scales only the background colour's alpha, so the track looks fainter than the progress arc.
   */
  private float alpha = 0.3f;
  private ObjectAnimator animator = null;


  public CircleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  /**
   * @param strokeWidth The width of the stroke (and therefore the ring)
   */
  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
    backgroundPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeWidth(strokeWidth);
    this.invalidate();
    this.requestLayout();
  }

  public float getProgress() {
    return progress;
  }

  /**
   * @param progress Sets the position of the progress.
   */
  public void setProgress(float progress) {
    this.progress = progress;
    this.invalidate();
  }

  public int getMin() {
    return min;
  }

  public void setMin(int min) {
    this.min = min;
    this.invalidate();
  }

  public int getMax() {
    return max;
  }

  /**
   * @param max The maximum value of the progress (finish tick at the top)
   */
  public void setMax(int max) {
    this.max = max;
    this.invalidate();
  }

  public int getColor() {
    return color;
  }

  @Override
  public void setAlpha(float alpha) {
    // Only stores the factor; it reaches the background paint at the next setColor or setColors
    // call, and the view's own transparency is left untouched.
    this.alpha = alpha;
  }

  /**
   * @param color The color of the backgroundPaint and progressPaint with alpha (if set)
   */
  public void setColor(int color) {
    this.color = color;
    this.backColor = color;
    backgroundPaint.setColor(withAlpha(color, alpha));
    progressPaint.setColor(color);
    this.invalidate();
    this.requestLayout();
  }

  public void setColors(int color, int backColor) {
    this.color = color;
    this.backColor = backColor;
    backgroundPaint.setColor(withAlpha(backColor, alpha));
    progressPaint.setColor(color);
    this.invalidate();
    this.requestLayout();
  }

  private void init(Context context, AttributeSet attrs) {
    bounds = new RectF();

    // Attributes are read by position in the styleable: 0 min, 1 max, 2 progress, 3 colour, 4
    // stroke width, each falling back to the field default when absent.
    TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
    try {
      strokeWidth = array.getDimension(4, strokeWidth);
      progress = array.getFloat(2, progress);
      color = array.getInt(3, color);
      // Reads the same colour index as the line above, so the track starts with the progress
      // colour before the alpha is applied.
      backColor = array.getInt(3, color);
      min = array.getInt(0, min);
      max = array.getInt(1, max);
    } finally {
      array.recycle();
    }

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(withAlpha(backColor, alpha));
    backgroundPaint.setStyle(Paint.Style.STROKE);
    backgroundPaint.setStrokeWidth(strokeWidth);

    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(color);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawOval(bounds, backgroundPaint);
    // With progress 25 and max 100 the sweep is 360 * 25 / 100 = 90 degrees.
    final float angle = 360 * progress / max;
    // Canvas angle 0 points right, so a start of -90 puts the beginning of the arc at the top, and
    // positive sweeps run clockwise.
    canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int min = Math.min(width, height);
    // Forces a square of the smaller side, so a 200 by 300 space gives 200 by 200.
    setMeasuredDimension(min, min);
    // Insetting by half the stroke keeps the whole stroke inside the view: with stroke 4 and size
    // 200 the oval spans 2 to 198.
    bounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
  }

  public int withAlpha(int color, float alpha) {
    // An opaque colour (alpha 255) scaled by 0.3 becomes alpha 77 after rounding, while the RGB
    // parts are kept.
    return Color.argb(Math.round(Color.alpha(color) * alpha),
        Color.red(color),
        Color.green(color),
        Color.blue(color));
  }

  public void setProgressWithAnimation(float progress) {
    this.animator = ObjectAnimator.ofFloat(this, "progress", progress);
    animator.setDuration(1500);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.start();
  }

  /**
   * @param progress value to animate to
   * @param duration milliseconds
   */
  public void setProgressWithAnimation(float progress, int duration) {
    this.animator = ObjectAnimator.ofFloat(this, "progress", progress);
    animator.setDuration(duration);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  /**
   * @param progress value to animate to
   * @param duration milliseconds
   * @param to       text view to update value
   */
  public void setProgressWithAnimation(float progress, int duration, final TextView to) {
    this.animator = ObjectAnimator.ofFloat(this, "progress", progress);
    animator.setDuration(duration);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Shows the animated progress rounded to a whole number, read from the animator each
        // frame.
        if (to != null && CircleProgressBar.this.animator != null)
          to.setText(Math.round((Float) CircleProgressBar.this.animator.getAnimatedValue("progress")) + "");
      }
    });
    animator.start();
  }

  @Override
  public void clearAnimation() {
    if (this.animator != null) {
      this.animator.removeAllUpdateListeners();
      // Listeners are removed first, so when end() jumps the progress to its final value, a text
      // view passed to the animated setter is not updated by that jump.
      this.animator.end();
      this.animator = null;
    }
    super.clearAnimation();
  }
}
