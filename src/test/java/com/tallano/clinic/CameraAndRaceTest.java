/*
 * Robolectric tests of the driving camera screen and of the timed race on TestActivity. The camera
 * tests drive the surface callbacks by hand and read the activity's private camera and recorder
 * fields by reflection to check preview, recording, reset and release. The race tests feed speed
 * replies through the decoder, wait for the phase markers the race writes to the log table, insert
 * trip points between them, and read the report the activity fills in. The After method clears the
 * run flag and the speed value so race state doesn't carry into the next test.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraAndRaceTest {

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared there
	 * and not inherited; setAccessible lets the private field be read.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static DrivingCameraActivity openWithBackCamera() {
		// Registers camera id 0 as back-facing before the activity is built, so the activity finds
		// a back camera.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		return Robolectric.buildActivity(DrivingCameraActivity.class).setup().get();
	}

	@Test
	public void drivingCameraPreviewsThenRecordsA3gpFileAndStops() throws Exception {
		DrivingCameraActivity a = openWithBackCamera();
		SurfaceView preview = a.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder doesn't call its callbacks by itself, so the test calls surfaceCreated
		// on each one and then emits a 320 by 240 change, after which the preview must be running.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 320, 240);
		Camera camera = (Camera) field(a, "prCamera");
		assertTrue(shadowOf(camera).isPreviewing());

		// The same button toggles: the first press starts recording, and the second stops it.
		a.findViewById(R.id.btn_play_stop).performClick();
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(a, "prMediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		String path = recorder.getOutputPath();
		// The file goes under external storage with a .3gp suffix, and its path is shown as a
		// toast.
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"));
		assertTrue(path, path.endsWith(".3gp"));
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
		assertEquals(path, ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_play_stop).performClick();
		// After stopping, the recorder is back in its initial state while the camera keeps
		// previewing.
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
		assertTrue(shadowOf(camera).isPreviewing());

		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceDestroyed(holder);
		// Destroying the surface releases the camera.
		assertTrue(shadowOf(camera).isReleased());
	}

	/**
	 * The application's resolver, which the race helpers read and write through.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@After
	public void engineOff() {
		// RUNNING and the speed value are static and shared across tests, so both are reset after
		// each test.
		Command.RUNNING = false;
		CommandManager.COMMANDS.get("010D").f = null;
	}

	/** Sets the speed the way the decoder does from an adapter reply. */
	private static void speed(int kmh) {
		Command c = CommandManager.COMMANDS.get("010D");
		// For 120 km/h raw becomes "41 0D 78", and for 0 it becomes "41 0D 00"; %02X gives two hex
		// digits only up to 255.
		c.raw = String.format("41 0D %02X", kmh);
		DecodeFormula.raw2Format("010D");
	}

	/** Waits for the test's marker row of this type and gives its time. */
	private String marker(String type) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about ten seconds), for the first log row of the
		// type, since the race writes its markers while the test thread sleeps.
		for (int i = 0; i < 200; i++) {
			Cursor c = resolver.query(DBProvider.ASC_Log.CONTENT_URI, DBProvider.LogColumns,
					"type = ?", new String[] { type }, null);
			try {
				if (c.moveToFirst())
					return DBProvider.makeupLog(c).getAsString("update_time");
			} finally {
				c.close();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type);
	}

	/** A trip point as the link logs it, a little after the given time. */
	private void tripPoint(String time, String log) {
		// Starts from the provider's empty log row and sets type "3", the log text and the given
		// time. A marker time with ".1" appended sorts after the marker itself when compared as
		// strings.
		ContentValues cv = DBProvider.emptyLog();
		cv.put("type", "3");
		cv.put("log", log);
		cv.put("update_time", time);
		resolver.insert(DBProvider.ASC_Log.CONTENT_URI, cv);
	}

	/** Waits until the clock has left the second of this marker. */
	private static void nextSecond(String time) throws InterruptedException {
		// Compares formatted times as strings and returns once the current time's text sorts after
		// the marker, so the race's next marker gets a later time than the trip points.
		while (DBProvider.DATE_FORMAT.format(new Date()).compareTo(time) <= 0)
			Thread.sleep(50);
	}

	@Test
	public void raceReportComparesTheTripPointsBetweenEachPhasesMarkers() throws Exception {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		Command.RUNNING = true;
		// Speed 0 before starting, so the first phase begins from standstill.
		speed(0);
		a.findViewById(R.id.runBtn).performClick();

		String begin = marker("02100_BEGIN");
		// Two trip points inside the first phase. The report gives the second minus the first for
		// the 1st, 2nd and 4th comma fields and for the 5th and 6th.
		tripPoint(begin + ".1", "80,800,0,10,1.00,0.10,0,0,--");
		tripPoint(begin + ".2", "88,3000,0,25,1.45,0.16,0,0,--");
		nextSecond(begin);
		// Reaching 120 ends the first phase; dropping to 50 then begins the second.
		speed(120);
		String end = marker("02100_END");
		speed(50);
		String begin2 = marker("10020_BEGIN");
		tripPoint(begin2 + ".1", "90,2500,0,20,2.00,0.20,0,0,--");
		tripPoint(begin2 + ".2", "91,900,0,8,2.30,0.22,0,0,--");
		nextSecond(begin2);
		// With RUNNING cleared, the second phase's end marker is still written, and the test waits
		// for it before reading the report.
		Command.RUNNING = false;
		marker("10020_END");

		EditText result = a.findViewById(R.id.result_content);
		// Waits up to about ten seconds, idling the main looper each time so the posted report
		// text reaches the view.
		for (int i = 0; i < 200 && result.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String report = result.getText().toString();
		assertTrue(end.compareTo(begin) > 0);
		// First phase: 1.45 - 1.00 = 0.45 and 0.16 - 0.10 = 0.06; then 88 - 80 = 8.00, 3000 - 800
		// = 2200.00 and 25 - 10 = 15.00.
		assertTrue(report, report.contains(String.format(a.getString(R.string.test_report_1), "0.45", "0.06")));
		assertTrue(report, report.contains(String.format(a.getString(R.string.test_report_2), "8.00", "2200.00", "15.00")));
		// Second phase: 2.30 - 2.00 = 0.30, 0.22 - 0.20 = 0.02, 91 - 90 = 1.00, 900 - 2500 =
		// -1600.00 and 8 - 20 = -12.00, so falling values give negative differences.
		assertTrue(report, report.contains(String.format(a.getString(R.string.test_report_1), "0.30", "0.02")));
		assertTrue(report, report.contains(String.format(a.getString(R.string.test_report_2), "1.00", "-1600.00", "-12.00")));
	}

	@Test
	public void drivingCameraRecordsAgainAfterTheSurfaceIsMadeAgain() throws Exception {
		DrivingCameraActivity a = openWithBackCamera();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// the user leaves and comes back
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			// Each callback sees create, destroy and create again before the surface change, and
			// recording must still start on the newly made surface.
			cb.surfaceCreated(holder);
			cb.surfaceDestroyed(holder);
			cb.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 320, 240);
		a.findViewById(R.id.btn_play_stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf((MediaRecorder) field(a, "prMediaRecorder")).getState());
	}

	/** Camera.open() as on a device with no back camera. */
	@Implements(Camera.class)
	public static class NoBackCamera extends ShadowCamera {
		/**
		 * Applied only to the test that names this shadow in its Config; Camera.open returns null,
		 * as on a device without a back camera.
		 */
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = NoBackCamera.class)
	public void drivingCameraWithoutABackCameraSaysSoAndCloses() {
		DrivingCameraActivity a = Robolectric.buildActivity(DrivingCameraActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 320, 240);
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceDestroyed(holder);
		// With no camera the activity shows the not-available toast and finishes.
		assertEquals(a.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRaceWhoseCarStopsBeforeAHundredEndsWithItsHeadingsOnly() throws Exception {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		Command.RUNNING = true;
		// Starts at 30 and drops to 0 without reaching 100.
		speed(30);
		a.findViewById(R.id.runBtn).performClick();
		marker("02100_BEGIN");
		speed(0);
		Command.RUNNING = false;

		EditText result = a.findViewById(R.id.result_content);
		for (int i = 0; i < 200 && result.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The result holds only the two phase headings, each followed by \r\n, and the latest
		// dialog is no longer showing.
		assertEquals(a.getString(R.string.test_02100) + "\r\n" + a.getString(R.string.test_10020) + "\r\n",
				result.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
