/*
 * A LinearLayout that tracks two flags, expanded (starting true) and animating. onAnimationEnd
 * runs when an animation on this view finishes; it clears animating and flips expanded each time.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingFrameLayout extends LinearLayout {
	private final int animationDuration = 1000;
	private final int slideDistance = 240;
	private boolean expanded = true;
	private boolean animating = false;

	private View[] slidingViews = {};
	private View currentView = null;

	public SlidingFrameLayout(Context context) {
		super(context);
	}

	public SlidingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		animating = false;
		expanded = !expanded;
	}
}
