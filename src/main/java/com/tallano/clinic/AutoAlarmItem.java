/*
 * Shows the alarm settings for one command code as four tabs, with a tab indicator over a pager of
 * fragments. onCreate takes the code from the launching intent's "code" extra. It saves the code
 * in the default shared preferences under "key_current_alarm_code", where the tab fragments read
 * it when they build their views. The static pageNo follows the selected tab, and the title bar
 * add button acts on it. A successful result from the alarm editor is passed to the command
 * runner, and then the activity finishes.
 */
package com.tallano.clinic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallano.clinic.viewpagerindicator.TabPageIndicator;

public class AutoAlarmItem extends FragmentActivity {
	
	/**
	 * Command code from the intent extra. It can be null when the extra is missing; initUI then
	 * hides the logo and title, and the add button sends null as command_code.
	 */
	private String code;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Tab titles, shared with AlarmFragmentAdapter. The length of 4 sets the page count, and the
	 * index order must match the fragment order in getItem.
	 */
	private static final String[] CONTENT = new String[4];
	
	/**
	 * Index of the selected tab, which the add button reads. It starts at 0 on each opening and is
	 * only updated when the user changes page.
	 */
	private static int pageNo = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.autoalarmitem);  
        // The titles are filled before the adapter is created because getPageTitle calls
        // toUpperCase on them, and the entries of this static array stay null until the first
        // onCreate.
        CONTENT[0] = getString(R.string.autoalarm_base);
        CONTENT[1] = getString(R.string.autoalarm_ryb);
        CONTENT[2] = getString(R.string.autoalarm_notify);
        CONTENT[3] = getString(R.string.autoalarm_sms);
        // The field is static and keeps its value from an earlier opening, so it goes back to 0 to
        // match the pager's first page.
        pageNo = 0;
        
        FragmentPagerAdapter adapter = new AlarmFragmentAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.alarmpager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.alarmindicator);
        indicator.setViewPager(pager);    
        // Only onPageSelected does anything: it records the tab index that the add button reads.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pageNo = position;
			}
        	
        });
        
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this); 
        code = this.getIntent().getStringExtra("code");
        // If the extra was missing, putString with null removes the key, so the fragments fall
        // back to "" and show no data. commit writes synchronously before the pager's fragments
        // read the key.
        sp.edit().putString("key_current_alarm_code", code).commit();
        
        initUI();
    }
	
	/**
	 * Both codes get the same handling in onActivityResult, but this activity only ever starts
	 * requests with REQ_ADD_ALARM.
	 */
	public static final int REQ_ADD_ALARM = 1;
	public static final int REQ_UPDATE_ALARM = 2;
	
	private void initUI() {
		ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);
		
		ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);

		// There are three cases: a known command shows its unit icon and its code as the title,
		// while an unknown code and a null or empty code both hide the logo and the title.
		if (code != null && code.length() > 0) {
		Command item = CommandManager.COMMANDS.get(code);
			if (item != null) {
			ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
			titlebar_logo.setBackgroundResource(Command.UNIT2ICONS.get(item.resultUnit));
			TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
			titlebar_text.setText(item.code);
		} else {
				ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
				titlebar_logo.setVisibility(View.GONE);
			
				TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
				titlebar_text.setVisibility(View.GONE);
			}
		
		} else {
			ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
			titlebar_logo.setVisibility(View.GONE);
		
			TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
			titlebar_text.setVisibility(View.GONE);
		}
		
		ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);
		
		ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);
		
		ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1.setBackgroundResource(R.drawable.ic_input_add_template);
		titlebar_right_btn1.setVisibility(View.VISIBLE);
		// Only two tabs respond: tab 2 opens the editor for a new notification alarm and tab 3
		// shows a not-supported toast, so a tap on tabs 0 and 1 does nothing.
		titlebar_right_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (pageNo == 2) {
					Intent intent = new Intent(AutoAlarmItem.this, AlarmEditor.class);
					intent.putExtra(AlarmEditor.OP, AlarmEditor.ADD);
					intent.putExtra("type", DBProvider.ALARM_TYPE_NOTIFICATION);
					intent.putExtra("command_code", code);
					
					AutoAlarmItem.this.startActivityForResult(intent, REQ_ADD_ALARM);
				} else if (pageNo == 3) {
					Toast.makeText(AutoAlarmItem.this, String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite)), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
	}
	 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the activity open. After a successful add or update,
        // the runner gets change_alarms only when it exists and is in one of the two connected
        // states, but the activity finishes either way.
        switch (requestCode) {
        case REQ_ADD_ALARM:
        case REQ_UPDATE_ALARM:
            if (resultCode == RESULT_OK) {
            	if (CommandRunnable.singleton() != null 
				    	&& (CommandRunnable.singleton().getState() == R.id.bluetooth_connected||
			            CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected)) {
    			    CommandRunnable.getHandler().sendEmptyMessage(R.id.change_alarms);
    		    }
            	
            	finish();
            }
            break;
        }
    }
	
	
	/**
	 * Inner class that builds the tab pages from CONTENT.
	 */
	class AlarmFragmentAdapter extends FragmentPagerAdapter {
        public AlarmFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment f = null;
        	
        	// The modulo keeps the index in 0..3; for example, position 5 would map to 1, the RYB
        	// page. getCount already limits positions to 0..3.
        	switch (position % CONTENT.length) {
        	case 0:
        		f = AutoAlarmBase.newInstance(CONTENT[0]);
        		break;
        	case 1:
        		f = AutoAlarmRYB.newInstance(CONTENT[1]);
        		break;
        	case 2:
        		f = AutoAlarmNotify.newInstance(CONTENT[2]);
        		break;
        	case 3:
        		f = AutoAlarmSMS.newInstance(CONTENT[3]);
        		break;
        	}
           
        	
        	return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // toUpperCase uses the device's default locale.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
