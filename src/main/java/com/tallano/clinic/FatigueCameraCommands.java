/*
 * Shows a settings screen with a grid of camera command items and a text field for the
 * fatigue-driving value, both backed by default shared preferences. The field starts with the
 * stored key_fatigue_driving value, or "20" when none is stored. Save copies the working list from
 * key_camera_items_temp into key_camera_items, stores the typed text, returns RESULT_OK and
 * closes. Cancel only closes, so neither key changes and the caller gets the default
 * RESULT_CANCELED.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

public class FatigueCameraCommands extends Activity {

    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		 setContentView(R.layout.autoclinicsetting1);
		GridView itemGV = (GridView) findViewById(R.id.itemGV);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// This screen reads nothing back from the grid; what it commits comes only from the temp
		// preference key copied on save.
		ArrayAdapter<?> gridAdapter = new CameraCommandAdapter(this, Arrays.asList(CommandManager.SELECTCOMMANDS));
		itemGV.setAdapter(gridAdapter);
		TextView itemSizeTV = (TextView) findViewById(R.id.itemSizeTV);
		itemSizeTV.setText(R.string.fatigue_camera_refersh);
		final EditText itemSizeET = (EditText) findViewById(R.id.itemSizeET);
		String size = sp.getString("key_fatigue_driving", "20");
		if (size != null) {
			itemSizeET.setText(size);
		}
		
		Button saveExit = (Button) findViewById(R.id.save_exit);
		saveExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copying the temp key here is what commits the working list. When the temp key
				// was never written, the three totals are stored as the list.
				String tmp = sp.getString("key_camera_items_temp", "TOTALFUEL::TOTALDISTANCE::TOTALTIME::");
				sp.edit().putString("key_camera_items", tmp).commit();
				if(itemSizeET.getText() == null) {
					sp.edit().putString("key_fatigue_driving", "").commit();
				} else {
					String typed = itemSizeET.getText().toString();
					sp.edit().putString("key_fatigue_driving", typed).commit();
				}
				// Only this path sets RESULT_OK, so the opening screen can tell a save from a
				// cancel.
				FatigueCameraCommands.this.setResult(Activity.RESULT_OK);
				FatigueCameraCommands.this.finish();
			}
		}); 
		Button cancelExit = (Button) findViewById(R.id.cancel_exit);
		cancelExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FatigueCameraCommands.this.finish();
			}
		}); 

		initUI();
	}
	
    /**
     * Hides both left controls and the right separator and buttons, leaving only the preferences
     * logo and the title text visible.
     */
    private void initUI() {
		// set the tab display
	      ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
	      btn_titlebar_left_btn1.setVisibility(android.view.View.GONE);

	      ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);   
	      titlebar_left_sep.setVisibility(android.view.View.GONE);

	      ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
	      titlebar_logo.setBackgroundResource(android.R.drawable.ic_menu_preferences);

	      TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
	      // The argument 3 fills the maximum-size placeholder in the title string.
	      titlebar_text.setText(getString(R.string.dialog_settings) + "[" + String.format(getString(R.string.carmera_commands_max_size),3) + "]");

	      ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
	      titlebar_right_sep2.setVisibility(android.view.View.GONE);
	      ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
	      titlebar_right_btn2.setVisibility(android.view.View.GONE);

	      ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
	      titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_preferences);
	      titlebar_right_btn1.setVisibility(android.view.View.GONE);
	}
}
