/*
 * Lists stored alarm rows, each a ContentValues, and gives each row a delete icon and a settings
 * icon. Delete asks for confirmation, then removes the row by _id through the alarm content
 * provider. If the command runner reports a Bluetooth connection, it also signals the runner to
 * reload alarms, and then it closes the hosting screen. Settings copies the row's columns into an
 * intent that opens AlarmEditor in update mode for a result. Both handlers cast the context to
 * AutoAlarmItem, so the adapter must be hosted by that activity.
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

public class AlarmAdapter extends ArrayAdapter<ContentValues> {
	public AlarmAdapter(Activity context, List<ContentValues> alarms) {
		super(context, R.layout.auto_alarm_item, alarms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		// convertView is ignored whenever the item exists. A fresh row is inflated on each call,
		// so the listeners capture this position's item.
		final ContentValues item = getItem(position);
		if (item != null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.auto_alarm_item, null);

			ImageView deleteIV = (ImageView) v.findViewById(R.id.command_logo);
			deleteIV.setImageResource(android.R.drawable.ic_delete);
			deleteIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.dialog_delete);
					builder.setCancelable(true);

					builder.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Any exception from the delete, the notification or the
									// finish is swallowed. The success toast appears only if the
									// delete returned without throwing.
									try {
										getContext()
												.getContentResolver()
												.delete(
														DBProvider.ASC_Alarm.CONTENT_URI,
														"_id = ? ",
														new String[] { item
																.getAsString("_id") });
										Toast.makeText(getContext(), R.string.delete_ok,
												Toast.LENGTH_SHORT).show();
										// The runner is told to reload alarms only if it exists
										// and its state is either bluetooth_connected or
										// bluetooth_ecu_connected. It is told by sending
										// change_alarms to its handler.
										if (CommandRunnable.singleton() != null
												&& (CommandRunnable.singleton().getState() == R.id.bluetooth_connected || CommandRunnable
														.singleton().getState() == R.id.bluetooth_ecu_connected)) {
											CommandRunnable.getHandler().obtainMessage(R.id.change_alarms)
													.sendToTarget();
										}
										((AutoAlarmItem) (getContext())).finish();
									} catch (Exception e) {
									}
								}
							});
					builder.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});

					builder.setMessage(R.string.dialog_delete_message);
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			TextView title = (TextView) v.findViewById(R.id.command_text);
			TextView code = (TextView) v.findViewById(R.id.command_code);
			ImageView setting = (ImageView) v.findViewById(R.id.command_setting);
			setting.setImageResource(android.R.drawable.ic_menu_preferences);

			setting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each extra mirrors a column as a string, except _id, which is sent as an
					// Integer. AlarmEditor reads the extras back under the same keys.
					Intent intent = new Intent(getContext(), AlarmEditor.class);
					intent.putExtra(AlarmEditor.OP, AlarmEditor.UPDATE);
					intent.putExtra("type", item.getAsString("type"));
					intent.putExtra("command_code", item
							.getAsString("command_code"));
					intent.putExtra("operators", item.getAsString("operators"));
					intent.putExtra("threshold", item.getAsString("threshold"));
					intent.putExtra("duration", item.getAsString("duration"));

					intent.putExtra("available", item.getAsString("available"));
					intent.putExtra("level", item.getAsString("level"));

					// The escaped Unicode name serves both as the column key and as the extra key,
					// matching the key AlarmEditor reads.
					intent.putExtra("\u7535\u8bdd\u53f7\u7801", item.getAsString("\u7535\u8bdd\u53f7\u7801"));
					intent.putExtra("_id", item.getAsInteger("_id"));
					((AutoAlarmItem) getContext()).startActivityForResult(intent, AutoAlarmItem.REQ_UPDATE_ALARM);
				}
			});

			// operators is stored 1-based. For example, "3" gives idx 2, the third entry of
			// alarmops. A missing or unparsable value leaves idx at 0.
			String op = item.getAsString("operators");
			int idx = 0;
			if (op != null && op.length() > 0) {
				try {
					idx = Integer.parseInt(op) - 1;
				} catch (Exception e) {
				}
			}
			String[] ops = getContext().getResources().getStringArray(R.array.alarmops);
			// The code line shows the command code, the operator text and the threshold, separated
			// by two spaces.
			code.setText(item.getAsString("command_code") + "  " + ops[idx] + "  "
					+ item.getAsString("threshold"));

			// The title joins type, level and duration, each prefixed by four spaces. The type and
			// level strings are used directly as array indexes, and any part that is missing or
			// fails to parse is left out.
			String txt = "";
			String type = item.getAsString("type");
			if (type != null && type.length() > 0) {
				String[] ts = getContext().getResources().getStringArray(R.array.selectalarmtypes);
				if (ts != null) {
					try {
						txt += "    " + ts[Integer.parseInt(type)];
					} catch (Exception e) {
					}
				}
			}
			String level = item.getAsString("level");
			if (level != null && level.length() > 0) {
				String[] ls = getContext().getResources().getStringArray(R.array.selectalarmlevels);
				if (ls != null) {
					try {
						txt += "    " + ls[Integer.parseInt(level)];
					} catch (Exception e) {
					}
				}
			}
			String duration = item.getAsString("duration");
			if (duration != null && duration.length() > 0) {
				txt += "    " + duration + "    "
						+ getContext().getString(R.string.autoalarm_duration_tail);
			}

			title.setText(txt);
		} else
			v = convertView;
		return v;
	}
}
