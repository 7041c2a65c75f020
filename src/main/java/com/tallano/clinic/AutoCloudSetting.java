/*
 * Shows a preference screen from R.layout.autocloudsetting whose OBD device list is filled at
 * runtime from the bonded Bluetooth devices. Device names serve as both the shown entries and the
 * stored values, and a previously saved name is selected again. The GPS checkbox gets a change
 * listener that accepts every change, so the framework saves it as usual.
 */
package com.tallano.clinic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Set;

public class AutoCloudSetting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference gps = null;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.autocloudsetting);
		
		gps = (CheckBoxPreference) findPreference("key_isgps");
		gps.setOnPreferenceChangeListener(this);
		
        ListPreference obds = (ListPreference) findPreference("key_obds");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	// With no Bluetooth adapter, the list keeps whatever entries the resource defines.
    	if(mBluetoothAdapter != null){
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            // A null or empty bonded set yields a single "unknown" entry, so the list never opens
            // with no choices.
            if(devices == null || devices.size() == 0){		//没有OBDS，用默认值
            	CharSequence[] entries = {getString(R.string.unkown)};
                obds.setEntries(entries);
                obds.setEntryValues(entries);
            }else{	//遍历配对的设备
            	CharSequence[] entries = new CharSequence[devices.size()];
            	int i = 0;
            	for(BluetoothDevice device : devices){
            		// Device names are used as both labels and values, so two devices with the
            		// same name cannot be told apart; one with no known name is "unknown".
            		entries[i++] = device.getName() != null ? device.getName() : getString(R.string.unkown);
            	}
                obds.setEntries(entries);
                obds.setEntryValues(entries);
                // Re-applying the saved name marks that entry as chosen; an empty saved value is
                // skipped so that no selection is forced.
                String selectedDevice = PreferenceManager.getDefaultSharedPreferences(this).getString("key_obds", "");
                if(selectedDevice != null && selectedDevice.length() >0){
                	obds.setValue(selectedDevice);
                }
        	}
    	}    	
	}
    
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets every new value be stored; returning false would reject the change.
		return true;
	}
}
