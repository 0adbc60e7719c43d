/*
 * Animates a view's layout height between zero and a target height. It grows the view when
 * expandMode is 0, shrinks it otherwise, and hides the view once a collapse ends.
 */
package eu.jalvirix.cordless.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SahExpandCollapseAnimation extends Animation {
	
	private View view;
	private int targetHeight;
	
	// expandMode = 0 => expand
	// expandMode = 1 => collapse
	private int expandMode;


	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		
		// Before the end, the height scales with progress. For a target of 200 at time 0.25,
		// expanding gives 50 and collapsing gives 150.
		if (interpolatedTime < 1.0f) {
			if (expandMode == 0) {
				view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
			}
			else {
				view.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
			}
			
			view.requestLayout();
		} else {
			if (expandMode == 0) {
				view.getLayoutParams().height = targetHeight;
				view.requestLayout();
			}
			else {
				view.getLayoutParams().height = 0;
				
				view.setVisibility(View.GONE);
				view.requestLayout();
				
				// The height is put back after hiding, so the gone view keeps its full target
				// height in its layout params.
				view.getLayoutParams().height = targetHeight;
			}
		}
	}

	
}
