/*
 * Shows two log pages in a ViewPager linked to a tab indicator, with tab titles taken from string
 * resources. onCreate fills the static title array before the adapter reads it, then initUI sets
 * the title bar. Only the right settings button stays visible, and it shows a not-supported toast.
 */
package com.tallano.clinic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallano.clinic.viewpagerindicator.TabPageIndicator;

public class LogActivity extends FragmentActivity {
	
	private String code;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public static final int REQ_ADD_ALARM = 1;
	public static final int REQ_UPDATE_ALARM = 2;

	/**
	 * Static and refilled on each onCreate from resources; its length fixes the page count at two.
	 */
	private static final String[] CONTENT = new String[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);

		// Must run before the adapter is attached, because the pager and indicator read titles
		// through it.
		CONTENT[0] = getString(R.string.log_daily);
		CONTENT[1] = getString(R.string.log_alarm);

		FragmentPagerAdapter adapter = new LogFragmentAdapter(
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.logpager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.logindicator);
		// The indicator drives the pager and builds its tabs from the adapter's page titles.
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		initUI();
	}

	class LogFragmentAdapter extends FragmentPagerAdapter {
		public LogFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Position is taken modulo the title count, so pages 0 and 1 map to the two fragment
			// types.
			switch (position % CONTENT.length) {
			case 0:
				f = LogFragment0.newInstance(CONTENT[0]);
				break;
			case 1:
				f = LogFragment1.newInstance(CONTENT[1]);
				break;
			default:
				break;
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing uses the default locale.
			return LogActivity.CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return LogActivity.CONTENT.length;
		}
	}

	private void initUI() {
		// The title bar is a shared layout; unused buttons and separators are hidden rather than
		// removed.
		ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);
		ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);
		ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
		titlebar_logo.setBackgroundResource(R.drawable.btn_daily);
		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.activityadapter_auto_daily);
		ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);
		ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);

		ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
		// Uses a platform drawable for the preferences icon.
		titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_preferences);
		titlebar_right_btn1.setVisibility(View.VISIBLE);
		titlebar_right_btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(
						LogActivity.this,
						String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite)),
						Toast.LENGTH_LONG).show();
			}
		});
	}

}
