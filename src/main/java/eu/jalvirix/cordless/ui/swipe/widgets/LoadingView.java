/*
 * Full-size overlay FrameLayout holding a centred indeterminate ProgressBar. Every constructor
 * builds the spinner, and the view consumes all touches so content beneath it cannot be used while
 * it shows.
 */
package eu.jalvirix.cordless.ui.swipe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingView extends FrameLayout
{

    public LoadingView(Context context)
    {
        super(context);
        setupSpinner(context);
    }

    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupSpinner(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupSpinner(context);
    }

    private void setupSpinner(Context context)
    {
        // Sets its own layout params to fill the parent; a parent that later assigns different
        // params will override this.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams progressBarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gravity on the FrameLayout params centres the wrap-content spinner within the full-size
        // overlay.
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);
        addView(progressBar);
    }

        /**
         * Returning true claims every touch stream that reaches this view, including ACTION_DOWN,
         * so touches never fall through to views underneath.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            return true;
        }
}
