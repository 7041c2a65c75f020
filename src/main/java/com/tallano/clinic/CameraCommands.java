/*
 * Lets the user pick camera commands from a grid of CommandManager.SELECTCOMMANDS shown through
 * CameraCommandAdapter. The adapter records every toggle in key_camera_items_temp. The save button
 * copies that value into key_camera_items and returns RESULT_OK. Cancel closes without copying, so
 * the caller gets Activity's default result and the stored selection stays unchanged. initUI
 * adapts the shared title bar to show a settings title with a size note.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

public class CameraCommands extends Activity
{
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.autoclinicsetting2);
        final GridView itemGV = (GridView) findViewById(R.id.itemGV);
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The adapter's constructor resets key_camera_items_temp, so it has to be built before any
        // save click reads that key.
        ArrayAdapter<?> gridAdapter = new CameraCommandAdapter(this,
                Arrays.asList(CommandManager.SELECTCOMMANDS));
        itemGV.setAdapter(gridAdapter);

        final Button saveExit = (Button) findViewById(R.id.save_exit);
        saveExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This default matches the adapter's own default, so the three totals are stored
                // if the temp key is absent.
                String tmp = sp
                        .getString("key_camera_items_temp",
                                "TOTALFUEL::TOTALDISTANCE::TOTALTIME::");
                sp.edit().putString("key_camera_items", tmp).commit();
                // RESULT_OK is set only on this path, so a caller can tell a save apart from a
                // cancel or a back press.
                CameraCommands.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });

        final Button cancelExit = (Button) findViewById(R.id.cancel_exit);
        cancelExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel leaves key_camera_items untouched; the leftover temp value is overwritten
                // the next time the adapter is constructed.
                finish();
            }
        });

        initUI();
    }

    private void initUI()
    {
        ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
        btn_titlebar_left_btn1.setVisibility(View.GONE);

        ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
        titlebar_left_sep.setVisibility(View.GONE);

        ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
        titlebar_logo
                .setBackgroundResource(android.R.drawable.ic_menu_preferences);

        TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        // The title is the settings string followed by the max-size string, formatted with 3 and
        // placed in square brackets.
        titlebar_text.setText(getString(R.string.dialog_settings)
                + "["
                + String.format(getString(R.string.carmera_commands_max_size),
                        3) + "]");

        ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
        titlebar_right_sep2.setVisibility(View.GONE);

        ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
        titlebar_right_btn2.setVisibility(View.GONE);

        // Right button 1 gets the preferences icon here but is hidden on the next lines, so the
        // icon never shows.
        ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
        titlebar_right_btn1
                .setBackgroundResource(android.R.drawable.ic_menu_preferences);
        titlebar_right_btn1.setVisibility(View.GONE);
    }
}
