/*
 * Shows the commands that can carry alarms as a grid. The grid is backed by AutoAlarmAdapter over
 * the codes in CommandManager.SELECTCOMMANDS. Tapping an entry's settings icon opens AutoAlarmItem
 * for that code. initUI reconfigures the shared title bar: it hides the left button, the second
 * right button and their separators, and sets the alarm icon and title. It also turns the first
 * right button into an add button that only shows a not-supported toast.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class AutoAlarm extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoalarm);
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		// Arrays.asList returns a fixed-size list backed by the array, and that list is handed to
		// the adapter.
		ArrayAdapter<?> adapter = new AutoAlarmAdapter(this, Arrays.asList(CommandManager.SELECTCOMMANDS));
		gridView.setAdapter(adapter);
		// initUI runs after setContentView because the title bar views are found in the inflated
		// layout.
		initUI();
	}

	private void initUI() {
		ImageButton btn_titlebar_left_btn1 = (ImageButton) this.findViewById(R.id.titlebar_left_btn1);
		btn_titlebar_left_btn1.setVisibility(View.GONE);
		ImageView titlebar_left_sep = (ImageView) this.findViewById(R.id.titlebar_left_sep);
		titlebar_left_sep.setVisibility(View.GONE);

		ImageButton titlebar_logo = (ImageButton) this.findViewById(R.id.titlebar_logo);
		titlebar_logo.setBackgroundResource(R.drawable.btn_alarm);
		TextView titlebar_text = (TextView) this.findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.activityadapter_auto_alarm);
		ImageView titlebar_right_sep2 = (ImageView) this.findViewById(R.id.titlebar_right_sep2);
		titlebar_right_sep2.setVisibility(View.GONE);
		ImageButton titlebar_right_btn2 = (ImageButton) this.findViewById(R.id.titlebar_right_btn2);
		titlebar_right_btn2.setVisibility(View.GONE);
		ImageButton titlebar_right_btn1 = (ImageButton) this.findViewById(R.id.titlebar_right_btn1);
		titlebar_right_btn1.setBackgroundResource(R.drawable.ic_input_add_template);
		titlebar_right_btn1.setVisibility(View.VISIBLE);
		titlebar_right_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast text is the add_command string followed by sorry_not_supported,
				// formatted with the auto_cloud_suite string as its argument.
				Toast.makeText(
						AutoAlarm.this,
						AutoAlarm.this.getString(R.string.add_command)
								+ String.format(AutoAlarm.this.getString(R.string.sorry_not_supported),
										AutoAlarm.this.getString(R.string.auto_cloud_suite)), Toast.LENGTH_LONG)
						.show();
			}
		});

	}
}
