/*
 * Runs a vehicle health check and shows it as an expandable list of four groups: trouble codes,
 * alarm, call blocking and daily driving, each with child items that carry a penalty. onCreate
 * rebuilds the static group and child maps and draws the list with every group expanded. When the
 * connection state is one of the two connected ids, it also tells the command runner to switch to
 * the DTC scene. The title bar play button starts a TestTask, which reads the stored "03"
 * response, the alarm and log tables and preferences off the UI thread. The task writes penalties
 * straight into the shared child maps and returns their sum, which onTestTaskComplete turns into a
 * 0–100 score before rebuilding the list. onDestroy switches the scene back to default.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AutoHealthCheck extends ExpandableListActivity {

	private final static String GROUP_ICON = "group_icon";
	private final static String GROUP_TEXT = "group_text";

	private final static String CHILD_NAME = "child_name";
	private final static String CHILD_TEXT = "child_text";
	private final static String CHILD_SCORE = "child_score";
	/**
	 * These lists are static, so they outlive any one activity instance; onCreate must clear them
	 * before adding groups, or every re-creation would append four more groups.
	 */
	private static List<HashMap<String, Object>> mGroupData = new ArrayList<HashMap<String, Object>>();
	private static List<ArrayList<HashMap<String, Object>>> mChildData = new ArrayList<ArrayList<HashMap<String, Object>>>();

	/**
	 * Each child map is both placed in a child list and written to directly by TestTask, so the
	 * task can update a score without knowing list positions. The adapter casts CHILD_SCORE to
	 * CharSequence, so every score must be stored as a String.
	 */
	private static HashMap<String, Object> havedtc = new HashMap<String, Object>();
	private static HashMap<String, Object> havealarm = new HashMap<String, Object>();
	private static HashMap<String, Object> alarmrecord = new HashMap<String, Object>();
	private static HashMap<String, Object> bancall = new HashMap<String, Object>();
	private static HashMap<String, Object> averagefuel = new HashMap<String, Object>();
	private static HashMap<String, Object> averagetime = new HashMap<String, Object>();

	CustomExpandableAdapter mAdapter;
	/**
	 * One dialog is shared by every instance through this static field; clearWaiting nulls it so
	 * the next showWaiting builds a new dialog on the current activity.
	 */
	private static ProgressDialog progressDialog = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autohealthcheck);
        
        // Clearing here also resets the child names, which TestTask extends by appending values,
        // and resets every score to "0" before the maps are re-added.
        mGroupData.clear();
		mChildData.clear();

        HashMap<String, Object> item;
        
        item = new HashMap<String, Object>();
		mGroupData.add(item);
		item.put(GROUP_ICON, R.drawable.btn_dtc);
		item.put(GROUP_TEXT, String.format(getString(R.string.autohealthcheck_title),getString(R.string.activityadapter_auto_dtc)));

		ArrayList<HashMap<String, Object>> dtcChildren = new ArrayList<HashMap<String, Object>>();
		mChildData.add(dtcChildren);
		
		dtcChildren.add(havedtc);
		havedtc.put(CHILD_NAME, getString(R.string.autohealthcheck_have_dtc));
		havedtc.put(CHILD_TEXT, getString(R.string.autohealthcheck_have_dtc_description));
		havedtc.put(CHILD_SCORE, "0");

        item = new HashMap<String, Object>();
		mGroupData.add(item);
		item.put(GROUP_ICON, R.drawable.btn_alarm);
		item.put(GROUP_TEXT, String.format(getString(R.string.autohealthcheck_title),getString(R.string.activityadapter_auto_alarm)));

		ArrayList<HashMap<String, Object>> alarmChildren = new ArrayList<HashMap<String, Object>>();
		mChildData.add(alarmChildren);
		
		alarmChildren.add(havealarm);
		havealarm.put(CHILD_NAME, getString(R.string.autohealthcheck_have_alarm));
		havealarm.put(CHILD_TEXT, getString(R.string.autohealthcheck_have_alarm_description));
		havealarm.put(CHILD_SCORE, "0");

		alarmChildren.add(alarmrecord);
		alarmrecord.put(CHILD_NAME, getString(R.string.autohealthcheck_alarm_record));
		alarmrecord.put(CHILD_TEXT, getString(R.string.autohealthcheck_alarm_record_description));
		alarmrecord.put(CHILD_SCORE, "0");

        item = new HashMap<String, Object>();
		mGroupData.add(item);
		item.put(GROUP_ICON, R.drawable.btn_ban_call);
		item.put(GROUP_TEXT, String.format(getString(R.string.autohealthcheck_title),getString(R.string.activityadapter_auto_bancall)));

		ArrayList<HashMap<String, Object>> banCallChildren = new ArrayList<HashMap<String, Object>>();
		mChildData.add(banCallChildren);
		
		banCallChildren.add(bancall);
		bancall.put(CHILD_NAME, getString(R.string.autohealthcheck_ban_call));
		bancall.put(CHILD_TEXT, getString(R.string.autohealthcheck_ban_call_description));
		bancall.put(CHILD_SCORE, "0");
		
        item = new HashMap<String, Object>();
		mGroupData.add(item);
		item.put(GROUP_ICON, R.drawable.btn_daily);
		item.put(GROUP_TEXT, String.format(getString(R.string.autohealthcheck_title),getString(R.string.activityadapter_auto_daily)));
		
		ArrayList<HashMap<String, Object>> dailyChildren = new ArrayList<HashMap<String, Object>>();
		mChildData.add(dailyChildren);
		
		dailyChildren.add(averagefuel);
		averagefuel.put(CHILD_NAME, getString(R.string.autohealthcheck_averagefuel));
		averagefuel.put(CHILD_TEXT, getString(R.string.autohealthcheck_averagefuel_description));
		averagefuel.put(CHILD_SCORE, "0");
		
		dailyChildren.add(averagetime);
		averagetime.put(CHILD_NAME, getString(R.string.autohealthcheck_averagetime));
		averagetime.put(CHILD_TEXT, getString(R.string.autohealthcheck_averagetime_description));
		averagetime.put(CHILD_SCORE, "0");
		
		// The singleton is checked for null before getState is called. onDestroy sends
		// SCENE_DEFAULT under the same check, so the DTC scene lasts only while this screen
		// exists.
		if(CommandRunnable.singleton()!=null && (CommandRunnable.singleton().getState()==R.id.bluetooth_connected || CommandRunnable.singleton().getState()==R.id.bluetooth_ecu_connected)){
			CommandRunnable.getHandler().obtainMessage(R.id.change_scene, CommandScene.SCENE_DTC).sendToTarget();
		}
		
  		// The adapter holds these same static lists rather than copies, so changes made by
  		// TestTask show up whenever the list is redrawn.
  		mAdapter = new CustomExpandableAdapter(getBaseContext(), mGroupData, mChildData);

        setListAdapter(mAdapter);

        // Every group is expanded so all child items and their scores are visible without tapping.
        for(int i = 0; i < mAdapter.getGroupCount(); i++) {
            getExpandableListView().expandGroup(i);
        }

        Toast.makeText(AutoHealthCheck.this,R.string.autohealthcheck_notice,Toast.LENGTH_SHORT).show();
        initUI();
    }
    
	/**
	 * If a dialog already exists, only its message is replaced and it is shown again; otherwise a
	 * new indeterminate one is created for the given activity.
	 */
	private static void showWaiting(Activity ac, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ac);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void clearWaiting() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds by integer division, dropping the
	 * fraction, with no zero padding and no cap on hours. For example, 9,061,000 ms is 9061 s,
	 * giving second 1; 151 minutes gives minute 31 and hour 2, so the result is "2:31:1".
	 */
	private static String convertTime(long millis){
		Long tmp ,hour, minute, second;

		tmp = millis/1000;
		second = tmp%60;
		
		tmp = tmp/60;
		minute = tmp%60;
		
		tmp = tmp/60;
		hour = tmp;
		
		return hour.toString()+":"+minute.toString()+":"+second.toString();
	}
    /**
     * Shows the last check time from preferences (an empty string before the first run) and an
     * initial score of 100 in blue. It then wires the play button to start a check.
     */
    private void initUI(){
		TextView lasttime = (TextView) findViewById(R.id.autohealthcheck_lasttime);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lt = prefs.getString("key_autohealthcheck_lasttime", "");  
		lasttime.setText(String.format(getString(R.string.autohealthcheck_lasttime), lt));
		
		ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
		titlebar_logo.setBackgroundResource(R.drawable.btn_auto_health_check);
		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.activityadapter_auto_health_check);
		
		// Kept in a field so onTestTaskComplete can change its text and colour later.
		titlebar_score = (TextView) findViewById(R.id.titlebar_score);
		titlebar_score.setText("100");
		titlebar_score.setTextColor(Color.BLUE);
		titlebar_score.setTextSize(20);
		
		ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_media_play);
		titlebar_right_btn1.setVisibility(View.VISIBLE);
		
		titlebar_right_btn1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new task is made on each click because an AsyncTask instance can be executed
				// only once; doInBackground ignores the "" argument.
				TestTask tt = new TestTask(AutoHealthCheck.this);
				tt.execute("");
			}
		});
    }
    
    private TextView titlebar_score;
    /**
     * Turns the penalty total into a score of 100 minus penalties, floored at 0. For example, a
     * penalty of 47 becomes 53 and turns red, and 25 becomes 75 and turns yellow. A failed or
     * cancelled run has no result and shows "--".
     */
    private void onTestTaskComplete(Integer result, Exception ex){
    	if(result == null){
    		titlebar_score.setText("--");
    		// The waiting dialog is dismissed on failure or cancel too, so it never stays up after
    		// a run ends.
    		clearWaiting();
    		return;
    	}
    	int score = 100 - result.intValue();
    	if(score < 0)
    		score = 0;
    	
    	titlebar_score.setText(String.valueOf(score));
		// The bands meet at their edges: 80 is blue, 60 to 79 is yellow, and 59 or lower is red.
		if(score >= 80){
			titlebar_score.setTextColor(Color.BLUE);
		}
		if(score<80 && score >=60){
			titlebar_score.setTextColor(Color.YELLOW);
		}
		if(score < 60){
			titlebar_score.setTextColor(Color.RED);
		}
		// The run stored its own time as the last check, which the screen now shows.
		TextView lasttime = (TextView) findViewById(R.id.autohealthcheck_lasttime);
		lasttime.setText(String.format(getString(R.string.autohealthcheck_lasttime), PreferenceManager.getDefaultSharedPreferences(this).getString("key_autohealthcheck_lasttime", "")));

		// TestTask changed the child maps in place, so a fresh adapter over the same lists, with
		// all groups re-expanded, redraws the new scores and the values appended to names.
		mAdapter = new CustomExpandableAdapter(getBaseContext(), mGroupData, mChildData);
        setListAdapter(mAdapter);
        for(int i = 0; i < mAdapter.getGroupCount(); i++) {
            getExpandableListView().expandGroup(i);
        }

    	clearWaiting();
    }

	/**
	 * Serves the group and child maps to the expandable list. Each row is built from a newly
	 * inflated layout whenever its item is non-null, and the map values fill the icon and text
	 * views.
	 */
	private static class CustomExpandableAdapter extends BaseExpandableListAdapter {
		
		private LayoutInflater mInflater;
		private List<HashMap<String, Object>> mGroupData;
		private List<ArrayList<HashMap<String, Object>>> mChildData;
		
		public CustomExpandableAdapter(Context context, 
				List<HashMap<String, Object>> makeGroupData, 
				List<ArrayList<HashMap<String, Object>>> makeChildData) {
			this.mInflater = LayoutInflater.from(context);
			this.mGroupData = makeGroupData;
			this.mChildData = makeChildData;
		}
		
		@Override
		public HashMap<String, Object> getChild(int groupPosition,
				int childPosition) {
			return mChildData.get(groupPosition).get(childPosition);
		}

		/**
		 * Child and group ids are just positions, which is why hasStableIds returns false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
			HashMap<String, Object> item = getChild(groupPosition, childPosition);
			
			if(item!=null){
				v = mInflater.inflate(R.layout.autohealthcheck_child, null);
				TextView name = (TextView) v.findViewById(R.id.child_name);
				TextView text = (TextView) v.findViewById(R.id.child_text);
				TextView score = (TextView) v.findViewById(R.id.child_score);
				name.setText((CharSequence)item.get(CHILD_NAME));
				text.setText((CharSequence)item.get(CHILD_TEXT));
				score.setText((CharSequence)item.get(CHILD_SCORE));
			}
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildData.get(groupPosition).size();
		}

		@Override
		public HashMap<String, Object> getGroup(int groupPosition) {
			return mGroupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;
			HashMap<String, Object> item = getGroup(groupPosition);
			
			if(item!=null){
				v = mInflater.inflate(R.layout.autohealthcheck_group, parent,false);

				ImageView img = (ImageView)v.findViewById(R.id.group_logo);
				TextView tv = (TextView)v.findViewById(R.id.group_text);
				
				// GROUP_ICON holds a drawable resource id boxed as an Integer, so it is cast back
				// here.
				img.setImageResource((Integer)item.get(GROUP_ICON));
				tv.setText((CharSequence)item.get(GROUP_TEXT));
			}

			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	
	 /**
     * Runs the health check in the background and computes the penalty score.
     */
    private static class TestTask extends AsyncTask<String, Void, Integer> {
        /**
         * Holds any exception caught in doInBackground so onPostExecute can hand it to the
         * activity together with a null result.
         */
        private Exception mReason;
        private AutoHealthCheck mActivity;

        public TestTask(AutoHealthCheck activity) {
            mActivity = activity;
        }

        public void setActivity(AutoHealthCheck activity) {
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work starts, so the waiting dialog is up while
            // doInBackground runs.
            showWaiting(mActivity,String.format(mActivity.getString(R.string.autohealthcheck_waiting),mActivity.getString(R.string.activityadapter_auto_health_check)));
        }

        @Override
        protected Integer doInBackground( String... params ) {
        	try{
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        		String lt = sp.getString("key_autohealthcheck_lasttime", "");
        		// Before the first run there is no stored time, so this fixed start date makes the
        		// log window cover every row stamped after it.
        		if(lt==null || lt.length()==0)
        			lt="2010-01-01 00:00:00";
        		String begin = lt;
        		
            	int total_score = 0;
        		List<ContentValues> troubleCodes = new ArrayList<ContentValues>();
        		// Reads the raw text already stored on the "03" command in the shared command map;
        		// no command is sent here.
        		Command dtcCommand = CommandManager.COMMANDS.get("03");
        		
        		// parse trouble code byte pairs from the mode 03 response
        		if(dtcCommand!=null){
        			String value = dtcCommand.raw;
        			if(value!=null && value.length()>0){
        				// The raw response is cut into 7-byte frames (21 characters), each led by its
        				// "43 " reply header, and the frames are read from last to first. Each frame
        				// is a run of space-separated hex bytes; a 43 inside a code stays.
        				String [] splits = value.split("(?<=\\G.{21})");
	        			if(splits!=null && splits.length>0){
	        				boolean firstVisited = true;
        				      					
	        				int start = 0;
	        				String code, firstDigit, prefix, name, pcbu;
	        				String first, second;
	        				String[] items; 
	        				String split;
	        				int count =0;
	        		        Integer resId;
	        		        
	        				for(int i = splits.length-1; i >= 0; i--){
	        					if(firstVisited){
	        						firstVisited = true;
	        						split = splits[i];
	    							// Only a leading reply header is removed; the rest of the
	    							// frame is kept as it is.
	    							if(split.startsWith("43 "))
	    								split = split.substring(3,split.length());
	    							if(split!= null && split.length()>0){
	        							// For example, the 21-character frame "43 01 33 00 00 00
	        							// 00 " becomes "01 33 00 00 00 00 " after the header is
	        							// stripped. Splitting on spaces drops the trailing empty
	        							// piece and gives six items. These form the pairs "0133",
	        							// "0000" and "0000", and only "0133" becomes a code.
	        							items = split.split(" ");
	        							if(items!=null){
	        								start=0;
	        								count = items.length;
	        								// With an odd item count, pairing starts at index 1 so
	        								// the remaining items still form whole pairs.
	        								if(items.length%2==0){
	        									start = 0;
	        								}else{
	        									start=1;
	        								}
	        								
	        								for(int k = start;k <items.length; k+=2){
	        									first = items[k];
	        									second = items[k+1];
	        									code = first + second;
	        									// An all-zero pair is skipped, so it adds no code
	        									// and no penalty.
	        									if(code!=null && !code.equals("0000")){
	        										firstDigit = code.substring(0,1);
	        										// The first hex digit is replaced by the prefix that
	        										// DTCActivity.TROUBLECODES maps it to, and the other
	        										// three digits are kept.
	        										prefix = DTCActivity.TROUBLECODES.get(firstDigit);
	        		                        		code = prefix + code.substring(1,code.length());
	        		                        		ContentValues cv = new ContentValues();
	        		                        		troubleCodes.add(cv);
	        		                        		cv.put("key", code);
	        		                        		name = "";
	        		                        		// The name is built from string resources looked up
	        		                        		// by name: first the resource for the first three
	        		                        		// characters of the new code plus "_dtc", added with
	        		                        		// four spaces only if getIdentifier finds it (a
	        		                        		// result above 0). Then the resource for the
	        		                        		// prefix's first character plus "_dtc" is appended.
	        		                        		pcbu = code.substring(0,3);
	        		                        		resId = mActivity.getResources().getIdentifier(pcbu+"_dtc", "string","com.tallano.clinic");
	        		                        		if(resId>0){
	        		                        			name += mActivity.getString(resId);
	        		                        			name += "    ";
	        		                        		}
	        		                        		pcbu = prefix.substring(0,1);
	        		                        		resId = mActivity.getResources().getIdentifier(pcbu+"_dtc", "string","com.tallano.clinic");
	        		                        		name += mActivity.getString(resId);
	        		                        		cv.put("name", name);
	        									}
	        								}
	        							}
	    							}
	        					}else{
	        						// This branch pairs items using the start and count left by
	        						// the frame handled before it, not its own item count, and
	        						// adds trailing spaces to each name.
	        						split = splits[i];
	    							if(split.startsWith("43 "))
	    								split = split.substring(3,split.length());

	    							if(split!= null && split.length()>0){
	        							items = split.split(" ");
	        							if(items!=null){
	        								for(int k = start;k < count; k+=2){
	        									first = items[k];
	        									second = items[k+1];
	        									code = first + second;
	        									if(code!=null && !code.equals("0000")){
	        										firstDigit = code.substring(0,1);
	        										prefix = DTCActivity.TROUBLECODES.get(firstDigit);
	        		                        		code = prefix + code.substring(1,code.length());
	        		                        		ContentValues cv = new ContentValues();
	        		                        		troubleCodes.add(cv);
	        		                        		cv.put("key", code);
	        		                        		name = "";
	        		                        		pcbu = code.substring(0,3);
	        		                        		resId = mActivity.getResources().getIdentifier(pcbu+"_dtc", "string","com.tallano.clinic");
	        		                        		if(resId>0){
	        		                        			name += mActivity.getString(resId);
	        		                        			name += "    ";
	        		                        		}
	        		                        		pcbu = prefix.substring(0,1);
	        		                        		resId = mActivity.getResources().getIdentifier(pcbu+"_dtc", "string","com.tallano.clinic");
	        		                        		name += mActivity.getString(resId);
	        		                        		name += "    ";
	        		                        		cv.put("name", name);
	        									}
	        								}
	        							}
	    							}
	        					}
	        				}
	        			}
        			}
        		}
        		
        		// Only the number of codes counts; for example, 3 codes add 15 to the total and
        		// show "15" on the trouble-code item.
        		if(troubleCodes!=null && troubleCodes.size()>0){
        			total_score+=troubleCodes.size() * 5;
        			havedtc.put(CHILD_SCORE, String.valueOf(troubleCodes.size() * 5));
        		}
        		
        		Cursor c = null;
        		try{
        			// When there are no SMS or notification alarm rows, or the query returns no
        			// cursor, 3 points are added. If the query throws, the error is swallowed and
        			// no alarm penalty is added.
        			c = mActivity.getContentResolver().query(DBProvider.ASC_Alarm.CONTENT_URI, DBProvider.AlarmColumns, 
        					"type = ? or type = ? ", new String[]{DBProvider.ALARM_TYPE_SMS,DBProvider.ALARM_TYPE_NOTIFICATION}, "_id DESC");
        			if(c==null || c.getCount()<=0){
        				total_score+=3;
        				havealarm.put(CHILD_SCORE,"3");
        			}
        		}catch(Exception e){
        			
        		}finally{
        			if(c!=null)
        				c.close();
        		}
        		
        		String where = "(asc_log.type = '5' or asc_log.type = '4') ";
        		// The current time becomes this run's upper bound and is saved before the log
        		// queries run. It stays saved even if a later step throws and the task returns
        		// null, so the next run's window starts here either way.
        		String end = DBProvider.DATE_FORMAT.format(new Date());
        		sp.edit().putString("key_autohealthcheck_lasttime", end).commit();
    			where += " and asc_log.update_time"+" > '"+begin+"'"+" and " + "asc_log" + "." + "update_time" + " < '" + end+"'";
    			Cursor mCursor = mActivity.getContentResolver().query(DBProvider.ASC_Log.CONTENT_URI, DBProvider.LogColumns, where, null, "update_time DESC");

    			// Each type 4 or type 5 log row strictly between the last check and now adds one
    			// point; for example, 7 rows add 7.
    			if (mCursor != null && mCursor.getCount() > 0) {
    				total_score+=mCursor.getCount();
    				alarmrecord.put(CHILD_SCORE, String.valueOf(mCursor.getCount()));
    			}
    			if(mCursor!=null)
    				mCursor.close();

    			String temp;
    			
        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        		// Auto reply defaults to off when never set, which adds the 2-point call-blocking
        		// penalty.
        		boolean ban = prefs.getBoolean("key_auto_reply", false);
    			if(!ban){
    				total_score+=2;
    				bancall.put(CHILD_SCORE, "2");
    			}

    			where = "asc_log.type = 'POWNERON' ";
    			where += " and asc_log.update_time"+" > '"+begin+"'"+" and " + "asc_log" + "." + "update_time" + " < '" + end+"'";
    			// Fetches POWNERON rows in the same time window, newest first, and turns each into
    			// ContentValues through DBProvider.makeupLog.
    			mCursor = mActivity.getContentResolver().query(DBProvider.ASC_Log.CONTENT_URI, DBProvider.LogColumns, where, null, "update_time DESC");

    			List<ContentValues> items_log = new ArrayList<ContentValues>();

    			if (mCursor != null && mCursor.getCount() > 0) {
    				mCursor.moveToFirst();        				
    				while (!mCursor.isAfterLast()) {
    					items_log.add(DBProvider.makeupLog(mCursor));
    					mCursor.moveToNext();
    				}
    			}
    			if(mCursor!=null)
    				mCursor.close();

    			DBProvider.emptyLog();    	
    			
    			// Slots 0 to 4 hold running totals of the first five comma fields of each log,
    			// kept as strings and re-parsed on every addition. Slot 5 holds the newest
    			// update_time and slot 6 the oldest. Every slot starts at "0" so the first parse
    			// works.
    			String[] sum_log = new String[7];
    			String item_log, af,at;
    			String[] logs;
    			for(int k = 0; k<sum_log.length; k++){
    				sum_log[k] = "0";
    			}
    			
    			if(items_log!=null && items_log.size()>0){
    				// The rows are ordered newest first, so index 0 is the newest time and the
    				// last index is the oldest.
    				sum_log[5]=items_log.get(0).getAsString("update_time");
    				sum_log[6]=items_log.get(items_log.size()-1).getAsString("update_time");
    				for(ContentValues item: items_log){
    					item_log = item.getAsString("log");
    					if(item_log!=null && item_log.length()>0){
    						logs = item_log.split(",");
    						// Only logs with exactly six fields are summed. A field that does not
    						// parse is skipped without stopping the other fields of that log.
    						if(logs!=null && logs.length == 6){
    							temp = logs[0];
    							try{
    								sum_log[0] = Double.toString(Double.parseDouble(sum_log[0])+Double.parseDouble(temp));
    							}catch(Exception e){}
    							temp = logs[1];
    							try{
    								sum_log[1] = Double.toString(Double.parseDouble(sum_log[1])+Double.parseDouble(temp));
    							}catch(Exception e){}	
    							temp = logs[2];
    							try{
    								sum_log[2] = Double.toString(Double.parseDouble(sum_log[2])+Double.parseDouble(temp));				
    							}catch(Exception e){}	
    							temp = logs[3];
    							try{
    								sum_log[3] = Double.toString(Double.parseDouble(sum_log[3])+Double.parseDouble(temp));				
    							}catch(Exception e){}	
    							temp = logs[4];
    							try{
    								sum_log[4] = Double.toString(Double.parseDouble(sum_log[4])+Double.parseDouble(temp));				
    							}catch(Exception e){}	
    						}
    					}
    				}

    				// Both averages are 100 times a field total divided by the field-0 total, and
    				// they are computed only when that total is above 0. For example, totals of
    				// 200 and 30 give af = 15.00 and a fuel penalty of round(0.5) = 1. An af below
    				// 5 gives a negative penalty, which lowers the total.
    				try{
        				Double sumlog0 = Double.parseDouble(sum_log[0]); 
        				if(sumlog0>0){
        					af = Double.toString(100 * (Double.parseDouble(sum_log[1]))/sumlog0);
        					at = Double.toString(100 * (Double.parseDouble(sum_log[4]))/sumlog0);					
							Double dAF = Double.parseDouble(af);
							af = String.format("%.2f", dAF);    

							averagefuel.put(CHILD_NAME, (String)averagefuel.get(CHILD_NAME) + "   " + af);
							long fuelPenalty = Math.round((dAF - 10)/10);
							averagefuel.put(CHILD_SCORE, Long.toString(fuelPenalty));
    						total_score += fuelPenalty;
//    						average time
    						long averageTime = Math.round(Double.parseDouble(String.format("%.2f",Double.parseDouble(at))));	//ms
    						//	 45 * 60 * 1000 = 2,700,000   150 * 60 * 1000 = 9,000,000
    						if(averageTime<=2700000L || averageTime>=9000000L){
    							// The average time is rounded to whole milliseconds and penalised
    							// when it is 45 minutes or less, or 150 minutes or more. For
    							// example, 2,000,000 ms adds 1 point and appends "0:33:20" to the
    							// item name.
    							total_score += 1 ;
    							averagetime.put(CHILD_SCORE, "1");
    							averagetime.put(CHILD_NAME, (String)averagetime.get(CHILD_NAME) + "   " + convertTime(averageTime));    						
    						}
        				}
    				}catch(Exception e){}  				
    			}
        		
        		return total_score;
        	}catch (Exception e){
            	// The exception is kept and null is returned, which makes the score show "--".
            	mReason = e;
            	return null;
        	}
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so onTestTaskComplete can update views directly.
            if (mActivity != null) {
                mActivity.onTestTaskComplete(result, mReason);
            }
        }

        @Override
        protected void onCancelled() {
            if (mActivity != null) {
                mActivity.onTestTaskComplete(null, new Exception("Friend search cancelled."));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any waiting dialog that is still showing before the activity goes away.
        clearWaiting();

		if(CommandRunnable.singleton()!=null && (CommandRunnable.singleton().getState()==R.id.bluetooth_connected || CommandRunnable.singleton().getState()==R.id.bluetooth_ecu_connected)){
			CommandRunnable.getHandler().obtainMessage(R.id.change_scene, CommandScene.SCENE_DEFAULT).sendToTarget();
		}
    }
}
