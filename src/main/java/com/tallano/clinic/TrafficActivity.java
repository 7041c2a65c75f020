/*
 * Traffic-report screen that shows live location, direction and speed, and sends them by SMS. A
 * Handler loop refreshes the three views about once a second while AutoCloud.isRunning is set,
 * reading the location from CommandRunnable, the direction from TrafficLoadActivity and the speed
 * from the command with code "010D" in the current scene. The send button builds a message from
 * the shown values, the chosen traffic type and the note, then hands it to an SMS app addressed to
 * the number saved under KEY_TRAFFIC_CALL. onResume starts the loop.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.springframework.util.StringUtils;

public class TrafficActivity extends Activity {
	/**
	 * The message what value for one refresh step.
	 */
	private final int LIVE_CYCLE = 1;

	private TextView locationTV;

	private TextView directionTV;

	private TextView speedTV;

	private Spinner trafficSp;

	/**
	 * Empty until the spinner reports a selection.
	 */
	private String currentTraffic = "";

	private EditText noteET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.traffic);
		locationTV = (TextView) findViewById(R.id.currentLocation);
		directionTV = (TextView) findViewById(R.id.currentDirection);
		speedTV = (TextView) findViewById(R.id.currentSpeed);

		// making the note;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With no saved note, the string resource supplies the starting text.
		String note = prefs.getString(PreferencesActivity.KEY_TRAFFIC_NOTE, this
				.getString(R.string.key_traffic_note));

		noteET = (EditText) findViewById(R.id.traffic_note);
		if (StringUtils.hasLength(note)) {
			noteET.setText(note);
		}

		trafficSp = (Spinner) findViewById(R.id.selectTraffics);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.traffics, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		trafficSp.setAdapter(adapter);
		trafficSp
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						currentTraffic = parent.getItemAtPosition(position)
								.toString();
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		Button sendBtn = (Button) findViewById(R.id.trafficBtn);
		sendBtn.setOnClickListener(sendBtnListener);

	}

	/**
	 * Each LIVE_CYCLE updates the views and schedules the next one.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// When AutoCloud.isRunning is false the message is dropped and the loop ends until the
			// next onResume.
			if (AutoCloud.isRunning) {
				switch (msg.what) {
				case LIVE_CYCLE:
					// If another LIVE_CYCLE is already queued, for example one posted by onResume
					// while a delayed one waits, this one does nothing, so only one loop keeps
					// running.
					if (!hasMessages(LIVE_CYCLE)) {
						String loc = CommandRunnable.strLocation;
						// Empty text and the "NO DATA" reply leave the previous value on screen.
						if (StringUtils.hasLength(loc)
								&& !loc.equals("NO DATA")) {
							locationTV.setText(loc);
						}
						String direction = TrafficLoadActivity.getDirection();
						if (StringUtils.hasLength(direction)) {
							directionTV.setText(direction);
						}
						RequestCommand rc;

						// Walks the current scene's models, looking up each command, and shows the
						// formatted reply of any command whose code is "010D".
						for (int i = 0; i < CommandManager.CURRENT_SCENE_MODELS
								.size(); i++) {
							rc = CommandManager.CURRENT_COMMANDS
									.get(CommandManager.CURRENT_SCENE_MODELS
											.get(i));
							if (rc != null && rc.getCode().equals("010D")) { // SPEED
								String format = rc.getFormatData();
								if (StringUtils.hasLength(format)
										&& !format.equals("NO DATA")) {
									speedTV.setText(format);
								}
							}
						}
						// Reposts once a second.
						sendMessageDelayed(obtainMessage(LIVE_CYCLE, 0, 0, null), 1000);
					}
					break;

				}
			}
		}
	};

	private View.OnClickListener sendBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			String phone = PreferenceManager.getDefaultSharedPreferences(
					TrafficActivity.this).getString(
					PreferencesActivity.KEY_TRAFFIC_CALL, "");
			if (StringUtils.hasLength(phone)) {
				// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the saved
				// number.
				Uri smsUri = Uri.parse("smsto://" + phone);
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
				smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smsIntent.putExtra("subject", TrafficActivity.this
						.getString(R.string.traffic_report));
				String body = "";

				// Each non-empty part ends with a newline and tab; for example, only a traffic
				// type "Jam" gives the body "Jam\n\t".
				if (StringUtils.hasLength(locationTV.getText())) {
					body += TrafficActivity.this
							.getString(R.string.currentLocation)
							+ locationTV.getText() + "\n\t";
				}
				if (StringUtils.hasLength(directionTV.getText())) {
					body += TrafficActivity.this
							.getString(R.string.currentDirection)
							+ directionTV.getText() + "\n\t";
				}
				if (StringUtils.hasLength(speedTV.getText())) {
					body += TrafficActivity.this
							.getString(R.string.currentSpeed)
							+ speedTV.getText() + "\n\t";
				}
				if (StringUtils.hasLength(currentTraffic)) {
					body += currentTraffic + "\n\t";
				}
				String note = noteET.getText() == null ? null : noteET
						.getText().toString();
				if (StringUtils.hasLength(note)) {

					// Only a non-empty note is saved, so clearing the field leaves the last saved
					// note or the default to reappear next time.
					PreferencesActivity.setStr(TrafficActivity.this,
							PreferencesActivity.KEY_TRAFFIC_NOTE, note);
					body += note;
				}

				smsIntent.putExtra("sms_body", body);
				smsIntent.putExtra("exit_on_sent", true);
				TrafficActivity.this.startActivity(smsIntent);
			} else {
				// With no traffic number set, the user is asked to set one and no message is
				// built.
				Toast.makeText(TrafficActivity.this,
						R.string.set_traffic_call, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		// Posts the first refresh at once, which restarts the loop after it stopped.
		mHandler.obtainMessage(LIVE_CYCLE, 0, 0, null).sendToTarget();
	}
}
