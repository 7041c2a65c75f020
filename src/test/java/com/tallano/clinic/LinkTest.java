/*
 * Starts the launcher AutoCloud through LinkHost and checks what a user meets as the link to an
 * Elm327 comes up: database seeding and pruning, the launcher grid, connect dialogs and
 * notifications, location reports, live values, alarms, trips, theft and call replies. Tests that
 * need the ECU call connect, which opens the launcher and waits for the ECU; the controller is
 * kept in ac so tearDown can close it whatever the outcome. Results are read back through the
 * content provider, shared preferences, the decoded values in CommandManager.COMMANDS and
 * Robolectric shadows of SMS, notifications and dialogs. Waits poll with LinkHost.until for up to
 * 10 s because the link's results arrive asynchronously.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.GridView;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elm327.Elm327;

/** The launcher and the link to the OBD adapter stand-in, as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Set by each test that opens the launcher; stays null in tests that never do, and tearDown
	 * then has nothing to close.
	 */
	private ActivityController<AutoCloud> ac;

	@After
	public void tearDown() throws Exception {
		if (ac != null)
			LinkHost.close(ac);
	}

	/**
	 * Stores the controller before waiting, so a timeout in awaitEcu still leaves it for tearDown
	 * to close.
	 */
	private ActivityController<AutoCloud> connect() throws Exception {
		ac = LinkHost.open();
		LinkHost.awaitEcu();
		return ac;
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		LinkHost.until(condition, 10000);
	}

	/**
	 * Counts rows of a provider table given by name; where is a raw selection, and null counts
	 * every row.
	 */
	private int count(String table, String where) {
		Cursor c = cr.query(android.net.Uri.parse("content://com.tallano.clinic/" + table), null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Returns the log text of the newest row of a type, newest by _id, or null when there is none;
	 * the waits poll on that null.
	 */
	private String log(String type) {
		Cursor c = cr.query(DBProvider.ASC_Log.CONTENT_URI, DBProvider.LogColumns, "type = ?",
				new String[] { type }, "_id DESC");
		String log = c.moveToFirst() ? c.getString(c.getColumnIndex("log")) : null;
		c.close();
		return log;
	}

	/**
	 * The decoded value of a command, as the link stores it after a reply.
	 */
	private String f(String code) {
		return CommandManager.COMMANDS.get(code).f;
	}

	@Test
	public void firstStartSeedsTheDictionaryOnceAndLaterStartsPruneOldTripRows() throws Exception {
		ac = LinkHost.open();
		// The dictionary gets one row per types entry and one per traffics entry.
		int seeded = app.getResources().getTextArray(R.array.types).length
				+ app.getResources().getTextArray(R.array.traffics).length;
		assertEquals(seeded, count("asc_data_dict", null));
		assertTrue(sp.getString("key_log_data", "").length() > 0);
		ContentValues old = DBProvider.emptyLog();
		old.put("type", "3");
		// Dated 2000 so it is the row a later start removes; the second row keeps emptyLog's time.
		old.put("update_time", "2000-01-01 10:00:00");
		cr.insert(DBProvider.ASC_Log.CONTENT_URI, old);
		ContentValues recent = DBProvider.emptyLog();
		recent.put("type", "3");
		cr.insert(DBProvider.ASC_Log.CONTENT_URI, recent);
		ac.pause().stop().destroy();

		ac = LinkHost.open();
		// A second start seeds nothing more, and only one of the two trip rows is left.
		assertEquals(seeded, count("asc_data_dict", null));
		assertEquals(1, count("asc_log", "type = '3'"));
	}

	@Test
	public void theGridOpensItsFifteenScreensTheGearItsSettingsAndBackEndsTheApp() throws Exception {
		ac = LinkHost.open();
		AutoCloud a = ac.get();
		GridView grid = (GridView) a.findViewById(R.id.grid_view);
		assertEquals(15, grid.getAdapter().getCount());
		for (int p = 0; p < 15; p++) {
			grid.performItemClick(null, p, p);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ActivityAdapter.mClassNames[p], next.getComponent().getClassName());
			// Position 2 opens the map with the current-track op type, the same extra
			// MapsActivityTest gives MapsProxy.
			if (p == 2)
				assertEquals("map_current_track", next.getStringExtra("map_op_type"));
		}
		a.findViewById(R.id.titlebar_right_btn1).performClick();
		assertEquals(AutoCloudSetting.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Back shows a dialog rather than leaving at once; its neutral button ends the launcher.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void connectingShowsTheWaitingDialogThenTheConnectedNotification() throws Exception {
		LinkHost.plugIn(true);
		ac = LinkHost.open();
		// The waiting dialog is up as soon as the launcher opens, before the link connects, and is
		// gone once the state is bluetooth_ecu_connected.
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.autocloud_connect_waiting), shadowOf(waiting).getMessage());
		until(() -> CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected);
		assertFalse(waiting.isShowing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.id.showconnected));
	}

	@Test
	public void aFurtherDiscoveryStartsNoSecondLinkAndARecreatedLauncherStillHandlesItsMessages() throws Exception {
		LinkHost.plugIn(true);
		connect();
		CommandRunnable link = CommandRunnable.singleton();
		// Another discovery-finished broadcast must reuse the running link: the singleton stays
		// the same object.
		ac.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(link, CommandRunnable.singleton());

		// The recreated launcher keeps isRunning set and shows the waiting dialog again from the
		// new instance.
		ac.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AutoCloud.isRunning);
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals(app.getString(R.string.autocloud_connect_waiting), shadowOf(waiting).getMessage());
	}

	/**
	 * Feeds one GPS fix at the given longitude, latitude 31.0, time in ms and accuracy in metres;
	 * the elapsed-realtime nanos come from the same time (1000 ms gives 1000000000 ns), so both
	 * clocks agree, and idling delivers it to the listener.
	 */
	private static void fix(LocationManager lm, double lon, long time, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(31.0);
		l.setTime(time);
		l.setElapsedRealtimeNanos(time * 1000000L);
		l.setAccuracy(accuracy);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachLinkReportsItsLocationOnlyAfterAnAccurateFixAndNoneWithGpsOff() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		RequestCommand first = new RequestCommand();
		LocationUtil.updateLocation(app, first);
		// Three fixes 2 s apart, all 10 m accurate; the report holds the last one in the
		// ::Lo::<lon>::La::<lat> form.
		fix(lm, 121.0, 1000, 10);
		fix(lm, 121.1, 3000, 10);
		fix(lm, 121.2, 5000, 10);
		assertEquals("::Lo::121.2::La::31.0", first.getFormatData());

		// the next link's first fix is checked too, and a poor one is not reported
		RequestCommand second = new RequestCommand();
		LocationUtil.updateLocation(app, second);
		// A 500 m fix is the second link's first; it leaves the report empty.
		fix(lm, 121.3, 7000, 500);
		assertEquals("", second.getFormatData());

		// With key_isgps off, the next fix ends with no location listener registered.
		sp.edit().putBoolean("key_isgps", false).commit();
		fix(lm, 121.4, 9000, 10);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withNoBondedAdapterTheBluetoothSettingsAreOffered() {
		// An enabled adapter with no bonded devices makes the launcher offer the system Bluetooth
		// settings.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		ac = LinkHost.open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(app.getString(R.string.paired_bluetooth_unfound)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(ac.get()).getNextStartedActivity().getAction());
	}

	@Test
	public void liveValuesAreDecodedAndTheSceneDecidesWhatIsPolled() throws Exception {
		Elm327 car = LinkHost.plugIn(true);
		car.values.put("010D", 72.0);
		car.values.put("010C", 2500.0);
		car.values.put("0105", 95.0);
		// Cleared so the assert below can show that 010E is not polled in the scene the link
		// starts in.
		CommandManager.COMMANDS.get("010E").raw = null;
		connect();
		until(() -> "72.0".equals(f("010D")) && "2500.0".equals(f("010C")) && "95.0".equals(f("0105")));
		// With speed 72 RUNNING is set; setting speed 0 below clears it.
		assertTrue(Command.RUNNING);
		assertNull(CommandManager.COMMANDS.get("010E").raw);
		// A change_scene message carrying clinic_0 adds 010E to what is polled, and its raw reply
		// then shows up.
		CommandRunnable.getHandler().obtainMessage(R.id.change_scene, "clinic_0").sendToTarget();
		until(() -> "41 0E 94".equals(CommandManager.COMMANDS.get("010E").raw));
		car.values.put("010D", 0.0);
		until(() -> !Command.RUNNING);
	}

	@Test
	public void alarmsNotifyAndTextOnceWithTheirLogRows() throws Exception {
		Elm327 car = LinkHost.plugIn(true);
		car.values.put("010D", 120.0);
		ContentValues cv = new ContentValues();
		// The same ContentValues is reused, so each later row keeps every field not overwritten:
		// row 2 is operator 5, threshold 150, type 2 with the telephone; row 3 copies row 2 with
		// operator 1 and available 0.
		cv.put("command_code", "010D");
		cv.put("operators", "1");
		cv.put("threshold", "100");
		cv.put("duration", "1");
		cv.put("available", "1");
		cv.put("level", "1");
		cv.put("type", "1");
		cr.insert(DBProvider.ASC_Alarm.CONTENT_URI, cv);
		cv.put("operators", "5");
		cv.put("threshold", "150");
		cv.put("type", "2");
		cv.put(DBProvider.ASC_Alarm.TELEPHONE, "5551234");
		cr.insert(DBProvider.ASC_Alarm.CONTENT_URI, cv);
		cv.put("operators", "1");
		cv.put("available", "0");
		cr.insert(DBProvider.ASC_Alarm.CONTENT_URI, cv);
		connect();
		until(() -> log("5") != null && log("4") != null);
		// The type-5 row holds the current speed 120.0, and the SMS goes to the telephone stored
		// on the alarm rows.
		assertTrue(log("5"), log("5").contains("120.0"));
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.id.notifyalarm));
		// Half a second later there is still one type-4 row, though the speed stays at 120.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("asc_log", "type = '4'"));
	}

	@Test
	public void aTripWritesPointsWhileDrivingAndItsSummaryWhenTheEngineStops() throws Exception {
		Elm327 car = LinkHost.plugIn(true);
		car.values.put("010D", 60.0);
		// A refresh of 1 lets two trip points appear within the 10 s wait.
		sp.edit().putString("key_log_refresh", "1").commit();
		connect();
		until(() -> count("asc_log", "type = '3'") >= 2);
		// A limit of -1 keeps trailing empty fields, so a point always splits into its 9 fields;
		// field 2 holds the speed.
		String[] point = log("3").split(",", -1);
		assertEquals(9, point.length);
		assertEquals("60.0", point[2]);
		// Stopping the engine writes the trip summary: 6 fields with distance (field 0) and total
		// time (field 4) above zero; POWERON is cleared and the state falls back to
		// bluetooth_connected.
		car.engineOn = false;
		until(() -> log(DBProvider.LOGTYPE_POWERON) != null);
		String[] trip = log(DBProvider.LOGTYPE_POWERON).split(",");
		assertEquals(6, trip.length);
		assertTrue(Double.parseDouble(trip[0]) > 0);
		assertTrue(Long.parseLong(trip[4]) > 0);
		assertFalse(Command.POWERON);
		until(() -> CommandRunnable.singleton().getState() == R.id.bluetooth_connected);
	}

	@Test
	public void theEngineStartingWithTheTheftSwitchOnIsNotifiedAndTexted() throws Exception {
		LinkHost.plugIn(true);
		// Theft switch and theft SMS on, with the number the text goes to.
		sp.edit().putBoolean("key_theft_switch", true).putBoolean("key_theft_sms_alarm", true)
				.putString("key_theft_sms_telephone", "5559876").commit();
		connect();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).getNotification(R.id.notifyalarm) != null);
		assertEquals(app.getString(R.string.key_stop_theft),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void aRingingCallIsAnsweredBySmsOnlyWhileTheCarMoves() throws Exception {
		Elm327 car = LinkHost.plugIn(true);
		connect();
		TelephonyManager phone = (TelephonyManager) ac.get().getSystemService(Context.TELEPHONY_SERVICE);
		// A ring while the car stands still sends no SMS.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		car.values.put("010D", 40.0);
		until(() -> Command.RUNNING);
		// Going idle first makes the next ring a fresh state change for the call listener.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5550000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(app.getString(R.string.driving_now), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
