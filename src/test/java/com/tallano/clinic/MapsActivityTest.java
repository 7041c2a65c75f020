/*
 * Checks the current-track map. MapsProxy, started with map_op_type map_current_track, opens
 * MapsActivity for a result, which draws the newest trip's points and its summary as pins in the
 * map view's first overlay and shows the summary in a dialog when tapped. Rows go in through the
 * content provider: POWNERON rows as trip summaries and type 3 rows as points whose last field is
 * a lon::lat pair.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

	private void log(String type, String time, String log) {
		ContentValues row = DBProvider.emptyLog();
		row.put(DBProvider.ASC_Log.TYPE, type);
		row.put(DBProvider.ASC_Log.LOG, log);
		row.put(DBProvider.ASC_Log.UPDATETIME, time);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBProvider.ASC_Log.CONTENT_URI, row);
	}

	@Test
	public void latestTripIsShownAsPinsCentredOnItsSummary() {
		// The older trip; its 08:05 point gets no pin.
		log("POWNERON", "2026-12-01 08:00:00", "5.0,0.4,0.0,0,600000,2026-12-01 08:10:00");
		log("3", "2026-12-01 08:05:00", "80,900,10,5,1.0,0.1,0,0,116.20::39.80");
		log("POWNERON", "2026-12-02 09:00:00", "12.5,1.1,0.1,60000,1800000,2026-12-02 09:30:00");
		// Of the newest trip's rows, 09:10 has no place (--), 09:12 has an unreadable latitude and
		// 09:40 comes after the trip's 09:30 end, so none of them gets a pin.
		log("3", "2026-12-02 09:05:00", "88,2100,40,12,3.0,0.3,7,8,116.300::39.900");
		log("3", "2026-12-02 09:10:00", "90,2300,45,13,6.0,0.6,7,8,--");
		log("3", "2026-12-02 09:12:00", "90,2300,45,13,6.0,0.6,7,8,116.3::bad");
		log("3", "2026-12-02 09:15:00", "91,2200,50,14,9.0,0.9,7,8,116.305::39.905");
		log("3", "2026-12-02 09:20:00", "92,1800,30,11,12.0,1.1,7,8,116.310::39.910");
		log("3", "2026-12-02 09:40:00", "70,800,0,3,12.5,1.1,7,8,116.400::39.990");

		Activity proxy = Robolectric.buildActivity(MapsProxy.class,
				new Intent().putExtra("map_op_type", "map_current_track")).setup().get();
		Intent open = shadowOf(proxy).getNextStartedActivityForResult().intent;
		assertEquals(MapsActivity.class.getName(), open.getComponent().getClassName());

		MapsActivity screen = Robolectric.buildActivity(MapsActivity.class, open).setup().get();
		MapView map = (MapView) screen.findViewById(R.id.mapView);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals("two points of the newest trip and its summary", 3, pins.size());
		// Rows come newest first (the log table's default order): the oldest point's place holds the summary.
		assertEquals("2026-12-02 09:20:00  92  1800", pins.getItem(0).getTitle());
		assertEquals("2026-12-02 09:15:00  91  2200", pins.getItem(1).getTitle());

		long now = SystemClock.uptimeMillis();
		// A tap 10 px above the middle of the view, where the map is centred on the summary, opens
		// the summary's dialog.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 10;
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is the end time, distance and fuel; the message gives the total time in
		// raw ms.
		assertEquals("2026-12-02 09:30:00  12.5  1.1", shadowOf(shown).getTitle().toString());
		String text = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.contains("Total time: 1800000"));

		// MapsActivity's cancelled result, handed back by hand, finishes the proxy.
		shadowOf(proxy).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertTrue(proxy.isFinishing());
	}
}
