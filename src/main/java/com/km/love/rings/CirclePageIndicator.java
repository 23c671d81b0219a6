/*
 * Draws a row of circles, one per page of the bound ViewPager's adapter, filling the current
 * page's circle and outlining the others. setViewPager makes the indicator the pager's page-change
 * listener. Every pager callback is then passed on to the listener given to
 * setOnPageChangeListener, if one is set. Only onPageSelected and setCurrentItem change the
 * current page and trigger a redraw. setCurrentItem uses the bound pager, so it must come after
 * setViewPager.
 */
package com.km.love.rings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One small circle per page of the bound ViewPager's adapter, the current one filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or adapter there is no page count, so nothing is drawn.
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		// Each circle's diameter is half the view's height, centred vertically. For example, a
		// height of 40 gives a radius of 10.
		float radius = getHeight() / 4f;
		// Circles are 4 radii apart, centred as a row.
		float x = getWidth() / 2f - (count - 1) * 2 * radius;
		for (int i = 0; i < count; i++) {
			// Only the current page's circle is filled; the stroke style leaves the other circles
			// hollow.
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			// For 8 pages and radius 10, the first centre is width/2 - 140 and each next one is 40
			// further right, ending at width/2 + 140.
			canvas.drawCircle(x + i * 4 * radius, getHeight() / 2f, radius, mPaint);
		}
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager, which is why the indicator forwards
		// each callback to mListener.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The indicator records the page itself rather than waiting for a selection callback.
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		// The page count is read from the adapter on every draw, so a redraw is all a data change
		// needs.
		invalidate();
	}

	/**
	 * Scroll progress is only forwarded and does not move the filled circle.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
