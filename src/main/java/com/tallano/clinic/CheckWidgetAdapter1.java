/*
 * Backs the command check grid for the clinic_1 scene, keeping the selection as codes each
 * followed by "::". The constructor sets key_scene_clinic_1_items_temp to null and loads
 * checkItems from key_scene_clinic_1_items. Each click on a row's box updates checkItems and
 * writes the full string to the temp key, leaving the saved key unchanged.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CheckWidgetAdapter1 extends ArrayAdapter<String>
{
	private String checkItems;

	private SharedPreferences sp;

	public CheckWidgetAdapter1(Activity context, List<String> commands)
	{
		super(context, R.layout.autoclinicsetting_check_item, commands);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Clearing comes before loading, so a stale temp value from an earlier visit is dropped;
		// the temp key stays null until the first click.
		sp.edit().putString("key_scene_clinic_1_items_temp", null).commit();
		checkItems = sp.getString("key_scene_clinic_1_items", null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Rows whose code has no Command in CommandManager.COMMANDS return convertView instead of
		// a new inflated row.
		final Command item = CommandManager.COMMANDS.get(getItem(position));
		if (item != null)
		{
			v = LayoutInflater.from(getContext()).inflate(R.layout.autoclinicsetting_check_item, null);
			ImageView thumb = (ImageView) v.findViewById(R.id.command_logo);
			TextView title = (TextView) v.findViewById(R.id.command_text);
			TextView code = (TextView) v.findViewById(R.id.command_code);
			CheckBox check = (CheckBox) v.findViewById(R.id.command_check);

			check.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked())
					{
						// Adding is skipped when the code plus "::" is already present, so
						// checking twice does not duplicate it.
						if (checkItems != null && checkItems.indexOf(item.code + "::") < 0)
						{
							checkItems += item.code + "::";
							sp.edit().putString("key_scene_clinic_1_items_temp", checkItems).commit();
						}
					}
					else
					{
						if (checkItems != null && checkItems.indexOf(item.code + "::") >= 0)
						{
							// Removing takes out the code with its separator: "A::B::C::" minus B
							// gives "A::C::".
							checkItems = checkItems.replaceAll(item.code + "::", "");
							sp.edit().putString("key_scene_clinic_1_items_temp", checkItems).commit();
						}
					}

				}
			});
			// Setting the box from checkItems does not fire the click listener, so drawing rows
			// never changes preferences.
			if (checkItems.contains(item.code + "::"))
			{
				check.setChecked(true);
			}
			else
			{
				check.setChecked(false);
			}

			code.setText(item.code);
			title.setText(item.name);
			thumb.setImageResource(Command.UNIT2ICONS.get(item.resultUnit));
		}
		return (v);
	}
}
