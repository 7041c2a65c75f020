/*
 * Drives the app's settings screens under Robolectric the way a user does, by clicking checkboxes,
 * preference rows, dialog items and buttons. It then checks what ends up in the application's
 * default SharedPreferences and what a newly built screen reads back. The helpers tap and row find
 * a preference row by key, or a grid row by command code, so the tests can act on it. Stored
 * values carry from screen to screen within one test, so later assertions depend on earlier steps.
 * For example, the camera test expects the item list saved by the first screen to survive the
 * second and third.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * The store the screens save to; each test method gets a new instance of this class, and the
	 * test checks every value through this field.
	 */
	private final SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Taps the row of the preference with this key, as the user does. */
	private static void tap(PreferenceActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		// Searches the adapter's positions rather than the laid-out child views, so the index
		// found is the position that performItemClick expects.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// A null view with the position as id is enough for the list's item-click
				// listener, which hands the click to the preference: it toggles a checkbox or
				// opens a list dialog.
				list.performItemClick(null, i, i);
				// Runs the posted main-looper work, so the stored change and any dialog it opens
				// are in place before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test, naming the key, when no row carries it.
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void autoReplyTickAndTextAreSavedWithOkAndReadBack() {
		BanCall a = Robolectric.buildActivity(BanCall.class).setup().get();
		CheckBox cb = a.findViewById(R.id.switchCB);
		EditText text = a.findViewById(R.id.bancall);
		// On first open the box is ticked and the reply text comes from the driving_now string.
		assertTrue(cb.isChecked());
		assertEquals(a.getString(R.string.driving_now), text.getText().toString());
		assertEquals(a.getString(R.string.activityadapter_auto_bancall),
				((TextView) a.findViewById(R.id.titlebar_text)).getText().toString());

		// Untick the box and change the text, then confirm with OK, which closes the screen and
		// stores both values.
		cb.performClick();
		text.setText("In a meeting");
		a.findViewById(R.id.okBtn).performClick();
		assertTrue(a.isFinishing());
		// The default of true makes this fail when the key was never written, not only when it was
		// written as true.
		assertFalse(sp.getBoolean("key_auto_reply", true));
		assertEquals("In a meeting", sp.getString("key_autoreply_value", null));

		// reopened, it shows what was stored; leaving with Back stores nothing
		ActivityController<BanCall> again = Robolectric.buildActivity(BanCall.class).setup();
		cb = again.get().findViewById(R.id.switchCB);
		text = again.get().findViewById(R.id.bancall);
		assertFalse(cb.isChecked());
		assertEquals("In a meeting", text.getText().toString());
		cb.performClick();
		text.setText("other");
		// Back after changing both fields must leave the stored pair as OK left it.
		again.get().onBackPressed();
		// Running the rest of the lifecycle also shows that nothing is saved in pause, stop or
		// destroy.
		again.pause().stop().destroy();
		assertFalse(sp.getBoolean("key_auto_reply", true));
		assertEquals("In a meeting", sp.getString("key_autoreply_value", null));
	}

	@Test
	public void theftAndLogSettingsAreStored() {
		TheftActivity theft = Robolectric.buildActivity(TheftActivity.class).setup().get();
		Preference track = theft.findPreference("key_theft_sms_track");
		// The track option's summary is the not-supported text, with the suite name filled into
		// its format placeholder.
		assertEquals(String.format(theft.getString(R.string.sorry_not_supported),
				theft.getString(R.string.auto_cloud_suite)), track.getSummary().toString());
		assertFalse(theft.findPreference("key_theft_sms_alarm").isEnabled());
		// Ticking the switch both stores it and enables the alarm option that was disabled a
		// moment before.
		tap(theft, "key_theft_switch");
		assertTrue(sp.getBoolean("key_theft_switch", false));
		assertTrue(theft.findPreference("key_theft_sms_alarm").isEnabled());
		tap(theft, "key_theft_sms_track");
		assertTrue(sp.getBoolean("key_theft_sms_track", false));

		// the log settings keep trip points 30 days unless changed
		Robolectric.buildActivity(LogSetting.class).setup();
		// Only building the log screen, with no tap, is enough for the default "30" to be in the
		// store.
		assertEquals("30", sp.getString("key_log_duration", null));
	}

	@Test
	public void obdSettingsListTheBondedDevicesAndStoreTheChoice() {
		AutoCloudSetting none = Robolectric.buildActivity(AutoCloudSetting.class).setup().get();
		ListPreference obds = (ListPreference) none.findPreference("key_obds");
		// With no bonded devices, the list holds one entry: the unknown-device text.
		assertEquals(1, obds.getEntries().length);
		assertEquals(none.getString(R.string.unkown), obds.getEntries()[0].toString());
		// the gauges read the unit system and the link reads the GPS flag
		assertEquals("Metric", sp.getString("key_mus", null));
		assertTrue(sp.getBoolean("key_isgps", false));

		// Two bonded devices, listed headset first, let the test check that each bonded device
		// becomes its own entry.
		BluetoothDevice elm = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(elm).setName("OBDII");
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(phone).setName("Headset");
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
		bonded.add(phone);
		bonded.add(elm);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

		AutoCloudSetting a = Robolectric.buildActivity(AutoCloudSetting.class).setup().get();
		obds = (ListPreference) a.findPreference("key_obds");
		// A newly built screen lists both devices, so the bonded set is read when a screen is
		// built.
		assertEquals(2, obds.getEntries().length);
		tap(a, "key_obds");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Entry order follows how the screen builds its list from the set, so the OBDII index is
		// looked up rather than assumed; with entries {Headset, OBDII} it is 1.
		int elmAt = "OBDII".equals(obds.getEntries()[0].toString()) ? 0 : 1;
		// Picks that row in the list dialog the tap opened; idling then lets the ListPreference
		// store the choice.
		shadowOf(dialog).clickOnItem(elmAt);
		shadowOf(Looper.getMainLooper()).idle();
		// The stored value is the device name, not its address 00:11:22:33:44:55.
		assertEquals("OBDII", sp.getString("key_obds", null));

		// a stored device is shown as chosen on reopening
		a = Robolectric.buildActivity(AutoCloudSetting.class).setup().get();
		assertEquals("OBDII", ((ListPreference) a.findPreference("key_obds")).getValue());

		// a bonded device whose name is not known is listed as unknown
		bonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:77"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		// A new screen is needed to list the third device, whose name was never set.
		a = Robolectric.buildActivity(AutoCloudSetting.class).setup().get();
		tap(a, "key_obds");
		// Only requires the unknown text to appear somewhere among the entries, not at a given
		// position.
		assertTrue(java.util.Arrays.asList(((ListPreference) a.findPreference("key_obds")).getEntries())
				.contains(a.getString(R.string.unkown)));

		// Index 1 of the unit list stores "US", replacing the "Metric" written earlier.
		tap(a, "key_mus");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("US", sp.getString("key_mus", null));
	}

	/** The row of the grid showing this command code. */
	private static View row(Activity a, String code) {
		// A GridView only creates views for rows it shows. So the helper scrolls to the code's
		// index in CommandManager.SELECTCOMMANDS, then measures and lays out at 480x800 so those
		// child views exist.
		GridView grid = a.findViewById(R.id.itemGV);
		grid.setSelection(java.util.Arrays.asList(CommandManager.SELECTCOMMANDS).indexOf(code));
		grid.measure(480, 800);
		grid.layout(0, 0, 480, 800);
		// Matches on each row's command_code text rather than on the child index, because the
		// first child need not be the selected row.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			if (code.equals(((TextView) v.findViewById(R.id.command_code)).getText().toString()))
				return v;
		}
		throw new AssertionError("no row " + code);
	}

	@Test
	public void cameraItemTicksAndValuesAreSavedToTheirKeys() {
		CameraCommands cc = Robolectric.buildActivity(CameraCommands.class).setup().get();
		// The title ends with the size limit in brackets: the max-size string formatted with 3.
		assertEquals(cc.getString(R.string.dialog_settings) + "[" + String.format(cc.getString(R.string.carmera_commands_max_size), 3) + "]",
				((TextView) cc.findViewById(R.id.titlebar_text)).getText().toString());
		CheckBox fuel = row(cc, "TOTALFUEL").findViewById(R.id.command_check);
		CheckBox rpm = row(cc, "010C").findViewById(R.id.command_check);
		// By default TOTALFUEL is ticked and 010C is not.
		assertTrue(fuel.isChecked());
		assertFalse(rpm.isChecked());
		fuel.performClick();
		rpm.performClick();
		cc.findViewById(R.id.save_exit).performClick();
		assertTrue(cc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cc).getResultCode());
		// Unticking TOTALFUEL and ticking 010C leaves TOTALDISTANCE, TOTALTIME and 010C, each code
		// followed by two colons.
		assertEquals("TOTALDISTANCE::TOTALTIME::010C::", sp.getString("key_camera_items", null));

		// a save with no clicks keeps the stored choice; cancel keeps it too
		FatigueCameraCommands fc = Robolectric.buildActivity(FatigueCameraCommands.class).setup().get();
		// The fatigue screen shows the item list as saved, so the camera screens share
		// key_camera_items.
		assertTrue(((CheckBox) row(fc, "010C").findViewById(R.id.command_check)).isChecked());
		EditText fatigue = fc.findViewById(R.id.itemSizeET);
		assertEquals("20", fatigue.getText().toString());
		fatigue.setText("25");
		fc.findViewById(R.id.save_exit).performClick();
		// Saving with no tick changed stores the new size and rewrites the item list unchanged.
		assertEquals("25", sp.getString("key_fatigue_driving", null));
		assertEquals("TOTALDISTANCE::TOTALTIME::010C::", sp.getString("key_camera_items", null));

		RearEndCameraCommands rc = Robolectric.buildActivity(RearEndCameraCommands.class).setup().get();
		((CheckBox) row(rc, "010C").findViewById(R.id.command_check)).performClick();
		EditText rear = rc.findViewById(R.id.itemSizeET);
		// 010C was just unticked here, before cancel.
		assertEquals("10", rear.getText().toString());
		rear.setText("15");
		rc.findViewById(R.id.cancel_exit).performClick();
		// The default argument "10" lets this pass whether cancel left the key unset or wrote 10;
		// what matters is that 15 was not stored.
		assertEquals("10", sp.getString("key_rear_end", "10"));
		// A new screen starts from the stored state, so the untick before cancel is gone and
		// saving keeps 010C.
		rc = Robolectric.buildActivity(RearEndCameraCommands.class).setup().get();
		((EditText) rc.findViewById(R.id.itemSizeET)).setText("15");
		rc.findViewById(R.id.save_exit).performClick();
		assertEquals("15", sp.getString("key_rear_end", null));
		assertEquals("TOTALDISTANCE::TOTALTIME::010C::", sp.getString("key_camera_items", null));
	}

	@Test
	public void insuranceAndMaintenanceRemindersAreSavedOnLeaving() {
		// The controller is kept so the lifecycle can be driven to its end later.
		ActivityController<Alarm1Activity> c = Robolectric.buildActivity(Alarm1Activity.class).setup();
		Alarm1Activity a = c.get();
		((CheckBox) a.findViewById(R.id.insurance_alarm)).performClick();
		((CheckBox) a.findViewById(R.id.maintenance_alarm)).performClick();
		((EditText) a.findViewById(R.id.maintenance_alarm_current)).setText("52000");
		((EditText) a.findViewById(R.id.maintenance_alarm_last)).setText("45000");
		((EditText) a.findViewById(R.id.maintenance_alarm_value)).setText("7500");

		// touching the date field opens a date picker; its date is written into the field
		EditText date = a.findViewById(R.id.insurance_alarm_value);
		// A single ACTION_DOWN at (1,1) is the touch that opens the picker; no ACTION_UP is sent.
		date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so month 2 is March, which the field writes as
		// 03.
		picker.updateDate(2027, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-03-05", date.getText().toString());

		// No OK button is clicked; the six values are checked only after pause, stop and destroy,
		// that is, after leaving the screen.
		c.pause().stop().destroy();
		assertTrue(sp.getBoolean("key_insurance", false));
		assertEquals("2027-03-05", sp.getString("key_insurance_alarm", null));
		assertTrue(sp.getBoolean("key_maintenance_alarm", false));
		assertEquals("52000", sp.getString("key_maintenance_alarm_current", null));
		assertEquals("45000", sp.getString("key_maintenance_alarm_last", null));
		assertEquals("7500", sp.getString("key_maintenance_alarm_value", null));

		// A new screen reads the stored tick and interval back.
		a = Robolectric.buildActivity(Alarm1Activity.class).setup().get();
		assertTrue(((CheckBox) a.findViewById(R.id.insurance_alarm)).isChecked());
		assertEquals("7500", ((EditText) a.findViewById(R.id.maintenance_alarm_value)).getText().toString());
	}
}
