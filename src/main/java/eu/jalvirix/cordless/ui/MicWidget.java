/*
 * Draws a microphone icon with a round indicator behind it that grows and fades with an input
 * level. The indicator is sized from the height recorded in onSizeChanged, so sizes set before the
 * first layout come out as zero; animateTo moves the indicator through a ValueAnimator, while
 * setIdle and reset snap it to fixed half-size states.
 */
package eu.jalvirix.cordless.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;

public class MicWidget extends RelativeLayout {
    private ImageView microphoneImage;
    private View voiceIndicator;
    /**
     * Target of the most recent animateTo call, not the value currently drawn; the next animation
     * starts from it.
     */
    private float level = 0;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;

	public MicWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.mic_layout, this, true);
        voiceIndicator = findViewById(R.id.voice_indicator);
        microphoneImage = (ImageView) findViewById(R.id.microphone_image);
        // Runs before any size is known, so the indicator starts at 0 by 0 and fully transparent.
        reset();
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
        assert this.viewHeight == this.viewWidth;
    }

    private void reset() {
        if (animator != null)
            animator.cancel();

        level = 0;
        microphoneImage.setImageResource(R.drawable.microphone);
        updateIndicator((int)(viewHeight * 0.5), (int)(viewWidth * 0.5), 0);
    }

    public void setIdle(boolean idle) {
        if (idle) {
            microphoneImage.setImageResource(R.drawable.microphone_void);
            updateIndicator((int) (viewHeight * 0.5), (int) (viewWidth * 0.5), 1f);
        } else {
            reset();
        }
    }

    private void updateIndicator(int height, int width, float alpha) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // -1 is RelativeLayout.TRUE, which turns centring on; the explicit height and width below
        // replace the fill-parent sizes.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        layoutParams.height = height;
        layoutParams.width = width;

        voiceIndicator.setLayoutParams(layoutParams);
        voiceIndicator.setAlpha(alpha);
    }

    public void animateTo(float level, long duration) {
        if (animator != null)
            animator.cancel();
        // Starts from the previous target rather than the drawn value, so a call that interrupts a
        // running animation first jumps the indicator to that target.
        animator = ValueAnimator.ofFloat(this.level, level);
        this.level = level;

        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // With a 200 px height and value 0.4, the diameter is (0.5 + 0.2) * 200 = 140 and
                // alpha is 0.5 + 0.5 * 0.6 = 0.8; level 1 gives full size at half opacity.
                int diameter = (int)((0.5f + 0.5f * value) * viewHeight);
                updateIndicator(diameter, diameter,  0.5f + 0.5f * (1f -value));
            }
        });
        animator.start();
    }
}
