/*
 * Edits the range and colour-band thresholds of the current command: a lower and upper range plus
 * red and yellow bounds. The six fields are filled from the cached entry for the code in
 * CommandManager.COMMANDRYGS, and nothing is shown or wired when there is no entry. On save the
 * values are checked for order and inserted through the command RYG content URI. Then the cached
 * map entry is updated in place or added, and min and max are copied onto the cached Command. Bad
 * input shows a check_data toast.
 */
package com.tallano.clinic;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Map;

public class AutoAlarmRYB extends Fragment {
	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final String KEY_CONTENT = "AutoAlarmRYB:Content";
	
	// ===========================================================
	// Fields
	// ===========================================================

	private String mContent = "???";
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public static AutoAlarmRYB newInstance(String content) {
		AutoAlarmRYB fragment = new AutoAlarmRYB();
		fragment.mContent = content;
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		// AutoAlarmItem writes this key. A missing key gives "", and the layout comes back with
		// empty fields and no save action.
		String code = sp.getString("key_current_alarm_code", "");
		View layout = inflater.inflate(R.layout.autoalarmryb, null);
		EditText minET, maxET, redMinET, yellowMinET, yellowMaxET, redMaxET;
		if (code != null && code.length() > 0) {
			// Without a cached entry for the code, the fields stay empty and the save button gets
			// no listener, so tapping it does nothing.
			ContentValues ryg = CommandManager.COMMANDRYGS.get(code);
			if (ryg != null) {
				minET = (EditText) layout.findViewById(R.id.minET);
				minET.setText(ryg.getAsString("min"));
				
				maxET = (EditText) layout.findViewById(R.id.maxET);
				maxET.setText(ryg.getAsString("max"));
				
				redMinET = (EditText) layout.findViewById(R.id.redMinET);
				redMinET.setText(ryg.getAsString("red_min"));
				
				yellowMinET = (EditText) layout.findViewById(R.id.yellowMinET);
				yellowMinET.setText(ryg.getAsString("yellow_min"));
				
				yellowMaxET = (EditText) layout.findViewById(R.id.yellowMaxET);
				yellowMaxET.setText(ryg.getAsString("yellow_max"));
				
				redMaxET = (EditText) layout.findViewById(R.id.redMaxET);
				redMaxET.setText(ryg.getAsString("red_max"));
				
				ImageView saveRYB = (ImageView) layout.findViewById(R.id.saveRYB);
				saveRYB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String smin;
							// A null Editable falls back to "0.0". An empty field gives "", which
							// makes parseDouble throw below and leads to the check_data toast.
							if (minET.getText() == null) {
								smin = "0.0";
							} else {
								smin = minET.getText().toString();
							}
							
							String smax;
							if (maxET.getText() == null) {
								smax = "0.0";
							} else {
								smax = maxET.getText().toString();
							}
							
							String sredMin;
							if (redMinET.getText() == null) {
								sredMin = "0.0";
							} else {
								sredMin = redMinET.getText().toString();
							}
							
							String syellowMin;
							if (yellowMinET.getText() == null) {
								syellowMin = "0.0";
							} else {
								syellowMin = yellowMinET.getText().toString();
							}
							
							String syellowMax;
							if (yellowMaxET.getText() == null) {
								syellowMax = "0.0";
							} else {
								syellowMax = yellowMaxET.getText().toString();
							}
							
							String sredMax;
							if (redMaxET.getText() == null) {
								sredMax = "0.0";
							} else {
								sredMax = redMaxET.getText().toString();
							}

							double min = Double.parseDouble(smin);
							double max = Double.parseDouble(smax);
							double redMin = Double.parseDouble(sredMin);
							double yellowMin = Double.parseDouble(syellowMin);
							double yellowMax = Double.parseDouble(syellowMax);
							double redMax = Double.parseDouble(sredMax);
													
							// max must be strictly above min, and the bands must not decrease from
							// redMin through redMax. They are not checked against min and max. For
							// example, min 0, max 100, red 10, yellow 20..80, red 90 passes, but
							// yellow 30..20 fails.
							if (max > min && redMin <= yellowMin && yellowMin <= yellowMax && yellowMax <= redMax) {
								
								// The arguments go in the order min, redMin, yellowMin, yellowMax,
								// redMax, max, which is not the order of the fields above.
								ContentValues newRyg = DBProvider.makeupCommandRYG(code, smin, sredMin, syellowMin, syellowMax, sredMax, smax);
										
								getActivity().getContentResolver().insert(
										DBProvider.ASC_Command_RYG.CONTENT_URI,
										newRyg);
								
								Map<String, ContentValues> rygs = CommandManager.COMMANDRYGS;
					  			if (rygs != null && newRyg != null) {
					  				ContentValues cv = rygs.get(code);
					  				// The existing ContentValues is changed in place, so any
					  				// holder of that same object sees the new bounds. Only a code
					  				// with no entry gets newRyg put into the map.
					  				if (cv != null) { 
					  					cv.put("max", smax);
					  					cv.put("min", smin);
					  					cv.put("red_max", sredMax);
					  					cv.put("red_min", sredMin);
					  					cv.put("yellow_max", syellowMax);
					  					cv.put("yellow_min", syellowMin);
					  				} else {
					  					rygs.put(code, newRyg);
					  				}
					  			}
					  			
					  			// Only min and max are copied to the command, and they stay as the
					  			// entered strings.
					  			Command c = CommandManager.COMMANDS.get(code);
	  							if (c != null) {
	  								c.max = smax;
	  								c.min = smin;
	  							}
					  								  					  			
					  			Toast.makeText(getActivity(), R.string.save_ok, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), R.string.check_data, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), R.string.check_data, Toast.LENGTH_SHORT).show();
						}
					}
					
				});
			}
		}
		
		return layout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
