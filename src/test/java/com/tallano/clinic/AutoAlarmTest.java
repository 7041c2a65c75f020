package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoAlarmTest {

	/** Opens AutoAlarmItem as the gear of the grid's first cell does, on the given tab. */
	private static ActivityController<AutoAlarmItem> item(Intent open, int tab) {
		ActivityController<AutoAlarmItem> item = Robolectric.buildActivity(AutoAlarmItem.class, open).setup();
		((ViewPager) item.get().findViewById(R.id.alarmpager)).setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private static GridView list(ActivityController<AutoAlarmItem> item) {
		GridView grid = (GridView) item.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.alarmpager + ":3").getView().findViewById(R.id.alarm_grid);
		grid.measure(480, 800);
		grid.layout(0, 0, 480, 800);
		return grid;
	}

	private static int smsAlarms() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DBProvider.ASC_Alarm.CONTENT_URI,
				null, "type = ?", new String[] { "2" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void smsAlarmIsAddedOnItsTabThenListedEditedAndDeleted() {
		AutoAlarm grid = Robolectric.buildActivity(AutoAlarm.class).setup().get();
		GridView commands = (GridView) grid.findViewById(R.id.grid_view);
		commands.measure(480, 800);
		commands.layout(0, 0, 480, 800);
		commands.getChildAt(0).findViewById(R.id.command_setting).performClick();
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals("INSTANTFUEL", open.getStringExtra("code"));

		ActivityController<AutoAlarmItem> item = item(open, 3);
		item.get().findViewById(R.id.titlebar_right_btn1).performClick();
		Intent add = shadowOf(item.get()).getNextStartedActivity();
		assertEquals("2", add.getStringExtra("type"));
		AlarmEditor editor = Robolectric.buildActivity(AlarmEditor.class, add).setup().get();
		((EditText) editor.findViewById(R.id.thresholdET)).setText("9");
		((EditText) editor.findViewById(R.id.telephoneET)).setText("5550100");
		editor.findViewById(R.id.okBtn).performClick();
		shadowOf(item.get()).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(item.get().isFinishing());

		// opened again, it shows the base tab, where "+" adds nothing
		item = item(open, 0);
		item.get().findViewById(R.id.titlebar_right_btn1).performClick();
		assertNull(shadowOf(item.get()).getNextStartedActivity());
		item = item(open, 3);
		GridView alarms = list(item);
		assertEquals(1, alarms.getCount());
		assertTrue(((TextView) alarms.getChildAt(0).findViewById(R.id.command_text)).getText().toString()
				.contains("SMS"));
		alarms.getChildAt(0).findViewById(R.id.command_setting).performClick();
		Intent edit = shadowOf(item.get()).getNextStartedActivity();
		assertEquals("5550100", edit.getStringExtra("\u7535\u8bdd\u53f7\u7801"));
		assertEquals(AlarmEditor.UPDATE, edit.getStringExtra(AlarmEditor.OP));

		alarms.getChildAt(0).findViewById(R.id.command_logo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, smsAlarms());
		assertTrue(item.get().isFinishing());
	}
}
