/*
 * Backs a grid of check boxes for choosing camera commands, with one row for each code string that
 * has a Command in CommandManager.COMMANDS. The selection is one string of codes, each followed by
 * "::", loaded from key_camera_items (three totals by default) and held in checkItems. Each click
 * edits checkItems and writes it to key_camera_items_temp, never to key_camera_items.
 * CameraCommands copies the temp value over only on save, so cancelling leaves the stored choice
 * as it was.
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

public class CameraCommandAdapter extends ArrayAdapter<String>
{
    /**
     * Pending selection, for example "TOTALFUEL::TOTALDISTANCE::TOTALTIME::"; every row's check
     * box reads and updates this one string.
     */
    private String checkItems;

    private SharedPreferences sp;

    public CameraCommandAdapter(Activity context, List<String> commands)
    {
        super(context, R.layout.autoclinicsetting_check_item, commands);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        checkItems = sp
                .getString("key_camera_items", "TOTALFUEL::TOTALDISTANCE::TOTALTIME::");
        // The pending selection starts from it each time the adapter is built, so a save without
        // clicks keeps it.
        sp.edit().putString("key_camera_items_temp", checkItems).commit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        final Command item = CommandManager.COMMANDS.get(getItem(position));
        if (item != null)
        {
            v = LayoutInflater.from(getContext()).inflate(
                    R.layout.autoclinicsetting_check_item, null);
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
                        // Checking appends the code once: from "TOTALFUEL::TOTALDISTANCE::",
                        // checking TOTALTIME gives "TOTALFUEL::TOTALDISTANCE::TOTALTIME::", and a
                        // code already present is not added again.
                        if (checkItems != null
                                && checkItems.indexOf(item.code + "::") < 0)
                        {
                            checkItems += item.code + "::";
                            sp.edit()
                                    .putString("key_camera_items_temp",
                                            checkItems).commit();
                        }
                    }
                    else
                    {
                        if (checkItems != null
                                && checkItems.indexOf(item.code + "::") >= 0)
                        {
                            // Unchecking removes the code with its separator, so unchecking
                            // TOTALFUEL in the example above leaves "TOTALDISTANCE::TOTALTIME::".
                            checkItems = checkItems.replaceAll(item.code + "::",
                                    "");
                            sp.edit()
                                    .putString("key_camera_items_temp",
                                            checkItems).commit();
                        }
                    }

                }
            });
            // The state is set after the listener is attached; setChecked does not fire an
            // OnClickListener, so restoring the box here writes nothing to preferences.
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
            // The icon is chosen by the command's result unit through Command.UNIT2ICONS.
            thumb.setImageResource(Command.UNIT2ICONS.get(item.resultUnit));
        }
        return (v);
    }
}
