/*
 * Shows alarm log rows, each a ContentValues holding update_time, log and type columns. The icon
 * for each row comes from a map that the constructor fills, keyed by the log type. getView
 * inflates a fresh row whenever the item exists and otherwise returns the recycled view.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmLogAdapter extends ArrayAdapter<ContentValues> {
	private Activity mActivity;
	/**
	 * Maps a log type string to a drawable. Only the SMS alarm and notify alarm types are entered.
	 */
	private Map<String, Integer> icons = new HashMap<String, Integer>();

	public AlarmLogAdapter(Activity context, List<ContentValues> logs) {
		super(context, R.layout.alarm_log_item, logs);
		this.mActivity = context;
		icons.put(DBProvider.LOGTYPE_SMS_ALARM, R.drawable.btn_send_sms);
		icons.put(DBProvider.LOGTYPE_NOTIFY_ALARM, R.drawable.btn_alarm);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ContentValues item = getItem(position);

		if (item != null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.alarm_log_item, null);

			ImageView thumb = (ImageView) v.findViewById(R.id.alarm_logo);
			TextView title = (TextView) v.findViewById(R.id.alarm_text);
			TextView code = (TextView) v.findViewById(R.id.alarm_code);

			code.setText(item.getAsString("update_time"));
			title.setText(item.getAsString("log"));
			// The icon is looked up by the type column, so LOGTYPE_SMS_ALARM gives btn_send_sms
			// and LOGTYPE_NOTIFY_ALARM gives btn_alarm.
			thumb.setImageResource(icons.get(item.getAsString("type")));
		}
		return v;
	}
}
