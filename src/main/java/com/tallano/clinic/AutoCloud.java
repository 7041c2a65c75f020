/*
 * Runs the app's home screen: a grid that launches the other activities, one-time seeding of
 * preferences and dictionary rows, and the Bluetooth link to the vehicle adapter. onCreate builds
 * the UI, localises command names, loads colour ranges, creates MyHandler, then registers the
 * discovery receiver and the call-state listener. onStart checks Bluetooth and the saved key_obds
 * device name, then shows a waiting dialog and starts discovery. When discovery finishes, the
 * receiver starts a CommandRunnable thread for that device. MyHandler turns messages into dialogs,
 * notifications and alarm log rows, and onDestroy takes all of this down again.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AutoCloud extends Activity{
	
	/**
	 * Shared by every instance. It is state_none until onCreate sets state_running, and a quit
	 * message sets destroy; MyHandler reads it to decide whether to handle messages at all.
	 */
	private static int state = R.id.state_none;
	/** True from onCreate until the quit message, as state is state_running. */
	public static boolean isRunning = false;
	/**
	 * Snapshot of the bonded devices, taken when the user presses the settings button in
	 * showBluetoothSetting. The request_bond_device result compares against it to spot a newly
	 * bonded device.
	 */
	private static Set<BluetoothDevice> pairedDevices = null;
	
	/**
	 * The vehicle chosen in OptionActivity or PreferencesActivity (Constant.AUTO_UNKOWN for none),
	 * and the scene of asc_command_scene whose commands the command pages show.
	 */
	public static String CURRENT_AUTO = Constant.AUTO_UNKOWN;
	public static String CURRENT_SCENE = Constant.SCENE_CLINIC;
	
	/** A command page shows: while the link is connected, the page becomes its scene. */
	public static void setCurrentPage(String page) {
		// The singleton is null until the discovery receiver has started a link thread, so a page
		// change before then is not forwarded.
		CommandRunnable link = CommandRunnable.singleton();
		if (link != null && (link.getState() == R.id.bluetooth_connected
				|| link.getState() == R.id.bluetooth_ecu_connected)) {
			CommandRunnable.getHandler().obtainMessage(R.id.change_scene, page).sendToTarget();
		}
	}
	
	/**
	 * Returns the MyHandler made in onCreate; it is null before onCreate reaches that step, which
	 * is why onStart runs only after it.
	 */
	public Handler getHandler(){
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autocloud);
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new ActivityAdapter(this));
		// The grid position indexes ActivityAdapter.mClassNames, and the target activity is loaded
		// by class name through reflection.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// Positions above 14 launch nothing and show the upgrade_waiting toast
					// instead.
					if(position > 14){
						try {
							Toast.makeText(AutoCloud.this, R.string.upgrade_waiting, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					} else if(position == 2){
						try {
						    // Position 2 first loads the Google Maps MapActivity class. If that
						    // class is missing, Class.forName throws and the noinstall toast is
						    // shown instead of starting the map screen, which is asked for its
						    // map_current_track mode.
						    Class.forName("com.google.android.maps.MapActivity");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra("map_op_type", "map_current_track");
							intent.setClass(AutoCloud.this, Class.forName(ActivityAdapter.mClassNames[position]));
							startActivity(intent);
						} catch (Exception e) {
							try {
								Toast.makeText(AutoCloud.this, getString(R.string.noinstall_goolemap), Toast.LENGTH_SHORT).show();
							} catch (Exception e1) {
							}
						}
					} else {
						// Every other position starts its activity directly; a class name that
						// fails to load is swallowed by the outer catch, so the tap does nothing.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClass(AutoCloud.this, Class.forName(ActivityAdapter.mClassNames[position]));
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		// The command setup must finish before the handler exists, because alarm messages read
		// CommandManager.COMMANDS names and the ranges that initCommands fills in.
		initUI();
		initBluetoothAdapter();
		initNotificationManager();
		initCommands();
		initCameraCommans();
		initLogData();
		initData30();
		handler = new MyHandler(this);
		state = R.id.state_running;		
		isRunning = true;

		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Only ACTION_DISCOVERY_FINISHED is received; the receiver is unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered for call-state changes here and switched off with LISTEN_NONE in onDestroy.
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Only the presence of key_log_data is tested. On the first run it is empty and is set to
	 * today's date, and nothing is purged. On later runs, type '3' log rows whose update_time is
	 * key_log_duration days old or older are deleted, with 30 days as the default. For example,
	 * with "30" the condition is date(update_time) <= date('now','-30 day'), so a row exactly 30
	 * days old is removed. A failing delete is ignored.
	 */
	private void initLogData(){
		String date = PreferenceManager.getDefaultSharedPreferences(this).getString("key_log_data", "");
		if(date != null && date.length() != 0){
			String duration = PreferenceManager.getDefaultSharedPreferences(this).getString("key_log_duration", "30");

			try {
				String where = "asc_log.type = '3' ";
				where += " and date(asc_log.update_time) <= date('now','-"
					+ duration+ " day') ";
				getContentResolver().delete(DBProvider.ASC_Log.CONTENT_URI, where, null);

			} catch (Exception e) {
			}
		} else {
			PreferenceManager.getDefaultSharedPreferences(this).edit().
				putString("key_log_data", DBProvider.DATE_FORMAT.format(new Date()))
				.commit();
		}
	}
	/**
	 * Seeds the data dictionary once, guarded by key_data_30. Each entry of R.array.types is
	 * inserted under group asc_cost.type with its index as its code, so the third entry gets code
	 * "2". Entries of R.array.traffics are inserted the same way under asc_traffic.type.
	 */
	private void initData30(){
		boolean data30 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_data_30",
				false);
		if(!data30){
			ContentValues cv = new ContentValues();
			try {
				CharSequence[] css = getResources().getTextArray(R.array.types);
				CharSequence cs;
				int i = 0;
				if(css != null && css.length > 0){
					for(i = 0; i< css.length; i++){
						cs = css[i];
						// The one ContentValues is reused, so it is cleared to keep no keys from
						// the previous row.
						cv.clear();
						cv.put("code", Integer.toString(i));
						cv.put("name", cs.toString());
						cv.put("groupid", "asc_cost.type");
						getContentResolver().insert(DBProvider.ASC_Data_Dict.CONTENT_URI, cv);
					}
				}

				css = getResources().getTextArray(R.array.traffics);
				if(css != null && css.length > 0){
					for(i = 0; i< css.length; i++){
						cs = css[i];
						cv.clear();
						cv.put("code", Integer.toString(i));
						cv.put("name", cs.toString());
						cv.put("groupid", "asc_traffic.type");
						getContentResolver().insert(DBProvider.ASC_Data_Dict.CONTENT_URI, cv);
					}
				}
				
			} catch (Exception e) {
			}
			// The flag is set even when an insert threw, so seeding is never retried.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("key_data_30", true)
				.commit();				
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// With no adapter nothing happens. With the adapter off, the user is asked to enable it,
		// and the answer arrives in onActivityResult.
		if(mBluetoothAdapter != null){
			if(!mBluetoothAdapter.isEnabled()){
				try {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, R.id.request_enable_bt);
				} catch (Exception e) {
					Toast.makeText(this, R.string.autocloud_bluetooth_disavailable, Toast.LENGTH_SHORT).show();
				}
			} else {
			    Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
			    if(devices != null && devices.size() != 0){
			    	String deviceName = PreferenceManager.getDefaultSharedPreferences(this).
			    		getString("key_obds", "");
					if(deviceName != null && deviceName.length() != 0){
		    			BluetoothDevice device = findPairedDevice(deviceName);
		    			//对已经配对的蓝牙开始连接
		    			if(device != null){
		    				// Discovery restarts only when there is no link yet or the link is in
		    				// bluetooth_none, so coming back to a connected screen does not
		    				// reconnect. The connection itself is made by mReceiver once discovery
		    				// finishes.
		    				if(decodeDaemon == null || 
		    						decodeDaemon.getState() == R.id.bluetooth_none){
		    					getHandler().obtainMessage(R.id.showwaiting).
		    						sendToTarget();
		    					doDiscovery();
		    				}
		    			} else {
		    				// A saved name that matches no bonded device gets a long toast
		    				// pointing to the OBD setting.
		    				Toast.makeText(this, String.format(
		    						getString(R.string.bluetooth_setting), getString(R.string.setting_location))
		    						+getString(R.string.title_obds)+getString(R.string.summary_obds),
		    						Toast.LENGTH_LONG).show();
		    			}
					} else {
						// With no saved name, the settings screen opens, and its result is checked
						// in the autocloud_setting case.
						Intent intent = new Intent(this, AutoCloudSetting.class);
						startActivityForResult(intent, R.id.autocloud_setting);
					}
			    } else {
			    	// With nothing bonded at all, the user is offered the system Bluetooth
			    	// settings.
			    	showBluetoothSetting();
			    }
			}
		}
	}
	
	private void showBluetoothSetting(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.dialog_settings);
    	builder.setCancelable(true);
    	builder.setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// The snapshot is taken before the settings screen opens so that the result
    			// handler can tell which bond is new.
    			pairedDevices = mBluetoothAdapter.getBondedDevices();
    			Intent settingsIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
    			startActivityForResult(settingsIntent, R.id.request_bond_device);
    		}
    	} );
    	builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	});
    	builder.setMessage(getString(R.string.paired_bluetooth_unfound)
    			+getString(R.string.title_obds)+getString(R.string.summary_obds));
    	builder.create().show();		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true is returned) so that it does not finish the activity straight
        // away. The save_exit and exit buttons both just call finish(), and cancel_exit closes the
        // dialog only.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.exit);
        	builder.setCancelable(true);
        	builder.setPositiveButton(R.string.save_exit, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
    				AutoCloud.this.finish();
        		}
        	} );
        	builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
    				AutoCloud.this.finish();
        		}
        	} );
        	builder.setNegativeButton(R.string.cancel_exit, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        		}
        	});
        	builder.setMessage(R.string.exit_message);
        	builder.create().show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case R.id.request_enable_bt:
			// Only a refusal gets a toast; acceptance is handled by the normal onStart flow.
			if (resultCode == Activity.RESULT_CANCELED ) {
				Toast.makeText(this, R.string.autocloud_bluetooth_disavailable, 
						Toast.LENGTH_SHORT).show();
			} 
			break;
		case R.id.request_bond_device:
		    Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		    if(devices != null && devices.size() > 0){
		    	boolean paired = false;
		    	boolean isExist = false;
			    for (BluetoothDevice dev : devices) {
			    	// A device counts as new only when its name is absent from the snapshot taken
			    	// before the Bluetooth settings screen was opened. The first such device is
			    	// saved as key_obds. When no snapshot exists, every bonded device is written
			    	// in turn, so the last one iterated wins.
			    	if(pairedDevices != null && pairedDevices.size() != 0){
			    		isExist = false;
			    		for(BluetoothDevice d : pairedDevices){
			    			if(dev.getName().equals(d.getName())){
			    				isExist = true;
			    				break;
			    			}
			    		}
			    		if(!isExist){
			    			paired = true;
			    			PreferenceManager.getDefaultSharedPreferences(this).edit().
			    			putString("key_obds", dev.getName())
			    					.commit();
			    			break;
			    		}
			    	} else {
			    		paired = true;
		    			PreferenceManager.getDefaultSharedPreferences(this).edit().
		    				putString("key_obds", dev.getName())
		    				.commit();
			    	}
				}
			    // No toast when a new device was saved; it appears when every bonded device was
			    // already in the snapshot.
			    if(!paired)
			    	Toast.makeText(this, String.format(
		    				getString(R.string.bluetooth_setting), getString(R.string.setting_location))
		    				+getString(R.string.title_obds)+getString(R.string.summary_obds),
		    				Toast.LENGTH_LONG).show();
		    }
		    break;
		case R.id.autocloud_setting:
			String device = PreferenceManager.getDefaultSharedPreferences(this).
				getString("key_obds", "");
			// If the user left the settings without choosing, the unkown string is stored so that
			// the next onStart does not open settings again. Unless a bonded device has that name,
			// findPairedDevice then returns null and the guidance toast is shown.
			if(device == null || device.length() == 0){
				PreferenceManager.getDefaultSharedPreferences(this).edit().
				putString("key_obds", getString(R.string.unkown)).commit();
			    Toast.makeText(this, String.format(
    				getString(R.string.bluetooth_setting), getString(R.string.setting_location))
    				+getString(R.string.title_obds)+getString(R.string.summary_obds),
    				Toast.LENGTH_LONG).show();				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Teardown runs in this order: dialogs, notifications, discovery, the link thread, this
	 * activity's handler, the receiver and the call listener.
	 */
	public void onDestroy(){
		super.onDestroy();
		clearWaiting();
		if(mNotificationManager != null){
			//清除通知器
			mNotificationManager.cancel(R.id.showconnected);
			mNotificationManager.cancel(R.id.notifyalarm);
			mNotificationManager = null;
		}
		if(mBluetoothAdapter != null){
			mBluetoothAdapter.cancelDiscovery();
			mBluetoothAdapter = null;
		}
		
		if(decodeDaemon != null){
			try {
				// The link thread is asked to quit through its own handler, with a wait of at most
				// 500 ms; the field is cleared only when the join is not interrupted.
				CommandRunnable.getHandler().sendEmptyMessage(R.id.quit);
				decodeDaemonThread.join(500);
				decodeDaemon = null;
			} catch (InterruptedException e) {
			}
		}
		if(handler != null){
			// The quit message also removes pending delayed alarm notifications and, unless the
			// activity is changing configuration, marks the state destroyed.
			handler.sendEmptyMessage(R.id.quit);
		}
		
		unregisterReceiver(mReceiver);

		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE );
	}
	
	//找到正在发现的无线设备
	private void doDiscovery() {
		// If we're already discovering, stop it
		if (mBluetoothAdapter.isDiscovering()) {
			// Any running discovery is cancelled so that a fresh one starts, and the finish
			// broadcast of that scan triggers the connection.
			mBluetoothAdapter.cancelDiscovery();
		}
 
		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery();
	}
	//蓝牙设备的发现事件
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
 
			// A finished discovery is the trigger to connect, unless a connection thread already
			// runs. Discovery is cancelled before the connection thread starts, and the device is
			// re-fetched by address from the adapter.
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				String deviceName = PreferenceManager.getDefaultSharedPreferences(AutoCloud.this).
					getString("key_obds", "");
				// The default is "", which findPairedDevice turns into null, so an unset name
				// starts no link.
				if(deviceName != null){
					BluetoothDevice device = findPairedDevice(deviceName);
					if(device != null && (decodeDaemonThread == null
							|| !decodeDaemonThread.isAlive())){
						BluetoothDevice dev =  
							mBluetoothAdapter.getRemoteDevice(device.
									getAddress());
						decodeDaemon = new CommandRunnable(AutoCloud.this,
								dev);
						decodeDaemonThread = new Thread(decodeDaemon);
						decodeDaemonThread.start();
					}
				}
			}
		}
	};
	
	/**
	 * notifyId serves both as the notification id and for cancel, so a second notification with
	 * the same id replaces the first. All of them use request code 0 with FLAG_UPDATE_CURRENT, so
	 * they share one PendingIntent whose moodimg extra is updated to the latest moodId. Sound and
	 * vibration are always added; the ticker text is shown only when showTicker is true.
	 */
	protected void showNotification(int notifyId, int moodId, 
			String title, String text, boolean showTicker){
		CharSequence ticker = null;
		if(showTicker){
			ticker = text;
		}
		Notification notification = new Notification(moodId, ticker, System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, AutoCloud.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("moodimg", moodId);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, text, contentIntent);		
		
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;   
		// After onDestroy the manager is null, so late notifications are dropped.
		if(mNotificationManager != null){
			mNotificationManager.notify(notifyId, notification);			
		}
		
	}
	private void showWaiting(CharSequence message) {
		// One dialog is reused while it exists, and only its message changes; clearWaiting nulls
		// it so that the next call builds a fresh one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);

		progressDialog.show();
	}

	private void clearWaiting(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
	}
	
	/**
	 * Holds the activity weakly so that queued or delayed messages do not keep a destroyed
	 * activity alive; once it is collected, every message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<AutoCloud> mActivity;
		 public MyHandler(AutoCloud activity){
			 mActivity = new WeakReference<AutoCloud>(activity);
		 }
		 
			@Override
			public void handleMessage(Message msg) {
				ContentValues cv = null;
				String code = null;
				ContentValues currentAlarm = null;
				final int id ;
				final AutoCloud ac = mActivity.get();
				
				if(ac == null)
					return;

				// Once a quit message has set state to destroy, every later message is ignored.
				// Because state is static, a new AutoCloud instance resets it to running in
				// onCreate; the quit of an instance destroyed for a recreation leaves it so.
				if(state == R.id.destroy)
				{
					return ;
				}
				
				switch(msg.what)	{
				case R.id.notify_theft:
					ac.showNotification(R.id.notifyalarm
							,android.R.drawable.ic_popup_reminder
							,ac.getString(R.string.key_stop_theft)
							, ac.getString(R.string.key_stop_theft), true);

					break;
				case R.id.quit:
		        	// Every pending message and delayed runnable is removed, including alarm
		        	// notifications still waiting. On a configuration change it stops there,
		        	// leaving state running and isRunning true for the new instance.
		        	removeCallbacksAndMessages(null);		        	
		        	if(ac.isChangingConfigurations())
		        		break;
		        	state = R.id.destroy;
		        	isRunning = false;
		        	break;		        	
				case R.id.showwaiting:
					ac.showWaiting(ac.getString(R.string.autocloud_connect_waiting));
					break;
				case R.id.clearwaiting:
					ac.clearWaiting();
					break;
				case R.id.showconnected:
					
					ac.showNotification(R.id.showconnected
							,android.R.drawable.stat_sys_data_bluetooth
							,ac.getString(R.string.autocloud_bluetooth_status)
							, ac.getString(R.string.autocloud_connect_available), false);
					break;
				case R.id.clearconnected:
					//清除通知器
					if(ac.mNotificationManager != null){
						ac.mNotificationManager.cancel(R.id.showconnected);				
					}
					break;
				case R.id.notifyalarm:
					//报警处理
					if (hasMessages(msg.what, msg.obj)) {
						break;
					}
					currentAlarm = (ContentValues)msg.obj;
					// The row id is captured in a final variable for the delayed runnable below.
					id = currentAlarm.getAsInteger(BaseColumns._ID);
					
					// duration is in seconds, with 1 as the default when it is empty or
					// unparsable. For example, "5" delays the notification by 5000 ms.
					int delaySeconds = 1;
					int idx = 0;
					try {
						code = currentAlarm.getAsString("command_code");
						String duration = currentAlarm.getAsString("duration");
						if(duration != null && duration.length() > 0){
							try {
								delaySeconds = Integer.parseInt(duration);
							} catch (Exception e) {
							}
						}

						// A code missing from COMMANDS leaves com null. The com.name access then
						// throws into the outer catch, so such an alarm is neither logged nor
						// notified.
						final Command com = CommandManager.COMMANDS.get(code);
						String[] ops = ac.getResources().getStringArray(R.array.alarmops);		
						String op = currentAlarm.getAsString("operators");
						String threshold = currentAlarm.getAsString("threshold");
											
						if(op != null && op.length() > 0){
							try {
								// operators is stored 1-based and alarmops is indexed from 0: "1"
								// selects ops[0]. Empty or unparsable input keeps index 0.
								idx = Integer.parseInt(op) -1;
							} catch (Exception e) {
							}
						}						
						
						/**
						 * 把发动机编码与报警标准作为日志记录并做通知提醒
						 */
						String alarm_content = "";
						alarm_content += "  "+com.name;
						String level = currentAlarm.getAsString("level");
					
						// level indexes selectalarmlevels directly; a value out of range or not a
						// number leaves the level out of the text.
						if(level != null && level.length() > 0){
							String[] levels = ac.getResources().getStringArray(R.array.selectalarmlevels);							
							if(levels != null)
								try {
									alarm_content += "    "+levels[Integer.parseInt(level)];
								} catch (Exception e) {
								}
						}
						
						// Builds the text as name, level, com.f, operator and threshold. With
						// level "1", operators "2" and threshold "120", the text gets levels[1],
						// ops[1] and "120" in that order.
						alarm_content += "  "+com.f;
						alarm_content += "  "+ops[idx];
						alarm_content += "  " +threshold;

						final String alc = alarm_content;
						// The log row is written at once, while the notification waits for the
						// delay.
						cv = DBProvider.emptyLog();
						cv.put("type", DBProvider.LOGTYPE_NOTIFY_ALARM);
						cv.put("log", alarm_content);
						ac.getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI, cv);

						// Posted on this handler, so a quit before the delay runs cancels it. When
						// it runs, it selects the alarm's row on the link if one exists, then
						// shows the alarm with the command code as title.
						postDelayed(new Runnable() {
							public void run() {
								if (CommandRunnable.singleton() != null)
									CommandRunnable.changeShow(id);

								ac.showNotification(R.id.notifyalarm,
											android.R.drawable.ic_popup_reminder, com.code, alc, true);
							}
						}, (delaySeconds * 1000));
					}catch (Exception e) {
					}
					break;
				}
			}
	}
	
	/**
	 * Names are localised before the colour ranges are loaded; both work on the shared
	 * CommandManager maps.
	 */
	private void initCommands(){
		localCommnadName();
		ryg();		
	}
	private void initCameraCommans(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String items = sp.getString("key_camera_items", null);
		if(items == null || items.length() == 0){
			// Seeds a default "::"-separated list of camera items when none is stored or the
			// stored one is empty.
			sp.edit().putString("key_camera_items", 
					"TOTALFUEL::TOTALDISTANCE::TOTALTIME::"
					).commit();
		}
	}
	/**
	 * Rows come newest _ID first. The first row for a code is stored whole in COMMANDRYGS, and any
	 * later row for the same code overwrites its six bounds in place. With rows 7 and 3 both for
	 * one code, row 3's bounds remain, and the same goes for Command.max and min.
	 */
	private void ryg(){
		Cursor c = null;
		String code = null;
		ContentValues cval = null;
		ContentValues cv = null;
		Command com = null;
		Map<String, ContentValues> rygs = CommandManager.COMMANDRYGS;
		try {
			c = getContentResolver().query(DBProvider.ASC_Command_RYG.CONTENT_URI,
					DBProvider.CommandRYGColumns,
					null, null, 
					BaseColumns._ID + " DESC");
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				while (!c.isAfterLast()) {
					cval = DBProvider.makeupCommandRYG(c);
					code = cval.getAsString("command_code");					
					if(rygs != null){
						cv = rygs.get(code);
						if(cv != null){
							cv.put("max", cval.getAsString("max"));
							cv.put("min", cval.getAsString("min"));
							cv.put("red_max", cval.getAsString("red_max"));
							cv.put("red_min", cval.getAsString("red_min"));
							cv.put("yellow_max", cval.getAsString("yellow_max"));
							cv.put("yellow_min", cval.getAsString("yellow_min"));
						} else {
							rygs.put(code, cval);
						}
					}
					// Codes without a Command still get their range stored in COMMANDRYGS.
					com = CommandManager.COMMANDS.get(code);
					if(com != null){						
						com.max = cval.getAsString("max");
						com.min = cval.getAsString("min");
					}
					c.moveToNext();
				}				
			}
		} catch (Exception e) {
		} finally{
			// The cursor is closed even when reading throws.
			if(c != null)
				c.close();			
		}		
	}
	/**
	 * For any locale other than "en", each command's name is replaced by the string resource named
	 * c_ plus the code. A missing resource makes getIdentifier return 0, getString then throws,
	 * and the old name is kept.
	 */
	private void localCommnadName(){
		String locale = LocaleManager.getLocale();
		if(!locale.equals("en")){
			String code = null;
			Command com = null;
			Map<String, Command> commands = CommandManager.COMMANDS;
		    for (Iterator<String> it = commands.keySet().iterator(); it.hasNext();){ 
		    	code = it.next();
		    		com = commands.get(code);
		    		if(com != null){
		    			Integer resId = null;
		    			try {
		    				resId = getResources().getIdentifier("c_"+code,  "string", "com.tallano.clinic");
		    				String name = getString(resId);
		    				if(name != null && name.length() > 0)
		    					com.name = name;
						} catch (Exception e) {
						}
		    		}
		    }
		       
		}		
	}
	private void initNotificationManager(){
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(mNotificationManager != null){
			// Clears notifications left from an earlier run before new ones can be posted.
			mNotificationManager.cancel(R.id.showconnected);
			mNotificationManager.cancel(R.id.notifyalarm);
		}
	}
	private void initBluetoothAdapter(){
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
 
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			// Later code checks mBluetoothAdapter for null before use, so without Bluetooth the
			// screen still works.
			Toast.makeText(this, R.string.autocloud_bluetooth_disavailable, Toast.LENGTH_SHORT).show();
		}
	
	}
	private void initUI(){
		// titlebar left buttons
		ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
		// Hides the unused title-bar buttons and separators; only the right preferences button
		// stays.
		btn_titlebar_left_btn1.setVisibility(View.GONE);
		ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);
		
		ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
		titlebar_logo.setBackgroundResource(R.drawable.app_logo);

		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.app_name);
		
		ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);
		ImageButton titlebar_right_btn2= (ImageButton) findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);		
		
        ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
        titlebar_right_btn1.setBackgroundResource(android.R.drawable.ic_menu_preferences);
        titlebar_right_btn1.setVisibility(View.VISIBLE);
        titlebar_right_btn1.setOnClickListener(new View.OnClickListener() {    			
            public void onClick(View v) {
            	// Opened without a result, so the autocloud_setting check in onActivityResult does
            	// not run for this path.
            	Intent intent = new Intent(AutoCloud.this, AutoCloudSetting.class);
                startActivity(intent);
            }
        });
	}
	
	/**
	 * Returns the first bonded device whose name equals deviceName exactly, case included. It
	 * returns null for an empty name, a missing adapter or no match.
	 */
	private BluetoothDevice findPairedDevice(String deviceName){
		if(deviceName == null || deviceName.length() <= 0 )
			return null; 
		
		if(mBluetoothAdapter == null)
			return null;
		//搜索已配对的连接
		BluetoothDevice found = null;
	      Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	      if (pairedDevices.size() > 0) {
	    	  for (BluetoothDevice device : pairedDevices) {
					if(deviceName.equals(device.getName())) {
						found = device;
						break;
					}
	    	  }
	      }
	      return found;
	}
	/**
	 * Nulled in onDestroy, which ends discovery for good.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;

	private NotificationManager mNotificationManager = null;
	//service scanning Popup Windows
	private ProgressDialog progressDialog = null;

	/**
	 * The link runnable and its thread, both made by mReceiver; whether the thread is alive
	 * decides if a new link may start.
	 */
	private CommandRunnable decodeDaemon = null;
	private Thread decodeDaemonThread = null;
	private Handler handler = null;
	/**
	 * 监听来电
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			// The state parameter hides the static state field; only CALL_STATE_RINGING does any
			// work.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(AutoCloud.this);
					boolean autoReply = prefs.getBoolean(
							"key_auto_reply", true);
					// Runs only while the incoming call rings, when the auto-reply preference is
					// on (it defaults to true when unset) and Command.RUNNING is set. The call is
					// ended through TelecomManager, and the caller then gets the stored reply text
					// by SMS, or the driving_now string when none is stored. Any failure along the
					// way, such as no permission, is swallowed, so the call simply keeps ringing.
					if (autoReply && Command.RUNNING) {
						// Reject the incoming call, then answer the caller by SMS
						((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
						SmsManager sms = SmsManager.getDefault();						
						String content = prefs.getString("key_autoreply_value", 
								getString(R.string.driving_now));
						sms.sendTextMessage(incomingNumber, null, content, null,
								null);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};	
	
}
