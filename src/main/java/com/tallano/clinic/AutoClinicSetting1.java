/*
 * Edits the "clinic_1" scene settings in the default SharedPreferences: which commands it shows
 * and an item size. On open, the item list is seeded from the scene's default views when it is
 * missing or empty, the grid lists every entry of CommandManager.SELECTCOMMANDS, and the size
 * field shows the stored text. Save moves the pending "_temp" selection and the typed size into
 * their keys and returns RESULT_OK.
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

public class AutoClinicSetting1 extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.autoclinicsetting1);
		
		final GridView itemGV = (GridView) findViewById(R.id.itemGV);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AutoClinicSetting1.this);
		String items = sp.getString("key_scene_clinic_1_items", null);
		// Only a missing or empty list is seeded; views {"a","b"} become "a::b::", and if the
		// scene has no default views nothing is written.
		if(items == null || items.length() <= 0){
			String tmp = "";
			String[] checks = CommandScene.SCENE_VIEWS.get("clinic_1");
			if(checks != null){
				for(String s : checks){
					tmp += s + "::"; 
				}					
				sp.edit().putString("key_scene_clinic_1_items", tmp).commit();
			}
		}
		// The grid shows all of SELECTCOMMANDS in array order, unfiltered; Arrays.asList gives a
		// fixed-size list backed by the array, so add or remove on this adapter would throw.
		final ArrayAdapter<?> ga = new CheckWidgetAdapter1(AutoClinicSetting1.this, Arrays.asList(CommandManager.SELECTCOMMANDS));
		itemGV.setAdapter(ga);

		final EditText itemSizeET = (EditText) findViewById(R.id.itemSizeET);
		// The "200" default shows only while the size key is absent; a saved empty string shows as
		// an empty field.
		String size = sp.getString("key_scene_clinic_1_size", "200");
		if(size != null){
			itemSizeET.setText(size);
		}
		Button saveExit = (Button) findViewById(R.id.save_exit);
        saveExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The temp key holds the pending selection; it replaces the stored list only on
				// save, and a missing temp key keeps the stored list.
				String tmp = sp.getString("key_scene_clinic_1_items_temp", sp.getString("key_scene_clinic_1_items", ""));
				sp.edit().putString("key_scene_clinic_1_items", tmp).commit();
				// The size text is saved unparsed, so any typed value is kept, blank included; a
				// null text is saved as an empty string.
				if(itemSizeET.getText() == null){
					sp.edit().putString("key_scene_clinic_1_size", "").commit();
				}else{
					String t = itemSizeET.getText().toString();
					sp.edit().putString("key_scene_clinic_1_size", t).commit();
				}
				AutoClinicSetting1.this.setResult(RESULT_OK);
				AutoClinicSetting1.this.finish();
			}
		});
        Button cancelExit = (Button) findViewById(R.id.cancel_exit);
        cancelExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult here, so the caller sees RESULT_CANCELED and no key changes.
				AutoClinicSetting1.this.finish();
			}
		});
		
		initUI();
	}
	
	/**
	 * Hides both left title-bar controls, the second right separator and both right buttons, and
	 * sets the preferences logo and the settings title.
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
