/*
 * Shows POWNERON log rows in a grid, filtered by the period chosen in a spinner, with a leading
 * row of column totals. The spinner listener, onCreateView and onActivityResult all end in
 * queryData, which builds a SQL selection for the chosen position, reads the matching rows newest
 * first through the ContentResolver, sums the numeric log fields and hands the list to LogAdapter.
 * A custom range travels through the default SharedPreferences keys key_fromdate and key_todate,
 * which are cleared as soon as they are read so that a stored range is applied once.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class LogFragment0 extends Fragment {

	/**
	 * Bundle key under which mContent survives recreation; onCreate reads it back only when
	 * onSaveInstanceState wrote it.
	 */
	private static final String KEY_CONTENT = "LogFragment0:Content";

	private String mContent = "???";

	/** Set while the spinner's 5 stands for the range read as the view was built. */
	private boolean rangeShown = false;


	/**
	 * Sets mContent directly on the new instance rather than in fragment arguments, so after
	 * recreation the value comes back only through the saved-state bundle.
	 */
	public static LogFragment0 newInstance(String content) {
		LogFragment0 fragment = new LogFragment0();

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Inflated with a null parent, so the root's layout params are not resolved against
		// container.
		View layout = inflater.inflate(R.layout.log0,null);
		if( layout != null ){
			final GridView grid = (GridView) layout.findViewById(R.id.logGV);
			final Spinner timeSP = (Spinner)layout.findViewById(R.id.timeSP);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					getActivity(), R.array.times, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			timeSP.setAdapter(adapter);
			timeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions 0 to 4 query at once with no date bounds passed, 5 goes through
					// the range picker, and 6 or any other position does nothing.
					switch( position ){
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						rangeShown = false;
						queryData(grid,position,null,null);
						break;
					case 5:
						// custom range: let the user pick the dates first, unless the view was
						// built with them and no other period was picked since
						if( rangeShown ){
							break;
						}
						Intent intent = new Intent(getActivity(),FromToActivity.class);
						// Request code 5; onActivityResult checks only the result code, not this
						// request code.
						startActivityForResult(intent, 5);
						break;
					case 6:
						break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// A range still stored in preferences when the view is built replaces the default
			// listing.
			String begintime = sp.getString("key_fromdate", null);
			String endtime = sp.getString("key_todate", null);
			if( begintime != null && endtime != null ){
				// Both keys are cleared before the query, so a later rebuild of the view does not
				// apply the same range again.
				sp.edit().putString("key_fromdate", null).commit();
				sp.edit().putString("key_todate", null).commit();
				// Selecting 5 calls onItemSelected once the spinner is laid out; rangeShown keeps
				// it from opening the picker again, and the query below runs with the dates that
				// were just read.
				rangeShown = true;
				timeSP.setSelection(5);
				queryData(grid,5,begintime,endtime);
			}
		}
		return layout;
	}
	/**
	 * Positions 1 and 2 use SQLite's 'weekday 6', which moves now forward to the next Saturday, or
	 * keeps today if it is one. So 1 covers the Sunday-to-Saturday week holding today, and 2
	 * covers the week before it. For example, on a Wednesday the upper bound is three days ahead
	 * and the lower bound is the Sunday three days back. Position 3 covers the first to the last
	 * day of this month, and 4 does the same for the previous month.
	 */
	private void queryData(GridView grid,int position,String begintime,String endtime){
		// Each position keeps this type filter; positions 0 and 6 add nothing to it, so they list
		// all POWNERON rows.
		String selection = "asc_log.type = 'POWNERON' ";
		String[] selectionArgs = null;
		switch( position ){
		case 1:
			selection += " and date(asc_log.update_time) <= date('now','weekday 6') "+
			" and date(asc_log.update_time) >= date('now','weekday 6','-6 days') ";

			break;
		case 2:
			selection += " and date(asc_log.update_time) <= date('now','weekday 6','-7 days') "+
			" and date(asc_log.update_time) >= date('now','weekday 6','-13 days') ";
			break;
		case 3:
			selection += " and date(asc_log.update_time) <= date('now','start of month','+1 month','-1 day') "+
			" and date(asc_log.update_time) >= date('now','start of month') ";
			break;
		case 4:
			selection += " and date(asc_log.update_time) <= date('now','start of month','-1 month','+1 month','-1 day') "+
			" and date(asc_log.update_time) >= date('now','start of month','-1 month') ";
			break;
		case 5:
			if( begintime != null && endtime != null ){
				// The bounds are exclusive text comparisons against update_time; the yyyy-MM-dd end
				// day is taken up to its last second, so both days are included whole.
				selection += " and asc_log.update_time > ? and asc_log.update_time < ?";
				selectionArgs = new String[]{begintime, endtime + " 24:00:00"};
			}else{
				// With no range given, position 5 adds an always-true term and returns the same
				// rows as position 0.
				selection += " and (1 > 0) ";
			}
			break;
		case 6:
		case 0:
		default:
			break;
		}
		// Because of update_time DESC, items.get(0) is the newest row and the last item is the
		// oldest, which the totals row relies on.
		Cursor cursor = getActivity().getContentResolver().query(
				DBProvider.ASC_Log.CONTENT_URI,
				DBProvider.LogColumns,
				selection,
				selectionArgs,
				"update_time DESC");
		List<ContentValues> items = new ArrayList<ContentValues>();
		if( cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				items.add(DBProvider.makeupLog(cursor));
				cursor.moveToNext();
			}
		}
		// The cursor is closed whether or not it had rows; an empty result still yields the totals
		// row.
		if( cursor != null ){
			cursor.close();
		}
		// first row of the grid holds the totals over all listed entries
		ContentValues totalsRow = DBProvider.emptyLog();
		// Slots 0 to 4 hold running sums of the first five log fields as decimal strings; slot 5
		// takes the newest update_time and slot 6 the oldest.
		String[] totals = new String[7];
		for(int i = 0; i < totals.length;i++){
			totals[i] = "0";
		}
		if( items != null && items.size() > 0 ){
			totals[5] = items.get(0).getAsString("update_time");
			totals[6] = items.get(items.size()-1).getAsString("update_time");
			for(ContentValues item:items){
				String itemLog = item.getAsString("log");
				if( itemLog != null && itemLog.length() > 0 ){
					String[] logs = itemLog.split(",");
					// A log that does not split into exactly six fields adds nothing, and a field
					// that fails to parse is skipped alone. For example, first fields 1.5 and 3 in
					// two rows leave totals[0] as "4.5".
					if( logs != null && logs.length == 6 ){
						try{
							totals[0] = Double.toString(Double.parseDouble(totals[0])+Double.parseDouble(logs[0]));
						}catch(Exception e){}
						try{
							totals[1] = Double.toString(Double.parseDouble(totals[1])+Double.parseDouble(logs[1]));
						}catch(Exception e){}
						try{
							totals[2] = Double.toString(Double.parseDouble(totals[2])+Double.parseDouble(logs[2]));
						}catch(Exception e){}
						try{
							totals[3] = Double.toString(Double.parseDouble(totals[3])+Double.parseDouble(logs[3]));
						}catch(Exception e){}
						try{
							totals[4] = Double.toString(Double.parseDouble(totals[4])+Double.parseDouble(logs[4]));
						}catch(Exception e){}
					}
				}
			}
			// Written in the same six-field comma form as a stored log, with the oldest time
			// placed before the newest; when no rows matched, the row stays as emptyLog returned
			// it.
			totalsRow.put("log", totals[0]+","+totals[1]+","+totals[2]+","+totals[3]+","+totals[4]+","+
					totals[6]+","+totals[5]);
		}
		// Index 0 puts the totals above the listed entries in the adapter.
		items.add(0,totalsRow);
		grid.setAdapter(new LogAdapter(getActivity(), items));
	}
	/**
	 * FromToActivity returns the custom range in key_fromdate and key_todate; both are read,
	 * cleared and applied to the grid.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves both the grid and the stored keys untouched.
		if( resultCode == Activity.RESULT_OK ){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String begintime = sp.getString("key_fromdate", null);
			String endtime = sp.getString("key_todate", null);
			// Cleared in one commit before querying; if either value was missing, queryData falls
			// back to the unbounded position-5 selection.
			sp.edit().putString("key_fromdate", null).putString("key_todate", null).commit();
			queryData((GridView) getView().findViewById(R.id.logGV),5,begintime,endtime);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_CONTENT, mContent);
	}
}
