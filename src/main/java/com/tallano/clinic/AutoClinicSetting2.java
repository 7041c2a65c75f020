/*
 * Edits which commands the "clinic_2" scene shows, kept as a "::"-terminated list in the default
 * SharedPreferences. On open, the list is seeded from the scene's default views when the key is
 * missing or empty, and the grid offers every entry of CommandManager.SELECTCOMMANDS. Save
 * promotes the pending "_temp" selection and returns RESULT_OK; cancel finishes without writing.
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

public class AutoClinicSetting2 extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.autoclinicsetting2);
		
		final GridView itemGV = (GridView) findViewById(R.id.itemGV);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AutoClinicSetting2.this);
		String items = sp.getString("key_scene_clinic_2_items", null);
		// Any saved list, even one holding only "::" separators, is left alone; only a missing or
		// empty key starts seeding.
		if(items == null || items.length() <= 0){
			String tmp = "";
			String[] checks = CommandScene.SCENE_VIEWS.get("clinic_2");
			// Without default views for "clinic_2" the key stays unset, and a later save then
			// writes an empty string unless a "_temp" value exists.
			if(checks != null){
				for(String s : checks){
					tmp += s + "::"; 
				}					
				sp.edit().putString("key_scene_clinic_2_items", tmp).commit();
			}
		}
		// The adapter gets a fixed-size list backed by SELECTCOMMANDS, so the grid follows that
		// array's order.
		final ArrayAdapter<?> ga = new CheckWidgetAdapter2(AutoClinicSetting2.this, Arrays.asList(CommandManager.SELECTCOMMANDS));
		itemGV.setAdapter(ga);

		Button saveExit = (Button) findViewById(R.id.save_exit);
        saveExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save promotes the "_temp" selection to the real key; without a temp value the
				// stored list stays.
				String tmp = sp.getString("key_scene_clinic_2_items_temp", sp.getString("key_scene_clinic_2_items", ""));
				sp.edit().putString("key_scene_clinic_2_items", tmp).commit();
				AutoClinicSetting2.this.setResult(RESULT_OK);
				AutoClinicSetting2.this.finish();
			}
		});
        Button cancelExit = (Button) findViewById(R.id.cancel_exit);
        cancelExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult call, so the caller gets RESULT_CANCELED and the items key is
				// untouched.
				AutoClinicSetting2.this.finish();
			}
		});
		
		initUI();
	}
	
	/**
	 * Sets the logo and the settings title, and hides every other title-bar view it touches.
	 */
	private void initUI() {
		ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);
		ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);
		ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
		titlebar_logo.setBackgroundResource(android.R.drawable.ic_menu_preferences);
		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.dialog_settings);
		ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);
		ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);
		ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_preferences);
		titlebar_right_btn1.setVisibility(View.GONE);
	}	
}
