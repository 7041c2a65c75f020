/*
 * Tests the three clinic settings screens. Each test ticks codes in the settings grid, types a
 * size or refresh value, and saves or cancels. It then checks the shared preferences, or reopens
 * the matching clinic page through ClinicPagesTest.page to see that the page reads what was saved.
 * Ticking toggles a code, so whether a code ends up stored depends on whether it started ticked.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class ClinicSettingsTest {

	/**
	 * The application's default preferences, which both the settings screens and the clinic pages
	 * read.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Clicks the check box of the code's row in the settings grid. */
	static void tick(Activity a, String code) {
		GridView gv = (GridView) a.findViewById(R.id.itemGV);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			if (code.equals(gv.getAdapter().getItem(i))) {
				((CheckBox) gv.getAdapter().getView(i, null, gv).findViewById(R.id.command_check)).performClick();
				return;
			}
		}
		// Fails loudly when the code is not listed, instead of saving without the tick.
		throw new AssertionError(code + " not listed");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void save(Activity a) {
		a.findViewById(R.id.save_exit).performClick();
		// A save must report RESULT_OK and close the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	static String items(Adapter a) {
		String s = "";
		for (int i = 0; i < a.getCount(); i++) {
			// Writes "::" after every item, the last one included, which matches the stored form
			// such as "010D::".
			s += a.getItem(i) + "::";
		}
		return s;
	}

	@Test
	public void pageZeroSettingsSaveTicksSizeAndRefreshThatPageZeroReads() {
		Activity a = Robolectric.buildActivity(AutoClinicSetting.class).setup().get();
		// The size and refresh defaults before anything is saved.
		assertEquals("200", ((EditText) a.findViewById(R.id.itemSizeET)).getText().toString());
		assertEquals("50", ((EditText) a.findViewById(R.id.itemRefreshET)).getText().toString());
		tick(a, "0105");
		tick(a, "INSTANTFUEL");
		type(a, R.id.itemSizeET, "300");
		type(a, R.id.itemRefreshET, "20");
		save(a);
		// 0105 started ticked, so the tick removed it; INSTANTFUEL did not, so it was appended at
		// the end.
		assertEquals("0110::010C::010D::010E::015E::INSTANTFUEL::", sp.getString("key_scene_clinic_0_items", null));
		assertEquals("20", sp.getString("key_scene_clinic_0_refresh", null));
		GridView page = ClinicPagesTest.page(0);
		assertEquals("0110::010C::010D::010E::015E::INSTANTFUEL::", items(page.getAdapter()));
		// The saved size becomes the grid's requested column width.
		assertEquals(300, page.getRequestedColumnWidth());
	}

	@Test
	public void pageZeroSettingsListOnlyCommandsWithARangeAndEveryRowShows() {
		GridView gv = (GridView) Robolectric.buildActivity(AutoClinicSetting.class).setup().get().findViewById(R.id.itemGV);
		int n = gv.getAdapter().getCount();
		// Gauges need a range, so only commands with both a min and a max should be listed, and
		// there are more than 40 of them.
		assertTrue(n > 40);
		for (int i = 0; i < n; i++) {
			Command c = CommandManager.COMMANDS.get(gv.getAdapter().getItem(i));
			assertTrue(c.min.length() > 0 && c.max.length() > 0);
		}
		// scrolled to its end, the grid shows the last command's row
		gv.setSelection(n - 1);
		// Running the looper for a second lets the grid lay out after jumping to its last
		// position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The last visible row must show the last code, so no row at the end is cut off.
		TextView last = (TextView) gv.getChildAt(gv.getChildCount() - 1).findViewById(R.id.command_code);
		assertEquals(gv.getAdapter().getItem(n - 1), last.getText().toString());
	}

	@Test
	public void pageOneSettingsSaveTicksAndSizeThatPageOneReads() {
		Activity a = Robolectric.buildActivity(AutoClinicSetting1.class).setup().get();
		tick(a, "TOTALFUEL");
		tick(a, "0105");
		type(a, R.id.itemSizeET, "250");
		save(a);
		GridView page = ClinicPagesTest.page(1);
		// TOTALFUEL was on by default and is removed; 0105 is appended.
		assertEquals("TOTALTIME::TOTALDISTANCE::INSTANTFUEL::PARKINGFUEL::PARKINGTIME::AVERAGEFUEL::AVERAGESPEED::0105::",
				items(page.getAdapter()));
		assertEquals(250, page.getRequestedColumnWidth());
	}

	@Test
	public void pageTwoSettingsStartedDirectlySaveTicksThatPageTwoReads() {
		Activity a = Robolectric.buildActivity(AutoClinicSetting2.class).setup().get();
		tick(a, "0110");
		tick(a, "010C");
		tick(a, "0111");
		save(a);
		// 0110 and 010C are ticked off and 0111 is added, leaving these three in this order.
		assertEquals("0105::010D::0111::", items(ClinicPagesTest.page(2).getAdapter()));
	}

	@Test
	public void savingWithoutATickKeepsTheListAndCancelKeepsEverything() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(AutoClinicSetting.class, AutoClinicSetting1.class, AutoClinicSetting2.class)) {
			// Each screen writes its own page's key.
			String key = screen == AutoClinicSetting.class ? "key_scene_clinic_0_items"
					: screen == AutoClinicSetting1.class ? "key_scene_clinic_1_items" : "key_scene_clinic_2_items";
			sp.edit().putString(key, "010D::").commit();
			// Saving with nothing ticked must leave the stored list as it was, not clear it.
			save(Robolectric.buildActivity(screen).setup().get());
			assertEquals(screen.getSimpleName(), "010D::", sp.getString(key, null));

			Activity a = Robolectric.buildActivity(screen).setup().get();
			tick(a, "010D");
			a.findViewById(R.id.cancel_exit).performClick();
			assertTrue(a.isFinishing());
			// Cancel finishes with RESULT_CANCELED and leaves the preference untouched, even
			// though 010D was ticked.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			assertEquals("010D::", sp.getString(key, null));
		}
	}
}
