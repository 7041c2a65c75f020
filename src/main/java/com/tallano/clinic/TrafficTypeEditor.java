/*
 * Activity for adding a traffic type. Saving inserts one row into the data-dictionary provider
 * with the typed name, a code taken from the current size of TrafficLoadActivity.TYPES and the
 * fixed group "asc_traffic.type", then finishes with RESULT_OK. Cancelling finishes with
 * RESULT_CANCELED and writes nothing.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TrafficTypeEditor extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_type_editor);

		final EditText typeET = (EditText)findViewById(R.id.edit_traffic_type);
		TextView noticeTV = (TextView)findViewById(R.id.traffic_type_notice);
		// The notice is the traffic_type_editor format string with the auto-traffic label filled
		// into its placeholder.
		noticeTV.setText(String.format(getString(R.string.traffic_type_editor), getString(R.string.activityadapter_auto_traffic)));

		Intent intent = getIntent();
		// The save button gets a listener only when the activity has a launch intent; the cancel
		// button is wired in every case.
		if(intent != null){

			Button saveBtn = (Button)findViewById(R.id.edit_cost_submit);
			saveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ContentValues cv = new ContentValues();
					if(typeET.getText() != null){
						cv.put("name", typeET.getText().toString());
						// The new code is the count of known types, so with three entries in TYPES
						// the row is stored with code "3".
						cv.put("code", Integer.toString(TrafficLoadActivity.TYPES.size()));
						cv.put("groupid", "asc_traffic.type");
						getContentResolver().insert(DBProvider.ASC_Data_Dict.CONTENT_URI, cv);
					}
					// RESULT_OK is set even when no row was inserted, so the caller sees the same
					// result in both cases.
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		Button cancelBtn = (Button)findViewById(R.id.edit_cost_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
