/*
 * A ViewPager whose height follows one chosen child. onMeasure measures that child with an
 * unbounded height and forces the pager to exactly that height. setMeasureChildIndex picks the
 * child and asks for a new layout.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ResizeViewPager extends ViewPager {

	private int measureChildIndex = 0;

	public ResizeViewPager(Context context) {
		super(context);
	}

	public ResizeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// An index with no child gives null, and the parent's height spec is left as it was.
			final View child = getChildAt(measureChildIndex);
			if (child != null) {
				child.measure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(child
						.getMeasuredHeight(), MeasureSpec.EXACTLY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMeasureChildIndex(int pos) {
		measureChildIndex = pos;
		requestLayout();
	}

}
