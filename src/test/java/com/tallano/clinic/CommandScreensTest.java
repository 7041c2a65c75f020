/*
 * Tests the command screens against rows inserted through DBProvider: vehicle choice, the option
 * grid, command pages, description and trouble code screens, tabs, alarms and the traffic text
 * message. rows gives vehicle A1 two commands, scene 5 entries and a trouble code, and choose
 * loads them into CommandManager's CURRENT_ tables by picking the vehicle in the settings screen.
 * Most tests set AutoCloud.isRunning and a command's f value directly. Others link through
 * LinkHost to an Elm327 object whose values map the test edits. forget resets every static that a
 * test changes, so none leaks into the next test.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTabHost;

import elm327.Elm327;

@RunWith(RobolectricTestRunner.class)
public class CommandScreensTest {

	private static void insert(Uri uri, String... pairs) {
		// Arguments alternate key and value. An odd count runs past the end of the array and
		// throws.
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			cv.put(pairs[i], pairs[i + 1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, cv);
	}

	private static void scene(String code, String type, String seq) {
		// Every scene row belongs to scene 5 and vehicle A1. type marks a row as model or view,
		// and seq orders the views.
		insert(DBProvider.ASC_Command_Scene.CONTENT_URI, "scene_code", "5", "command_code", code,
				"auto_code", "A1", "type", type, "seq", seq);
	}

	@Before
	public void rows() {
		insert(DBProvider.ASC_Auto.CONTENT_URI, "code", "A1", "name", "Sedan");
		insert(DBProvider.ASC_Auto.CONTENT_URI, "code", "A2", "name", "Van");
		// 010D gets a full band set: min 0, red below 5, yellow 20 to 100, red above 150, max 250.
		insert(DBProvider.ASC_Command.CONTENT_URI, "code", "010D", "auto_code", "A1", "country_code", "en",
				"name", "Speed", "description", "Vehicle speed", "formula", "::A::", "data_type", "9",
				"icon_type", "3", "min", "0", "red_min", "5", "yellow_min", "20", "yellow_max", "100",
				"red_max", "150", "max", "250");
		insert(DBProvider.ASC_Command.CONTENT_URI, "code", "03", "auto_code", "A1", "country_code", "en",
				"name", "Trouble codes", "data_type", "3", "icon_type", "5");
		// 010D is a model and the view with seq 0; 03 is the view with seq 1, giving two tabs.
		scene("010D", Constant.SCENE_TYPE_MODEL, "0");
		scene("010D", Constant.SCENE_TYPE_VIEW, "0");
		scene("03", Constant.SCENE_TYPE_VIEW, "1");
		insert(DBProvider.ASC_TroubleCode.CONTENT_URI, "code", "P0133", "auto_code", "A1",
				"country_code", "en", "description", "O2 sensor slow");
	}

	@After
	public void forget() throws Exception {
		// ac is set only by connect, so only the tests that linked close the link.
		if (ac != null)
			LinkHost.close(ac);
		CommandManager.AUTOCOMMANDS.clear();
		CommandManager.SCENES.clear();
		CommandManager.TROUBLECODES.clear();
		// f holds a command's formatted value. Both are cleared because several tests set them by
		// hand.
		CommandManager.COMMANDS.get("010D").f = null;
		CommandManager.COMMANDS.get("03").f = null;
		AutoCloud.isRunning = false;
		CommandRunnable.strLocation = "--";
		TrafficLoadActivity.setDirection("");
	}

	/**
	 * The launcher opened by connect and closed in forget.
	 */
	private ActivityController<AutoCloud> ac;

	/** The launcher linked to the stand-in, the ECU answering, the vehicle A1 chosen. */
	private Elm327 connect() throws Exception {
		// The order matters: plug in, open the launcher, wait for the ECU, then pick the vehicle
		// so its rows load with the link up.
		Elm327 car = LinkHost.plugIn(true);
		ac = LinkHost.open();
		LinkHost.awaitEcu();
		choose("Sedan");
		return car;
	}

	private static void command(String code, String name) {
		// A plain command row with no bands.
		insert(DBProvider.ASC_Command.CONTENT_URI, "code", code, "auto_code", "A1", "country_code", "en",
				"name", name, "data_type", "1");
	}

	private static GridView page(String page, String... commands) {
		// A null page still puts the extra, with a null value.
		Intent intent = new Intent().putStringArrayListExtra("commands", new ArrayList<String>(Arrays.asList(commands)))
				.putExtra("page", page);
		return (GridView) Robolectric.buildActivity(CommandActivity.class, intent).setup().get()
				.findViewById(R.id.commandGV);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the vehicle in the settings screen's list, as a user does. */
	private static PreferencesActivity choose(String name) {
		PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// The vehicles preference is clicked in the list to open its dialog, as a tap would.
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("key_vehicles".equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		idle();
		ListPreference vehicles = (ListPreference) a.findPreference("key_vehicles");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.clickOnItem(Arrays.asList(vehicles.getEntries()).indexOf(name));
		idle();
		return a;
	}

	private static String text(GridView gv, int cell, int id) {
		// cell counts visible children, not adapter positions.
		return ((TextView) gv.getChildAt(cell).findViewById(id)).getText().toString();
	}

	@Test
	public void choosingAVehicleAndAdapterStoresThemAndLoadsTheVehiclesRows() {
		BluetoothDevice elm = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(elm).setName("OBDII");
		// One bonded Bluetooth device named OBDII is offered as the adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(elm));
		OptionActivity o = Robolectric.buildActivity(OptionActivity.class).setup().get();
		Spinner vehicles = (Spinner) o.findViewById(R.id.selectVehicles);
		// Two vehicles give three entries, and entry 2 turns out to be A1.
		assertEquals(3, vehicles.getCount());
		vehicles.setSelection(2);
		o.findViewById(R.id.okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		assertEquals("A1", PreferencesActivity.getStr(o, "key_vehicles", null));
		assertEquals("OBDII", PreferencesActivity.getStr(o, "key_obds", null));
		assertEquals("A1", AutoCloud.CURRENT_AUTO);

		choose("Sedan");
		assertEquals("A1", AutoCloud.CURRENT_AUTO);
		// Both A1 commands are loaded. Scene views come in seq order (010D, then 03), and only
		// 010D is a model.
		assertEquals(2, CommandManager.CURRENT_COMMANDS.size());
		assertEquals("Speed", CommandManager.CURRENT_COMMANDS.get("010D").getBaseInfo().getAsString("name"));
		assertEquals("O2 sensor slow", CommandManager.CURRENT_TROUBLECODES.get("P0133").getAsString("description"));
		assertEquals(Arrays.asList("010D", "03"), CommandManager.CURRENT_SCENE_VIEWS);
		assertEquals(Arrays.asList("010D"), CommandManager.CURRENT_SCENE_MODELS);
	}

	@Test
	public void theOptionGridOpensTheTickedCommandsWithLiveValues() {
		choose("Sedan");
		AutoCloud.isRunning = true;
		// The leading space is dropped when shown, as the 72.00 km/h check below proves.
		CommandManager.COMMANDS.get("010D").f = " 72.00";
		CommandOptionActivity o = Robolectric.buildActivity(CommandOptionActivity.class).setup().get();
		GridView options = (GridView) o.findViewById(R.id.customOptionGV);
		assertEquals(2, options.getAdapter().getCount());
		options.getChildAt(0).findViewById(R.id.checkbox).performClick();
		o.findViewById(R.id.okBtn).performClick();
		// The key joins country en, vehicle A1 and scene 5. Unlike the clinic lists, this value
		// also starts with "::".
		assertEquals("::010D::", PreferencesActivity.getStr(o, "key_checked_commands_enA1_5", null));
		Intent page = shadowOf(o).getNextStartedActivity();
		assertEquals(Arrays.asList("010D"), page.getStringArrayListExtra("commands"));

		CommandActivity c = Robolectric.buildActivity(CommandActivity.class, page).setup().get();
		GridView gv = (GridView) c.findViewById(R.id.commandGV);
		assertEquals("Speed", text(gv, 0, R.id.commandName));
		assertEquals("72.00 km/h", text(gv, 0, R.id.commandData));
		CommandManager.COMMANDS.get("010D").f = " 80.00";
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("key_mus", "US").commit();
		// The page reads the unit preference on each refresh. 80 km/h times about 0.6214 gives
		// 49.71 mph within 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("49.71 mph", text(gv, 0, R.id.commandData));
	}

	@Test
	public void aCommandsNameOpensItsDescriptionOrItsTroubleCodes() {
		choose("Sedan");
		AutoCloud.isRunning = true;
		// f for 03 lists the trouble codes, here just P0133.
		CommandManager.COMMANDS.get("03").f = "P0133 ";
		Intent page = new Intent().putStringArrayListExtra("commands", new ArrayList<String>(Arrays.asList("010D", "03")));
		CommandActivity c = Robolectric.buildActivity(CommandActivity.class, page).setup().get();
		GridView gv = (GridView) c.findViewById(R.id.commandGV);
		gv.getChildAt(1).findViewById(R.id.commandName).performClick();
		Intent dtc = shadowOf(c).getNextStartedActivity();
		GridView codes = (GridView) Robolectric.buildActivity(DTCDescriptionActivity.class, dtc).setup().get()
				.findViewById(R.id.commandGV);
		// One trouble code gives two rows: its description, then its code.
		assertEquals(2, codes.getAdapter().getCount());
		assertEquals("O2 sensor slow", text(codes, 0, R.id.commandData));
		assertEquals("P0133", text(codes, 1, R.id.commandData));

		gv.getChildAt(0).findViewById(R.id.commandName).performClick();
		Intent command = shadowOf(c).getNextStartedActivity();
		GridView rows = (GridView) Robolectric.buildActivity(CommandDescriptionActivity.class, command).setup().get()
				.findViewById(R.id.commandGV);
		// The description screen lists ten fields. Row 0 is the code, row 2 the description and
		// row 9 the max, 250.
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("010D", text(rows, 0, R.id.commandData));
		assertEquals("Vehicle speed", text(rows, 2, R.id.commandData));
		assertEquals("250", ((RequestCommand) rows.getAdapter().getItem(9)).getFormatData());
	}

	@Test
	public void theClinicSceneGetsOneTabPerSeqEachAPageOfItsCommands() {
		choose("Sedan");
		CommandTabActivity t = Robolectric.buildActivity(CommandTabActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf((TabHost) t.getTabHost());
		Intent first = shadowOf(tabs.getSpecByTag("tab_0")).getContentAsIntent();
		assertEquals(Arrays.asList("010D"), first.getStringArrayListExtra(Constant.KEY_COMMANDS));
		// The page is the scene code and the tab's seq joined by "-".
		assertEquals("5-0", first.getStringExtra(Constant.KEY_PAGE));
		Intent second = shadowOf(tabs.getSpecByTag("tab_1")).getContentAsIntent();
		assertEquals(Arrays.asList("03"), second.getStringArrayListExtra(Constant.KEY_COMMANDS));
		assertEquals(0, t.getTabHost().getCurrentTab());

		AutoCloud.isRunning = true;
		GridView gv = (GridView) Robolectric.buildActivity(CommandActivity.class, first).setup().get()
				.findViewById(R.id.commandGV);
		assertEquals("Speed", text(gv, 0, R.id.commandName));
	}

	@Test
	public void aCommandPageOpenedWhileParkedShowsLiveValuesAndFollowsTheDrive() throws Exception {
		command("010C", "Engine speed");
		command("0105", "Coolant");
		Elm327 car = connect();
		GridView gv = page(null, "010C", "0105");
		// The first values, 800 rpm and 90 °C, come from the Elm327 object's starting values, read
		// while the car is parked.
		LinkHost.until(() -> gv.getChildCount() == 2 && text(gv, 0, R.id.commandData).equals("800.0 rpm"), 10000);
		assertEquals("90.0 °C", text(gv, 1, R.id.commandData));
		// Speed, engine speed and coolant change together, and both cells must follow.
		car.values.put("010D", 50.0);
		car.values.put("010C", 3100.0);
		car.values.put("0105", 96.0);
		LinkHost.until(() -> text(gv, 0, R.id.commandData).equals("3100.0 rpm")
				&& text(gv, 1, R.id.commandData).equals("96.0 °C"), 10000);
	}

	@Test
	public void aPageSceneHasItsVehiclesSceneModelsPolled() throws Exception {
		command("0142", "Module voltage");
		// 0142 is a model of scene 5 with seq 1. Opening page "5-0" must poll it and set the
		// current scene.
		scene("0142", Constant.SCENE_TYPE_MODEL, "1");
		Elm327 car = connect();
		car.values.put("0142", 13.8);
		GridView gv = page("5-0", "0142");
		// The unit is printed in lower case for this command.
		LinkHost.until(() -> gv.getChildCount() == 1 && text(gv, 0, R.id.commandData).equals("13.8 v"), 10000);
		assertEquals("5-0", CommandScene.CURRENTSCENE);
	}

	@Test
	public void theAlarmTabsHoldBothAlarmScreensAndTheFirstKeepsItsSettings() {
		AlarmTabActivity t = Robolectric.buildActivity(AlarmTabActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf((TabHost) t.getTabHost());
		assertEquals(Alarm1Activity.class.getName(),
				shadowOf(tabs.getSpecByTag("tab_alarm1")).getContentAsIntent().getComponent().getClassName());
		Intent first = shadowOf(tabs.getSpecByTag("tab_alarm")).getContentAsIntent();
		PreferenceManager.getDefaultSharedPreferences(t).edit().putString("key_mus", "US")
				.putBoolean("key_speed_alarm", true).putString("key_speed_alarm_value", "75").commit();
		ActivityController<AlarmActivity> ac = Robolectric.buildActivity(AlarmActivity.class, first).setup();
		AlarmActivity a = ac.get();
		assertTrue(((CheckBox) a.findViewById(R.id.speed_alarm)).isChecked());
		assertEquals("75", ((EditText) a.findViewById(R.id.speed_alarm_value)).getText().toString());
		// US units turn the speed title's unit into mph.
		assertEquals(a.getString(R.string.speed_alarm_value) + " (mph):",
				((TextView) a.findViewById(R.id.speed_alarm_title)).getText().toString());
		a.findViewById(R.id.temp_alarm).performClick();
		((EditText) a.findViewById(R.id.temp_alarm_value)).setText("110");
		// Pausing and stopping the screen is what writes the temperature alarm tick and value to
		// the preferences.
		ac.pause().stop();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("key_temp_alarm", false));
		assertEquals("110", PreferencesActivity.getStr(a, "key_temp_alarm_value", null));
	}

	@Test
	public void theTrafficScreenShowsWhereAndHowFastAndTextsItWithTheNote() {
		choose("Sedan");
		AutoCloud.isRunning = true;
		CommandRunnable.strLocation = "121.47::31.23";
		TrafficLoadActivity.setDirection("S-N");
		CommandManager.COMMANDS.get("010D").f = " 45.00";
		PreferencesActivity.setStr(RuntimeEnvironment.getApplication(), PreferencesActivity.KEY_TRAFFIC_CALL, "12345");
		TrafficActivity t = Robolectric.buildActivity(TrafficActivity.class).setup().get();
		((Spinner) t.findViewById(R.id.selectTraffics)).setSelection(1);
		idle();
		((EditText) t.findViewById(R.id.traffic_note)).setText("Lane closed");
		t.findViewById(R.id.trafficBtn).performClick();
		Intent sms = shadowOf(t).getNextStartedActivity();
		// The message is sent to the stored traffic number.
		assertEquals("smsto://12345", sms.getDataString());
		String traffic = t.getResources().getStringArray(R.array.traffics)[1];
		// The body joins location, direction, speed, the chosen traffic entry and the note,
		// separated by "\n\t".
		assertEquals(t.getString(R.string.currentLocation) + "121.47::31.23\n\t" + t.getString(R.string.currentDirection)
				+ "S-N\n\t" + t.getString(R.string.currentSpeed)
				+ "45.00 km/h\n\t" + traffic + "\n\tLane closed", sms.getStringExtra("sms_body"));
		// The note is kept for the next message.
		assertEquals("Lane closed", PreferencesActivity.getStr(t, PreferencesActivity.KEY_TRAFFIC_NOTE, null));
	}

	private static int background(GridView gv, int cell) {
		Drawable d = gv.getChildAt(cell).findViewById(R.id.commandData).getBackground();
		// No background counts as transparent. Any background is expected to be a ColorDrawable.
		return d == null ? Color.TRANSPARENT : ((ColorDrawable) d).getColor();
	}

	@Test
	public void aScrolledCommandPageShowsOnlyEachCellsOwnCommand() {
		ArrayList<String> codes = new ArrayList<String>(Arrays.asList("010D", "03"));
		for (int i = 10; i < 50; i++) {
			command("C" + i, "Command " + i);
			// Codes holds 010D, 03, then C10 to C49 at positions 2 to 41, so 0199 replaces C27 at
			// position 19.
			codes.add(i == 27 ? "0199" : "C" + i); // 0199: no row for this vehicle
		}
		choose("Sedan");
		AutoCloud.isRunning = true;
		// 200 is above red_max 150, so cell 0 turns red.
		CommandManager.COMMANDS.get("010D").f = " 200.00"; // above red_max
		GridView gv = page(null, codes.toArray(new String[0]));
		assertEquals(Color.RED, background(gv, 0));
		for (int n = 0; n < 50 && gv.getLastVisiblePosition() < codes.indexOf("0199"); n++)
			gv.scrollListBy(20);
		// Both 010D and 03 are now off screen. Any red background or icon in the visible cells
		// would be left over from a reused row.
		assertTrue(gv.getFirstVisiblePosition() > 1);
		for (int i = 0; i < gv.getChildCount(); i++) {
			assertNull(((ImageView) gv.getChildAt(i).findViewById(R.id.icon)).getDrawable());
			assertEquals(Color.TRANSPARENT, background(gv, i));
		}
		// Turns 0199's adapter position into a child index.
		int missing = codes.indexOf("0199") - gv.getFirstVisiblePosition();
		assertEquals("", text(gv, missing, R.id.commandName));
		assertEquals("", text(gv, missing, R.id.commandData));
	}

	@Test
	public void aCommandPageInUsUnitsColoursTheValueByTheMetricLimits() {
		choose("Sedan");
		AutoCloud.isRunning = true;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("key_mus", "US").commit();
		// 160 km/h is about 99.42 mph. That is below the red limit of 150 if compared as a number,
		// so red shows the limits are checked against the metric value.
		CommandManager.COMMANDS.get("010D").f = " 160.00"; // above red_max 150 km/h
		GridView gv = page(null, "010D");
		assertEquals("99.42 mph", text(gv, 0, R.id.commandData));
		assertEquals(Color.RED, background(gv, 0));
	}

	@Test
	public void aCommandPageStopsRefreshingWhenStoppedAndStartsAgainWhenResumed() {
		choose("Sedan");
		AutoCloud.isRunning = true;
		Intent page = new Intent().putStringArrayListExtra("commands", new ArrayList<String>(Arrays.asList("010D")));
		ActivityController<CommandActivity> c = Robolectric.buildActivity(CommandActivity.class, page).setup();
		GridView gv = (GridView) c.get().findViewById(R.id.commandGV);
		// An array, so the anonymous observer can change the count.
		final int[] refreshes = { 0 };
		DataSetObserver count = new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		};
		gv.getAdapter().registerDataSetObserver(count);
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A stopped page must not refresh its adapter.
		assertEquals(0, refreshes[0]);
		c.restart().resume();
		idle();
		// The adapter is looked up again after resume and registered again, so refreshes of
		// whichever adapter the grid now holds are counted.
		gv.getAdapter().registerDataSetObserver(count);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// More than five refreshes in one second means the page refreshes at least every 200 ms or
		// so.
		assertTrue(refreshes[0] > 5);
	}

	@Test
	public void theSettingsScreenStoresTheVehicleChosenThereAndManagesNoClosedCursor() {
		PreferencesActivity a = choose("Van");
		ListPreference vehicles = (ListPreference) a.findPreference("key_vehicles");
		assertEquals("A2", PreferencesActivity.getStr(a, "key_vehicles", null));
		assertEquals("A2", vehicles.getValue());
		// A managed cursor is requeried on restart, so none of them may already be closed.
		for (Cursor c : shadowOf(a).getManagedCursors())
			assertFalse("a restart requeries it", c.isClosed());
	}

	@Test
	public void theOptionScreenPreselectsTheStoredVehiclePastBlankAndRepeatedNamesAndManagesNoClosedCursor() {
		insert(DBProvider.ASC_Auto.CONTENT_URI, "code", "A3", "name", "");
		// A blank-named A3 and a second Van, A4, are added, yet the spinner still shows three
		// entries.
		insert(DBProvider.ASC_Auto.CONTENT_URI, "code", "A4", "name", "Van");
		PreferencesActivity.setStr(RuntimeEnvironment.getApplication(), "key_vehicles", "A1");
		OptionActivity o = Robolectric.buildActivity(OptionActivity.class).setup().get();
		Spinner vehicles = (Spinner) o.findViewById(R.id.selectVehicles);
		assertEquals(3, vehicles.getCount());
		// The stored A1 is preselected as Sedan.
		assertEquals("Sedan", vehicles.getSelectedItem());
		for (Cursor c : shadowOf(o).getManagedCursors())
			assertFalse("a restart requeries it", c.isClosed());
	}
}
