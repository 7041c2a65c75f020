/*
 * Edits a single alarm row, either adding it or updating it depending on the op extra. onCreate
 * fills the operator and level spinners from array resources and shows the command code and type.
 * In update mode it also preloads the form from extras and records the row's _id. The save button
 * copies the form into a ContentValues built in onCreate. It then inserts the row, or updates it
 * at a URI with the _id appended, sets RESULT_OK and finishes. Cancel only sets RESULT_CANCELED
 * and finishes.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class AlarmEditor extends Activity {
	/**
	 * OP is the extra key, and ADD and UPDATE are its recognised values.
	 */
	public static final String OP = "op";
	public static final String ADD = "add";
	public static final String UPDATE = "update";
	public static final String DELETE = "delete";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_editor);

		Intent intent = getIntent();
		if (intent != null) {
			final TextView typeTV = (TextView) findViewById(R.id.typeTV);
			final TextView codeTV = (TextView) findViewById(R.id.codeTV);
			final LinearLayout telephoneLL = (LinearLayout) findViewById(R.id.telephoneLL);
			final EditText thresholdET = (EditText) findViewById(R.id.thresholdET);
			final EditText durationET = (EditText) findViewById(R.id.durationET);
			final EditText telephoneET = (EditText) findViewById(R.id.telephoneET);
			final Spinner opSP = (Spinner) findViewById(R.id.opSP);
			ArrayAdapter<CharSequence> opAdapter = ArrayAdapter.createFromResource(this,
					R.array.alarmops, android.R.layout.simple_spinner_item);
			opAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			opSP.setAdapter(opAdapter);

			final Spinner levelSP = (Spinner) findViewById(R.id.levelSP);
			ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter.createFromResource(this,
					R.array.alarmlevels, android.R.layout.simple_spinner_item);
			levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			levelSP.setAdapter(levelAdapter);

			final CheckBox availableCB = (CheckBox) findViewById(R.id.availableCB);

			String code = intent.getStringExtra("command_code");
			codeTV.setText(code);

			final String op = intent.getStringExtra(OP);
			final String type = intent.getStringExtra("type");

			// The save listener captures cv, so the command_code and type put here, and the _id in
			// update mode, are still there at save time.
			final ContentValues cv = new ContentValues();
			cv.put("command_code", code);
			cv.put("type", type);
			String[] types = getResources().getStringArray(R.array.selectalarmtypes);
			try {
				// type is an index into selectalarmtypes. If parsing fails or the index is out of
				// range, the type label stays unset, and the telephone row stays visible because
				// the check after it is skipped.
				typeTV.setText(types[Integer.parseInt(type)]);
				// The telephone row is hidden for notification-type alarms.
				if (type != null && type.equals(DBProvider.ALARM_TYPE_NOTIFICATION))
					telephoneLL.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			if (op != null && op.equals(UPDATE)) {
				try {
					String oper = intent.getStringExtra("operators");
					// Stored values are 1-based and spinner positions are 0-based, so operators
					// "2" selects position 1. The operators and level values share one try block,
					// so a bad operators value also skips setting the level.
					opSP.setSelection(Integer.parseInt(oper) - 1);
					String level = intent.getStringExtra("level");
					levelSP.setSelection(Integer.parseInt(level) - 1);
				} catch (Exception e) {

				}
				String available = intent.getStringExtra("available");
				if (available != null && available.equals(DBProvider.ALARM_AVAILABLE_TRUE))
					availableCB.setChecked(true);
				else
					availableCB.setChecked(false);

				String threshold = intent.getStringExtra("threshold");
				thresholdET.setText(threshold);
				String duration = intent.getStringExtra("duration");
				durationET.setText(duration);
				String tel = intent.getStringExtra("\u7535\u8bdd\u53f7\u7801");
				telephoneET.setText(tel);
				// The _id is -1 if the extra is absent.
				cv.put("_id", intent.getIntExtra("_id", -1));
			}

			Button saveBtn = (Button) findViewById(R.id.okBtn);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (thresholdET.getText() != null && durationET.getText() != null) {
						cv.put("threshold", thresholdET.getText().toString());
						cv.put("duration", durationET.getText().toString());
						// The selected position is -1 when nothing is selected, and that falls
						// back to "1". Otherwise position 0 is stored as "1", position 1 as "2",
						// and so on.
						int idx = opSP.getSelectedItemPosition();
						if (idx < 0)
							cv.put("operators", "1");
						else
							cv.put("operators", Integer.toString(idx + 1));

						idx = levelSP.getSelectedItemPosition();
						if (idx < 0)
							cv.put("level", "1");
						else
							cv.put("level", Integer.toString(idx + 1));

						if (availableCB.isChecked())
							cv.put("available", DBProvider.ALARM_AVAILABLE_TRUE);
						else
							cv.put("available", DBProvider.ALARM_AVAILABLE_FALSE);

						if (telephoneET.getText() != null)
							cv.put("\u7535\u8bdd\u53f7\u7801", telephoneET.getText()
									.toString());
					} else {
						Toast.makeText(AlarmEditor.this, getString(R.string.autoalarm_checkdata),
								Toast.LENGTH_SHORT).show();
					}

					// ADD inserts a new row. Any other op updates the row at CONTENT_URI with the
					// _id appended, so _id 7 targets CONTENT_URI/7.
					if (op.equals(ADD)) {
						getContentResolver().insert(DBProvider.ASC_Alarm.CONTENT_URI, cv);
					} else {
						Uri uri = Uri.withAppendedPath(DBProvider.ASC_Alarm.CONTENT_URI,
								String.valueOf(cv.getAsString("_id")));
						getContentResolver().update(uri, cv, null, null);
					}
					// RESULT_OK lets the activity that started this editor for a result know that
					// the row changed.
					setResult(RESULT_OK);
					finish();
				}

			});
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});

		}
	}

}
