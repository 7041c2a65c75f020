/*
 * Exercises the content provider directly through the application's resolver. It covers a cost
 * row's insert, update, query and delete, and bands that are inserted or updated on their command
 * code. It also reads a log row back through its own URI and inserts a cost that keeps
 * makeupCost's empty id. The makeup helpers build ContentValues for writing and rebuild them from
 * a cursor for checking. Each test expects to start with empty tables.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Counts the rows matching the selection over every column and closes the cursor even if
	 * getCount throws. A null selection counts the whole table.
	 */
	private int count(Uri uri, String selection, String... args) {
		Cursor c = resolver.query(uri, null, selection, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void costRowsAreInsertedQueriedUpdatedAndDeleted() {
		// The arguments are the id, time, type, the money value, the sum and the note. The empty
		// id is then replaced by a null _id before insert.
		ContentValues cost = DBProvider.makeupCost("", "2026-12-01 10:00:00", "1", "12.5", "2", "oil");
		cost.put("_id", (Long) null);
		Uri row = resolver.insert(DBProvider.ASC_Cost.CONTENT_URI, cost);
		assertNotNull(row);

		ContentValues change = new ContentValues();
		change.put(DBProvider.ASC_Cost.NOTE, "filter");
		// Updating through the row's own URI with no selection touches only that row, so the count
		// is 1.
		assertEquals(1, resolver.update(row, change, null, null));
		Cursor c = resolver.query(DBProvider.ASC_Cost.CONTENT_URI, DBProvider.CostColumns,
				DBProvider.ASC_Cost.TYPE + " = ?", new String[] { "1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The row is turned back into ContentValues by the cursor form of makeupCost, which is how
		// the updated note is read.
		assertEquals("filter", DBProvider.makeupCost(c).getAsString(DBProvider.ASC_Cost.NOTE));
		c.close();

		// The id is parsed from the URI insert returned and passed as a selection argument, which
		// leaves the table empty.
		assertEquals(1, resolver.delete(DBProvider.ASC_Cost.CONTENT_URI,
				DBProvider.ASC_Cost._ID + " = ?", new String[] { String.valueOf(ContentUris.parseId(row)) }));
		assertEquals(0, count(DBProvider.ASC_Cost.CONTENT_URI, null));
	}

	@Test
	public void bandsAreUpsertedOnTheirCommandCode() {
		Uri first = resolver.insert(DBProvider.ASC_Command_RYG.CONTENT_URI,
				DBProvider.makeupCommandRYG("010C", "0", "10", "20", "70", "80", "8000"));
		assertNotNull(first);
		// Both inserts use code 010C. The second returns null, yet the table still has one row,
		// and that row holds the second set of values: max 7000 in place of 8000.
		assertNull(resolver.insert(DBProvider.ASC_Command_RYG.CONTENT_URI,
				DBProvider.makeupCommandRYG("010C", "0", "15", "25", "75", "85", "7000")));
		Cursor c = resolver.query(DBProvider.ASC_Command_RYG.CONTENT_URI, DBProvider.CommandRYGColumns, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("7000", DBProvider.makeupCommandRYG(c).getAsString(DBProvider.ASC_Command_RYG.MAX));
		c.close();
	}

	@Test
	public void logRowsCarryTheirTypeAndTime() {
		ContentValues log = DBProvider.emptyLog();
		log.put(DBProvider.ASC_Log.TYPE, DBProvider.LOGTYPE_POWERON);
		log.put(DBProvider.ASC_Log.LOG, "12.0,1.0,0.1,1000,60000,2026-12-01 11:00:00");
		log.put(DBProvider.ASC_Log.UPDATETIME, "2026-12-01 10:00:00");
		Uri row = resolver.insert(DBProvider.ASC_Log.CONTENT_URI, log);
		Cursor c = resolver.query(row, DBProvider.LogColumns, null, null, null);
		c.moveToFirst();
		ContentValues back = DBProvider.makeupLog(c);
		c.close();
		// The type stored from LOGTYPE_POWERON reads back as that constant's own string.
		assertEquals("POWNERON", back.getAsString(DBProvider.ASC_Log.TYPE));
		// UPDATETIME is compared as text: "2026-12-01 10:00:00" starts with "2026-12-01" and is
		// longer, so it sorts after the bare date and the row counts.
		assertEquals(1, count(DBProvider.ASC_Log.CONTENT_URI, DBProvider.ASC_Log.UPDATETIME + " >= ?", "2026-12-01"));
	}

	@Test
	public void aCostBuiltWithoutAnIdIsInsertedAsANewRow() {
		// Without noId the empty id from makeupCost is kept, and the insert still succeeds and
		// stores one row.
		assertNotNull(resolver.insert(DBProvider.ASC_Cost.CONTENT_URI,
				DBProvider.makeupCost("", "2026-12-01 10:00:00", "1", "12.5", "2", "oil")));
		assertEquals(1, count(DBProvider.ASC_Cost.CONTENT_URI, DBProvider.ASC_Cost.NOTE + " = ?", "oil"));
	}
}
