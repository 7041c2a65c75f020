/*
 * Draws the most recent POWNERON session as pins on a map. On resume with map_op_type
 * map_current_track, it reads the newest POWNERON row that has a log and takes its update_time as
 * the start and log field 5 as the end. It then loads type '3' rows strictly between those two
 * values and turns each row with a usable field 8 into a pin, plus a summary pin. mCursor is
 * shared by both queries, closed after each and again in onDestroy.
 */
package com.tallano.clinic;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends MapActivity {

    MapsController mapController;
    private MapView mapView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        mapView = (MapView)findViewById(R.id.mapView);
		mapController = new MapsController(this, mapView, getResources().getDrawable(android.R.drawable.ic_menu_mylocation),
                false );
    }
    /**
     * MapActivity requires this answer; the activity shows pins, not a route.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    private Cursor mCursor;
    private TextView infoTV;
    @Override
    public void onPause(){
    	
    	super.onPause();
    }
    @Override
    protected void onDestroy() {
    	// Pins and overlays are dropped, and any cursor still held from onResume is closed.
    	super.onDestroy();
    	mapController.clearPins();
    	mapView.getOverlays().clear();
    	if( mCursor != null ){
    		mCursor.close();
    		mCursor = null;
    	}
    }
    @Override
    public void onResume(){
    	super.onResume();
        Intent intent = getIntent();
        if( intent != null ){
        	// The intent must carry map_op_type, because opType is used without a null check.
        	String opType = intent.getStringExtra("map_op_type");
        	if( opType.equals("map_current_track") ){
        		//retrieve latest poweron record
        		mCursor = getContentResolver().query(
        				DBProvider.ASC_Log.CONTENT_URI,
        				DBProvider.LogColumns,
        				"type = ? and log is not null ",
        				new String[]{"POWNERON"},
        				"update_time DESC limit 1");
        		if( mCursor != null && mCursor.getCount() > 0 ){
        			mCursor.moveToFirst();
        			List<MapTrack> itemMap = new ArrayList<MapTrack>();
        			//comma separated totals; field 5 is the end time of the track
        			String[] totals = new String[6];
        			for(int i = 0;i < totals.length;i++){
        				totals[i] = "";
        			}
        			ContentValues poweron = DBProvider.makeupLog(mCursor);
        			String total_log = poweron.getAsString("log");
        			if( total_log != null && total_log.length() > 0 ){
        				String[] temp = total_log.split(",");
	        			// The log may have at most six comma fields; when it has fewer, the
	        			// remaining slots stay empty strings.
	        			for(int i = 0;i < temp.length;i++){
	        				totals[i] = temp[i];
	        			}
        			}
        			// Start and end of the session are compared with update_time as text, the
        			// start being the POWNERON row's own timestamp.
        			String begin = poweron.getAsString("update_time");
        			if( mCursor != null ){
        				mCursor.close();
        				mCursor = null;
        			}
        			// The strict bounds exclude points stamped exactly at either end, and with a
        			// null sort order the points come in whatever order the provider returns.
        			mCursor = getContentResolver().query(
            				DBProvider.ASC_Log.CONTENT_URI,
            				DBProvider.LogColumns,
            				"type = ? and update_time > ? "+
            				" and update_time < ? ",
            				new String[]{"3",begin,totals[5]},
            				null);
        			// Pin ids start at 0 and count up across the point pins and then the summary
        			// pin.
        			int id = 0;
        			if( mCursor != null && mCursor.getCount() > 0 ){
        				mCursor.moveToFirst();
        				MapTrack mt = null;
        				while (!mCursor.isAfterLast()) {
        					ContentValues point = DBProvider.makeupLog(mCursor);
        					String item_log = point.getAsString("log");
        					//comma separated point fields; field 8 holds the position
        					String[] items = new String[9];
        					for(int i = 0;i < items.length;i++){
        						items[i] = "";
        					}
        					if( item_log != null && item_log.length() > 0 ){
        						String[] temp = item_log.split(",");
        	        			for(int i = 0;i < temp.length;i++){
        	        				items[i] = temp[i];
        	        			}
        					}
        					String tm = point.getAsString("update_time");
        					String position = items[8];
        					// Rows whose position is empty or "--" produce no pin and leave mt
        					// unchanged.
        					if( position == null ||
        							position != null &&
        							(position.length() <= 0 ||
        							position.equals("--")) ){
        					}else{
        						//position is stored as longitude::latitude
	        					mt = new MapTrack();
        						// The point built from the cursor's last row is not drawn as its
        						// own pin; its location is reused by the summary pin.
        						if( !mCursor.isLast() )
	        						itemMap.add(mt);
	        					mt.id = id++;
	        					mt.goToLocation = false;
	        					mt.description = String.format(getString(R.string.map_point_description),
	        							items[0]+"\r\n",
	        							items[1]+"\r\n",
	        							items[2]+"\r\n",
	        							items[3]+"\r\n",
	        							items[6]+"\r\n",
	        							items[7]);
	        					mt.title = tm+"  "+items[0]+"  "+items[1];
	        					try{
	        						// For example, "121.5::25.0" gives longitude 121.5 and
	        						// latitude 25.0, stored as microdegrees 25000000 and
	        						// 121500000; a malformed pair leaves the pin with no location.
	        						String[] coordinates = position.split("::");
	            					Double lo = Double.parseDouble(coordinates[0]);
	            					Double la = Double.parseDouble(coordinates[1]);
	            					GeoPoint gp = new GeoPoint(
	            							(int)(la * 1E6), (int)(lo * 1E6));
	            					mt.setLocation(gp);
	        					}catch(Exception e){}
        					}
        					mCursor.moveToNext();
        				}
        				// The summary pin is added only when at least one point had a position; it
        				// carries the POWNERON totals and is the only pin with goToLocation set.
        				if( mt != null ){
	        				MapTrack pon = new MapTrack();
	        				itemMap.add(pon);
	        				pon.id = id++;
	        				pon.goToLocation = true;
	        				pon.description = String.format(getString(R.string.map_track_description),
	        						totals[2]+"\r\n",
	        						totals[3]+"\r\n",
	        						totals[4]);
	        				pon.title = totals[5]+"  "+totals[0]+"  "+totals[1];
	        				pon.setLocation(mt.getLocation());
        				}
        			}
        			if( mCursor != null ){
        				mCursor.close();
        				mCursor = null;
        			}
        			// Pins are drawn only when the POWNERON query found a row, in itemMap order.
        			mapController.changePin(getResources().getDrawable(R.drawable.pin_0));
        			
        			for(MapTrack track:itemMap ){
        				mapController.drawPin(track.id, track.getLocation(), track.title,
        						track.description, track.goToLocation);
        			}
        		}
        		// Closes the cursor when the POWNERON query returned no rows.
        		if( mCursor != null ){
    				mCursor.close();
    				mCursor = null;
    			}
        	}
        	if( opType.equals("map_track") ){
        		
        	}
        	if( opType.equals("map_points") ){
        		
        	}
        }
    }
    /**
     * Holds one pin's data as passed to drawPin.
     */
    private class MapTrack{
    	int id;
    	public GeoPoint getLocation() {
			return location;
		}
		public void setLocation(GeoPoint location) {
			this.location = location;
		}
		GeoPoint location;
    	String title;
    	String description;
    	Boolean goToLocation;
    }
}
