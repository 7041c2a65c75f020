/*
 * Drives the cost list screen under Robolectric against the real content provider: each test seeds
 * the cost types, opens the screen, then reaches the editors through its buttons, spinners and
 * context menu. Each editor is built from the intent the list started. The test presses its submit
 * or cancel button and hands the result code back to the list before running the main looper.
 * Assertions read the grid's row count and each row's top text. Row 0 is a summary over every row
 * shown, giving the type label, then the summed sum, then the summed money.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CostActivityTest {

	/**
	 * Used for seeding and for the direct inserts alike, so rows written here are the rows the
	 * screen lists.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** Seeds the cost types as AutoCloud does on first start. */
	@Before
	public void seedTypes() {
		// Each entry's array index becomes its code as a string. Index 1 is stored with code "1",
		// the type the cost rows below insert as "1" and the grid shows as Fuel.
		CharSequence[] types = RuntimeEnvironment.getApplication().getResources().getTextArray(R.array.types);
		for (int i = 0; i < types.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("code", Integer.toString(i));
			cv.put("name", types[i].toString());
			cv.put("groupid", "asc_cost.type");
			resolver.insert(DBProvider.ASC_Data_Dict.CONTENT_URI, cv);
		}
	}

	/**
	 * Tests call this after a spinner change or a returned result and before reading the grid, so
	 * any work the screen posted to the main looper has run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh item view for the position from the grid's adapter, with no recycled view and
	 * no parent, and returns the text of its cost_top field.
	 */
	private static String top(CostActivity activity, int position) {
		ListAdapter adapter = ((GridView) activity.findViewById(R.id.costGV)).getAdapter();
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.cost_top)).getText().toString();
	}

	private static int rows(CostActivity activity) {
		return ((GridView) activity.findViewById(R.id.costGV)).getAdapter().getCount();
	}

	/** Starts the editor that the button or menu asked for. */
	private static <T extends Activity> T runStarted(CostActivity activity, Class<T> editor) {
		// Takes the next activity the list started for a result and fails unless its component is
		// the expected class. The editor is then created, started and resumed with that same
		// intent, so it sees whatever extras the list put there.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	/** Presses the editor's button and hands its result back to the list. */
	private static void finishEditor(CostActivity activity, Activity screen, int button) {
		// receiveResult matches this intent to the request the list started and passes on the
		// result code the button set, with no data intent.
		Intent intent = screen.getIntent();
		screen.findViewById(button).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Plays the part of a long-pressed grid item: getMenuInfo gives an AdapterContextMenuInfo with
	 * a null target view and the position used as both position and id.
	 */
	private static RoboMenuItem menu(final int itemId, final int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void costIsAddedEditedAndDeletedUnderASummaryRow() {
		// A fresh database has no costs, so the grid holds only the summary row.
		CostActivity activity = Robolectric.buildActivity(CostActivity.class).setup().get();
		idle();
		assertEquals(1, rows(activity));

		activity.findViewById(R.id.addBtn).performClick();
		CostEditor editor = runStarted(activity, CostEditor.class);
		((Spinner) editor.findViewById(R.id.edit_cost_type)).setSelection(2); // Parking
		type(editor, R.id.edit_cost_money, "30.5");
		type(editor, R.id.edit_cost_sum, "2");
		type(editor, R.id.edit_cost_note, "city");
		finishEditor(activity, editor, R.id.edit_cost_submit);
		// Inserted through the resolver while the screen is open, as Fuel with money 50 and sum
		// 40. It must be in the grid once the cancelled editor below has returned.
		resolver.insert(DBProvider.ASC_Cost.CONTENT_URI, noId(DBProvider.makeupCost("", "2020-01-10 08:00:00", "1", "50", "40", "tank")));
		activity.findViewById(R.id.addBtn).performClick();
		finishEditor(activity, runStarted(activity, CostEditor.class), R.id.edit_cost_cancel);

		assertEquals(3, rows(activity));
		// The summary adds the rows: sum 40 + 2 = 42.0 and money 50 + 30.5 = 80.5, printed as
		// decimals, while each row keeps the text it was stored with.
		assertEquals("All types     42.0     80.5", top(activity, 0));
		assertEquals("Fuel     40     50", top(activity, 1));
		assertEquals("Parking     2     30.5", top(activity, 2));

		// Position 2 is the Parking row. The editor opens pre-filled with its note and type, and
		// only the money changes, to 12.
		activity.onContextItemSelected(menu(CostActivity.MENU_COST_UPDATE, 2));
		editor = runStarted(activity, CostEditor.class);
		assertEquals("city", ((EditText) editor.findViewById(R.id.edit_cost_note)).getText().toString());
		assertEquals(2, ((Spinner) editor.findViewById(R.id.edit_cost_type)).getSelectedItemPosition());
		type(editor, R.id.edit_cost_money, "12");
		finishEditor(activity, editor, R.id.edit_cost_submit);
		assertEquals(3, rows(activity));
		assertEquals("Parking     2     12", top(activity, 2));

		// Deleting position 1, the Fuel row, is followed by no idle: the count and the summary,
		// now 2.0 and 12.0 from Parking alone, are already updated when the call returns.
		activity.onContextItemSelected(menu(CostActivity.MENU_COST_DELETE, 1));
		assertEquals(2, rows(activity));
		assertEquals("All types     2.0     12.0", top(activity, 0));
		assertEquals("Parking     2     12", top(activity, 1));
	}

	/** Two costs of today (types 1 and 6) and one of 2020 (type 1), on the cost screen. */
	private CostActivity openWithThreeCosts() {
		// Today's date is written with the provider's DATE_FORMAT, the same form as the fixed 2020
		// string, so the period filters see two current costs and one old one.
		String now = DBProvider.DATE_FORMAT.format(new Date());
		resolver.insert(DBProvider.ASC_Cost.CONTENT_URI, noId(DBProvider.makeupCost("", now, "1", "50", "40", "")));
		resolver.insert(DBProvider.ASC_Cost.CONTENT_URI, noId(DBProvider.makeupCost("", now, "6", "8", "1", "")));
		resolver.insert(DBProvider.ASC_Cost.CONTENT_URI, noId(DBProvider.makeupCost("", "2020-01-10 08:00:00", "1", "45", "35", "")));
		CostActivity activity = Robolectric.buildActivity(CostActivity.class).setup().get();
		idle();
		return activity;
	}

	@Test
	public void listIsFilteredByPeriodAndType() {
		CostActivity activity = openWithThreeCosts();
		// Four rows: the summary plus all three costs, since no filter is set yet.
		assertEquals(4, rows(activity));

		((Spinner) activity.findViewById(R.id.timeSP)).setSelection(3); // this month
		idle();
		// This month drops the 2020 cost, leaving the two of today.
		assertEquals(3, rows(activity));
		((Spinner) activity.findViewById(R.id.typeSP)).setSelection(1); // Fuel
		idle();
		// Fuel, code 1, leaves only today's cost with money 50 and sum 40, so the summary reads
		// 40.0 then 50.0.
		assertEquals(2, rows(activity));
		assertEquals("All types     40.0     50.0", top(activity, 0));
		((Spinner) activity.findViewById(R.id.timeSP)).setSelection(0); // all
		idle();
		// With every period allowed, both Fuel costs count: sum 40 + 35 = 75.0 and money 50 + 45 =
		// 95.0.
		assertEquals("All types     75.0     95.0", top(activity, 0));

		((Spinner) activity.findViewById(R.id.timeSP)).setSelection(5); // custom: today to today
		idle();
		// The custom choice opens FromToActivity, and its OK button is pressed without typing any
		// dates. The returned range still combines with the Fuel filter, so only today's Fuel cost
		// remains.
		finishEditor(activity, runStarted(activity, FromToActivity.class), R.id.okBtn);
		assertEquals(2, rows(activity));
		assertEquals("All types     40.0     50.0", top(activity, 0));
	}

	@Test
	public void newCostTypeIsStoredAndOfferedOnReopening() {
		CostActivity activity = Robolectric.buildActivity(CostActivity.class).setup().get();
		// The config button opens the type editor. After submit the cost screen is finishing, so a
		// new instance is built to see the stored type.
		activity.findViewById(R.id.configBtn).performClick();
		CostTypeEditor editor = runStarted(activity, CostTypeEditor.class);
		type(editor, R.id.edit_cost_type, "Tolls");
		finishEditor(activity, editor, R.id.edit_cost_submit);
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(CostActivity.class).setup().get();
		Spinner typeSP = (Spinner) activity.findViewById(R.id.typeSP);
		// Eight types come before the new one. Its code, 8, equals its spinner position, as Fuel
		// has position 1 and code 1.
		assertEquals(9, typeSP.getCount());
		assertEquals("Tolls", typeSP.getItemAtPosition(8));
		Cursor c = resolver.query(DBProvider.ASC_Data_Dict.CONTENT_URI, DBProvider.DataDictColumns, "name = ?", new String[] { "Tolls" }, null);
		c.moveToFirst();
		assertEquals("8", c.getString(c.getColumnIndex("code")));
		c.close();
	}

	/**
	 * Replaces whatever _id makeupCost stored for the empty id with null, so the row gets a fresh
	 * id on insert. The (Long) cast is needed because a bare null would be ambiguous among the
	 * ContentValues put overloads.
	 */
	private static ContentValues noId(ContentValues cv) {
		cv.put("_id", (Long) null);
		return cv;
	}

	@Test
	public void aCustomRangeStaysAppliedWhenARecordIsDeletedOrTheTypeChanges() {
		CostActivity activity = openWithThreeCosts();
		((Spinner) activity.findViewById(R.id.timeSP)).setSelection(5); // custom: today to today
		idle();
		// Today to today keeps the two current costs and drops the 2020 one, hence three rows with
		// the summary.
		finishEditor(activity, runStarted(activity, FromToActivity.class), R.id.okBtn);
		assertEquals(3, rows(activity));

		// Position 1 here is the type 6 cost. After deleting it only today's Fuel cost is left,
		// and the 2020 row does not come back, so the custom range is still in force.
		activity.onContextItemSelected(menu(CostActivity.MENU_COST_DELETE, 1));
		assertEquals(2, rows(activity));
		assertEquals("All types     40.0     50.0", top(activity, 0));
		((Spinner) activity.findViewById(R.id.typeSP)).setSelection(1); // Fuel
		idle();
		assertEquals(2, rows(activity));
		assertEquals("All types     40.0     50.0", top(activity, 0));
	}
}
