/*
 * Settings screen that shows a grid of selectable commands and a field for the rear-end alarm
 * value read by RearEndActivity. Save copies the staged command list from KEY_CAMERA_ITEMS_TEMP to
 * KEY_CAMERA_ITEMS, stores the typed value under KEY_REAR_END and returns RESULT_OK. Cancel
 * finishes without saving, leaving the default RESULT_CANCELED.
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

public class RearEndCameraCommands extends Activity {
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.autoclinicsetting1);
		GridView itemGV = (GridView) findViewById(R.id.itemGV);
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The grid lists every entry of CommandManager.SELECTCOMMANDS through
		// CameraCommandAdapter.
		ArrayAdapter<?> gridAdapter = new CameraCommandAdapter(this,
				Arrays.asList(CommandManager.SELECTCOMMANDS));
		itemGV.setAdapter(gridAdapter);

		TextView itemSizeTV = (TextView) findViewById(R.id.itemSizeTV);
		itemSizeTV.setText(R.string.fatigue_camera_refersh);

		final EditText itemSizeET = (EditText) findViewById(R.id.itemSizeET);
		// Prefilled with the stored text or "10", the same default RearEndActivity falls back to.
		String size = sp.getString(Setting.KEY_REAR_END, "10");
		if (size != null) {
			itemSizeET.setText(size);
		}

		Button saveExit = (Button) findViewById(R.id.save_exit);
		saveExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmp = sp.getString(Setting.KEY_CAMERA_ITEMS_TEMP,
						Setting.DEFAULT_CAMERA_COMMANDS);
				// Commits whatever is staged under the temporary key, or DEFAULT_CAMERA_COMMANDS
				// if nothing is staged.
				sp.edit().putString(Setting.KEY_CAMERA_ITEMS, tmp).commit();
				if (itemSizeET.getText() == null) {
					sp.edit().putString(Setting.KEY_REAR_END, "").commit();
				} else {
					// Saved as typed, without checks; RearEndActivity turns anything unparseable
					// into 10.
					String typed = itemSizeET.getText().toString();
					sp.edit().putString(Setting.KEY_REAR_END, typed).commit();
				}
				RearEndCameraCommands.this.setResult(RESULT_OK);
				RearEndCameraCommands.this.finish();
			}
		});

		Button cancelExit = (Button) findViewById(R.id.cancel_exit);
		cancelExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RearEndCameraCommands.this.finish();
			}
		});

		initUI();
	}

	/**
	 * Hides the unused title-bar buttons and separators, sets the preferences icon, and shows a
	 * title with the size limit formatted as 3.
	 */
	private void initUI() {
		ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);

		ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);

		ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
		titlebar_logo
				.setBackgroundResource(android.R.drawable.ic_menu_preferences);

		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(getString(R.string.dialog_settings) + "["
				+ String.format(getString(R.string.carmera_commands_max_size),
						3) + "]");

		ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);

		ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);

		ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1
				.setBackgroundResource(android.R.drawable.ic_menu_preferences);
		titlebar_right_btn1.setVisibility(View.GONE);

	}
}
