/*
 * Binds command codes to grid rows. Each code is looked up in CommandManager.COMMANDS. A row shows
 * the command's code, its name and an icon chosen by its result unit. The row's settings icon
 * starts AutoAlarmItem with the code passed in the "code" extra.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AutoAlarmAdapter extends ArrayAdapter<String> {

	public AutoAlarmAdapter(Activity context, List<String> commands) {
		super(context, R.layout.auto_alarm_item, commands);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A code with no entry in COMMANDS gets the recycled view back unchanged.
		final Command item = CommandManager.COMMANDS.get(getItem(position));
		if (item != null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.auto_alarm_item, null);

			ImageView thumb = (ImageView) v.findViewById(R.id.command_logo);
			TextView title = (TextView) v.findViewById(R.id.command_text);
			TextView code = (TextView) v.findViewById(R.id.command_code);
			ImageView setting = (ImageView) v.findViewById(R.id.command_setting);

			setting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), AutoAlarmItem.class);
					intent.putExtra("code", item.code);
					getContext().startActivity(intent);
				}
			});

			code.setText(item.code);
			title.setText(item.name);
			// The icon comes from UNIT2ICONS, keyed by the command's resultUnit.
			thumb.setImageResource(Command.UNIT2ICONS.get(item.resultUnit));
			setting.setImageResource(android.R.drawable.ic_menu_preferences);
		}
		return v;
	}
}
