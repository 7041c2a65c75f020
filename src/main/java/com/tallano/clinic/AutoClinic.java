/*
 * Main clinic screen: it keeps the screen on and shows a pager of ClinicFragmentAdapter pages with
 * a snapping circle indicator. While the command runner is connected, it gets a change_scene
 * message "clinic_0" at creation and "clinic_<position>" for each later page selection. The title
 * bar settings button reads the static pageNo and opens a settings activity for page 0 or page 1,
 * or shows a not-supported toast on page 2. A successful settings result closes this activity.
 */
package com.tallano.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallano.clinic.viewpagerindicator.CirclePageIndicator;

public class AutoClinic extends BaseActivity {
	
	/**
	 * The page shown, read by the settings button. It is static, so onCreate sets it back to 0
	 * for the pager, which always opens on page 0.
	 */
	private static int pageNo = 0;
	
	/**
	 * All three codes lead to finish on RESULT_OK, although the settings button only starts
	 * requests with req_setting1 and req_setting2.
	 */
	public static final int req_setting1 = 1;
	public static final int req_setting2 = 2;
	public static final int req_setting3 = 3;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on only while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        this.setContentView(R.layout.autoclinic); 
                
        mAdapter = new ClinicFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator = indicator;
        indicator.setViewPager(mPager);        
        indicator.setSnap(true);
        
        initUI();
        // The field is static and keeps the last page from an earlier opening, so it is reset to
        // match the pager, which starts on page 0.
        pageNo = 0;
        
        // The page listener is attached after this point and reports only later selections, so the
        // first page's scene is sent here. Both this message and the later ones need the runner to
        // exist and be in one of the two connected states.
        if (CommandRunnable.singleton() != null 
		    	&& (CommandRunnable.singleton().getState() == R.id.bluetooth_connected||
	            CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected)) {
			CommandRunnable.getHandler().obtainMessage(R.id.change_scene, "clinic_0").sendToTarget();
        }
        
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				pageNo = position;
				if (CommandRunnable.singleton() != null 
				    	&& (CommandRunnable.singleton().getState() == R.id.bluetooth_connected||
			            CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected)) {
					// For example, swiping to the third page sends "clinic_2". While disconnected
					// the selection is still recorded in pageNo but not reported.
					CommandRunnable.getHandler().obtainMessage(R.id.change_scene, "clinic_" + String.valueOf(position)).sendToTarget();
			    }
			}
			
		});
    }
    
	
	private void initUI() {
		ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);
			
		ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);

		ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
		titlebar_logo.setBackgroundResource(R.drawable.app_logo);
		
		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.activityadapter_auto_clinic);
						
		ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);
		
		ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);
			
		ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_preferences);
		titlebar_right_btn1.setVisibility(View.VISIBLE);
		
		titlebar_right_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page 0 opens AutoClinicSetting with req_setting1 and page 1 opens
				// AutoClinicSetting1 with req_setting2. Page 2 shows the toast, and any other page
				// does nothing.
				if (pageNo == 0) {
					Intent intent = new Intent(AutoClinic.this, AutoClinicSetting.class);
	    	        startActivityForResult(intent, req_setting1);
				} else if (pageNo == 1) {
					Intent intent = new Intent(AutoClinic.this, AutoClinicSetting1.class);
	    	        startActivityForResult(intent, req_setting2);
				} else if (pageNo == 2) {
					Toast.makeText(AutoClinic.this, String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite)), Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, is ignored and the activity
        // stays open.
        switch (requestCode) {
        case req_setting1:
        case req_setting2:
        case req_setting3:
            if (resultCode == RESULT_OK) {
            	finish();
            }
            break;
        }
    }
}
