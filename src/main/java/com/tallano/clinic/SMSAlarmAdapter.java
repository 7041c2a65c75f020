/*
 * Renders each alarm row from a ContentValues record and wires its delete and edit icons. Delete
 * asks for confirmation, removes the row by _id through the ASC_Alarm content URI, tells
 * CommandRunnable's handler that alarms changed if it is connected, and closes the hosting screen.
 * Edit starts AlarmEditor in update mode with the row's fields and returns the result to
 * AutoAlarmItem. Both actions cast the adapter's context to AutoAlarmItem, so the adapter must be
 * built with that activity.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SMSAlarmAdapter extends ArrayAdapter<ContentValues> {
	public SMSAlarmAdapter(Activity activity, List<ContentValues> items) {
		super(activity, R.layout.auto_alarm_item, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call rather than reusing convertView; for a null item
		// convertView is returned as is.
		View v = convertView;
		final ContentValues item = getItem(position);
		if (item != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.auto_alarm_item, null);
			ImageView deleteIV = (ImageView) v.findViewById(R.id.command_logo);
			deleteIV.setImageResource(android.R.drawable.ic_delete);
			deleteIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder ab = new AlertDialog.Builder(
							getContext());
					ab.setTitle(R.string.dialog_delete);
					ab.setCancelable(true);
					ab.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Any exception, including a failed cast, silently skips the
									// rest of this block.
									try {
										getContext()
												.getContentResolver()
												.delete(DBProvider.ASC_Alarm.CONTENT_URI,
														"_id = ? ",
														new String[] { item
																.getAsString("_id") });
										Toast.makeText(getContext(),
												R.string.delete_ok,
												Toast.LENGTH_SHORT).show();
										// The change message is sent only when the runner exists
										// and is in one of the two connected states.
										if (CommandRunnable.singleton() != null
												&& (CommandRunnable.singleton()
														.getState() == R.id.bluetooth_connected || CommandRunnable
														.singleton().getState() == R.id.bluetooth_ecu_connected))
											CommandRunnable
													.getHandler()
													.obtainMessage(
															R.id.change_alarms)
													.sendToTarget();
										((AutoAlarmItem) getContext()).finish();
									} catch (Exception ex) {
									}
								}
							});
					// Does nothing; the dialog closes on its own.
					ab.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					ab.setMessage(R.string.dialog_delete_message);
					ab.create().show();
				}
			});

			TextView title = (TextView) v.findViewById(R.id.command_text);
			TextView code = (TextView) v.findViewById(R.id.command_code);

			ImageView setting = (ImageView) v.findViewById(R.id.command_setting);
			setting.setImageResource(android.R.drawable.ic_menu_preferences);
			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Columns are passed as strings, except _id, which goes as an Integer.
					Intent intent = new Intent(getContext(), AlarmEditor.class);
					intent.putExtra(AlarmEditor.OP, AlarmEditor.UPDATE);
					intent.putExtra("type", item.getAsString("type"));
					intent.putExtra("command_code",
							item.getAsString("command_code"));
					intent.putExtra("operators", item.getAsString("operators"));
					intent.putExtra("threshold", item.getAsString("threshold"));
					intent.putExtra("duration", item.getAsString("duration"));
					intent.putExtra("available", item.getAsString("available"));
					intent.putExtra("level", item.getAsString("level"));
					intent.putExtra("电话号码", item.getAsString("电话号码"));
					intent.putExtra("_id", item.getAsInteger("_id"));
					((AutoAlarmItem) getContext()).startActivityForResult(intent,
							AutoAlarmItem.REQ_UPDATE_ALARM);
				}
			});

			String op = item.getAsString("operators");
			// operators is a 1-based index into alarmops, so "2" selects ops[1]; an empty, missing
			// or non-numeric value keeps index 0.
			int idx = 0;
			if (op != null && op.length() > 0) {
				try {
					idx = Integer.parseInt(op) - 1;
				} catch (Exception ex) {
				}
			}
			String[] ops = getContext().getResources().getStringArray(
					R.array.alarmops);
			code.setText(item.getAsString("command_code") + "  " + ops[idx]
					+ "  " + item.getAsString("threshold"));

			// Built from type, level and duration, each prefixed by four spaces; a part is left
			// out when it is empty, or when its index does not parse or is out of range.
			String txt = "";

			String type = item.getAsString("type");
			if (type != null && type.length() > 0) {
				String[] ts = getContext().getResources().getStringArray(
						R.array.selectalarmtypes);
				if (ts != null) {
					try {
						// type and level are 0-based indexes into their string arrays.
						txt += "    "
								+ ts[Integer.parseInt(type)];
					} catch (Exception ex) {
					}
				}
			}
			String level = item.getAsString("level");
			if (level != null && level.length() > 0) {
				String[] ls = getContext().getResources().getStringArray(
						R.array.selectalarmlevels);
				if (ls != null) {
					try {
						txt += "    "
								+ ls[Integer.parseInt(level)];
					} catch (Exception ex) {
					}
				}
			}
			String duration = item.getAsString("duration");
			if (duration != null && duration.length() > 0)
				txt += "    " + duration + "    " + getContext().getString(R.string.autoalarm_duration_tail);
			title.setText(txt);
		}
		return v;
	}
}
