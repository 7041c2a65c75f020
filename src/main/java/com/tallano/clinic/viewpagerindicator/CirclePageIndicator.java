/*
 * Draws a row of outlined circles, one per pager page, and a filled circle on the current page
 * that either follows the drag or jumps on selection. setViewPager makes this view the pager's
 * page listener, so the pager's events reach it first. Each event updates the current page and
 * offset, redraws the view, and is then handed to the listener set with setOnPageChangeListener.
 */
package com.tallano.clinic.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current page's circle filled. It listens to the pager
 * and passes the page events on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Outlines every page's circle; the fill paint draws only the current one.
	 */
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Position of the filled circle: the page index plus the fraction of the drag toward the next
	 * page.
	 */
	private int mCurrentPage;
	private float mPageOffset;
	private boolean mSnap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.WHITE);
		mPaintStroke.setStrokeWidth(2);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Takes the pager's single listener slot, so any other page listener must be passed to
		// setOnPageChangeListener here instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	/** With snap on, the filled circle jumps when a page is selected instead of following the drag. */
	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// Sizes follow the view height. For height 40 the radius is 10 and the centres are 30
		// apart. With width 200 and 3 pages, the first centre is (200 - 60) / 2 = 70, so the
		// centres fall at 70, 100 and 130, centred in the view.
		float radius = getHeight() / 4f;
		float gap = radius * 3;
		float left = (getWidth() - gap * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, radius, mPaintStroke);
		}
		// Without snap the fill slides: page 1 with offset 0.5 draws at 70 + 1.5 * 30 = 115,
		// halfway between the second and third circles.
		float at = mSnap ? mCurrentPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(left + at * gap, cy, radius, mPaintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With snap on, scrolling leaves the position alone, and only onPageSelected moves the
		// fill.
		if (!mSnap) {
			mCurrentPage = position;
			mPageOffset = positionOffset;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// Clears the offset so the fill sits exactly on the selected page.
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
