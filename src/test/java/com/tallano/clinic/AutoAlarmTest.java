/*
 * Robolectric test that follows one command's alarms from the command grid through the alarm item
 * screen, the editor and the link that watches values. LinkHost plugs in and opens a link, and the
 * test waits for its reading of command 0105 before any screen opens. A notification alarm is then
 * added, seen to raise a log entry, edited and deleted. An SMS alarm inserted straight into the
 * provider is then listed, edited and deleted. The link is closed after the test whenever it was
 * opened.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoAlarmTest {

	/** Opens AutoAlarmItem as a command cell's gear does, on the given tab. */
	private static ActivityController<AutoAlarmItem> item(Intent open, int tab) {
		// setup runs create, start and resume. The tab is then switched and the main looper idled,
		// so the tab's fragment and its views exist before the caller looks them up.
		ActivityController<AutoAlarmItem> item = Robolectric.buildActivity(AutoAlarmItem.class, open).setup();
		((ViewPager) item.get().findViewById(R.id.alarmpager)).setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private static GridView list(ActivityController<AutoAlarmItem> item, int tab) {
		// Finds the tab's fragment by the tag format FragmentPagerAdapter uses,
		// "android:switcher:<pager id>:<position>". It then measures and lays out the grid at 480
		// by 800 so the grid creates child views for getChildAt.
		GridView grid = (GridView) item.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.alarmpager + ":" + tab).getView().findViewById(R.id.alarm_grid);
		grid.measure(480, 800);
		grid.layout(0, 0, 480, 800);
		return grid;
	}

	private ActivityController<AutoCloud> launcher;

	@After
	public void unplug() throws Exception {
		// Null when the test stopped before the link opened, so there is nothing to close.
		if (launcher != null)
			LinkHost.close(launcher);
	}

	/**
	 * Counts the rows of a table whose type column equals the given string.
	 */
	private static int rows(android.net.Uri uri, String type) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "type = ?",
				new String[] { type }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void anAlarmAddedOnItsTabIsWatchedByTheLinkAndSmsAlarmsAreListedEditedAndDeleted() throws Exception {
		LinkHost.plugIn(true);
		// Clears the command's value so the wait below passes only once the link has delivered a
		// fresh "90.0".
		CommandManager.COMMANDS.get("0105").f = null;
		launcher = LinkHost.open();
		LinkHost.until(() -> "90.0".equals(CommandManager.COMMANDS.get("0105").f), 10000);

		AutoAlarm grid = Robolectric.buildActivity(AutoAlarm.class).setup().get();
		GridView commands = (GridView) grid.findViewById(R.id.grid_view);
		// Scrolls so adapter position 21 is laid out. After layout, children exist only for
		// visible positions, so the child index is the position minus the first visible position,
		// for example 21 - 18 = 3.
		commands.setSelection(21);
		commands.measure(480, 800);
		commands.layout(0, 0, 480, 800);
		commands.getChildAt(21 - commands.getFirstVisiblePosition()).findViewById(R.id.command_setting).performClick();
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals("0105", open.getStringExtra("code"));

		ActivityController<AutoAlarmItem> item = item(open, 2);
		item.get().findViewById(R.id.titlebar_right_btn1).performClick();
		Intent add = shadowOf(item.get()).getNextStartedActivity();
		// Tab 2 adds alarms of type "1".
		assertEquals("1", add.getStringExtra("type"));
		AlarmEditor editor = Robolectric.buildActivity(AlarmEditor.class, add).setup().get();
		((EditText) editor.findViewById(R.id.thresholdET)).setText("80");
		((CheckBox) editor.findViewById(R.id.availableCB)).performClick();
		editor.findViewById(R.id.okBtn).performClick();
		// Feeds the editor's OK back to the item screen, which is finishing after a successful
		// result.
		shadowOf(item.get()).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(item.get().isFinishing());
		// the link reloads its alarms and raises this one: the temperature is 90
		LinkHost.until(() -> rows(DBProvider.ASC_Log.CONTENT_URI, "5") > 0, 10000);

		// Reopens the item screen with the same intent, since the earlier one finished.
		item = item(open, 2);
		GridView notify = list(item, 2);
		notify.getChildAt(0).findViewById(R.id.command_setting).performClick();
		assertEquals(AlarmEditor.UPDATE, shadowOf(item.get()).getNextStartedActivity().getStringExtra(AlarmEditor.OP));
		// The logo asks for confirmation; pressing the positive button and idling the looper runs
		// the delete.
		notify.getChildAt(0).findViewById(R.id.command_logo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(DBProvider.ASC_Alarm.CONTENT_URI, "1"));

		// opened again, it shows the base tab, where "+" adds nothing; the SMS tab's "+" needs the suite
		item = item(open, 0);
		item.get().findViewById(R.id.titlebar_right_btn1).performClick();
		// Null means no activity was started.
		assertNull(shadowOf(item.get()).getNextStartedActivity());
		ContentValues sms = new ContentValues();
		sms.put("command_code", "0105");
		sms.put("type", "2");
		sms.put("operators", "1");
		sms.put("threshold", "100");
		// The escaped column name is used as given; the same key later carries the value to the
		// editor.
		sms.put("\u7535\u8bdd\u53f7\u7801", "5550100");
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBProvider.ASC_Alarm.CONTENT_URI, sms);
		// Tab 3 lists type "2" alarms; its "+" starts nothing and shows the not-supported toast
		// naming the suite.
		item = item(open, 3);
		item.get().findViewById(R.id.titlebar_right_btn1).performClick();
		assertNull(shadowOf(item.get()).getNextStartedActivity());
		assertEquals(String.format(item.get().getString(R.string.sorry_not_supported),
				item.get().getString(R.string.auto_cloud_suite)), ShadowToast.getTextOfLatestToast());
		GridView alarms = list(item, 3);
		assertEquals(1, alarms.getCount());
		assertTrue(((TextView) alarms.getChildAt(0).findViewById(R.id.command_text)).getText().toString()
				.contains("SMS"));
		alarms.getChildAt(0).findViewById(R.id.command_setting).performClick();
		Intent edit = shadowOf(item.get()).getNextStartedActivity();
		// The edit intent carries the row's value under the same column key, with the update
		// operation.
		assertEquals("5550100", edit.getStringExtra("\u7535\u8bdd\u53f7\u7801"));
		assertEquals(AlarmEditor.UPDATE, edit.getStringExtra(AlarmEditor.OP));

		alarms.getChildAt(0).findViewById(R.id.command_logo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(DBProvider.ASC_Alarm.CONTENT_URI, "2"));
		// After this delete the item screen is finishing.
		assertTrue(item.get().isFinishing());
	}
}
