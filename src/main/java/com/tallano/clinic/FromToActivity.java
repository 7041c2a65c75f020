/*
 * Lets the user pick a from date and a to date, then hands both back through default shared
 * preferences. Both keys are cleared on start, so after cancel or back they are absent; OK stores
 * both field texts and returns RESULT_OK. Touching either field opens the single date dialog, and
 * the isFromET flag set by that touch decides which field updateDisplay writes when a date is
 * picked.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class FromToActivity extends Activity{
	/**
	 * True makes updateDisplay write fromET, false makes it write toET.
	 */
	private boolean isFromET = false;
	private EditText fromET,toET;
	private Button okBtn,cancelBtn;
	private static final int DATE_DIALOG_ID = 0;
	// date and time
	private int mYear;
	private int mMonth;
	private int mDay;
	 /**
	  * Updates the shared date fields and shows the picked date in whichever field was touched
	  * last.
	  */
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateDisplay();
	            }
	        };

	   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.from_to_dialog);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Putting null removes the key, so a caller that finds no key_fromdate knows the dates
		// were not confirmed.
		sp.edit().putString("key_fromdate", null).commit();
		sp.edit().putString("key_todate", null).commit();
		Intent intent = getIntent();
		if(intent != null) {
			okBtn = (Button) findViewById(R.id.okBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sp.edit().putString("key_fromdate", fromET.getText().toString()).commit();
					sp.edit().putString("key_todate", toET.getText().toString()).commit();
					FromToActivity.this.setResult(RESULT_OK);
					FromToActivity.this.finish();
				}
			}); 
			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FromToActivity.this.setResult(RESULT_CANCELED);
					FromToActivity.this.finish();
				}
			}); 
			
			fromET = (EditText) findViewById(R.id.fromET);
			fromET.setLongClickable(false);
			fromET.setClickable(false);
			// Returning true consumes the touch, so dates reach the field only through the dialog.
			fromET.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					isFromET = true;
					showDialog(DATE_DIALOG_ID);
					return true;
				}
			});
			
			toET = (EditText) findViewById(R.id.toET);
			toET.setLongClickable(false);
			toET.setClickable(false);
			toET.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					isFromET = false;
					showDialog(DATE_DIALOG_ID);
					return true;
				}
			});
			
			// get the current date
	        final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	        // The first call fills toET with today because isFromET is still false. After the flag
	        // is set, the second call fills fromET, so both fields start at the current date.
	        updateDisplay();
	        isFromET = true;
			updateDisplay();
		}
		
		
	}
	
	  @Override
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case DATE_DIALOG_ID:
	            // showDialog builds the dialog only on first use, so it starts at the date held
	            // then. Later openings reuse it with its last picked date, whichever field was
	            // touched.
	            return new DatePickerDialog(this,
	                        mDateSetListener,
	                        mYear, mMonth, mDay);
	        }
	        // Unknown ids get no dialog.
	        return null;
	    }
	  

	private void updateDisplay() {
		String month;
		// mMonth is 0-based, so 0 to 8 become months 1 to 9 with a leading zero: 2 gives "03", and
		// 9 gives "10".
		if(mMonth < 9) {
			month = new StringBuilder()
            // Month is 0 based so add 1
            .append('0').append(String.valueOf(mMonth + 1)).toString();
		} else {
			month = new StringBuilder()
            // Month is 0 based so add 1
            .append(String.valueOf(mMonth + 1)).toString();
		}
		String day;
		// Days below 10 are padded the same way, so 7 gives "07" and month and day each take two
		// digits.
		if(mDay < 10) {
			
			day = new StringBuilder()
            .append('0').append(String.valueOf(mDay)).toString();
		} else {
			day = new StringBuilder()
            .append(String.valueOf(mDay)).toString();
		}
		if(isFromET) {
			fromET.setText(new StringBuilder()
	                .append(mYear).append("-")
	                .append(month).append("-")
	                .append(day));
		} else {
			toET.setText(new StringBuilder()
	                .append(mYear).append("-")
	                .append(month).append("-")
	                .append(day));
		}
	}
}
