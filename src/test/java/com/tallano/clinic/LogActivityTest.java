/*
 * Checks the two tabs of LogActivity, trips and alarms, against asc_log rows inserted through the
 * provider. Each test inserts rows, builds the activity and idles the main looper so the pager's
 * fragments and lists exist, then finds a tab's fragment by its pager tag and reads rows straight
 * from its grid adapter. Trip rows are comma lists of distance, fuel, parking fuel, parking time
 * ms, total time ms and end text; the trip list puts one totals row above the trips.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

	/**
	 * Trips dated with this fall in every period the tests pick, unlike the rows dated 2020-01-10.
	 */
	private static final String TODAY = DBProvider.DATE_FORMAT.format(new Date());

	private static void log(String type, String log, String time) {
		ContentValues cv = DBProvider.emptyLog();
		cv.put(DBProvider.ASC_Log.TYPE, type);
		cv.put(DBProvider.ASC_Log.LOG, log);
		cv.put(DBProvider.ASC_Log.UPDATETIME, time);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI, cv);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>; the
	 * fragment and its view exist only after idle() has let the pager build the page.
	 */
	private static View page(LogActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.logpager);
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + position);
		return f.getView();
	}

	private static String text(ListAdapter adapter, int position, int id) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tripTabListsPowerOnRowsUnderATotalsRowAndFiltersByPeriod() {
		log(DBProvider.LOGTYPE_POWERON, "12.5,1.5,0.5,60000,3600000,end A", TODAY);
		log(DBProvider.LOGTYPE_POWERON, "7.5,0.5,0.25,0,1800000,end B", "2020-01-10 08:00:00");
		log(DBProvider.LOGTYPE_NOTIFY_ALARM, "not a trip", TODAY);
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
		idle();

		GridView grid = (GridView) page(activity, 0).findViewById(R.id.logGV);
		ListAdapter adapter = grid.getAdapter();
		// A totals row plus one row per trip; the alarm row is not a trip and is left out.
		assertEquals(3, adapter.getCount());
		// The totals row runs from the oldest trip's time to the newest.
		assertEquals("2020-01-10 08:00:00 -->" + TODAY, text(adapter, 0, R.id.log_top));
		// 3600000+1800000 = 5400000 ms gives 1:30:0 and 60000+0 ms gives 0:1:0; minutes and
		// seconds carry no leading zero.
		assertEquals("Total time 1:30:0   Parking time 0:1:0", text(adapter, 0, R.id.log_middle));
		// 12.5+7.5 = 20.00, 1.5+0.5 = 2.00, 0.5+0.25 = 0.75, each shown with two decimals.
		assertEquals("Distance 20.00   Fuel 2.00   Parking fuel 0.75", text(adapter, 0, R.id.log_bottom));
		// Each trip row shows its time, then --> and the end text.
		assertEquals(TODAY + " -->end A", text(adapter, 1, R.id.log_top));

		Spinner timeSP = (Spinner) page(activity, 0).findViewById(R.id.timeSP);
		timeSP.setSelection(3); // this month
		idle();
		adapter = grid.getAdapter();
		// Only today's trip is left, under its totals row.
		assertEquals(2, adapter.getCount());
		assertEquals(TODAY + " -->end A", text(adapter, 1, R.id.log_top));
	}

	@Test
	public void customRangeFromTodayToTodayShowsTodaysTrips() {
		log(DBProvider.LOGTYPE_POWERON, "12.5,1.5,0.5,60000,3600000,end A", TODAY);
		log(DBProvider.LOGTYPE_POWERON, "7.5,0.5,0.25,0,1800000,end B", "2020-01-10 08:00:00");
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
		idle();
		GridView grid = (GridView) page(activity, 0).findViewById(R.id.logGV);

		((Spinner) page(activity, 0).findViewById(R.id.timeSP)).setSelection(5);
		idle();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FromToActivity.class.getName(), picker.getComponent().getClassName());
		FromToActivity fromTo = Robolectric.buildActivity(FromToActivity.class, picker).setup().get();
		fromTo.findViewById(R.id.okBtn).performClick();
		assertTrue(fromTo.isFinishing());
		// OK keeps the picker's starting dates; receiveResult delivers the result, and the trip
		// list then holds only today's trip.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
		idle();

		ListAdapter adapter = grid.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals(TODAY + " -->end A", text(adapter, 1, R.id.log_top));
	}

	@Test
	public void alarmTabListsAlarmAndSmsRows() {
		log(DBProvider.LOGTYPE_NOTIFY_ALARM, "speed over 120", TODAY);
		log(DBProvider.LOGTYPE_SMS_ALARM, "sms sent", "2020-01-10 08:00:00");
		log(DBProvider.LOGTYPE_POWERON, "1,1,1,1,1,x", TODAY);
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
		idle();

		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.logindicator)).getChildAt(0);
		assertEquals("ALARMS", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.logpager)).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());

		ListAdapter adapter = ((GridView) page(activity, 1).findViewById(R.id.logGV)).getAdapter();
		// Only the notify and SMS alarm rows are listed, not the trip row; each puts the log text
		// in alarm_text and its time in alarm_code.
		assertEquals(2, adapter.getCount());
		assertEquals("speed over 120", text(adapter, 0, R.id.alarm_text));
		assertEquals("2020-01-10 08:00:00", text(adapter, 1, R.id.alarm_code));
	}

	@Test
	public void aRangePickedBeforeTheTabIsBuiltIsShownWithoutReopeningThePicker() {
		log(DBProvider.LOGTYPE_POWERON, "12.5,1.5,0.5,60000,3600000,end A", TODAY);
		log(DBProvider.LOGTYPE_POWERON, "7.5,0.5,0.25,0,1800000,end B", "2020-01-10 08:00:00");
		String day = TODAY.substring(0, 10);
		// A saved from/to range makes the trip tab start on position 5 and filter with it, without
		// starting the picker.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_fromdate", day).putString("key_todate", day).commit();
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
		idle();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(5, ((Spinner) page(activity, 0).findViewById(R.id.timeSP)).getSelectedItemPosition());
		ListAdapter adapter = ((GridView) page(activity, 0).findViewById(R.id.logGV)).getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals(TODAY + " -->end A", text(adapter, 1, R.id.log_top));
	}

	@Test
	public void tripTimesOfSixtyHoursOrMoreKeepTheirHours() {
		// 219845000 ms = 61 h (219600000) + 4 min (240000) + 5 s, and 216000000 ms = 60 h: hours
		// are not wrapped at 24 or 60.
		log(DBProvider.LOGTYPE_POWERON, "12.5,1.5,0.5,216000000,219845000,end A", TODAY);
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
		idle();

		ListAdapter adapter = ((GridView) page(activity, 0).findViewById(R.id.logGV)).getAdapter();
		assertEquals("Total time 61:4:5   Parking time 60:0:0", text(adapter, 0, R.id.log_middle));
	}
}
