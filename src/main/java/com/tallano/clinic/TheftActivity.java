/*
 * Loads the theft preference screen from a resource and gives the SMS tracking checkbox a
 * not-supported summary that names the cloud suite string.
 */
package com.tallano.clinic;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class TheftActivity extends PreferenceActivity {
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.layout.theftactivity);

        CheckBoxPreference cbp = (CheckBoxPreference)findPreference("key_theft_sms_track");
        cbp.setSummary(String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite)));
    }

}
