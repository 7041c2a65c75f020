/*
 * Lets the user add a cost type: on submit the typed name goes into the data-dictionary provider
 * under group "asc_cost.type" and the activity returns RESULT_OK. Cancel returns RESULT_CANCELED
 * without inserting.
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

public class CostTypeEditor extends Activity
{

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.cost_type_editor);
		
		final EditText typeET = (EditText)findViewById(R.id.edit_cost_type);
		final TextView noticeTV = (TextView)findViewById(R.id.cost_type_notice);
		// The notice string is a format template whose placeholder is filled with the cost label
		// resource.
		noticeTV.setText(String.format(getString(R.string.cost_type_editor), getString(R.string.activityadapter_auto_cost)));
		
		Intent intent = getIntent();
		if(intent != null)
		{
			Button submit = (Button)findViewById(R.id.edit_cost_submit);
			submit.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v)
				{
					ContentValues values = new ContentValues();
					CharSequence typed = typeET.getText();
					if(typed != null)
					{
						values.put("name", typeET.getText().toString());
						// The new code is the current count of CostActivity.TYPES as text, so with
						// three loaded types the row gets code "3".
						values.put("code", Integer.toString(CostActivity.TYPES.size()));
						values.put("groupid", "asc_cost.type");
						getContentResolver().insert(DBProvider.ASC_Data_Dict.CONTENT_URI, values);
					}
					setResult(RESULT_OK);
					finish();
				}
				
			});
		}
		
		Button cancel = (Button)findViewById(R.id.edit_cost_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			
		});
	}
}
