/*
 * Fragment that shows the command whose code is saved under key_current_alarm_code in the default
 * shared preferences. It shows that command's name, formula and unit label. mContent is set by
 * newInstance and kept across recreation through the saved instance state.
 */
package com.tallano.clinic;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoAlarmBase extends Fragment {
	private static final String KEY_CONTENT = "AutoAlarmBase:Content";

	/**
	 * The content goes straight into the field rather than into fragment arguments. After
	 * recreation it survives only through onSaveInstanceState and onCreate.
	 */
	public static AutoAlarmBase newInstance(String content) {
		AutoAlarmBase fragment = new AutoAlarmBase();
		fragment.mContent = content;
		return fragment;
	}

	private String mContent = "???";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With the empty default, an absent preference leaves the inflated layout without any
		// command text filled in.
		String code = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
				"key_current_alarm_code", "");
		View layout = inflater.inflate(R.layout.autoalarmbase, null);
		if (code != null && code.length() > 0) {
			Command command = CommandManager.COMMANDS.get(code);
			if (command != null) {
				TextView name = (TextView) layout.findViewById(R.id.commandNameTV);
				name.setText(command.name);
				TextView commandFormulaTV = (TextView) layout.findViewById(R.id.commandFormulaTV);
				commandFormulaTV.setText(command.formulaF);
				TextView commandFormulaUnit = (TextView) layout.findViewById(R.id.commandFormulaUnit);
				// The unit label is looked up in RESULTUNITS by the command's resultUnit.
				commandFormulaUnit.setText(Command.RESULTUNITS.get(command.resultUnit));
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
