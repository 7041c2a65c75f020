/*
 * Shows the log settings preference screen from R.layout.logsetting and gives the
 * key_theft_sms_track checkbox a formatted not-supported summary.
 */
package com.tallano.clinic;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class LogSetting extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.logsetting);		
		CheckBoxPreference cbp = (CheckBoxPreference)findPreference("key_theft_sms_track");
		cbp.setSummary(String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite)));
	}
}
