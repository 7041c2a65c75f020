/*
 * Builds the notification tab: it reads the current command code from shared preferences and lists
 * that command's notification alarms in a grid. It queries the alarm content URI for rows that
 * match the code and the notification type, with the highest _id first. Each row becomes a
 * ContentValues of string columns, and the grid shows them through AlarmAdapter. The tab title in
 * mContent survives recreation through the saved instance state.
 */
package com.tallano.clinic;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.Arrays;

public class AutoAlarmNotify extends Fragment {
	
	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final String KEY_CONTENT = "AutoAlarmNotify:Content";
	
	// ===========================================================
	// Fields
	// ===========================================================

	private String mContent = "???";
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public static AutoAlarmNotify newInstance(String content) {
		AutoAlarmNotify fragment = new AutoAlarmNotify();
		// The title is set on the field and not in fragment arguments. When the system recreates
		// the fragment with the no-argument constructor, the title returns only through
		// onSaveInstanceState and onCreate.
		fragment.mContent = content;
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		
		// The key is written by AutoAlarmItem. An absent key gives "", which skips the query and
		// returns an empty layout.
		String code = sp.getString("key_current_alarm_code", "");
	
		View layout =  inflater.inflate(R.layout.autoalarmnotify, null);
		
		if (code != null && code.length() > 0) {
			GridView gv = (GridView) layout.findViewById(R.id.alarm_grid);
			
			 Cursor c = null;

			 try {
		    	ContentValues[] alarms = null;
		    	// Both the command code and the notification type bind as parameters, and "_id
		    	// DESC" puts the newest alarms first.
		    	c = this.getActivity().getContentResolver().query(
		    			DBProvider.ASC_Alarm.CONTENT_URI, 
		    			DBProvider.AlarmColumns, 
		    			"command_code = ? and type = ?  ", 
		    			new String[] {code, DBProvider.ALARM_TYPE_NOTIFICATION}, "_id DESC");
		    		    	
		    	// With no matching rows, no adapter is set and the grid stays empty.
		    	if (c != null && c.getCount() > 0) {
		    		// The array has exactly one slot per row, so i never goes past its end while
		    		// the cursor walks to the last row.
		    		alarms = new ContentValues[c.getCount()];
		    	
		    		c.moveToFirst();
		    		int i = 0;
				    while (!c.isAfterLast()) {
				    	ContentValues alarm = new ContentValues();
				    	
				    	alarms[i++] = alarm;
				    	
				    	alarm.put("_id", c.getString(c.getColumnIndex("_id")));
				    	alarm.put("update_time", c.getString(c.getColumnIndex("update_time")));
				    	alarm.put("command_code", c.getString(c.getColumnIndex("command_code")));
				    	alarm.put("operators", c.getString(c.getColumnIndex("operators")));
				    	alarm.put("threshold", c.getString(c.getColumnIndex("threshold")));
				    	alarm.put("duration", c.getString(c.getColumnIndex("duration")));
				    	alarm.put("available", c.getString(c.getColumnIndex("available")));
				    	alarm.put("type", c.getString(c.getColumnIndex("type")));
				    	alarm.put("\u7535\u8bdd\u53f7\u7801", c.getString(c.getColumnIndex("\u7535\u8bdd\u53f7\u7801")));
				    	alarm.put("level", c.getString(c.getColumnIndex("level")));
				    		
				        c.moveToNext();
				    }
				    
				    // Arrays.asList gives a fixed-size list view over the array.
				    ArrayAdapter<?> ga = new AlarmAdapter(getActivity(), Arrays.asList(alarms));
				    
				    gv.setAdapter(ga);
			 	}
			} catch (Exception e) {
			} finally {
				// Any exception from the query or the row reads is swallowed, so the layout is
				// still returned, and the cursor is closed on every path.
				if (c != null) {
					c.close();
				}
			}			
		}
		
		return layout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
