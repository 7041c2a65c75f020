/*
 * Hosts the two alarm screens as tabs in a SlidingTabHost. The first tab holds the driving
 * settings in AlarmActivity and the second the auxiliary settings in Alarm1Activity. Each screen
 * is launched through an Intent as tab content, and the first tab is selected at start.
 */
package com.tallano.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tallano.clinic.slidingtabs.SlidingTabActivity;
import com.tallano.clinic.slidingtabs.SlidingTabHost;

public class AlarmTabActivity extends SlidingTabActivity {
	
	/**
	 * Obtained from getTabHost only after setContentView has loaded the tabs layout.
	 */
	private SlidingTabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Tabs for the main
        setContentView(R.layout.tabs);
		// cancel the foreground image
		((FrameLayout) findViewById(android.R.id.content)).setForeground(null);
		
		// Get TabHost Reference
		mTabHost = getTabHost();

		Intent intent;
        
        // Tab for alarm
        intent = new Intent(this, AlarmActivity.class);
        // Both tabs get the same tab_alarm label and icon; only the tags tab_alarm and tab_alarm1
        // tell them apart.
        mTabHost.addTab(mTabHost.newTabSpec("tab_alarm", getString(R.string.tab_alarm),
                 android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_preferences)
        	 .setBigIcon(android.R.drawable.ic_menu_preferences)
             .setContent(intent));
        
        // Tab for alarm
        intent = new Intent(this, Alarm1Activity.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_alarm1", getString(R.string.tab_alarm),
                 android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_preferences)
         	 .setBigIcon(android.R.drawable.ic_menu_preferences)
         	 .setContent(intent));
        
        // by default, select the first tab
        mTabHost.setCurrentTab(0);
	}

}
