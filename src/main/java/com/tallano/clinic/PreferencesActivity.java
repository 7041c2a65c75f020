/*
 * Settings screen that fills two list preferences at runtime and turns a vehicle choice into
 * loaded diagnostic data. The device list holds the names of paired Bluetooth devices, and the
 * vehicle list holds rows from the auto table. Picking a vehicle runs initAuto, which fills the
 * locale-keyed caches in CommandManager from the database and then calls
 * CommandManager.changeAuto. The static get/set helpers read and write the default
 * SharedPreferences under the KEY_ constants, so other screens share these values. mCursor is the
 * one cursor field, reused by onCreate, initAuto and onStop.
 */
package com.tallano.clinic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Preference screen built from R.layout.preferences, with the OBD and vehicle lists completed in
 * onCreate.
 */
public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Stored values live under these exact strings, so changing one orphans values already saved
	 * under the old string; KEY_OBDS and KEY_VEHICLES must also match keys in the preference
	 * resource, since findPreference looks them up.
	 */
	public static final String KEY_CHECKEDCOMMANDS = "key_checked_commands";
	public static final String KEY_ISCONNECT = "key_isconnect";
	public final static String KEY_ISGPS = "key_isgps";
	public static final String KEY_ECU = "key_ecu";
	public static final String KEY_CURRENT_AUTO = "key_current_auto";
	public static final String KEY_CURRENT_VEHICLE = "key_current_vehicle";
	public static final String KEY_ENGINE_CODE = "key_engine_code";
	public static final String KEY_VEHICLES = "key_vehicles";
	public static final String KEY_HELP_VERSION_SHOWN = "key_help_verison_shown";
	public static final String KEY_ABOUT_US = "key_about_us";
	public static final String KEY_INSURANCEALARM = "key_insurance";
	public static final String KEY_INSURANCEALARM_VALUE = "key_insurance_alarm";
	public static final String KEY_MAINTENANCEALARM = "key_maintenance_alarm";
	public static final String KEY_MAINTENANCEALARM_CURRENT = "key_maintenance_alarm_current";
	public static final String KEY_MAINTENANCEALARM_LAST = "key_maintenance_alarm_last";
	public static final String KEY_MAINTENANCEALARM_VALUE = "key_maintenance_alarm_value";
	public static final String KEY_OBDS = "key_obds";
	public static final String KEY_TEMPALARM = "key_temp_alarm";
	public static final String KEY_AUTOREPLYALARM = "key_autoReply_alarm";
	public static final String KEY_TRIEDALARM = "key_tried_alarm";
	public static final String KEY_SPEEDALARM = "key_speed_alarm";
	public static final String KEY_AUTOREPLYALARM_VALUE = "key_autoReply_alarm_value";
	public static final String KEY_TRIEDALARM_VALUE = "key_tried_alarm_value";
	public static final String KEY_TEMPALARM_VALUE = "key_temp_alarm_value";
	public static final String KEY_SPEEDALARM_VALUE = "key_speed_alarm_value";
	public static final String KEY_FROMDATE = "key_fromdate";
	public static final String KEY_TODATE = "key_todate";
	public static final String KEY_MUS = "key_mus";
	public static final String KEY_EMERGENCY_SMS = "key_emergency_sms";
	public static final String KEY_EMERGENCY_CALL = "key_emergency_call";
	public static final String KEY_TRAFFIC_CALL = "key_traffic_call";
	public static final String KEY_TRAFFIC_NOTE = "key_traffic_note";
	/**
	 * Each query in onCreate and initAuto reassigns this field; onStop closes whatever is still
	 * held.
	 */
	private Cursor mCursor = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the display on while this screen is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before any findPreference call, which returns null until the hierarchy is
		// inflated.
		addPreferencesFromResource(R.layout.preferences);
		// the list preference for OBD devices
		ListPreference obds = (ListPreference) findPreference(KEY_OBDS);

		// get paired Bluetooth devices
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// A device without Bluetooth has no adapter; the OBD list then keeps whatever the resource
		// defines, and no toast is shown.
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

			if (pairedDevices != null && pairedDevices.size() != 0) {
				// Device names serve as both labels and stored values, so KEY_OBDS holds a name,
				// and two paired devices with the same name cannot be told apart.
				CharSequence[] entries = new CharSequence[pairedDevices.size()];
				int i = 0;
				for (BluetoothDevice device : pairedDevices) {
					entries[i++] = device.getName();
				}
				obds.setEntries(entries);
				obds.setEntryValues(entries);
				// Reselects the saved device, provided a non-empty name was stored earlier.
				String selectedDevice = PreferencesActivity.getStr(this,
						KEY_OBDS, "");
				if (StringUtils.hasLength(selectedDevice)) {
					obds.setValue(selectedDevice);
				}
			} else {
				Toast.makeText(this, R.string.paired_bluetooth_not_found,
						Toast.LENGTH_LONG).show();
			}
		}

		// vehicles
		ListPreference vehicles = (ListPreference) findPreference(KEY_VEHICLES);
		vehicles
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue != null) {
							String value = newValue.toString();
							// loading commands for the auto
							initAuto(value);
						}
						// Returning true lets the framework store the new value as the vehicle
						// selection.
						return true;
					}
				});

		// Newest autos first, which decides which row wins when names repeat below.
		mCursor = getContentResolver().query(DBProvider.ASC_Auto.CONTENT_URI,
				DBProvider.AutoColumns, null, null, "_id DESC");
		startManagingCursor(mCursor);

		if (mCursor != null && mCursor.getCount() > 0) {
			List<String> entries = new ArrayList<String>();
			Map<String, String> entryValues = new HashMap<String, String>();
			// The placeholder entry comes first and maps to "-1", the value initAuto treats as no
			// vehicle.
			entries.add(getString(R.string.unkown_vehicle));
			entryValues.put(getString(R.string.unkown_vehicle), "-1");
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor
					.moveToNext()) {
				String code = mCursor.getString(mCursor.getColumnIndex("code"));
				String name = mCursor.getString(mCursor.getColumnIndex("name"));
				// Rows with empty names are skipped, and a repeated name keeps the first row read;
				// for example, rows named "Sedan" with ids 5 and 3 keep the code from id 5.
				if (StringUtils.hasLength(name)
						&& !entryValues.containsKey(name)) {
					entries.add(name);
					entryValues.put(name, code);
				}

			}
			// Two parallel arrays in list order: the label at index i and the code that the map
			// holds for that label.
			CharSequence[] entrys = new CharSequence[entries.size()];
			CharSequence[] values = new CharSequence[entries.size()];

			for (int i = 0; i < entries.size(); i++) {
				entrys[i] = entries.get(i);
				values[i] = entryValues.get(entries.get(i));
			}
			vehicles.setEntries(entrys);
			vehicles.setEntryValues(values);
			// With nothing saved this selects "-1", the placeholder.
			String selected = PreferencesActivity.getStr(this, KEY_VEHICLES,
					"-1");
			if (StringUtils.hasLength(selected)) {
				vehicles.setValue(selected);
			}

		} else {
			// With no auto rows the list holds only the placeholder, and it is selected.
			CharSequence[] entrys = new CharSequence[1];
			CharSequence[] values = new CharSequence[1];
			entrys[0] = getString(R.string.unkown_vehicle);
			values[0] = "-1";
			vehicles.setEntries(entrys);
			vehicles.setEntryValues(values);
			vehicles.setValue("-1");
		}
		// The cursor is taken out of the managed-cursor lifecycle, whose restart would requery it,
		// and closed here, since the lists have already been copied into arrays.
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
			mCursor = null;
		}

	}

	// base method for set/get preferences
	public static void setStr(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString(key, value).commit();
	}

	
	/**
	 * The third argument is the default, returned when the key is absent.
	 */
	public static String getStr(Context context, String key, String value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(key, value);
	}
	
	public static void setInt(Context context, String key, int value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * A null or empty key returns -1 rather than defaultValue; otherwise the stored int, or
	 * defaultValue if absent.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		int result = -1;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (key != null && key.length() > 0) {
			result = prefs.getInt(key, defaultValue);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always returns RESULT_OK to the caller, whether or not anything changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases a cursor still held, for example one left by initAuto.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads commands, scenes and trouble codes for the chosen auto code into the CommandManager
	 * caches, once per cache key, then switches the current auto; an empty code or "-1" skips
	 * loading.
	 */
	private void initAuto(String auto) {
		String result = "-1";
		if (!Constant.isEmpty(auto))
			result = auto;
		// Set before any loading, so the current auto changes even if nothing is found for it.
		AutoCloud.CURRENT_AUTO = result;
		if (!result.equals("-1")) {
			// 1. load the commands for current auto;
			String cacheKey = LocaleManager.getLocale() + result;
			boolean exist = CommandManager.AUTOCOMMANDS.containsKey(cacheKey);
			// if the command was not existed in current map, load from
			// database;
			if (!exist) {
				mCursor = getContentResolver()
						.query(
								DBProvider.ASC_Command.CONTENT_URI,
								DBProvider.CommandColumns,
								"auto_code = ? and country_code = ? ",
								new String[] { result,
										LocaleManager.getLocale() }, "_id DESC");
				Map<String, RequestCommand> commands = new HashMap<String, RequestCommand>();
				// The map is cached before it is filled, so an auto with no rows still gets an
				// empty entry and is not queried again.
				CommandManager.AUTOCOMMANDS.put(cacheKey, commands);

				startManagingCursor(mCursor);
				if (mCursor != null && mCursor.getCount() > 0) {
					for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor
							.moveToNext()) {
						RequestCommand rc = CommandManager
								.makeupRequestCommand(mCursor);
						if (rc != null && rc.getBaseInfo() != null) {
							String code = (String) rc.getBaseInfo().get(
									"code");
							if (StringUtils.hasLength(code)) {
								// Commands are keyed by their code; rows sharing a code overwrite
								// one another, the last row read (lowest id) winning.
								commands.put(code, rc);
							}
						}
					}

				}
			}
			// 2. load the command scene for current auto;
			if (!CommandManager.SCENES.containsKey(result)) {
				// Ordered by scene_code, type, then seq, so each scene's list below keeps that
				// order.
				mCursor = getContentResolver().query(
						DBProvider.ASC_Command_Scene.CONTENT_URI,
						DBProvider.CommandSceneColumns,
						"auto_code = ? ", new String[] { result },
						"scene_code,type,seq");
				Map<String, List<ContentValues>> scenes = new HashMap<String, List<ContentValues>>();

				CommandManager.SCENES.put(result, scenes);
				startManagingCursor(mCursor);
				if (mCursor != null && mCursor.getCount() > 0) {
					for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor
							.moveToNext()) {
						ContentValues cv = CommandManager
								.makeupCommandScene(mCursor);
						if (cv != null) {
							String sceneCode = mCursor.getString(mCursor
									.getColumnIndex("scene_code"));
							// Groups rows by scene_code, creating a list the first time a scene
							// code is seen.
							List<ContentValues> cvs = scenes.get(sceneCode);
							if (cvs == null) {
								cvs = new ArrayList<ContentValues>();
								scenes.put(sceneCode, cvs);
							}
							cvs.add(cv);
						}
					}

				}
			}

			// loading trouble descriptions for current auto;
			if (!CommandManager.TROUBLECODES.containsKey(cacheKey)) {
				mCursor = getContentResolver()
						.query(
								DBProvider.ASC_TroubleCode.CONTENT_URI,
								DBProvider.TroubleCodeColumns,
								"auto_code = ? and country_code = ? ",
								new String[] { result,
										LocaleManager.getLocale() }, "_id DESC");
				Map<String, ContentValues> troubleCodes = new HashMap<String, ContentValues>();
				CommandManager.TROUBLECODES.put(cacheKey, troubleCodes);

				startManagingCursor(mCursor);
				if (mCursor != null && mCursor.getCount() > 0) {
					for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor
							.moveToNext()) {

						String code = mCursor.getString(mCursor
								.getColumnIndex("code"));
						// Rows without a code are dropped; a repeated code is overwritten by the
						// later row, which is the lower id under this ordering.
						if (StringUtils.hasLength(code)) {
							ContentValues cv = CommandManager
									.makeupTroubleCode(mCursor);
							troubleCodes.put(code, cv);
						}
					}

				}
			}
			// Each query reassigns mCursor without closing the one before, so only the last opened
			// cursor is taken out of management and closed here; earlier ones are left to
			// startManagingCursor.
			if (mCursor != null) {
				stopManagingCursor(mCursor);
				mCursor.close();
				mCursor = null;
			}
		} else {
			// For "-1", outside English, commands already cached under the locale plus "-1" get
			// their names replaced by string resources; nothing is queried here.
			if (!LocaleManager.getLocale().equals("en")) {
				String cacheKey = LocaleManager.getLocale() + result;
				Map<String, RequestCommand> commands = CommandManager.AUTOCOMMANDS
						.get(cacheKey);

				if (!CollectionUtils.isEmpty(commands)) {
					Set<String> keys = commands.keySet();
					for (String key : keys) {
						if (StringUtils.hasLength(key)) {
							RequestCommand rc = commands.get(key);
							if (rc != null) {
								ContentValues cv = rc.getBaseInfo();
								if (cv != null) {
									String code = (String) cv.get("code");
									if (StringUtils.hasLength(code)) {

										// Looks up a string named "command_" plus the code, for
										// example "command_010D" for code "010D", in the package
										// named here, which must match the app's package for any
										// match.
										Integer resId = getResources()
												.getIdentifier(
														"command_" + code,
														"string",
														"com.tallano.clinic");
										// getIdentifier returns 0 when no such string exists, and
										// the command then keeps its name.
										String name = resId != 0 ? getString(resId) : null;
										if (StringUtils.hasLength(name)) {
											// Writes into the shared ContentValues in place, so
											// every holder of this RequestCommand sees the new
											// name.
											cv.put("name", name);
										}

									}
								}
							}
						}
					}
				}
			}
		}
		// the screens read the chosen vehicle's rows as CommandManager's CURRENT_ members
		CommandManager.changeAuto(result, AutoCloud.CURRENT_SCENE);
	}
}
