/*
 * A ViewPager that takes the height of its first child and passes touches to the picker on the
 * current page unless the gesture has become a horizontal swipe. A down event records the start
 * point; each move is tested against the paging touch slop, and a horizontal move goes to the
 * pager alone. Otherwise page 0 forwards to the day picker and page 1 to the time picker, which
 * onMeasure looks up by id.
 */
package eu.jalvirix.cordless.utils.slidedaytimepicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import eu.jalvirix.cordless.R;

public class CustomViewPager extends ViewPager {

	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	private float touchSlop;

	private NumberPicker dayPicker;
	private TimePicker timePicker;
	
	public CustomViewPager(Context context) {
		super(context);
		initialize(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Minimum horizontal travel, in pixels, before a move counts as a swipe.
		touchSlop = configuration.getScaledPagingTouchSlop();
	}

	/**
	 * Measures the first child with the pager's own specs and adopts its height, also writing it
	 * into the layout params; e.g. a 300 px tall child makes the pager 300 px tall.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// do our own measure
		if (getChildCount() > 0) {

			final View child = getChildAt(0);
			if (child != null) {

				child.measure(widthMeasureSpec, heightMeasureSpec);
				int height = child.getMeasuredHeight();

				setMeasuredDimension(getMeasuredWidth(), height);
				getLayoutParams().height = height;
			}
		}
		// Looked up on every measure pass, so both are null until the first measure; dispatch
		// checks for that.
		dayPicker = (NumberPicker) findViewById(R.id.dayPicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			moveY = ev.getY();
			// allow swiping to occur
			if (isHorizontalSwipe(downX, downY, moveX, moveY)) {
				return super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// dispatch the touch event to the picker of the current page
		switch (getCurrentItem()) {
		case 0:
			if (dayPicker!=null)
				dayPicker.dispatchTouchEvent(ev);
			break;
		case 1:
			if (timePicker!=null)
				timePicker.dispatchTouchEvent(ev);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * With a slop of 16, dx 20 and dy 5 is a swipe, while dx 20 and dy 25 is not, since |dx| must
	 * beat both the slop and |dy|.
	 */
	private boolean isHorizontalSwipe(float downX, float downY, float moveX,
			float moveY) {
		final float dx = moveX - downX;

		if (Math.abs(dx) > touchSlop & Math.abs(dx) > Math.abs(moveY - downY)) {
			return true;
		}
		return false;
	}

}
