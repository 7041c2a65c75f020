/*
 * Screen for the speed, temperature and tried alarms; each is a checkbox plus a value field kept
 * in the default shared preferences. onCreate loads all six values and labels the speed and
 * temperature fields in km/h and °C. It switches those labels to mph and °F when the key_mus
 * setting, read through PreferencesActivity.getStr, is British or US. onStop writes every value
 * back, and pressing Back writes the same set first.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 行驶单项预警设置
 */
public class AlarmActivity extends Activity {
	
	/**
	 * Each checkbox/field pair maps to a key_*_alarm boolean and a key_*_alarm_value string.
	 */
	private CheckBox speedCB;
	private EditText speedET;
	private CheckBox tempCB;
	private EditText tempET;
	private CheckBox triedCB;
	private EditText triedET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarm);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Boolean checked = false;
		String val = null;
		
		speedCB = (CheckBox) findViewById(R.id.speed_alarm);
		checked = prefs.getBoolean("key_speed_alarm", false);
		speedCB.setChecked(checked);
		
		tempCB = (CheckBox) findViewById(R.id.temp_alarm);
		checked = prefs.getBoolean("key_temp_alarm", false);
		tempCB.setChecked(checked);

		triedCB = (CheckBox) findViewById(R.id.tried_alarm);
		checked = prefs.getBoolean("key_tried_alarm", false);
		triedCB.setChecked(checked);
		
		speedET = (EditText) findViewById(R.id.speed_alarm_value);		
		val = prefs.getString("key_speed_alarm_value", "");
		speedET.setText(val);
		
		tempET = (EditText) findViewById(R.id.temp_alarm_value);		
		val = prefs.getString("key_temp_alarm_value", "");
		tempET.setText(val);
		
		TextView speedTitle = (TextView) findViewById(R.id.speed_alarm_title);
		TextView tempTitle = (TextView) findViewById(R.id.temp_alarm_title);
		
		// Both titles use the speed_alarm_value string and differ only in the unit suffix.
		speedTitle.setText(getString(R.string.speed_alarm_value) + " (km/h):");
		tempTitle.setText(getString(R.string.speed_alarm_value) + " (\u00b0C):");
		
		// Any other key_mus value, including the empty default, keeps the km/h and °C labels set
		// above.
		String mus = PreferencesActivity.getStr(this, "key_mus", "");
		if (mus.equals("British") || mus.equals("US")) {
			speedTitle.setText(getString(R.string.speed_alarm_value) + " (mph):");
			tempTitle.setText(getString(R.string.speed_alarm_value) + " (\u00b0F):");
		} 
		
		triedET = (EditText) findViewById(R.id.tried_alarm_value);		
		val = prefs.getString("key_tried_alarm_value", "");
		triedET.setText(val);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each value gets its own synchronous commit, so all six are stored once onStop returns.
		prefs.edit().putBoolean("key_speed_alarm", speedCB.isChecked())
			.commit();
		prefs.edit().putBoolean("key_temp_alarm", tempCB.isChecked())
			.commit();
		prefs.edit().putBoolean("key_tried_alarm", triedCB.isChecked())
			.commit();
		
		// Values are stored as typed text with no unit conversion; the title only shows which unit
		// the number is in.
		prefs.edit().putString("key_speed_alarm_value",
				(speedET.getText() == null) ? null : speedET.getText().toString())
				.commit();
		
		prefs.edit().putString("key_temp_alarm_value",
				(tempET.getText() == null) ? null : tempET.getText().toString())
				.commit();
		
		prefs.edit().putString("key_tried_alarm_value",
				(triedET.getText() == null) ? null : triedET.getText().toString())
				.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back commits the same six values as onStop before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			prefs.edit().putBoolean("key_speed_alarm", speedCB.isChecked())
				.commit();
			prefs.edit().putBoolean("key_temp_alarm", tempCB.isChecked())
				.commit();
			prefs.edit().putBoolean("key_tried_alarm", triedCB.isChecked())
				.commit();
			
			prefs.edit().putString("key_speed_alarm_value",
					(speedET.getText() == null) ? null : speedET.getText().toString())
					.commit();
			prefs.edit().putString("key_temp_alarm_value",
					(tempET.getText() == null) ? null : tempET.getText().toString())
					.commit();
			prefs.edit().putString("key_tried_alarm_value",
					(triedET.getText() == null) ? null : triedET.getText().toString())
					.commit();
		}
			
		return super.onKeyDown(keyCode, event);
	}
}
