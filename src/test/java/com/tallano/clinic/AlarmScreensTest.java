/*
 * Robolectric tests of the alarm editor and two alarm-setting tabs, checked through their views
 * and through the content provider's tables. The editor test adds a row, then reopens the editor
 * with that row's values to update it. The band tests show a fragment for a command code stored in
 * the default shared preferences, fill six band fields and save. One command's static catalogue
 * entries are snapshotted per test instance and restored after each test, because saving bands
 * writes into that shared catalogue.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

	/**
	 * Reads the alarm table, asserts it holds exactly one row, then copies every column as a
	 * string, so callers compare values as text. The count check also proves that an update
	 * changed the row instead of adding a second one.
	 */
	private ContentValues alarmRow() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				DBProvider.ASC_Alarm.CONTENT_URI, DBProvider.AlarmColumns, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		ContentValues cv = new ContentValues();
		for (int i = 0; i < c.getColumnCount(); i++)
			cv.put(c.getColumnName(i), c.getString(i));
		c.close();
		return cv;
	}

	/**
	 * Editor intent for a type "1" alarm on command "0105" with the given operation; callers add
	 * the row's values for an update.
	 */
	private static Intent editor(String op) {
		return new Intent(RuntimeEnvironment.getApplication(), AlarmEditor.class)
				.putExtra(AlarmEditor.OP, op).putExtra("type", "1").putExtra("command_code", "0105");
	}

	@Test
	public void alarmEditorAddsAndUpdatesARowWithOneBasedOperatorAndLevel() {
		AlarmEditor a = Robolectric.buildActivity(AlarmEditor.class, editor(AlarmEditor.ADD)).setup().get();
		// Type "1" is shown as a notification, and its telephone field is hidden.
		assertEquals("Notification", ((TextView) a.findViewById(R.id.typeTV)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.telephoneLL).getVisibility());
		((EditText) a.findViewById(R.id.thresholdET)).setText("105");
		((EditText) a.findViewById(R.id.durationET)).setText("5");
		((Spinner) a.findViewById(R.id.opSP)).setSelection(1);
		((Spinner) a.findViewById(R.id.levelSP)).setSelection(2);
		((CheckBox) a.findViewById(R.id.availableCB)).performClick();
		a.findViewById(R.id.okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ContentValues row = alarmRow();
		assertEquals("0105", row.getAsString("command_code"));
		assertEquals("1", row.getAsString("type"));
		assertEquals("105", row.getAsString("threshold"));
		assertEquals("5", row.getAsString("duration"));
		// Spinner positions are 0-based and stored values 1-based: operator position 1 is stored
		// as "2", and level position 2 as "3".
		assertEquals("2", row.getAsString("operators"));
		assertEquals("3", row.getAsString("level"));
		assertEquals("1", row.getAsString("available"));
		String[] ops = a.getResources().getStringArray(R.array.alarmops);
		String[] levels = a.getResources().getStringArray(R.array.selectalarmlevels);
		String[] shown = a.getResources().getStringArray(R.array.alarmlevels);
		// Stored operator 2 maps back through the 1-based operator array to index 1, which is
		// ">=".
		assertEquals(">=", ops[row.getAsInteger("operators") - 1]);
		// The level array is indexed by the stored value directly: levels[3] must equal the
		// displayed alarmlevels[2], so stored level 3 names the same level as displayed position
		// 2.
		assertEquals(shown[2], levels[row.getAsInteger("level")]);

		// the row's gear opens the editor with the stored values, 1-based
		Intent update = editor(AlarmEditor.UPDATE).putExtra("_id", row.getAsInteger("_id"));
		// The editor has to turn these 1-based strings back into positions: operators "2" becomes
		// position 1, and level "3" becomes position 2.
		for (String k : new String[] { "operators", "level", "threshold", "duration", "available" })
			update.putExtra(k, row.getAsString(k));
		a = Robolectric.buildActivity(AlarmEditor.class, update).setup().get();
		assertEquals(1, ((Spinner) a.findViewById(R.id.opSP)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) a.findViewById(R.id.levelSP)).getSelectedItemPosition());
		assertTrue(((CheckBox) a.findViewById(R.id.availableCB)).isChecked());
		assertEquals("105", ((EditText) a.findViewById(R.id.thresholdET)).getText().toString());
		((EditText) a.findViewById(R.id.thresholdET)).setText("110");
		((Spinner) a.findViewById(R.id.levelSP)).setSelection(0);
		a.findViewById(R.id.okBtn).performClick();
		// Only the edited fields change: threshold becomes 110, level position 0 is stored as "1",
		// and the untouched operator stays "2".
		row = alarmRow();
		assertEquals("110", row.getAsString("threshold"));
		assertEquals("2", row.getAsString("operators"));
		assertEquals("1", row.getAsString("level"));
	}

	/**
	 * Stores the command code in preferences before the fragment is attached, so the fragment is
	 * shown for that command. executePendingTransactions runs the add at once, so getView returns
	 * the built view instead of null.
	 */
	private static View show(String code, Fragment f) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_current_alarm_code", code).commit();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return f.getView();
	}

	@Test
	public void baseTabShowsTheCommandsNameFormulaAndUnit() {
		View v = show("0105", AutoAlarmBase.newInstance("base"));
		Command c = CommandManager.COMMANDS.get("0105");
		assertEquals(c.name, ((TextView) v.findViewById(R.id.commandNameTV)).getText().toString());
		assertEquals(c.formulaF, ((TextView) v.findViewById(R.id.commandFormulaTV)).getText().toString());
		assertEquals(Command.RESULTUNITS.get(c.resultUnit),
				((TextView) v.findViewById(R.id.commandFormulaUnit)).getText().toString());
	}

	/**
	 * JUnit makes a new instance for each test, so these initialisers snapshot the catalogue
	 * before the test changes anything. The ContentValues copy constructor keeps the snapshot
	 * apart from the live entry.
	 */
	private final ContentValues savedRyg = new ContentValues(CommandManager.COMMANDRYGS.get("010C"));
	private final String savedMin = CommandManager.COMMANDS.get("010C").min;
	private final String savedMax = CommandManager.COMMANDS.get("010C").max;

	@After
	public void restoreBands() {
		// Puts the shared static catalogue back so one test's saved bands don't leak into the
		// next; putAll overwrites the keys held in the snapshot.
		CommandManager.COMMANDRYGS.get("010C").putAll(savedRyg);
		CommandManager.COMMANDS.get("010C").min = savedMin;
		CommandManager.COMMANDS.get("010C").max = savedMax;
	}

	/**
	 * Fields in ascending band order: min, red min, yellow min, yellow max, red max, max. values
	 * must hold at least six entries, and the save button is pressed after they are filled.
	 */
	private static void bands(View v, String... values) {
		int[] ids = { R.id.minET, R.id.redMinET, R.id.yellowMinET, R.id.yellowMaxET, R.id.redMaxET, R.id.maxET };
		for (int i = 0; i < ids.length; i++)
			((EditText) v.findViewById(ids[i])).setText(values[i]);
		v.findViewById(R.id.saveRYB).performClick();
	}

	/**
	 * Counts every row of the band table, whatever its command.
	 */
	private static int storedBands() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				DBProvider.ASC_Command_RYG.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void bandsTabSavesOrderedBandsToTheTableAndTheCatalogue() {
		View v = show("010C", AutoAlarmRYB.newInstance("bands"));
		assertEquals(savedRyg.getAsString("max"), ((EditText) v.findViewById(R.id.maxET)).getText().toString());
		// A valid save, with each value larger than the one before: 0 < 500 < 800 < 5000 < 6500 <
		// 8000.
		bands(v, "0", "500", "800", "5000", "6500", "8000");
		assertEquals(v.getContext().getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				DBProvider.ASC_Command_RYG.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		ContentValues row = DBProvider.makeupCommandRYG(c);
		c.close();
		assertEquals("010C", row.getAsString("command_code"));
		assertEquals("5000", row.getAsString("yellow_max"));
		assertEquals("8000", row.getAsString("max"));
		// The save also updates the in-memory catalogue: both the command's band entry and the
		// command's own max.
		assertEquals("6500", CommandManager.COMMANDRYGS.get("010C").getAsString("red_max"));
		assertEquals("8000", CommandManager.COMMANDS.get("010C").max);

		// saving again updates the one row of that command
		bands(v, "0", "600", "800", "5000", "6500", "8000");
		// Still one row after a second save with red min 600, so the save replaced the row for
		// 010C instead of inserting another.
		assertEquals(1, storedBands());
	}

	@Test
	public void bandsOutOfOrderOrNotNumbersAreRefused() {
		View v = show("010C", AutoAlarmRYB.newInstance("bands"));
		String refused = v.getContext().getString(R.string.check_data);
		// Three refused inputs: min above max (8000 against 0), yellow min above yellow max (5000
		// against 800), and an empty red min that is not a number.
		bands(v, "8000", "500", "800", "5000", "6500", "0");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		bands(v, "0", "500", "5000", "800", "6500", "8000");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		bands(v, "0", "", "800", "5000", "6500", "8000");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// A refused save leaves the table and both catalogue entries unchanged.
		assertEquals(0, storedBands());
		assertEquals(savedRyg.getAsString("max"), CommandManager.COMMANDRYGS.get("010C").getAsString("max"));
		assertEquals(savedMax, CommandManager.COMMANDS.get("010C").max);
	}
}
