/*
 * Shows log rows whose type is '5' or '4' in a grid through AlarmLogAdapter, filtered by the
 * period chosen in a spinner. The spinner listener, onCreateView and onActivityResult all call
 * queryData, which builds the selection for the chosen position and loads the rows newest first. A
 * custom date range arrives through the default SharedPreferences keys key_fromdate and key_todate
 * and is cleared once read.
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

public class LogFragment1 extends Fragment {

	/**
	 * Bundle key that carries mContent across recreation, written in onSaveInstanceState and read
	 * in onCreate.
	 */
	private static final String KEY_CONTENT = "LogFragment1:Content";

	private String mContent = "???";

	/** Set while the spinner's 5 stands for the range read as the view was built. */
	private boolean rangeShown = false;

	/**
	 * mContent is set on the instance, not in arguments, so only the saved-state bundle restores
	 * it.
	 */
	public static LogFragment1 newInstance(String content) {
		LogFragment1 fragment = new LogFragment1();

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
		// Uses the log0 layout, so the logGV and timeSP ids are required from it.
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
					// Positions 0 to 4 query with no range, 5 asks for dates through
					// FromToActivity unless rangeShown is set, and 6 is ignored.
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
			// A range left in preferences at view creation is shown instead of the default list.
			String begintime = sp.getString("key_fromdate", null);
			String endtime = sp.getString("key_todate", null);
			if( begintime != null && endtime != null ){
				// Cleared before the query so that the same range is not reapplied on the next
				// rebuild.
				sp.edit().putString("key_fromdate", null).commit();
				sp.edit().putString("key_todate", null).commit();
				// Setting 5 also fires the listener, which rangeShown keeps from starting
				// FromToActivity again.
				rangeShown = true;
				timeSP.setSelection(5);
				queryData(grid,5,begintime,endtime);
			}
		}
		return layout;
	}
	/**
	 * Positions 1 and 2 take the Sunday-to-Saturday week ending on the next Saturday ('weekday 6')
	 * and the week before it; 3 and 4 take the current and the previous calendar month; 0 and 6
	 * add no date bound.
	 */
	private void queryData(GridView grid,int position,String begintime,String endtime){
		String selection = "(asc_log.type = '5' or asc_log.type = '4') ";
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
				// Without a range, position 5 adds a term that is always true, so it matches the
				// same rows as position 0.
				selection += " and (1 > 0) ";
			}
			break;
		case 6:
		case 0:
		default:
			break;
		}
		Cursor cursor = getActivity().getContentResolver().query(
				DBProvider.ASC_Log.CONTENT_URI,
				DBProvider.LogColumns,
				selection,
				selectionArgs,
				"update_time DESC");
		List<ContentValues> items = new ArrayList<ContentValues>();
		// An empty or null cursor leaves items empty, and the adapter still gets a list.
		if( cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				items.add(DBProvider.makeupLog(cursor));
				cursor.moveToNext();
			}
		}
		if( cursor != null ){
			cursor.close();
		}
		// Unlike the power-on view, no totals row is prepended; rows are passed in update_time
		// DESC order.
		grid.setAdapter(new AlarmLogAdapter(getActivity(), items));
	}
	/**
	 * FromToActivity returns the custom range in key_fromdate and key_todate; both are read,
	 * cleared and applied to the grid.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave the grid and the stored range as they were.
		if( resultCode == Activity.RESULT_OK ){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String begintime = sp.getString("key_fromdate", null);
			String endtime = sp.getString("key_todate", null);
			// One commit clears both keys before the query, so the range is consumed once; a
			// missing value falls back to the unbounded position-5 selection.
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
