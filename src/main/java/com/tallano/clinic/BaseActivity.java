package com.tallano.clinic;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.tallano.clinic.viewpagerindicator.CirclePageIndicator;

/**
 * Base of the paged screens: holds the pager, its adapter and its page indicator.
 */
public class BaseActivity extends FragmentActivity {

	protected FragmentPagerAdapter mAdapter;
	protected ViewPager mPager;
	protected CirclePageIndicator mIndicator;
}
