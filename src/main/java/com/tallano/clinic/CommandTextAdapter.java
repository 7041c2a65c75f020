/*
 * Lists command codes as rows. Each row looks its code up in CommandManager.COMMANDS, shows the
 * command name with a unit label and an icon for the result unit, and hands the code and a refresh
 * interval to a MyTextView. The interval and the unit system are read from default shared
 * preferences once, in the constructor, so later preference changes take effect only in a new
 * adapter.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallano.clinic.view.MyTextView;

import java.util.List;

public class CommandTextAdapter extends ArrayAdapter<String> {
	
	private int interval = 5;
	
	private String unit = "Metric";

	public CommandTextAdapter(Activity context, List<String> commands) {
		super(context, R.layout.command_text_item, commands);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored value that does not parse, such as "abc", leaves the interval at 5; "10" gives
		// 10.
		String clinic_0_refresh = sp.getString("key_scene_clinic_0_refresh", "5");
		if (clinic_0_refresh != null) {
			try{
				interval = Integer.parseInt(clinic_0_refresh);
			} catch(Exception e) {
				interval = 5;
			}
		}
		unit = sp.getString("key_mus", "Metric");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Command item = CommandManager.COMMANDS.get(getItem(position));
		// A code missing from COMMANDS gets convertView back unchanged. Otherwise a new row is
		// inflated on every call.
		if (item != null) {
			v = LayoutInflater.from(getContext()).inflate(
					R.layout.command_text_item, null);
			ImageView thumb = (ImageView) v.findViewById(R.id.icon);
			TextView title = (TextView) v.findViewById(R.id.commandName);
			MyTextView value = (MyTextView) v.findViewById(R.id.commandData);
			String unitName = Command.RESULTUNITS.get(item.resultUnit);
			// Only "US" and "British" switch the label; any other setting, including the default
			// "Metric", keeps the metric one.
			if (unit != null && (unit.equals("US") || unit.equals("British"))) {
				// A unit with no entry in METRIC2AE gives 0; a result <= 0 keeps the metric
				// label.
				int aeUnit = Command.METRIC2AE.get(item.resultUnit);
				if (aeUnit > 0) {
					unitName = Command.RESULTUNITS.get(aeUnit);
				}
			}
			title.setText(item.name+"("+unitName+")");
			thumb.setImageDrawable(getContext().getResources().getDrawable(Command.UNIT2ICONS.get(item.resultUnit)));
			value.setRefresh(interval);
			value.setCode(item.code);
		}
		return v;
	}

}
