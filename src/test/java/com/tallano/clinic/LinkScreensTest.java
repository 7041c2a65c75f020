/*
 * Drives the clinic's screens under Robolectric: the health check, the trouble code list, the
 * traffic report and the scene each screen hands the link while it is open. Most tests write a
 * command's raw reply or decoded value straight into CommandManager.COMMANDS and seed asc_log or
 * dictionary rows through the content provider. They then read back text views, freshly built grid
 * rows, toasts and started intents. The last test instead opens the link through LinkHost against
 * an Elm327 object and watches CommandScene.CURRENTSCENE change as screens open and close.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import elm327.Elm327;

@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts from DBProvider.emptyLog so every column the test leaves out keeps its default; every
	 * row gets the same fixed update time.
	 */
	private static void log(String type, String log) {
		ContentValues cv = DBProvider.emptyLog();
		cv.put(DBProvider.ASC_Log.TYPE, type);
		cv.put(DBProvider.ASC_Log.LOG, log);
		cv.put(DBProvider.ASC_Log.UPDATETIME, "2020-01-10 08:00:00");
		app().getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI, cv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Routing AsyncTask work through Runnable::run makes the check's background step run inline on
	 * the thread that clicks, and it is set before the click that starts the run. Idling the main
	 * looper then delivers whatever the run posted back, so the score and last-run time are in
	 * place when this returns.
	 */
	private static AutoHealthCheck runHealthCheck() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AutoHealthCheck a = Robolectric.buildActivity(AutoHealthCheck.class).setup().get();
		a.findViewById(R.id.titlebar_right_btn1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void healthCheckTakesEachPenaltyFromTheScoreAndShowsTheRunTime() {
		// two codes, P0143 holding the byte 43: 10; no alarm set: 3; two alarm log rows: 2;
		// auto reply off: 2; 25 L per 100 km: round(1.5) = 2; 20 min per 100 km: 1
		CommandManager.COMMANDS.get("03").raw = "43 01 43 01 33 00 00";
		log("4", "");
		log("5", "");
		// Trip summary fields, in the order LogActivityTest sums them: distance 100, fuel 25,
		// parking fuel 0, parking time 0, total time 1200000 ms (20 min), then the end text.
		log(DBProvider.LOGTYPE_POWERON, "100,25,0,0,1200000,end");
		// Taken before the run, so the stored last-run time must not be earlier; comparing the
		// strings holds as long as DATE_FORMAT sorts in the same order as the times it formats.
		String before = DBProvider.DATE_FORMAT.format(new Date());
		AutoHealthCheck a = runHealthCheck();
		// The penalties listed above add up to 10+3+2+2+2+1 = 20, and the score shown is 80.
		assertEquals("80", text(a, R.id.titlebar_score));
		String lasttime = PreferenceManager.getDefaultSharedPreferences(a).getString("key_autohealthcheck_lasttime", "");
		assertTrue(lasttime.compareTo(before) >= 0);
		// The on-screen line is the stored time formatted into the autohealthcheck_lasttime
		// resource.
		assertEquals(a.getString(R.string.autohealthcheck_lasttime, lasttime), text(a, R.id.autohealthcheck_lasttime));
	}

	@Test
	public void healthCheckThatFailsShowsNoScore() {
		// a lower-case digit has no system letter, so the run fails
		CommandManager.COMMANDS.get("03").raw = "43 a1 33 00 00 00 00";
		// A failed run leaves the placeholder -- in the title instead of a number.
		assertEquals("--", text(runHealthCheck(), R.id.titlebar_score));
	}

	/**
	 * Asks the adapter for a new row view with nothing to reuse, so the text comes from the
	 * adapter's data whether or not the grid has laid itself out.
	 */
	private static String row(GridView gv, int i, int id) {
		return ((TextView) gv.getAdapter().getView(i, null, gv).findViewById(id)).getText().toString();
	}

	@Test
	public void troubleCodesAreListedWithTheirNamesAndSyncReadsThemAgain() {
		// Two frames, each led by 43; the all-zero code pairs give no row, as the count of 3 below
		// shows.
		CommandManager.COMMANDS.get("03").raw = "43 01 43 41 33 00 00 43 C1 00 00 00 00 00";
		DTCActivity a = Robolectric.buildActivity(DTCActivity.class).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.grid_view);
		assertEquals(3, gv.getAdapter().getCount());
		// frames last to first
		assertEquals("U0100", row(gv, 0, R.id.command_code));
		assertEquals("Network", row(gv, 0, R.id.command_text));
		assertEquals("P0143", row(gv, 1, R.id.command_code));
		assertEquals("C0133", row(gv, 2, R.id.command_code));
		assertEquals("Chassis", row(gv, 2, R.id.command_text));
		// With an empty reply, the sync button (btn2) rebuilds the list as one no_data row whose
		// name reads --.
		CommandManager.COMMANDS.get("03").raw = "";
		a.findViewById(R.id.titlebar_right_btn2).performClick();
		assertEquals(1, gv.getAdapter().getCount());
		assertEquals(a.getString(R.string.no_data), row(gv, 0, R.id.command_code));
		assertEquals("--", row(gv, 0, R.id.command_text));
	}

	@Test
	public void trafficReportGoesToTheSmsAppAndANewTypeIsOffered() {
		// seeded as AutoCloud does
		CharSequence[] traffics = app().getResources().getTextArray(R.array.traffics);
		// One dictionary row per traffics entry, coded by its index, so the spinner's position 2
		// names traffics[2].
		for (int i = 0; i < traffics.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("code", Integer.toString(i));
			cv.put("name", traffics[i].toString());
			cv.put("groupid", "asc_traffic.type");
			app().getContentResolver().insert(DBProvider.ASC_Data_Dict.CONTENT_URI, cv);
		}
		// The screen shows the link's location string and the speed command's decoded value as
		// they stand, as the asserts below check.
		CommandRunnable.strLocation = "116.3::39.9";
		CommandManager.COMMANDS.get("010D").f = "88";
		ActivityController<TrafficLoadActivity> c = Robolectric.buildActivity(TrafficLoadActivity.class).create();
		TrafficLoadActivity a = c.get();
		// The shadow SensorManager starts with no sensors, so an orientation sensor is added
		// before the screen starts and resumes.
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		c.start().resume().visible();
		// the legacy listener smooths the heading over a dozen readings
		for (int i = 1; i <= 24; i++) {
			// Every reading carries heading 100, so however the readings are averaged the heading
			// settles at 100, which the screen names West2East.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {100, 0, 0}).setTimestamp(i * 20000000L).build());
		}
		// One second of main-looper time runs the screen's delayed work before the fields are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("116.3::39.9", text(a, R.id.currentLocation));
		assertEquals(a.getString(R.string.West2East), text(a, R.id.currentDirection));
		assertEquals("88", text(a, R.id.currentSpeed));

		((Spinner) a.findViewById(R.id.selectTraffics)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.traffic_note)).setText("near the bridge");
		// Without a phone number the button only shows the setting_traffic_call toast and starts
		// nothing.
		a.findViewById(R.id.trafficBtn).performClick();
		assertEquals(a.getString(R.string.setting_traffic_call), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.trafficCallET)).setText("5551234");
		a.findViewById(R.id.trafficBtn).performClick();
		// With a number set, the report goes out as an ACTION_SENDTO smsto: intent whose body
		// holds the heading in words, the chosen type's name and ends with the note.
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertTrue(sms.getData().toString().endsWith("5551234"));
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("West to east") && body.contains(traffics[2]) && body.endsWith("near the bridge"));

		// btn1 opens TrafficTypeEditor; its result is handed back by hand, and the report screen
		// then finishes.
		a.findViewById(R.id.titlebar_right_btn1).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		TrafficTypeEditor e = Robolectric.buildActivity(TrafficTypeEditor.class, edit).setup().get();
		((EditText) e.findViewById(R.id.edit_traffic_type)).setText("Flooded");
		e.findViewById(R.id.edit_cost_submit).performClick();
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), null);
		assertTrue(a.isFinishing());
		// A new report screen reloads the dictionary, with the added type after all the seeded
		// ones.
		Spinner types = (Spinner) Robolectric.buildActivity(TrafficLoadActivity.class).setup().get().findViewById(R.id.selectTraffics);
		assertEquals(traffics.length + 1, types.getCount());
		assertEquals("Flooded", types.getItemAtPosition(traffics.length));
	}

	@Test
	public void screensSendTheirScenesToTheLinkAndSyncReadsTheCodesItPolled() throws Exception {
		// plugIn returns the Elm327 object the link talks to; the code added here is what a 03
		// request should bring back once the ECU is reached.
		Elm327 car = LinkHost.plugIn(true);
		car.troubleCodes.add("P0143");
		ActivityController<AutoCloud> ac = LinkHost.open();
		try {
			LinkHost.awaitEcu();
			AutoClinic clinic = Robolectric.buildActivity(AutoClinic.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// AutoClinic names its scene clinic_ plus the pager page shown.
			assertEquals("clinic_0", CommandScene.CURRENTSCENE);
			clinic.mPager.setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("clinic_2", CommandScene.CURRENTSCENE);

			// Cleared so the wait below passes only once the link has polled 03 again for this
			// screen.
			CommandManager.COMMANDS.get("03").raw = "";
			ActivityController<DTCActivity> dtc = Robolectric.buildActivity(DTCActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("3", CommandScene.CURRENTSCENE);
			LinkHost.until(() -> CommandManager.COMMANDS.get("03").raw.length() > 0, 10000);
			dtc.get().findViewById(R.id.titlebar_right_btn2).performClick();
			assertEquals("P0143", row((GridView) dtc.get().findViewById(R.id.grid_view), 0, R.id.command_code));
			dtc.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			// Closing the DTC screen leaves the scene at 2, not the clinic page's clinic_2; the
			// health check below does the same.
			assertEquals("2", CommandScene.CURRENTSCENE);

			ActivityController<AutoHealthCheck> check = Robolectric.buildActivity(AutoHealthCheck.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("3", CommandScene.CURRENTSCENE);
			check.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("2", CommandScene.CURRENTSCENE);
		} finally {
			// Runs even when an assert fails, so the link opened here does not outlive the test.
			LinkHost.close(ac);
		}
	}
}
