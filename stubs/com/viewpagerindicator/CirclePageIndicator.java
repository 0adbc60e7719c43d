// Stand-in for ViewPagerIndicator's CirclePageIndicator: draws one circle per page of its
// ViewPager, outlined in the stroke colour, the current page's filled in the fill colour, and
// follows the pager's page changes (passing them on to its own listener).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(Color.DKGRAY);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	/**
	 * The library's indicator throws when the pager has no adapter. This stub accepts such a pager
	 * and draws no circles until an adapter gives a page count.
	 */
	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float diameter = 2 * radius + strokePaint.getStrokeWidth();
		int count = getPageCount();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * diameter + Math.max(0, count - 1) * radius);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Circles are 3 radii apart, the row centred in the view.
		float step = 3 * radius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (i == currentPage) {
				canvas.drawCircle(cx, cy, radius, fillPaint);
			}
			canvas.drawCircle(cx, cy, radius, strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The library moves the filled circle with the scroll offset unless snapping is set. This
		// stub ignores the offset, so the fill only jumps when onPageSelected arrives.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// The page count may have changed since the last layout.
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
