/*
 * Stacks two full-size circle views, a full track ring and a progress arc on top, and shows
 * download progress by sweeping the arc clockwise from the top. Every constructor builds the same
 * pair.
 */
package eu.jalvirix.cordless.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;

public class DownloadIndicator extends RelativeLayout {

  private FillingCircleView trackCircle;
  private FillingCircleView progressCircle;

  public DownloadIndicator(Context context) {
    super(context);
    initViews();
  }

  public DownloadIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  private void initViews() {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    trackCircle = new FillingCircleView(getContext());
    trackCircle.setAngleStartPositionPosition(FillingCircleView.AngleStartPosition.TOP);
    trackCircle.setColor(getResources().getColor(R.color.gray_bar_back));
    trackCircle.setStartAngle(0f);
    // Start 0 maps to -90, so a sweep value of 360 gives a drawn sweep of 450, which Canvas draws
    // as a complete circle.
    trackCircle.setSweepAngle(360f);

    progressCircle = new FillingCircleView(getContext());
    progressCircle.setAngleStartPositionPosition(FillingCircleView.AngleStartPosition.TOP);
    progressCircle.setColor(getResources().getColor(R.color.vodafone_purple));

    addView(trackCircle, params);
    // Added last, so the progress arc draws over the track.
    addView(progressCircle, params);
  }

  public void animateProgress(float percentage) {
    // Takes a fraction, not a percent: 0.25 sweeps 90 degrees from the top. A duration of 0 jumps
    // there without visible animation, and a call made while an earlier sweep still runs is
    // ignored.
    progressCircle.animateSweep(0f, 360f * percentage, 0, FillingCircleView.AngleStartPosition.TOP, true);
  }
}
