/*
 * Edits the "clinic_0" scene settings kept in the default SharedPreferences: which command codes
 * it shows, an item size and a refresh value. On open, an empty item list is seeded from the
 * scene's default views, the grid gets the commands that have a range, and the two fields show the
 * stored text. Save copies the pending "_temp" selection and both field texts into their keys and
 * returns RESULT_OK.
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

import java.util.ArrayList;
import java.util.Collection;

public class AutoClinicSetting extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.autoclinicsetting);
		
		final GridView itemGV = (GridView) findViewById(R.id.itemGV);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AutoClinicSetting.this);
		String items = sp.getString("key_scene_clinic_0_items", null);
		// Seeding runs only when the list is missing or empty, so a saved selection is never
		// replaced on open; views {"a","b"} are stored as "a::b::", with a trailing separator.
		if(items == null || items.length() <= 0){
			String tmp = "";
			String[] checks = CommandScene.SCENE_VIEWS.get("clinic_0");
			// With no default views for this scene, nothing is written here and the key stays
			// missing or empty.
			if(checks != null){
				for(String s : checks){
					tmp += s + "::"; 
				}					
				sp.edit().putString("key_scene_clinic_0_items", tmp).commit();
			}
		}
		final Collection<Command> commands = CommandManager.COMMANDS.values();	//去除<>和null
		final ArrayList<String> cs = new ArrayList<String>();
		if(commands != null && commands.size() > 0){
			for(Command c : commands){
				// Only commands with non-empty min and max are offered, so one with min "0" and
				// max "" is left out; the grid order follows the iteration order of values().
				if(c.min != null && c.max != null && c.min.length() > 0 && c.max.length() > 0){
					cs.add(c.code);
				}
			}
		}
		// If no command qualifies, no adapter is set and the grid stays empty.
		if(cs != null && cs.size() > 0){
			final ArrayAdapter<?> ga = new CheckWidgetAdapter(AutoClinicSetting.this, cs);
			itemGV.setAdapter(ga);
		}
		final EditText itemSizeET = (EditText) findViewById(R.id.itemSizeET);
		// The "200" and "50" defaults show only while a key has never been saved; a saved empty
		// string shows as an empty field.
		String size = sp.getString("key_scene_clinic_0_size", "200");
		if(size != null){
			itemSizeET.setText(size);
		}
		final EditText itemRefreshET = (EditText) findViewById(R.id.itemRefreshET);
		String refresh = sp.getString("key_scene_clinic_0_refresh", "50");
		if(refresh != null){
			itemRefreshET.setText(refresh);
		}
		Button saveExit = (Button) findViewById(R.id.save_exit);
        saveExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving copies the "_temp" list into the real items key; with no tick made
				// the stored list stays as it was.
				String tmp = sp.getString("key_scene_clinic_0_items_temp", sp.getString("key_scene_clinic_0_items", ""));
				sp.edit().putString("key_scene_clinic_0_items", tmp).commit();
				// Field texts are stored unparsed, so blank or non-numeric entries are kept
				// exactly as typed; a null text becomes an empty string.
				if(itemSizeET.getText() == null){
					sp.edit().putString("key_scene_clinic_0_size", "").commit();
				}else{
					String t = itemSizeET.getText().toString();
					sp.edit().putString("key_scene_clinic_0_size", t).commit();
				}
				if(itemRefreshET.getText() == null){
					sp.edit().putString("key_scene_clinic_0_refresh", "").commit();
				}else{
					sp.edit().putString("key_scene_clinic_0_refresh", itemRefreshET.getText().toString()).commit();
				}
				AutoClinicSetting.this.setResult(RESULT_OK);
				AutoClinicSetting.this.finish();
			}
		});
        Button cancelExit = (Button) findViewById(R.id.cancel_exit);
        cancelExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and leaves every
				// key as it was, any "_temp" key included.
				AutoClinicSetting.this.finish();
			}
		});
		
		initUI();
	}
	
	/**
	 * Hides the left button and separator, the second right separator and both right buttons, then
	 * sets a preferences logo and the settings title.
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
