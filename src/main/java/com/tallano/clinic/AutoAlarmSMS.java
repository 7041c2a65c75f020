package com.tallano.clinic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SMS alarms (type "2") stored for the current command code, newest first, as
 * AutoAlarmNotify lists the notification alarms.
 */
public class AutoAlarmSMS extends Fragment {

	public static AutoAlarmSMS newInstance(String content) {
		return new AutoAlarmSMS();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Written by AutoAlarmItem.onCreate before the pager creates this fragment.
		String code = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
				"key_current_alarm_code", "");
		View layout = inflater.inflate(R.layout.autoalarmnotify, null);
		if (code != null && code.length() > 0) {
			List<ContentValues> alarms = new ArrayList<ContentValues>();
			Cursor c = getActivity().getContentResolver().query(DBProvider.ASC_Alarm.CONTENT_URI,
					DBProvider.AlarmColumns, "command_code = ? and type = ?",
					new String[] { code, DBProvider.ALARM_TYPE_SMS }, "_id DESC");
			if (c != null) {
				// Every column as a string, the keys SMSAlarmAdapter reads.
				while (c.moveToNext()) {
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, cv);
					alarms.add(cv);
				}
				c.close();
			}
			((GridView) layout.findViewById(R.id.alarm_grid)).setAdapter(new SMSAlarmAdapter(
					getActivity(), alarms));
		}
		return layout;
	}
}
