/*
 * Screen that edits the insurance and maintenance alarm settings. onCreate loads each checkbox and
 * text field from the default shared preferences. onStop writes them all back, and pressing Back
 * also writes the maintenance entries. Touching the insurance field opens a date picker instead of
 * the keyboard. The picked date is held in mYear/mMonth/mDay and written into that field as
 * year-month-day. These date fields start at today's date, taken from Calendar in onCreate.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * 辅助单项预警设置
 *
 */
public class Alarm1Activity extends Activity {
	
	/**
	 * Views bound in onCreate; each is paired with a preference key that is read at creation and
	 * written back on stop.
	 */
	private CheckBox insuranceCB;
	private EditText insuranceET;
	private CheckBox maintenanceCB;
	private EditText maintenanceCurrentET;
	private EditText maintenanceLastET;
	private EditText maintenanceValueET;
	
	/**
	 * Date the picker opens on. mMonth is 0-based as in Calendar, so 0 is January.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarm1);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Boolean checked = false;
		String val = null;
		
		maintenanceCB = (CheckBox) findViewById(R.id.maintenance_alarm);
		// The maintenance checkbox and its three text fields use keys starting with
		// key_maintenance_alarm.
		checked = prefs.getBoolean("key_maintenance_alarm", false);
		maintenanceCB.setChecked(checked);
		
		insuranceCB = (CheckBox) findViewById(R.id.insurance_alarm);
		// The insurance checkbox is stored under key_insurance, while its date text uses the
		// separate key key_insurance_alarm.
		checked = prefs.getBoolean("key_insurance", false);
		insuranceCB.setChecked(checked);
		
		insuranceET = (EditText) findViewById(R.id.insurance_alarm_value);		
		val = prefs.getString("key_insurance_alarm", "");
		insuranceET.setText(val);
		insuranceET.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes the touch, so the field never takes input directly. The
				// first showDialog call builds the picker through onCreateDialog.
				showDialog(DATE_DIALOG_ID);
				return true;
			}
		});
		
		maintenanceCurrentET = (EditText) findViewById(R.id.maintenance_alarm_current);
		// A never-saved key yields null here, which is passed straight to setText.
		val = prefs.getString("key_maintenance_alarm_current", null);
		maintenanceCurrentET.setText(val);
		
		maintenanceLastET = (EditText) findViewById(R.id.maintenance_alarm_last);
		val = prefs.getString("key_maintenance_alarm_last", null);
		maintenanceLastET.setText(val);
		
		maintenanceValueET = (EditText) findViewById(R.id.maintenance_alarm_value);
		val = prefs.getString("key_maintenance_alarm_value", null);
		maintenanceValueET.setText(val);
		
		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each setting is written in its own edit and committed synchronously, so every value is
		// stored by the time onStop returns.
		prefs.edit().putBoolean("key_insurance", insuranceCB.isChecked())
			.commit();
		
		// The current text is stored as a string; null is stored only when getText itself returns
		// null.
		prefs.edit().putString("key_insurance_alarm",
				(insuranceET.getText() == null) ? null : insuranceET.getText().toString())
				.commit();
		
		prefs.edit().putBoolean("key_maintenance_alarm", maintenanceCB.isChecked())
			.commit();
		
		prefs.edit().putString("key_maintenance_alarm_current",
					(maintenanceCurrentET.getText() == null) ? null : maintenanceCurrentET.getText().toString())
					.commit();
		
		prefs.edit().putString("key_maintenance_alarm_last",
				(maintenanceLastET.getText() == null) ? null : maintenanceLastET.getText().toString())
				.commit();
		
		prefs.edit().putString("key_maintenance_alarm_value",
				(maintenanceValueET.getText() == null) ? null : maintenanceValueET.getText().toString())
				.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// On Back, the maintenance entries are committed before the default key handling runs;
		// onStop later writes every entry again.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			prefs.edit().putBoolean("key_maintenance_alarm", maintenanceCB.isChecked())
				.commit();
			
			prefs.edit().putString("key_maintenance_alarm_current",
						(maintenanceCurrentET.getText() == null) ? null : maintenanceCurrentET.getText().toString())
						.commit();
			
			prefs.edit().putString("key_maintenance_alarm_last",
					(maintenanceLastET.getText() == null) ? null : maintenanceLastET.getText().toString())
					.commit();
			
			prefs.edit().putString("key_maintenance_alarm_value",
					(maintenanceValueET.getText() == null) ? null : maintenanceValueET.getText().toString())
					.commit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * Called when the user confirms a date. monthOfYear arrives 0-based and is stored as-is; only
	 * updateDisplay adds 1.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
		}
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // The picker opens on the current mYear/mMonth/mDay. Any other id returns null.
            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * 更新日期显示
     */
    private void updateDisplay() {
    	// Month and day are padded to two digits: mMonth 2 gives "03", mDay 5 gives "05", and
    	// mMonth 9 gives "10" unpadded. The char '0' plus a String concatenates as text.
    	String month = (mMonth < 9) ?  ('0' + String.valueOf(mMonth + 1)) :String.valueOf(mMonth + 1);
    	String day = (mDay < 10) ? ('0' + String.valueOf(mDay)) :String.valueOf(mDay);
    	
	    insuranceET.setText(
	        new StringBuilder()
	                // Month is 0 based so add 1
	                .append(mYear).append("-")
	                .append(month).append("-")
	                .append(day));
	}
}
