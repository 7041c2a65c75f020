/*
 * Lets the user pick the current vehicle and the Bluetooth OBD device. Vehicle names come from the
 * DBProvider.ASC_Auto table, newest row first, after a leading unknown-vehicle entry, and
 * entryValues maps each shown name to its code. Device names come from the paired Bluetooth
 * devices. OK stores the device name under "key_obds" and the vehicle code under "key_vehicles",
 * switches AutoCloud.CURRENT_AUTO and CommandManager to that vehicle and returns RESULT_OK; Cancel
 * returns RESULT_CANCELED.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StringUtils;

public class OptionActivity extends Activity {

	private Button okBtn, cancelBtn;

	private Spinner vehicles, obds;
	private Cursor mCursor = null;
	List<String> entries = null;
	Map<String, String> entryValues = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.option);

		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With no paired devices the spinner has no adapter and no selected item, so
				// nothing is stored.
				String device = (String) obds.getSelectedItem();
				if (StringUtils.hasLength(device)) {
					PreferencesActivity.setStr(OptionActivity.this,
							"key_obds", device);
				}

				String vehicle = (String) vehicles.getSelectedItem();
				if (StringUtils.hasLength(vehicle) && entryValues != null) {
					String vehicleCode = entryValues.get(vehicle);
					if (StringUtils.hasLength(vehicleCode)) {
						PreferencesActivity.setStr(OptionActivity.this,
								"key_vehicles", vehicleCode);
						// The static current vehicle is set before changeAuto runs, and both get
						// the same code; changeAuto also gets the current scene.
						AutoCloud.CURRENT_AUTO = vehicleCode;
						CommandManager.changeAuto(vehicleCode, AutoCloud.CURRENT_SCENE);
					}
				}

				setResult(RESULT_OK);
				finish();
			}
		});
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		vehicles = (Spinner) findViewById(R.id.selectVehicles);
		mCursor = getContentResolver().query(DBProvider.ASC_Auto.CONTENT_URI,
				DBProvider.AutoColumns, null, null, "_id DESC");
		startManagingCursor(mCursor);
		entries = new ArrayList<String>();
		entryValues = new HashMap<String, String>();
		// The unknown entry always takes index 0, so database names start at index 1.
		entries.add(getString(R.string.unkown_vehicle));
		entryValues.put(getString(R.string.unkown_vehicle),
				Constant.AUTO_UNKOWN);
		// A value of -1 leaves the spinner on its first item, the unknown vehicle.
		int selectedIdx = -1;
		if (mCursor != null && mCursor.getCount() > 0) {
			String selected = PreferencesActivity.getStr(this,
					"key_vehicles", Constant.AUTO_UNKOWN);
			// i is the index the next added entry takes; a row whose name is already listed
			// selects that entry.
			int i = 1;
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				String code = mCursor.getString(mCursor
						.getColumnIndex("code"));
				String name = mCursor.getString(mCursor
						.getColumnIndex("name"));

				if (StringUtils.hasLength(name)) {
					if (selected != null && selected.equals(code)) {
						// For example, take rows A with code 3, B with code 2, then A with code 1,
						// and a stored code of 1. A is added at index 1 and B at index 2. The
						// second A matches the stored code but selects index 1, the first A, whose
						// code is 3.
						selectedIdx = entryValues.containsKey(name) ? entries.indexOf(name) : i;
					}

					if (!entryValues.containsKey(name)) {
						entries.add(name);
						entryValues.put(name, code);
						i++;
					}
				}
				mCursor.moveToNext();
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicles.setAdapter(adapter);
		if (selectedIdx != -1) {
			vehicles.setSelection(selectedIdx);
		}
		// The entries are copied, so the cursor leaves the activity's management (a restart would
		// requery it) and is closed.
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
			mCursor = null;
		}

		obds = (Spinner) findViewById(R.id.selectOBDs);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices();
			// With no paired devices only a toast is shown, and the device spinner is left without
			// entries.
			if (pairedDevices == null || pairedDevices.size() == 0)
				Toast.makeText(this, R.string.paired_bluetooth_not_found,
						Toast.LENGTH_LONG).show();
			else {
				// Names fill the array in the set's iteration order; if several devices share the
				// stored name, the last one found is selected.
				String[] obdNames = new String[pairedDevices.size()];
				int i = 0;
				int selectedDeviceIdx = -1;
				String selectedDevice = PreferencesActivity.getStr(this,
						"key_obds", "");
				for (BluetoothDevice device : pairedDevices) {
					if (StringUtils.hasLength(selectedDevice)
							&& selectedDevice.equals(device.getName())) {
						selectedDeviceIdx = i;
					}

					obdNames[i++] = device.getName();
				}

				ArrayAdapter<String> deviceAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, obdNames);
				deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				obds.setAdapter(deviceAdapter);
				if (selectedDeviceIdx != -1) {
					obds.setSelection(selectedDeviceIdx);
				}
			}
		}
		// This listener is set after the initial selection, and it saves the device as soon as the
		// user changes it, so Cancel does not undo a device change.
		obds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String device = (String) obds.getSelectedItem();
				if (StringUtils.hasLength(device)) {
					PreferencesActivity.setStr(OptionActivity.this,
							"key_obds", device);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
}
