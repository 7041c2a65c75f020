/*
 * Supplies list rows for command codes by looking each code up in CommandManager.COMMANDS and, for
 * PID and custom commands, inflating a meter view that is given the code, a refresh interval and a
 * unit. The interval and unit are read once from default shared preferences in the constructor, so
 * every meter this adapter makes uses the same values until a new adapter is built.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tallano.clinic.view.SimpleMeter;

import java.util.List;

public class CommandWidgetAdapter extends ArrayAdapter<String> {
    
    /**
     * Refresh value passed to every meter; it stays 5 when the preference is blank or not an
     * integer.
     */
    private int interval = 5;
    private String unit = "Metric";
    
    public CommandWidgetAdapter(Activity context,  List<String> commandlist) {
        super(context, R.layout.command_widget_item, commandlist);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference yields the empty default, which parseInt rejects, so the catch
        // below restores 5.
        String refresh = sp.getString("key_scene_clinic_0_refresh", "");
        if (refresh != null) {
            try {
                interval = Integer.parseInt(refresh);
            } catch (Exception e) {
                interval = 5;
            }
        }
        // Unit text is handed to each meter unchanged and defaults to Metric.
        unit = sp.getString("key_mus", "Metric");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        // When the code has no command or its mode is not 1 or 3, the recycled convertView is returned
        // as is, which may be null.
        String code = this.getItem(position);
        Command command = CommandManager.COMMANDS.get(code);
        SimpleMeter sm = null;
        if(command != null) {
            // PID and computed commands get a speedometer widget
            if(command.commandMode == Command.COMMAND_MODE_PID || command.commandMode == Command.COMMAND_MODE_CUSTOM) {
                // A fresh row is inflated on every call instead of reusing convertView, so each
                // meter gets its own view.
                row = LayoutInflater.from(this.getContext()).inflate(R.layout.command_widget_item, null);
                sm = (SimpleMeter) row.findViewById(R.id.speedometer);
            }
        }
        if(sm != null) {
            sm.setCommandCode(command.code);
            sm.setRefresh(interval);
            sm.setUnit(unit);
        }
        
        return row;
    }
    
}
