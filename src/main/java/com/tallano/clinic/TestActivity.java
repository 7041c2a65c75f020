/*
 * Runs a two-phase drive test in a background task and shows a report built from the stored logs.
 * Pressing the run button starts a TestTask, whose onPreExecute shows a shared progress dialog.
 * Its doInBackground polls Command.RUNNING and the "010D" command value every 100 ms and inserts
 * begin and end marker rows for the 02100 and 10020 phases through the content resolver. It then
 * reads the logged rows nearest each phase's markers, subtracts their comma-separated fields and
 * formats the differences into text. onPostExecute hands the text back to the activity, which
 * fills the result box and dismisses the dialog.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class TestActivity extends Activity {
	/**
	 * Static, so every instance shares one dialog. showWaiting creates it only when it is null,
	 * and clearWaiting dismisses it and resets it to null, so the next showWaiting builds a new
	 * one for the current activity.
	 */
	private static ProgressDialog progressDialog=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the display awake while this window is shown, since a run keeps polling for as
        // long as the test lasts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        

        setContentView(R.layout.test);
        
        Button runBtn=(Button)findViewById(R.id.runBtn);
        runBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// Each click creates a new task, because an AsyncTask can be executed only once;
				// doInBackground never reads the empty string parameter.
				TestTask tt=new TestTask(TestActivity.this);
				tt.execute(new String[]{""});
			}
        });
        
        initUI();
	}
	
	/**
	 * Runs on the UI thread from onPostExecute or onCancelled. A null result, as after an
	 * exception or a cancel, leaves the previous text in place; ex is not read here.
	 */
	private void onTestTaskComplete(String result,Exception ex){
		EditText resultET=(EditText)findViewById(R.id.result_content);
		if(result!=null){
			resultET.setText(result);
		}
        
        clearWaiting();
	}
	
	private static void showWaiting(Activity act,String message)
    {
    	if (progressDialog == null) {
			progressDialog = new ProgressDialog(act);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
    }
    
    private void clearWaiting()
    {
    	if (progressDialog!=null) {
    	    progressDialog.dismiss();
    	    progressDialog=null;
    	}
    }
    
    /**
     * Dismisses the shared dialog so it does not stay tied to a destroyed activity when the
     * activity goes away mid-run.
     */
    public void onDestroy() {
		super.onDestroy();
		clearWaiting();
	}
	
	private void initUI() {
		ImageButton btn_logo=(ImageButton)findViewById(R.id.titlebar_logo);
	    btn_logo.setBackgroundResource(R.drawable.btn_race);
	    TextView tv_title=(TextView)findViewById(R.id.titlebar_text);
	    tv_title.setText(R.string.activityadapter_auto_race);
	    
	    ImageView btn_right_sep2=(ImageView)findViewById(R.id.titlebar_right_sep2);
	    btn_right_sep2.setVisibility(View.GONE);
	    ImageButton btn_right_btn2=(ImageButton)findViewById(R.id.titlebar_right_btn2);
	    btn_right_btn2.setVisibility(View.GONE);
	    
	    ImageButton btn_right_btn1=(ImageButton)findViewById(R.id.titlebar_right_btn1);
	    btn_right_btn1.setVisibility(View.GONE);
	}
	
	/**
	 * Static nested class, so it reaches the activity only through mActivity. mReason is set only
	 * when doInBackground catches an exception, and onPostExecute passes it on.
	 */
	private static class TestTask extends AsyncTask<String, Void, String>{
		private TestActivity mActivity;
		private Exception mReason;
		
		public TestTask(TestActivity activity) {
			mActivity=activity;
		}
		
		public void setActivity(TestActivity activity) {
			mActivity=activity;
		}
		
		@Override
        protected void onPreExecute() {
            showWaiting(mActivity, mActivity.getString(R.string.test_running));
        }
		
		@Override
		protected String doInBackground(String... params) {
            String content;
            
			try{
				/*
				 * {begin02100,end02100,begin10020,end10020}
				 * */
				String t_begin02100="";
				String t_end02100="";
				String t_begin10020="";
				String t_end10020="";
				
				// The loop polls the shared speed value every 100 ms until Command.RUNNING turns
				// false after the first phase has begun.
				boolean running=true;
				// is02100 stays true until the first phase sees a value above 100, and then
				// is10020 takes over. begin02100 and begin10020 stay true until their begin marker
				// is written, so each marker is inserted at most once.
				boolean is02100=true;
				boolean is10020=false;
				boolean begin02100=true;
				boolean begin10020=true;
				
				while (running) {
					// 02100
					if(Command.RUNNING&&is02100){
						if(begin02100) {
							ContentValues cv=DBProvider.emptyLog();
							cv.put("type", DBProvider.LOGTYPE_02100_BEGIN);
							mActivity.getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI,cv);
							// Reads back the update_time from the values emptyLog returned. This
							// string later bounds the log queries, so marker rows and logged rows
							// are compared by their update_time text.
							t_begin02100=cv.getAsString("update_time");
							
							begin02100=false;
						}
						
						Command speedCommand=CommandManager.COMMANDS.get("010D");
				    	Double speed=0.0;
				    	// A missing "010D" entry or an unparsable value throws inside this try and
				    	// leaves speed at 0.0, so that poll cannot end the first phase.
				    	try{
				    		speed=Double.parseDouble(speedCommand.f);
				    	}catch(Exception e){}
				    	
						// The comparison is strict: a value of exactly 100.0 keeps the first phase
						// polling.
						if(speed>100.0){
							ContentValues cv=DBProvider.emptyLog();
							cv.put("type", DBProvider.LOGTYPE_02100_END);
							mActivity.getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI,cv);
							t_end02100=cv.getAsString("update_time");
							
							is02100=false;
							is10020=true;
						}
					}
					// A car that stops again before passing 100 ends the run; that phase then has
					// no end marker, so neither report section is written.
					if(!Command.RUNNING&&is02100&&!begin02100){
						running=false;
					}
					
					// 10020
					if(is10020){
						Command speedCommand=CommandManager.COMMANDS.get("010D");
				    	Double speed=0.0;
				    	try{
				    		speed=Double.parseDouble(speedCommand.f);
				    	}catch(Exception e){}
				    	
						// The second begin marker waits for the first poll below 100. A run that
						// stops while the value is still at or above 100 writes an end marker with
						// no begin, and the 10020 section then shows only its heading.
						if(speed<100.0&&begin10020){
							ContentValues cv=DBProvider.emptyLog();
							cv.put("type", DBProvider.LOGTYPE_10020_BEGIN);
							mActivity.getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI,cv);
							t_begin10020=cv.getAsString("update_time");
							
							begin10020=false;
						}
						// The second phase ends only when Command.RUNNING is false.
						if(!Command.RUNNING){
							ContentValues cv=DBProvider.emptyLog();
							cv.put("type", DBProvider.LOGTYPE_10020_END);
							mActivity.getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI,cv);
							t_end10020=cv.getAsString("update_time");
							
							is10020=false;
							running=false;
						}
					}
					// An InterruptedException from this sleep, like any other failure in the try,
					// lands in the outer catch and makes the task return null.
					Thread.sleep(100);
				}
				
				// 02100
				content = mActivity.getString(R.string.test_02100) + "\r\n";
				
				if(t_begin02100!=null&&t_begin02100.length()>0
						&&t_end02100!=null&&t_end02100.length()>0){
					// Selects the first log row of type "3" written after the begin marker and the
					// last one written before the end marker; "limit 1" is appended to the sort clause.
					Cursor mCursor=mActivity.getContentResolver().query(DBProvider.ASC_Log.CONTENT_URI,
						DBProvider.LogColumns, "type = ? and log is not null and update_time > ? ",
						new String[]{DBProvider.LOGTYPE_DAILYITEM,t_begin02100}, "update_time ASC limit 1");
					ContentValues b02100=null;
					// For an empty cursor isAfterLast is already true after moveToFirst, so b02100
					// stays null and the section keeps only its heading.
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						b02100=DBProvider.makeupLog(mCursor);
						mCursor.moveToNext();
					}
					if(mCursor!=null) {
						mCursor.close();
					}
					
					mCursor=mActivity.getContentResolver().query(DBProvider.ASC_Log.CONTENT_URI,
						DBProvider.LogColumns, "type = ? and log is not null and update_time < ? ",
						new String[]{DBProvider.LOGTYPE_DAILYITEM,t_end02100}, "update_time DESC limit 1");
					ContentValues e02100=null;
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						e02100=DBProvider.makeupLog(mCursor);
						mCursor.moveToNext();
					}
					if(mCursor!=null) {
						mCursor.close();
					}
					
					if(b02100!=null&&e02100!=null){
						String log_b=b02100.getAsString("log");
						String log_e=e02100.getAsString("log");
						if(log_b!=null&&log_b.length()>0&&log_e!=null&&log_e.length()>0){
							String[] splitB=log_b.split(",");
							String[] splitE=log_e.split(",");
							
							// Each figure is the end field minus the begin field at the same comma
							// index. Indices 4 and 5 feed test_report_1, indices 0, 1 and 3 feed
							// test_report_2, and index 2 is unused. For example, begin
							// "80,900,x,12,1000.5,40.2" and end "85,2500,x,30,1003.75,40.0" give
							// 3.25 and -0.20, then 5.00, 1600.00 and 18.00. A short or non-numeric
							// field throws here and is swallowed, and only the lines already added
							// are kept.
							try{
								Double distance_eb=Double.parseDouble(splitE[4])-Double.parseDouble(splitB[4]);
						    	Double fuel_eb=Double.parseDouble(splitE[5])-Double.parseDouble(splitB[5]);
						    	content += String.format(mActivity.getString(R.string.test_report_1),String.format("%.2f", distance_eb),String.format("%.2f", fuel_eb))+"\r\n";
								
				    			Double temp_eb=Double.parseDouble(splitE[0])-Double.parseDouble(splitB[0]);
						    	Double rpm_eb=Double.parseDouble(splitE[1])-Double.parseDouble(splitB[1]);
						    	Double input_eb=Double.parseDouble(splitE[3])-Double.parseDouble(splitB[3]);
						    	content += String.format(mActivity.getString(R.string.test_report_2),String.format("%.2f", temp_eb),String.format("%.2f", rpm_eb),String.format("%.2f", input_eb)) + "\r\n";
							}catch (Exception e) {}
						}
					}
				}
				
				
				// This heading is added even when the first phase produced no figures, so a report
				// that completes always has both headings.
				content += mActivity.getString(R.string.test_10020) + "\r\n";
				
				if(t_begin10020!=null&&t_begin10020.length()>0
						&&t_end10020!=null&&t_end10020.length()>0){
					Cursor mCursor=mActivity.getContentResolver().query(DBProvider.ASC_Log.CONTENT_URI,
						DBProvider.LogColumns, "type = ? and log is not null and update_time > ? ",
						new String[]{DBProvider.LOGTYPE_DAILYITEM,t_begin10020}, "update_time ASC limit 1");
					ContentValues b10020=null;
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						b10020=DBProvider.makeupLog(mCursor);
						mCursor.moveToNext();
					}
					if(mCursor!=null) {
						mCursor.close();
					}
					
					mCursor=mActivity.getContentResolver().query(DBProvider.ASC_Log.CONTENT_URI,
						DBProvider.LogColumns, "type = ? and log is not null and update_time < ? ",
						new String[]{DBProvider.LOGTYPE_DAILYITEM,t_end10020}, "update_time DESC limit 1");
					ContentValues e10020=null;
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						e10020=DBProvider.makeupLog(mCursor);
						mCursor.moveToNext();
					}
					if(mCursor!=null) {
						mCursor.close();
					}
					
					if(b10020!=null&&e10020!=null){
						String log_b=b10020.getAsString("log");
						String log_e=e10020.getAsString("log");
						if(log_b!=null&&log_b.length()>0&&log_e!=null&&log_e.length()>0){
							String[] splitB=log_b.split(",");
							String[] splitE=log_e.split(",");
							
							try{
								Double distance_eb=Double.parseDouble(splitE[4])-Double.parseDouble(splitB[4]);
						    	Double fuel_eb=Double.parseDouble(splitE[5])-Double.parseDouble(splitB[5]);
						    	content += String.format(mActivity.getString(R.string.test_report_1),String.format("%.2f", distance_eb),String.format("%.2f", fuel_eb))+"\r\n";
								
				    			Double temp_eb=Double.parseDouble(splitE[0])-Double.parseDouble(splitB[0]);
						    	Double rpm_eb=Double.parseDouble(splitE[1])-Double.parseDouble(splitB[1]);
						    	Double input_eb=Double.parseDouble(splitE[3])-Double.parseDouble(splitB[3]);
						    	content += String.format(mActivity.getString(R.string.test_report_2),String.format("%.2f", temp_eb),String.format("%.2f", rpm_eb),String.format("%.2f", input_eb));
							}catch (Exception e) {}
						}
					}
				}
			} catch (Exception e) {
				// Any failure outside the inner catches, such as a query or insert error, discards
				// the partial report.
				mReason=e;
				return null;
			}
			
			return content;
		}
		
		@Override
        protected void onPostExecute(String result) {
			if(mActivity!=null){
				mActivity.onTestTaskComplete(result, mReason);
			}
        }

        @Override
        protected void onCancelled() {
        	if(mActivity!=null){
				// Passes no result, so the result box keeps its text while the dialog is
				// dismissed.
				mActivity.onTestTaskComplete(null, new Exception("Friend search cancelled."));
			}
        }
	}
}
