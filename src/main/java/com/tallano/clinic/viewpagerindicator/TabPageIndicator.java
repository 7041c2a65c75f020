/*
 * Builds one TextView tab per adapter page inside a horizontal scroll view and keeps the selected
 * page's tab highlighted. setViewPager registers this view as the pager's page listener, rebuilds
 * the tabs from the adapter and marks the current page. After that, onPageSelected re-marks the
 * tabs, and every page event is forwarded to the listener set with setOnPageChangeListener.
 */
package com.tallano.clinic.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, titled by the adapter's getPageTitle. The current
 * page's tab is marked, a tap on a tab selects its page, and the pager's page events are passed on
 * to the listener given with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = 0xFF90A4AE;

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the tab row to the view's width when the tabs are narrower than
		// the view, so the weighted tabs share the whole width.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		// Rebuilding from scratch lets setViewPager be called again, for another pager or a
		// changed adapter, without leaving old tabs behind.
		mTabLayout.removeAllViews();
		// The pager must already have its adapter, because getCount is called on it.
		PagerAdapter adapter = view.getAdapter();
		// Eight density-independent pixels converted to pixels: at density 1.5 this is 12.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of the index for the click lambda, so each tab selects its own page.
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(v -> mViewPager.setCurrentItem(page));
			// Width 0 with weight 1 gives every tab an equal share of the row's width.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		markTab(view.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void markTab(int page) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == page);
			// Colour 0 is fully transparent, so unselected tabs show no background.
			tab.setBackgroundColor(i == page ? SELECTED_COLOR : 0);
			tab.setTypeface(null, i == page ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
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
