/*
 * Draws a single stroked arc centred in the view and animates its length. Angles given by callers
 * are measured from a chosen start position (top, right, bottom or left) and shifted into Canvas
 * angles, where 0 points right. The drawn sweep is the gap between startAngle and the animated
 * sweepAngle, so sweepAngle works as the arc's end point rather than its length.
 */
package eu.jalvirix.cordless.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FillingCircleView extends View {

  public enum AngleStartPosition {
    TOP,
    RIGHT,
    LEFT,
    BOTTOM
  }

  private ObjectAnimator sweepAnimator;
  private AngleStartPosition angleStartPosition = AngleStartPosition.TOP;
  private boolean clockwise = true;
  private int color = Color.WHITE;
  private float startAngle = 0f;
  private float sweepAngle = 0f;

  public FillingCircleView(Context context) {
    super(context);
  }

  public FillingCircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  public FillingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setup();
  }

  public void setup() {
    color = Color.WHITE;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawProgress(canvas);
  }

  public void animateSweep(float from, float to, long duration, AngleStartPosition position, boolean clockwise) {

    // A new sweep is refused while the previous one still runs, so rapid calls keep the first
    // animation.
    if (sweepAnimator != null && sweepAnimator.isRunning()) {
      return;
    }

    // The conversion uses the start position held before this call; the position argument is
    // stored only below and affects later conversions.
    final float newFrom = toStartPosition(from);
    final float newTo = toStartPosition(to);

    this.clockwise = clockwise;
    this.angleStartPosition = position;
    // Setting both angles to the start gives an empty arc until the animation advances.
    this.sweepAngle = newFrom;
    this.startAngle = newFrom;
    invalidate();

    // The animator calls setSweepAngle each frame, and since that setter does not invalidate, the
    // listener below requests the redraw.
    sweepAnimator = ObjectAnimator.ofFloat(this, "sweepAngle", newFrom, newTo);
    sweepAnimator.setDuration(duration);
    sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
      }
    });

    sweepAnimator.start();
  }

  public void setAngleStartPositionPosition(AngleStartPosition angleStartPosition) {
    this.angleStartPosition = angleStartPosition;
  }

  public void setIsClockwise(boolean value) {
    this.clockwise = value;
  }

  public void setStartAngle(float angle) {
    this.startAngle = toStartPosition(angle);
  }

  public float getSweepAngle() {
    return this.sweepAngle;
  }

  public void setSweepAngle(float angle) {
    this.sweepAngle = angle;
  }

  private float toStartPosition(float value) {
    float angle;
    switch (angleStartPosition) {
      case TOP:
        // Canvas angle 0 is at the right, so TOP subtracts 90: a value of 0 starts at twelve
        // o'clock.
        angle = value - 90f;
        break;
      case RIGHT:
        angle = value;
        break;
      case BOTTOM:
        angle = value + 90f;
        break;
      case LEFT:
        angle = value + 180f;
        break;
      default:
        angle = 0f;
    }
    return angle;
  }

  private void drawProgress(Canvas canvas) {

    float width = getWidth();
    float height = getHeight();
    float radius = 0;

    if (width > height) {
      radius = (height / 2f) * 0.9f;
    } else {
      // The radius is 90% of half the shorter side, so a 200 by 100 view gets radius 45, which
      // leaves room for the fixed 5-pixel stroke.
      radius = (width / 2f) * 0.9f;
    }

    Path circlePath = new Path();
    circlePath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(5f);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(color);

    final float circleCenterX = width / 2f;
    final float circleCenterY = height / 2f;

    RectF arcRect = new RectF();
    arcRect.set(circleCenterX - radius, circleCenterY - radius, circleCenterX + radius, circleCenterY + radius);

    canvas.drawArc(arcRect, startAngle, getNormalizedSweepAngle(), false, paint);
  }

  private float getNormalizedSweepAngle() {
    // Counterclockwise negates the size so Canvas draws the other way; with start -90 and
    // sweepAngle 0 the arc spans 90 degrees.
    return clockwise ? Math.abs(startAngle - sweepAngle) : Math.abs(startAngle - sweepAngle) * -1f;
  }

  public void setColor(int color) {
    this.color = color;
  }
}
