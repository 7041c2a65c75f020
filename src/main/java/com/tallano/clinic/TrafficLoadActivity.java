/*
 * Lets the user send a traffic report by SMS with the current location, compass direction and
 * speed filled in. A Handler refreshes those three fields once a second from
 * CommandRunnable.strLocation, the sensor's last direction and the "010D" command. The sensor
 * listener is registered from onResume to onStop. onCreate restores the saved note and phone
 * number and loads the report types for the spinner from the data dictionary. The send button
 * saves the phone and note and opens an SMS compose screen; the title-bar button opens
 * TrafficTypeEditor, and an OK result closes this screen.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TrafficLoadActivity extends Activity{
	public static final int TRAFFIC_EDITOR = 10;
	private final int LIVE_CYCLE=1;
	private TextView locationTV;
	private TextView directionTV;
	private TextView speedTV;
	private EditText noteET;
	private EditText trafficCallET;
	private Spinner trafficSp;
	private String currentTraffic="";
	
    private SensorManager mSensorManager = null;
    
    /**
     * Static, so the last direction outlives any one instance, and getDirection and setDirection
     * reach it without an activity. The listener writes it and the live cycle reads it.
     */
    private static String direction="";
    private static String preDirection="";
    
	private final SensorListener mListener = new SensorListener(){
		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {}
		@Override
		public void onSensorChanged(int sensor, float[] values) {
			// Maps the azimuth in degrees to four sectors centred on 0, 90, 180 and 270. For
			// example, 200 falls in 135 to 225 and gives North2South, while both 10 and 350 give
			// South2North. A value outside 0 to 360 matches no branch and keeps the last
			// direction.
			final float azimuth=values[0];
			if ( (azimuth >= 0 && azimuth < 45) ) {
				direction = getString(R.string.South2North);
			}
			if ( (azimuth >= 45 && azimuth < 135) ) {
				direction = getString(R.string.West2East);
			}
			if ( (azimuth >= 135 && azimuth < 225) ) {
				direction = getString(R.string.North2South);
			}
			if ( (azimuth >= 225 && azimuth < 315) ) {
				direction = getString(R.string.East2West);
			}
			if ( (azimuth >= 315 && azimuth < 360) ) {
				direction = getString(R.string.South2North);
			}
		}
	};
	
	
	private final Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIVE_CYCLE:
				// The update runs only when no other LIVE_CYCLE message is queued. If a delayed
				// message is still pending, a newly posted one is dropped without rescheduling, so
				// only one once-a-second chain runs.
				if(!hasMessages(LIVE_CYCLE)){
					// update current location
					String loc=CommandRunnable.strLocation;
					// Empty and "--" locations are skipped, so the field keeps the last real
					// location instead of going blank.
					if(loc!=null&&loc.length()>0&&!loc.equals("--")){
						locationTV.setText(loc);
					}
					
					// update current direction by orientation sensor
					String direction=getDirection();
					if(direction!=null&&direction.length()>0){
						directionTV.setText(direction);
					}
					
					// update current speed
					Command rc=CommandManager.COMMANDS.get("010D");
			    	if(rc!=null){
			    		speedTV.setText(rc.f);
			    	}
					
					// live cycle, once a second
			    	sendMessageDelayed(obtainMessage(LIVE_CYCLE, 0, 0, null), 1000);
				}
				break;
			}
		}
	};

    private Cursor mCursor=null;
    public static List<String> TYPES = new ArrayList<String>();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trafficload);
        
        locationTV=(TextView)findViewById(R.id.currentLocation);
        directionTV=(TextView)findViewById(R.id.currentDirection);
        speedTV=(TextView)findViewById(R.id.currentSpeed);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The default comes from a string resource, so a first run shows that text; a saved empty
        // note leaves the layout's own text.
        String note=prefs.getString("key_traffic_note", getString(R.string.key_traffic_note));
        noteET=(EditText)findViewById(R.id.traffic_note);
        if(note!=null&&note.length()>0){
        	noteET.setText(note);
        }
        
        trafficCallET=(EditText)findViewById(R.id.trafficCallET);
        String trafficCall=prefs.getString("key_traffic_call", "");
        if(trafficCall!=null&&trafficCall.length()>0){
        	trafficCallET.setText(trafficCall);
        }
        
        trafficSp=(Spinner)findViewById(R.id.selectTraffics);
        trafficSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// currentTraffic holds the selected type's text and is appended to the SMS body.
				currentTraffic=parent.getItemAtPosition(position).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        Button sendBtn=(Button)findViewById(R.id.trafficBtn);
        sendBtn.setOnClickListener(sendBtnListener);
        
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        
        initUI();
        
        /*
         * Types
         * */
        TYPES.clear();
        // TYPES is static and shared, so it is cleared first; otherwise each onCreate would append
        // the types again. Rows of group "asc_traffic.type" are read in _id order, and their name
        // column becomes the spinner's list.
        mCursor=getContentResolver().query(DBProvider.ASC_Data_Dict.CONTENT_URI,
        		DBProvider.DataDictColumns, 
        		"groupid = ? ",
				new String[]{"asc_traffic.type"}, 
                "_id ASC");
        if(mCursor!=null&&mCursor.getCount()>0){
	    	mCursor.moveToFirst();
	    	while(!mCursor.isAfterLast()){
	    		TYPES.add(mCursor.getString(mCursor.getColumnIndex("name")));
	    		mCursor.moveToNext();
			}
        }
        
        // The cursor is closed right after copying, since only the names in TYPES are needed. With
        // no rows, the spinner is empty.
        if(mCursor!=null){
            mCursor.close();
            mCursor=null;
        }
        
        ArrayAdapter<String> typeAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trafficSp.setAdapter(typeAdapter);
	}
	
	private void initUI() {
		ImageButton btn_left_btn1=(ImageButton)findViewById(R.id.titlebar_left_btn1);
	    btn_left_btn1.setVisibility(View.GONE);
	    ImageView btn_left_sep=(ImageView)findViewById(R.id.titlebar_left_sep);
	    btn_left_sep.setVisibility(View.GONE);
		
	    ImageButton btn_logo=(ImageButton)findViewById(R.id.titlebar_logo);
	    btn_logo.setBackgroundResource(R.drawable.btn_traffic);
	    TextView tv_title=(TextView)findViewById(R.id.titlebar_text);
	    tv_title.setText(R.string.activityadapter_auto_traffic);
	    
	    ImageView btn_right_sep2=(ImageView)findViewById(R.id.titlebar_right_sep2);
	    btn_right_sep2.setVisibility(View.GONE);
	    ImageButton btn_right_btn2=(ImageButton)findViewById(R.id.titlebar_right_btn2);
	    btn_right_btn2.setVisibility(View.GONE);
	    
	    ImageButton btn_right_btn1=(ImageButton)findViewById(R.id.titlebar_right_btn1);
	    btn_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_preferences);
	    btn_right_btn1.setVisibility(View.VISIBLE);
	    // The preferences button starts TrafficTypeEditor for a result with request code
	    // TRAFFIC_EDITOR, which onActivityResult checks.
	    btn_right_btn1.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		Intent intent = new Intent(TrafficLoadActivity.this, TrafficTypeEditor.class);
                startActivityForResult(intent, TRAFFIC_EDITOR);
	    	}
	    });
	}


	public static String getDirection() {
		return direction;
	}

	public static void setDirection(String d) {
		TrafficLoadActivity.direction = d;
	}
	
	/**
	 * Unregistering here and registering again in onResume keeps the sensor listener active only
	 * from resume to stop.
	 */
	protected void onStop() {
		super.onStop();
		
		if(mSensorManager!=null){
			mSensorManager.unregisterListener(mListener);
		}
	}
	    
    public void onResume() {
        super.onResume();
        
		if(mSensorManager!=null&&mListener!=null){
			mSensorManager.registerListener(mListener,SensorManager.SENSOR_ORIENTATION);
		}
        
        // Posts an immediate update so the fields fill in without waiting a second.
        mHandler.obtainMessage(LIVE_CYCLE, 0, 0, null).sendToTarget();
    }
    
    public void onDestroy() {
        super.onDestroy();
        
        if(mSensorManager!=null){
			mSensorManager.unregisterListener(mListener);
		}
        
        if(mCursor!=null){
            mCursor=null;
        }
    }
    
    private View.OnClickListener sendBtnListener=new View.OnClickListener(){
		@Override
		public void onClick(View view){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TrafficLoadActivity.this);
			
			/*{call}-trafficCallET*/
			String phone=(trafficCallET.getText()==null)?"":trafficCallET.getText().toString();
			// An empty phone number shows a prompt and returns before anything is saved or sent. A
			// non-empty one is stored as key_traffic_call for the next visit.
			if(phone!=null&&phone.length()>0) {
				prefs.edit().putString("key_traffic_call", phone).commit();
			} else {
			    Toast.makeText(TrafficLoadActivity.this, getString(R.string.setting_traffic_call), Toast.LENGTH_SHORT).show();
			    return;
			}
			
			// The number goes into an smsto URI sent with ACTION_SENDTO, so an SMS app composes
			// the message instead of this code sending it.
			Uri smsUri=Uri.parse("smsto://"+phone);
            Intent smsIntent=new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            
            /*{subject}*/
            smsIntent.putExtra("subject", getString(R.string.traffic_report));
            
            /*{body}-locationTV;directionTV;speedTV*/
            String body="";
            // Each part is a label plus its value followed by a newline and a tab. For example, a
            // location "Main St" adds the current_location text, then "Main St", then "\n\t". The
            // note comes last with no separator.
            if(locationTV.getText()!=null) {
            	body+=(getString(R.string.current_location)+locationTV.getText()+"\n\t");
            }
            if(directionTV.getText()!=null) {
            	body+=(getString(R.string.current_direction)+directionTV.getText()+"\n\t");
            }
            if(speedTV.getText()!=null) {
            	body+=(getString(R.string.current_speed)+speedTV.getText()+"\n\t");
            }
            if(currentTraffic!=null) {
            	body+=(currentTraffic+"\n\t");
            }
            
            final String trafficNote=(noteET.getText()==null)?null:noteET.getText().toString();
    		if(trafficNote!=null) {
    			// The note is saved on every send, so the next onCreate shows it again.
    			prefs.edit().putString("key_traffic_note", trafficNote).commit();
    			body+=trafficNote;
    		}
    		
    		/*exit_on_sent*/
            smsIntent.putExtra("sms_body", body);
            smsIntent.putExtra("exit_on_sent", true);
            
            startActivity(smsIntent);
		}
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result from the type editor closes this screen; any other result leaves it as
        // it was.
        if (requestCode == TRAFFIC_EDITOR && resultCode == RESULT_OK) {
            finish();
        }
    }

}
