/*
 * Edits one cost record or creates a new one, chosen by the _id extra: a non-empty id prefills the
 * fields from the intent extras and saves with an update on that id's URI, while an empty id saves
 * with an insert. The type spinner lists CostActivity.COSTTYPES, so that static list must be
 * filled before this screen opens, and the stored type is the spinner position plus one. Save
 * stamps the current time, reports RESULT_OK and finishes; cancel reports RESULT_CANCELED.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Date;
import java.util.List;

public class CostEditor extends Activity {

    /** ContentValue for keep the data */
    private ContentValues cv = null;
    
    /** True when a new record is created */
    private Boolean isAdd = false;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.cost_editor);
        
        Intent intent = getIntent();
        if (intent != null) {
            final EditText noteET =  (EditText) this.findViewById(R.id.edit_cost_note);
            final Spinner typeSP =  (Spinner) this.findViewById(R.id.edit_cost_type);
            final EditText moneyET =  (EditText) this.findViewById(R.id.edit_cost_money);
            final EditText sumET =  (EditText) this.findViewById(R.id.edit_cost_sum);
            
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CostActivity.COSTTYPES);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSP.setAdapter(adapter);
            
            String id = intent.getStringExtra("_id");
            if (id != null && id.length() > 0) {
                isAdd = false;
                
                // Only _id is kept from the start; every other field is overwritten on save.
                cv = DBProvider.makeupCost(id , "", "", "", "", "");
                
                noteET.setText(intent.getStringExtra("note"));
                moneyET.setText(intent.getStringExtra("money"));
                sumET.setText(intent.getStringExtra("sum"));
                
                String type = intent.getStringExtra("type");
                
                // The stored type is the spinner position plus one
                List<String> costTypes = CostActivity.COSTTYPES;
                // Stored type 3 selects position 2; a type with no match leaves the spinner on its
                // first entry.
                if(costTypes != null && costTypes.size() > 0) {
                    int len = costTypes.size();
                    for(int i = 0; i < len; i++) {
                        String typeName = costTypes.get(i);
                        if(typeName != null && String.valueOf(i + 1).equals(type)) {
                            typeSP.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                
                isAdd = true;
                
                cv = DBProvider.makeupCost("" , "", "", "", "", "");
            }            
            
            Button saveBtn = (Button) this.findViewById(R.id.edit_cost_submit);
            saveBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Collect the edited values
                    try {
                        // The id goes back as a Long; an empty or non-numeric id becomes null.
                        String id = cv.getAsString("_id");
                        if(id != null && id.length() > 0) {
                            cv.put("_id", Long.parseLong(id));
                        } else {
                            cv.put("_id", (Long)null);
                        }
                    } catch (Exception e) { cv.put("_id", (Long)null); }
                    cv.put("note", noteET.getText() == null ? "" : (noteET.getText().toString() ));
                    cv.put("money", moneyET.getText() == null ? "" : (moneyET.getText().toString() ));
                    cv.put("sum", sumET.getText() == null ? "" : (sumET.getText().toString() ));
                    
                    // Put the update_time to current
                    Date cur = new Date();
                    // update_time is reset to now even on edits, so an edited record moves into
                    // the current period of CostActivity's time filters.
                    cv.put("update_time", DBProvider.DATE_FORMAT.format(cur));
                    
                    // ArrayAdapter ids equal positions, so the first cost type is stored as 1,
                    // matching TYPES index 1; with nothing selected the id is -1 and type 0 would
                    // be stored.
                    Long type = typeSP.getSelectedItemId() + 1L;
                    cv.put("type", type.toString());
                    
                    if (isAdd) {
                        // Insert data
                        getContentResolver().insert(DBProvider.ASC_Cost.CONTENT_URI, cv);
                    } else {
                        // update
                        Uri uri = Uri.withAppendedPath(DBProvider.ASC_Cost.CONTENT_URI, String.valueOf(cv.getAsString("_id")));
                        // The id is appended to the URI and the same values, _id included, are
                        // written.
                        getContentResolver().update(uri, cv, null, null);
                    }
                    
                    CostEditor.this.setResult(RESULT_OK);
                    CostEditor.this.finish();// close this editor
                }
            });
        }
        
        // Cancel is wired even when there is no intent, unlike save.
        Button cancelBtn = (Button) this.findViewById(R.id.edit_cost_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CostEditor.this.setResult(RESULT_CANCELED);
                CostEditor.this.finish();// close this editor
            }
        });
    }
    
}
