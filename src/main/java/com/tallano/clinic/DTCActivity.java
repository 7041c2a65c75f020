/*
 * Shows diagnostic trouble codes in a grid, decoded from the cached raw reply of command "03".
 * onCreate asks the command runner to switch to the DTC scene while Bluetooth or the ECU is
 * connected. It then parses the reply into ContentValues rows and hands them to DTCAdapter: "key"
 * holds a code such as "P0133" and "name" holds text from string resources. The sync button reruns
 * the parse with a fuller name and the clear button only shows a toast. onDestroy switches the
 * runner back to the default scene.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTCActivity extends Activity
{
	/**
	 * Assigned in onCreate; both the initial load and each sync click replace its adapter with a
	 * freshly built list.
	 */
	private GridView gv;
	
	// first hex digit of a raw trouble code -> system letter and leading digit
	public static final Map<String, String> TROUBLECODES = new HashMap<String, String>();
	
	/**
	 * For example the raw pair "C1" "23" joins to "C123", whose first digit C maps to "U0", giving
	 * "U0123".
	 */
	static
	{
		TROUBLECODES.put("0", "P0");
		TROUBLECODES.put("1", "P1");
		TROUBLECODES.put("2", "P2");
		TROUBLECODES.put("3", "P3");
		TROUBLECODES.put("4", "C0");
		TROUBLECODES.put("5", "C1");
		TROUBLECODES.put("6", "C2");
		TROUBLECODES.put("7", "C3");
		TROUBLECODES.put("8", "B0");
		TROUBLECODES.put("9", "B1");
		TROUBLECODES.put("A", "B2");
		TROUBLECODES.put("B", "B3");
		TROUBLECODES.put("C", "U0");
		TROUBLECODES.put("D", "U1");
		TROUBLECODES.put("E", "U2");
		TROUBLECODES.put("F", "U3");
	}
	
	/**
	 * Sets up the shared title bar: hides the left button and its separator, sets the DTC logo and
	 * title, and shows two right-hand buttons wired for sync and clear.
	 */
	private void initUI()
	{

		ImageButton btn_titlebar_left_btn1 = (ImageButton)findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);
		
		ImageView titlebar_left_sep = (ImageView)findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);
		
		ImageButton iv = (ImageButton)findViewById(R.id.titlebar_logo);
		iv.setBackgroundResource(R.drawable.btn_dtc);
		TextView tv = (TextView)findViewById(R.id.titlebar_text);
		tv.setText(R.string.activityadapter_auto_dtc);
		
		// sync button
		ImageView titlebar_right_sep2 = (ImageView)findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.VISIBLE);
		
		ImageButton titlebar_right_btn2 = (ImageButton)findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.VISIBLE);
		titlebar_right_btn2.setBackgroundResource(android.R.drawable.stat_notify_sync);
		titlebar_right_btn2.setOnClickListener(new View.OnClickListener()
		{

			// Rebuilds the grid from whatever reply is currently cached for "03"; it reads
			// CommandManager.COMMANDS and sends no command itself.
			public void onClick(View arg0)
			{
				List<ContentValues> listcv = new ArrayList<ContentValues>();
				ContentValues cv;
				String name;
				String[] splits, items;
				// The "03" entry's raw field is read as space-separated hex bytes; a missing entry
				// or empty text leaves the list empty.
				Command dtcCommand = CommandManager.COMMANDS.get("03");
				if(dtcCommand != null)
				{
					String raw = dtcCommand.raw;
					if(raw != null && raw.length()>0)
					{
						String split;
						// Cutting the raw reply every 21 characters (7 bytes with their spaces) gives
						// one piece per response frame, whose "43 " header is removed below; a byte
						// 43 inside a code (P0143) stays in its frame.
						splits = raw.split("(?<=\\G.{21})");
						if(splits != null )
						{
							// reverse
							int i, j, start, idx, count=0;
							boolean firstVisited = true;
							// Pieces are walked from the last to the first, so codes from the
							// final response frame are listed first in the grid.
							for(i = splits.length-1, start = 0; i >= 0 ; i--)
							{
								if(firstVisited)
								{
									firstVisited = true;
									split = splits[i];
									// Only a leading "43 " is dropped; a piece that does not begin
									// with it keeps all of its bytes.
									if(split.startsWith("43 "))
									{
										split = split.substring(3, split.length());
									}
									
									if(split == null || split.length()<=0)
									{
										continue;
									}
									
									// String.split drops trailing empty strings, so the trailing
									// space of a full piece adds no item: "01 33 00 00 00 00 "
									// yields six items.
									items = split.split(" ");
									if(items == null)
									{
										continue;
									}
									count = items.length;
									// Codes are read as byte pairs; with an odd item count the
									// first item is skipped and pairing starts at index 1, so five
									// items give pairs (1,2) and (3,4).
									if(items.length % 2 == 0)
									{
										start = 0;
										idx = 0;
									}
									else
									{
										start = 1;
										idx = 1;
									}
									
									String first, second, firstDigit, prefix;
									for(j = idx ; j < items.length;)
									{
										first = items[j];
										second = items[j+1];
										j+=2;
										
										// Continuing the example, items "01","33" give "0133",
										// which becomes "P0133"; a pair of "00","00" is padding
										// and produces no row.
										String code = first + second;
										if(code == null || code.equals("0000"))
										{
											continue;
										}
										firstDigit = code.substring(0, 1);
										prefix = TROUBLECODES.get(firstDigit);
										code = prefix + code.substring(1, code.length());
										
										cv = new ContentValues();
										listcv.add(cv);
										cv.put("key",  code);
										
										name = "";
										// The first three characters, e.g. "P01", name an optional
										// "P01_dtc" string; getIdentifier returns 0 when it is
										// absent, in which case no text is added for it.
										String pcbu = code.substring(0, 3);
										Integer resId = getResources().getIdentifier(pcbu+"_dtc", "string", "com.tallano.clinic");
										if(resId>0)
										{
											name += getString(resId);
											name += "    ";
										}
											 
										// The system letter alone, e.g. "P", selects "P_dtc",
										// which is appended here in every case, so a row's name is
										// either that text alone or the "P01" text, four spaces,
										// then that text.
										pcbu = prefix.substring(0,1);
										resId = getResources().getIdentifier(pcbu+"_dtc", "string", "com.tallano.clinic");
										name += getString(resId);
										cv.put("name", name);
									}
								}
								else
								{
									split = splits[i];
									if(split.startsWith("43 "))
									{
										split = split.substring(3, split.length());	
									}
									
									if(split == null || split.length()<=0)
									{
										continue;
									}
									
									items = split.split(" ");
									if(items == null)
									{
										continue;
									}
									
									String first, second, firstDigit, prefix;
									for(j = start; j < count;)
									{
										first = items[j];
										second = items[j+1];
										j+=2;
										
										String code = first + second;
										if(code == null || code.equals("0000"))
										{
											continue;
										}
										firstDigit = code.substring(0, 1);
										prefix = TROUBLECODES.get(firstDigit);
										code = prefix + code.substring(1, code.length());
										
										cv = new ContentValues();
										listcv.add(cv);
										cv.put("key",  code);
										
										name = "";
										String pcbu = code.substring(0, 3);
										Integer resId = getResources().getIdentifier(pcbu+"_dtc", "string", "com.tallano.clinic");
										if(resId>0)
										{
											name += getString(resId);
											name += "    ";
										}
											 
										pcbu = prefix.substring(0,1);
										resId = getResources().getIdentifier(pcbu+"_dtc", "string", "com.tallano.clinic");
										name += getString(resId);
										name += "    ";
										cv.put("name", name);
									}
								}
							}
						}
					}
				}
				
				// With no reply, an empty reply or only zero padding, one placeholder row shows
				// the no-data string with "--" as its name, so the grid is never empty.
				if(listcv==null || listcv.size()==0 ) 
				{
					cv = new ContentValues();
					listcv.add(cv);
					cv.put("key", getString(R.string.no_data));
					cv.put("name", "--");
				}
				// Create the adapter to convert the array to views
			    DTCAdapter ga = new DTCAdapter(DTCActivity.this, listcv);
			    // Attach the adapter to the GridView
			    gv.setAdapter(ga);
			}
			
		});
		
		// clear button
		ImageButton titlebar_right_btn1 = (ImageButton)findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		titlebar_right_btn1.setVisibility(View.VISIBLE);
		titlebar_right_btn1.setOnClickListener(new View.OnClickListener()
		{

			// Clearing codes is not carried out; the button only toasts a message built from the
			// clear and not-supported strings.
			public void onClick(View arg0)
			{
				CharSequence txt = getString(R.string.clear_dtc)+String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite));
				Toast.makeText(DTCActivity.this, txt, Toast.LENGTH_LONG).show();
			}
			
		});
		
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.autoalarm);

		// The scene change is sent only while the runner reports a Bluetooth or ECU connection;
		// otherwise the activity just shows the cached reply.
		if(CommandRunnable.singleton() != null)
		{
			if(CommandRunnable.singleton().getState()==R.id.bluetooth_connected || CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected)
			{
				String data = CommandScene.SCENE_DTC;
				Message msg = CommandRunnable.getHandler().obtainMessage(R.id.change_scene, data);
				msg.sendToTarget();
			}
		}
		
		gv = (GridView) findViewById(R.id.grid_view);
		
		initUI();
		
		List<ContentValues> listcv = new ArrayList<ContentValues>();
		ContentValues cv;
		String name;
		String[] splits, items;
		// Same parse as the sync handler, but on first display each row's name is only the system
		// text, such as the "P_dtc" string, without the three-character lookup.
		Command dtcCommand = CommandManager.COMMANDS.get("03");
		if(dtcCommand != null)
		{
			String raw = dtcCommand.raw;
			if(raw != null && raw.length()>0)
			{
				String split;
				splits = raw.split("(?<=\\G.{21})");
				if(splits != null )
				{
					// reverse
					int i, j, start, idx, count=0;
					boolean firstVisited = true;
					for(i = splits.length-1, start = 0; i >= 0 ; i--)
					{
						if(firstVisited)
						{
							firstVisited = true;
							split = splits[i];
							if(split.startsWith("43 "))
							{
								split = split.substring(3, split.length());
							}
							
							if(split == null || split.length()<=0)
							{
								continue;
							}
							
							items = split.split(" ");
							if(items == null)
							{
								continue;
							}
							count = items.length;
							if(items.length % 2 == 0)
							{
								start = 0;
								idx = 0;
							}
							else
							{
								start = 1;
								idx = 1;
							}
							
							String first, second, firstDigit, prefix;
							for(j = idx ; j < items.length;)
							{
								first = items[j];
								second = items[j+1];
								j+=2;
								
								String code = first + second;
								if(code == null || code.equals("0000"))
								{
									continue;
								}
								firstDigit = code.substring(0, 1);
								prefix = TROUBLECODES.get(firstDigit);
								code = prefix + code.substring(1, code.length());
								
								cv = new ContentValues();
								listcv.add(cv);
								cv.put("key",  code);
								
								String pcbu = prefix.substring(0,1);
								Integer resId = getResources().getIdentifier(pcbu+"_dtc", "string", "com.tallano.clinic");
								name = getString(resId);
								cv.put("name", name);
							}
						}
						else
						{
							split = splits[i];
							if(split.startsWith("43 "))
							{
								split = split.substring(3, split.length());	
							}
							
							if(split == null || split.length()<=0)
							{
								continue;
							}
							
							items = split.split(" ");
							if(items == null)
							{
								continue;
							}
							
							String first, second, firstDigit, prefix;
							for(j = start; j < count;)
							{
								first = items[j];
								second = items[j+1];
								j+=2;
								
								String code = first + second;
								if(code == null || code.equals("0000"))
								{
									continue;
								}
								firstDigit = code.substring(0, 1);
								prefix = TROUBLECODES.get(firstDigit);
								code = prefix + code.substring(1, code.length());
								
								cv = new ContentValues();
								listcv.add(cv);
								cv.put("key",  code);
								
								String pcbu = prefix.substring(0,1);
								Integer resId = getResources().getIdentifier(pcbu+"_dtc", "string", "com.tallano.clinic");
								name = getString(resId);
								cv.put("name", name);
							}
						}
					}
				}
			}
		}
		if(listcv==null || listcv.size()==0 ) 
		{
			cv = new ContentValues();
			listcv.add(cv);
			cv.put("key", getString(R.string.no_data));
			cv.put("name", "--");
		}
		// Create the adapter to convert the array to views
	    DTCAdapter ga = new DTCAdapter(DTCActivity.this, listcv);
	    // Attach the adapter to the GridView
	    gv.setAdapter(ga);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// When still connected, the runner is told to return to the default scene as the activity
		// goes away, matching the DTC scene set in onCreate.
		if(CommandRunnable.singleton() != null)
		{
			if(CommandRunnable.singleton().getState()==R.id.bluetooth_connected || CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected)
			{
				String data = CommandScene.SCENE_DEFAULT;
				Message msg = CommandRunnable.getHandler().obtainMessage(R.id.change_scene, data);
				msg.sendToTarget();
			}
		}
	}
}
