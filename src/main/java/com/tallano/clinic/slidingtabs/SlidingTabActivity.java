package com.tallano.clinic.slidingtabs;

import android.app.TabActivity;

/**
 * An activity whose content view (layout tabs) holds a SlidingTabHost with the id
 * android:id/tabhost; its tabs are activities.
 */
public class SlidingTabActivity extends TabActivity {

	/** The host in the content view, which TabActivity set up when the content was set. */
	@Override
	public SlidingTabHost getTabHost() {
		// Throws ClassCastException if the layout's android:id/tabhost is a plain TabHost instead
		// of a SlidingTabHost.
		return (SlidingTabHost) findViewById(android.R.id.tabhost);
	}
}
