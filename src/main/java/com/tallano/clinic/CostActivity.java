/*
 * Shows cost records from the content provider in a grid, filtered by a time-range spinner and a
 * cost-type spinner, with a summary row at position 0 holding the totals and date span of the
 * shown records. onCreate fills the static TYPES and COSTTYPES lists from the data dictionary,
 * wires the buttons, spinners and context menu, then calls loadData, which turns timePosition and
 * typePosition into a where clause and rebuilds the adapter. Adding and editing go through
 * CostEditor, which reads COSTTYPES, so onCreate must run before it opens. A custom range is
 * picked in FromToActivity, whose dates come back through default shared preferences and are
 * applied in onActivityResult.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CostActivity extends Activity {
    
    /** ContextMenu Code */
    public static final int MENU_COST_UPDATE = 7;
    /**
     * Context menu item ids, matched against the selected item in onContextItemSelected.
     */
    public static final int MENU_COST_DELETE = 8;
    
    /** Activity Request Code */
    public static final int COST_EDITOR = 4;
    /**
     * Request codes told apart in onActivityResult: editor results reload the grid, an OK from the
     * type editor closes this activity, an OK from the range picker applies the chosen range.
     */
    public static final int COST_TYPE_EDITOR = 5;
    public static final int COST_FROM_TO = 3;
    
    /**
     * Type spinner position meaning no type filter; any higher position is put into the SQL as the
     * stored type number itself.
     */
    public static final int COSTTYPE_ALL = 0;
    
    /** GridView To Show Cost Results */
    private GridView grid;
    
    /**
     * Its selected position becomes timePosition and is matched against the Constant COST_* values
     * in both the listener and loadData.
     */
    private Spinner timeSP;
    private Spinner typeSP;
    
    /** All type names, the first one stands for all types */
    public static List<String> TYPES = new ArrayList<String>();
    
    /** Type names that can be chosen for a cost record */
    public static List<String> COSTTYPES = new ArrayList<String>();
    
    
    
    private Cursor mCursor;
    
    /** time position from the Spinner */
    private int timePosition = 0;
    
    /**
     * Selected type spinner position, which equals the stored type number because the spinner
     * lists TYPES in dictionary order.
     */
    private int typePosition = 0;
    
    /** The custom range last picked in FromToActivity, which later refreshes keep applying */
    private String fromDate = null;
    private String toDate = null;
    
    /**
     * Rows currently shown: the summary row at index 0, then the records newest _id first, so a
     * grid position indexes straight into this list in the context menu.
     */
    private List<ContentValues> items = null;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.cost);
        
        grid = (GridView) this.findViewById(R.id.costGV);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Column width in pixels from preferences; a value that is not an integer falls back to
        // 200.
        String columns = prefs.getString("key_scene_clinic_1_size", "200");
        try {
            grid.setColumnWidth(Integer.parseInt(columns));
        } catch (Exception e) {
            grid.setColumnWidth(200);
        }
        
        // Add New Cost Item
        Button addBtn = (Button) this.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                
                // An empty id means add
                
                Intent intent = new Intent(Intent.ACTION_VIEW);
               
                intent.putExtra("_id", "");
                
                intent.setClass(CostActivity.this, CostEditor.class);
                // COST_EDITOR makes onActivityResult reload the grid whatever the editor returns.
                CostActivity.this.startActivityForResult(intent, COST_EDITOR);
            }
        });
        
        // Cost Types Editor
        Button configBtn = (Button) this.findViewById(R.id.configBtn);
        configBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CostActivity.this, CostTypeEditor.class);
                // An OK result from the type editor finishes this activity.
                CostActivity.this.startActivityForResult(intent, COST_TYPE_EDITOR);
            }
        });
        
        // Export is not available yet, only shows a notice
        Button exportBtn = (Button) this.findViewById(R.id.exportBtn);
        exportBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Toast.makeText(CostActivity.this, R.string.upgrade_waiting, Toast.LENGTH_SHORT).show();
            }
        });
        
        // Times Spinner for user to select
        timeSP = (Spinner) this.findViewById(R.id.timeSP);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.times,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSP.setAdapter(adapter);
        
        // Every fixed range only reloads; the custom entry opens FromToActivity and the grid is
        // refreshed when its result arrives. The spinner also reports its first selection once
        // laid out, so loadData can run again right after onCreate.
        timeSP.setOnItemSelectedListener(new OnItemSelectedListener(){
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                timePosition = position;
                switch(timePosition) {
                    case Constant.COST_ALL: { // All
                        loadData();
                        break;
                    }
                    case Constant.COST_WEEK: { // Current Week
                        loadData();
                        break;
                    }
                    case Constant.COST_LASTWEEK: { // Last Week
                        loadData();
                        break;
                    }
                    case Constant.COST_MONTH: { // Current Month
                        loadData();
                        break;
                    }
                    case Constant.COST_LASTMONTH: { // Last Month
                        loadData();
                        break;
                    }
                    case Constant.COST_ANYTIME: { // Custom
                        Intent intent = new Intent();
                        intent.setClass(CostActivity.this, FromToActivity.class);
                        // Until that result comes back, reloads for this position use the previous
                        // fromDate and toDate, or no date filter if none were kept.
                        CostActivity.this.startActivityForResult(intent, COST_FROM_TO);
                        
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing
            }
            
        });
        
        // Cost Type Spinner
        typeSP = (Spinner) this.findViewById(R.id.typeSP);
        
        // Long-pressing a grid cell offers update and delete, handled in onContextItemSelected
        // with the cell position.
        grid.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
            
            @Override
            public void onCreateContextMenu(ContextMenu contextmenu, View view,
                    ContextMenuInfo contextmenuinfo) {
                contextmenu.add(Menu.NONE, MENU_COST_UPDATE, Menu.NONE, R.string.menu_cost_update).setShortcut('1', 'i');
                contextmenu.add(Menu.NONE, MENU_COST_DELETE, Menu.NONE, R.string.menu_cost_delete).setShortcut('2', 'd');
            }
            
        });
        
        // type for cost;
        TYPES.clear();
        // Both lists are static and shared with CostEditor and CostAdapter, so they are emptied
        // first to avoid duplicate entries when the activity is created again.
        COSTTYPES.clear();
        // Dictionary rows of group asc_cost.type in ascending _id order: the first row is the
        // all-types label and goes only into TYPES, the rest go into both lists, so COSTTYPES
        // index i matches TYPES index i + 1.
        mCursor = getContentResolver().query(DBProvider.ASC_Data_Dict.CONTENT_URI, DBProvider.DataDictColumns, "groupid = ? ", new String[] {"asc_cost.type"}, "_id ASC");
        if(mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            int idx = 0;
            while(!mCursor.isAfterLast()) {
                if (idx == 0) {
                    TYPES.add(mCursor.getString(mCursor.getColumnIndex("name")));
                } else {
                    TYPES.add(mCursor.getString(mCursor.getColumnIndex("name")));
                    COSTTYPES.add(mCursor.getString(mCursor.getColumnIndex("name")));
                }
                idx++;
                mCursor.moveToNext();
            }
        }
        if(mCursor != null) {
            // Closed here because this cursor is not handed to startManagingCursor, unlike the
            // ones in loadData.
            mCursor.close();
            mCursor = null;
        }
        
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSP.setAdapter(typeAdapter);
        
        typeSP.setOnItemSelectedListener(new OnItemSelectedListener(){
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                typePosition = position;
                loadData();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing
            }
            
        });
        
        
        // First load with both positions at 0: all times and all types.
        loadData();
    }
    
    
    /**
     * Rebuilds items and the grid adapter from a new query. The type filter puts typePosition into
     * the SQL as a number, the fixed time filters use SQLite date functions relative to now, and
     * the custom range binds toDate and fromDate in the order of the two placeholders. The summary
     * row is then computed from the fetched records and put in front.
     */
    private void loadData() {
        // The always-true start lets every later condition begin with and.
        String where = " 1=1 ";
        String[] args = null;
        
        // Type Condition
        if (typePosition > COSTTYPE_ALL) {
            where += " and asc_cost.type=" + typePosition;
        }
        
        switch (timePosition) {
            case Constant.COST_ALL: { // All
                
                break;
            }
            // weekday 6 moves to the coming Saturday, or stays on today if it is Saturday, so the
            // week runs Sunday to Saturday; on Wednesday the 17th this gives Sunday the 14th to
            // Saturday the 20th.
            case Constant.COST_WEEK: { // Current Week
                where += " and date(asc_cost.update_time) <= date('now','weekday 6')  " + 
                        "and date(asc_cost.update_time) >= date('now','weekday 6','-6 days') ";
                break;
            }
            // The same Saturday anchor moved back one week; on Wednesday the 17th this gives
            // Sunday the 7th to Saturday the 13th.
            case Constant.COST_LASTWEEK: { // Last Week
                where += " and date(asc_cost.update_time) <= date('now','weekday 6','-7 days')  " + 
                        "and date(asc_cost.update_time) >= date('now','weekday 6','-13 days') ";
                break;
            }
            // From the first of this month up to the day before the first of next month, which is
            // this month's last day.
            case Constant.COST_MONTH: { // This Month
                where += " and date(asc_cost.update_time) <= date('now','start of month','+1 month','-1 day')  " + 
                        "and date(asc_cost.update_time) >= date('now','start of month') ";
                break;
            }
            // Going back a month and forward again before subtracting a day lands on the last day
            // of the previous month; any day in March gives February 1 to the last day of
            // February.
            case Constant.COST_LASTMONTH: { // Last Month
                where += " and date(asc_cost.update_time) <= date('now','start of month','-1 month','+1 month','-1 day')  " + 
                        "and date(asc_cost.update_time) >= date('now','start of month','-1 month') ";
                break;
            }
            case Constant.COST_ANYTIME: { // Custom
                // Without a kept range the custom choice shows every record of the chosen type.
                if (fromDate != null && toDate != null) {
                    where += " and date(asc_cost.update_time) <= date(?) and date(asc_cost.update_time) >= date(?) ";
                    args = new String[] {toDate, fromDate};
                }
                break;
            }
        }
        
        mCursor = getContentResolver().query(DBProvider.ASC_Cost.CONTENT_URI,
                    DBProvider.CostColumns,
                    where,
                    args,
                    "_id DESC");
        // The activity manages this cursor, so it is not closed here; setting the field to null
        // below only drops the reference.
        this.startManagingCursor(mCursor);
            
        items = new ArrayList<ContentValues>();
        if(mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while(!mCursor.isAfterLast()) {
                if(mCursor != null && mCursor.getCount() > 0
                        && !mCursor.isBeforeFirst() && !mCursor.isAfterLast()) {
                    ContentValues cv = DBProvider.makeupCost(mCursor);
                    if(cv != null) {
                        items.add(cv);
                    }
                }
                mCursor.moveToNext();
            }
        }
        if(mCursor != null) {
            mCursor = null;
        }
        
        // Summary row: date holds the first day, note holds the last day
        ContentValues cv = DBProvider.makeupCost("" , "", "0", "--", "--", "");
        
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(this);
        if(items != null) {
            // Totals skip values that are null or not numbers; money of 12.5 and 7.5 plus one
            // unparsable entry totals 20.0.
            Double total_money = 0d;
            Double total_sum = 0d;
            for(ContentValues c : items) {
                String m = c.getAsString("money");
                if(m != null) {
                    try {
                        Double d = Double.parseDouble(m);
                        total_money += d;
                    } catch (Exception e) {      }
                }
                String t = c.getAsString("update_time");
                if(t != null && t.length() > 0) {
                    try {
                        String begin = cv.getAsString("update_time");
                        if(begin != null && begin.length() > 0) {
                            // Dates are compared as strings, so the earliest ends in update_time
                            // and the latest in note only while string order matches date order.
                            if (begin.compareTo(t) > 0) {
                                cv.put("update_time", t);
                            }
                        } else {
                            cv.put("update_time", t);
                        }
                        
                        String end = cv.getAsString("note");
                        if(end != null && end.length() > 0) {
                            if (end.compareTo(t) < 0) {
                                cv.put("note", t);
                            }
                        } else {
                            cv.put("note", t);
                        }
                        
                    } catch (Exception e) {      }
                }
                String s = c.getAsString("sum");
                if(s != null) {
                    try {
                        Double d = Double.parseDouble(s);
                        total_sum += d;
                    } catch (Exception e) {      }
                }
            }
            
            // Totals are stored as Double text, so 20 shows as 20.0.
            cv.put("money", total_money.toString());
            cv.put("sum", total_sum.toString());
        }
        
        // Time Position Condition
        if (timePosition == Constant.COST_ANYTIME) {
            // For a custom range the shown span comes from the key_fromdate and key_todate
            // preferences, not from fromDate and toDate, and replaces the span computed above when
            // set.
            String from = ps.getString("key_fromdate", null);
            if(from != null) {
                cv.put("update_time", from);
            }
            String to = ps.getString("key_todate", null);
            if(to != null) {
                cv.put("note", to);
            }
        }
        
        // Putting it at index 0 keeps grid position 0 as the summary row that the context menu
        // skips.
        items.add(0, cv);
        
        grid.setAdapter(new CostAdapter(this, items));
    }
    
    /**
     * Same steps as loadData() but with a where clause built by the caller and no bound arguments;
     * only onActivityResult calls it. When no records match, the summary keeps the makeupCost
     * values, as the totals loop is skipped.
     */
    private void loadData(String where) {
        mCursor = getContentResolver().query(DBProvider.ASC_Cost.CONTENT_URI,
                DBProvider.CostColumns,
                where,
                null,
                "_id DESC");
        this.startManagingCursor(mCursor);
            
        items = new ArrayList<ContentValues>();
        if(mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while(!mCursor.isAfterLast()) {
                if(mCursor != null && mCursor.getCount() > 0
                        && !mCursor.isBeforeFirst() && !mCursor.isAfterLast()) {
                    ContentValues cv = DBProvider.makeupCost(mCursor);
                    if(cv != null) {
                        items.add(cv);
                    }
                }
                mCursor.moveToNext();
            }
        }
        if(mCursor != null) {
            mCursor = null;
        }
        
        // Summary row: date holds the first day, note holds the last day
        ContentValues cv = DBProvider.makeupCost("" , "", "0", "--", "--", "");
        
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(this);
        if(items != null && items.size() > 0) {
            Double total_money = 0d;
            Double total_sum = 0d;
            for(ContentValues c : items) {
                String m = c.getAsString("money");
                if(m != null) {
                    try {
                        Double d = Double.parseDouble(m);
                        total_money += d;
                    } catch (Exception e) {      }
                }
                String t = c.getAsString("update_time");
                if(t != null && t.length() > 0) {
                    try {
                        String begin = cv.getAsString("update_time");
                        if(begin != null && begin.length() > 0) {
                            if (begin.compareTo(t) > 0) {
                                cv.put("update_time", t);
                            }
                        } else {
                            cv.put("update_time", t);
                        }
                        
                        String end = cv.getAsString("note");
                        if(end != null && end.length() > 0) {
                            if (end.compareTo(t) < 0) {
                                cv.put("note", t);
                            }
                        } else {
                            cv.put("note", t);
                        }
                        
                    } catch (Exception e) {      }
                }
                String s = c.getAsString("sum");
                if(s != null) {
                    try {
                        Double d = Double.parseDouble(s);
                        total_sum += d;
                    } catch (Exception e) {      }
                }
            }
            
            cv.put("money", total_money.toString());
            cv.put("sum", total_sum.toString());
        }
        
        // Time Position Condition
        if (timePosition == Constant.COST_ANYTIME) {
            String from = ps.getString("key_fromdate", null);
            if(from != null) {
                cv.put("update_time", from);
            }
            String to = ps.getString("key_todate", null);
            if(to != null) {
                cv.put("note", to);
            }
        }
        
        items.add(0, cv);
        
        grid.setAdapter(new CostAdapter(this, items));
        
        
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) (item.getMenuInfo());
        // The position counts the summary row, so it indexes items directly.
        int position = info.position;
        
        // handle commands
        switch(item.getItemId()) {
            case MENU_COST_DELETE: {
                // position 0 is the summary row
                if (items != null && items.size() > 0 && position != 0) {
                    ContentValues cv = items.get(position);
                    if(cv != null) {
                        try {
                            String id = cv.getAsString("_id");
                            if(id != null && id.length() > 0) {
                                // Deletes by _id alone; any failure is swallowed and the grid is
                                // reloaded either way.
                                this.getContentResolver().delete(DBProvider.ASC_Cost.CONTENT_URI, "_id" + " = ? ", new String[]{id});
                            }
                        } catch (Exception e) {}
                    }
                }
                
                loadData();
                break;
            }
            case MENU_COST_UPDATE: {
                if (items != null && items.size() > 0) {
                    if(position == 0) {
                        // summary row
                        break;
                    }
                    ContentValues cv = items.get(position);
                    if(cv != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        
                        // All fields go as strings; CostEditor keeps only _id in its own values,
                        // fills the text fields from these extras and maps type to a spinner
                        // position.
                        intent.putExtra("_id", cv.getAsString("_id"));
                        intent.putExtra("update_time", cv.getAsString("update_time"));
                        intent.putExtra("type", cv.getAsString("type"));
                        intent.putExtra("money", cv.getAsString("money"));
                        intent.putExtra("note", cv.getAsString("note"));
                        intent.putExtra("sum", cv.getAsString("sum"));
                        
                        intent.setClass(this, CostEditor.class);
                        startActivityForResult(intent, COST_EDITOR);
                    }
                }
                
                break;
            }
        }
        
        // Returning true marks the selection as handled.
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(this);
        
        if (requestCode == COST_EDITOR) {// Maybe add or edit
            // Reloads for any result code, cancel included.
            loadData();
        } else if (requestCode == COST_FROM_TO) {// Result From Custom
            
           if(resultCode == Activity.RESULT_OK) {
               
               // The range is read, kept for later refreshes through loadData(), and cleared, so
               // those refreshes leave the custom summary dates unset.
               String from = ps.getString("key_fromdate", null);
               String to = ps.getString("key_todate", null);
               fromDate = from;
               toDate = to;
               // clear
               ps.edit().putString("key_fromdate", null).commit();
               ps.edit().putString("key_todate", null).commit();
               
               String where = " 1=1 ";
               
               // Type Condition
               if (typePosition > COSTTYPE_ALL) {
                   where += " and asc_cost.type=" + typePosition;
               }
               
               // Both dates must be set for the range to apply; they are placed inside date()
               // literals in the SQL text.
               if (from != null && to != null) {
                   where += " and date(asc_cost.update_time) <= date('" + to + "')" + " and date(" + "asc_cost" + "." + "update_time" + ") >= date('" + from + "')";
               }

               // Later spinner changes go through loadData() with the saved fromDate and toDate,
               // so this range stays in effect.
               loadData(where);
           }
        } else if (requestCode == COST_TYPE_EDITOR) {
            if(resultCode == Activity.RESULT_OK) {
                // Finishing means TYPES and COSTTYPES are rebuilt by onCreate the next time this
                // screen opens.
                finish();
            }
        }
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        
        // Only the field is cleared; the managed cursor is left to the activity.
        if(mCursor != null) {
            mCursor = null;
        }
    }
    
    public void onDestroy() {
        super.onDestroy();
        
        if(mCursor != null) {
            mCursor = null;
        }
    }
}
