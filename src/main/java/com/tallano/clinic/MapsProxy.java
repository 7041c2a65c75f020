/*
 * Relays a map request to MapsActivity. It copies map_op_type and, for map_track or map_points,
 * the log_ids or log_points list when that list is non-empty. It starts MapsActivity for a result
 * and finishes itself once that result returns.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class MapsProxy extends Activity {

	public static final int maps_proxy = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if( it != null ){
			//check which type will call it
			//map_current_track|map_track|map_points
			String opType = it.getStringExtra("map_op_type");
			ArrayList<String> ids = null;
			// The intent must carry map_op_type, since opType is compared without a null check.
			if( opType.equals("map_track") ){
				ids = it.getStringArrayListExtra("log_ids");
			}
			ArrayList<String> points = null;
			if( opType.equals("map_points") ){
				points = it.getStringArrayListExtra("log_points");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("map_op_type", opType);
			// Empty lists are dropped rather than forwarded.
			if( ids != null && ids.size() > 0 ){
				intent.putExtra("log_ids", ids);
			}
			if( points != null && points.size() > 0 ){
				intent.putExtra("log_points", points);
			}
			intent.setClass(MapsProxy.this , MapsActivity.class);
			startActivityForResult(intent, maps_proxy);
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the maps_proxy request code finishes the proxy, whatever the result code.
		switch (requestCode) {
		case maps_proxy:
			finish();
			break;
		}
	}
}
