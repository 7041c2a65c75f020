/*
 * Tests the three pages of the AutoClinic pager: gauges on page 0, coloured values on page 1 and a
 * live chart on page 2, plus the gear button that opens each page's settings. Values go in through
 * decode, which sets a raw reply on the shared CommandManager.COMMANDS entry and runs
 * DecodeFormula. Each view is then drawn to a bitmap and its pixel colours are checked. The fixed
 * 400 by 700 dp screen keeps the sampled positions stable. The helpers are static because
 * ClinicSettingsTest reuses page to check what the settings screens saved.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallano.clinic.achartengine.GraphicalView;
import com.tallano.clinic.view.MyTextView;
import com.tallano.clinic.view.SimpleMeter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class ClinicPagesTest {

	static void prefs(String key, String value) {
		// commit rather than apply, so the screen built right after reads the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** Puts a reply in as the decoder does. */
	static void decode(String code, String raw) {
		// The entry lives in a shared static map, so every open page and any later test sees this
		// raw value.
		CommandManager.COMMANDS.get(code).raw = raw;
		DecodeFormula.raw2Format(code);
	}

	/** Opens the clinic pages on the given page and returns that page's grid. */
	static GridView page(int n) {
		AutoClinic h = Robolectric.buildActivity(AutoClinic.class).setup().get();
		h.mPager.setCurrentItem(n, false);
		// Running the main looper lets the pager lay out the page it jumped to.
		shadowOf(Looper.getMainLooper()).idle();
		View page = h.mPager.getChildAt(0);
		for (int i = 0; i < h.mPager.getChildCount(); i++) {
			View c = h.mPager.getChildAt(i);
			// The pager also keeps neighbouring pages as children. The one whose left edge matches
			// the pager's scroll offset is the one on screen, and child 0 is used if none matches.
			if (c.getLeft() == h.mPager.getScrollX()) {
				page = c;
			}
		}
		return (GridView) find(page, GridView.class);
	}

	/**
	 * Depth-first search that returns the first match in child order, or null when nothing in the
	 * tree matches.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static Bitmap draw(View v) {
		// The view must be laid out, because a zero size makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Pixels close to the colour, in rows from top to bottom. */
	static int count(Bitmap b, int color, int top, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				// Each channel may differ by up to 39, so anti-aliased text still counts. For
				// example, (230, 250, 30) counts as Color.YELLOW (255, 255, 0), but white never
				// does, because its blue is 255.
				if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
					n++;
				}
			}
		}
		return n;
	}

	static boolean isRed(int p) {
		// Used to detect the gauge needle at a sampled point.
		return Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80;
	}

	@Test
	public void pageZeroDrawsOneGaugePerItemWithTheNeedleAtTheValue() {
		// INSTANTFUEL is a computed item the page 0 settings offer
		prefs("key_scene_clinic_0_items", "010D::INSTANTFUEL::");
		// 0x00 is 0 km/h, so the needle points lower left and the point straight above the centre
		// is not red.
		decode("010D", "41 0D 00");
		GridView gv = page(0);
		// One cell for 010D and one for INSTANTFUEL.
		assertEquals(2, gv.getChildCount());
		SimpleMeter speed = (SimpleMeter) find(gv.getChildAt(0), SimpleMeter.class);
		assertEquals("INSTANTFUEL", ((SimpleMeter) find(gv.getChildAt(1), SimpleMeter.class)).getCommandCode());
		int w = speed.getWidth();
		// 0..260 km/h over 250 degrees: 0 points lower left, 125 straight up
		assertTrue(!isRed(draw(speed).getPixel(w / 2, w * 12 / 100)));
		// 0x7D is 125, which is 125/260 of 250 degrees, about 120 degrees from the start. That
		// leaves the needle within 5 degrees of vertical, crossing the sampled point.
		decode("010D", "41 0D 7D");
		assertTrue(isRed(draw(speed).getPixel(w / 2, w * 12 / 100)));
	}

	@Test
	public void pageOneColoursTheValueByTheBandsFromTheMinimum() {
		prefs("key_scene_clinic_1_items", "0105::");
		GridView gv = page(1);
		assertEquals("Coolant Temp.(°C)", ((TextView) gv.getChildAt(0).findViewById(R.id.commandName)).getText().toString());
		MyTextView value = (MyTextView) gv.getChildAt(0).findViewById(R.id.commandData);
		// -40..215 with bands 20/40/60/80 %: red below 11 or above 164, yellow to 62 and from 113
		decode("0105", "41 05 82"); // 90
		Bitmap b = draw(value);
		assertTrue(count(b, Color.WHITE, 0, b.getHeight()) > 50);
		assertEquals(0, count(b, Color.YELLOW, 0, b.getHeight()) + count(b, Color.RED, 0, b.getHeight()));
		// 0x46 is 70, giving 30, which is between 11 and 62: yellow.
		decode("0105", "41 05 46"); // 30
		b = draw(value);
		assertTrue(count(b, Color.YELLOW, 0, b.getHeight()) > 50);
		// 0xD2 is 210, giving 170, which is above 164: red and not yellow.
		decode("0105", "41 05 D2"); // 170
		b = draw(value);
		assertTrue(count(b, Color.RED, 0, b.getHeight()) > 50);
		assertEquals(0, count(b, Color.YELLOW, 0, b.getHeight()));
	}

	@Test
	public void pageTwoChartDrawsTheLiveValuesAsTimePasses() {
		prefs("key_scene_clinic_2_items", "010D::0105::");
		GridView gv = page(2);
		assertEquals(2, gv.getAdapter().getCount());
		LinearLayout chart = (LinearLayout) ((View) gv.getParent()).findViewById(R.id.chart);
		View view = chart.getChildAt(0);
		assertTrue(view instanceof GraphicalView);
		// y axis -40..255; 010D (blue) stays high, 0105 (cyan) low; the legend is in the bottom rows
		int h = view.getHeight(), plot = h - 60;
		// No line of either colour is drawn before any value is decoded.
		assertEquals(0, count(draw(view), Color.BLUE, 0, plot) + count(draw(view), Color.CYAN, 0, plot));
		// 0xC8 is 200, which plots in the upper half; 0x28 is 40, giving 0 °C, which plots in the
		// lower half.
		decode("010D", "41 0D C8");
		decode("0105", "41 05 28");
		// Moving the looper clock forward three seconds runs the chart's timed updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Bitmap b = draw(view);
		assertTrue(count(b, Color.BLUE, 0, plot / 2) > 20);
		assertEquals(0, count(b, Color.BLUE, plot / 2, plot));
		assertTrue(count(b, Color.CYAN, plot / 2, plot) > 20);
		assertEquals(0, count(b, Color.CYAN, 0, plot / 2));
	}

	@Test
	public void theGearOpensTheSettingsOfThePageShown() {
		AutoClinic a = Robolectric.buildActivity(AutoClinic.class).setup().get();
		View gear = a.findViewById(R.id.titlebar_right_btn1);
		a.mPager.setCurrentItem(1, false);
		gear.performClick();
		// Page 1's gear opens AutoClinicSetting1.
		assertEquals(AutoClinicSetting1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.mPager.setCurrentItem(2, false);
		gear.performClick();
		// Page 2 opens no settings screen and shows a toast instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.sorry_not_supported, a.getString(R.string.auto_cloud_suite)), ShadowToast.getTextOfLatestToast());
		// a new screen opens on page 0, whatever page the last one showed
		a = Robolectric.buildActivity(AutoClinic.class).setup().get();
		a.findViewById(R.id.titlebar_right_btn1).performClick();
		assertEquals(AutoClinicSetting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageZeroGaugesOfSpansUpTo100PointAtTheValue() {
		// 0142 runs 0..65.535 V
		prefs("key_scene_clinic_0_items", "0142::");
		// 0x61A8 is 25000, which over 1000 gives 25 V.
		decode("0142", "41 42 61 A8"); // 25 V
		GridView gv = page(0);
		SimpleMeter volts = (SimpleMeter) find(gv.getChildAt(0), SimpleMeter.class);
		// w is reused for the rebuilt page below, which relies on both gauges having the same
		// width.
		int w = volts.getWidth();
		// 0..50 over 250 degrees: 25 points straight up
		assertTrue(isRed(draw(volts).getPixel(w / 2, w * 12 / 100)));
		// a range under 50, as the range editor stores it, is drawn over 0..50 too
		Command c = CommandManager.COMMANDS.get("0142");
		String max = c.max;
		// The shared command's max is changed for this check only and restored in finally, so
		// other tests see the original range.
		c.max = "30";
		try {
			// The page is rebuilt so its gauge reads the changed max.
			volts = (SimpleMeter) find(page(0).getChildAt(0), SimpleMeter.class);
			assertTrue(isRed(draw(volts).getPixel(w / 2, w * 12 / 100)));
		} finally {
			c.max = max;
		}
	}

	@Test
	public void pageOneInUsUnitsColoursTheValueByTheMetricBands() {
		prefs("key_mus", "US");
		prefs("key_scene_clinic_1_items", "0105::");
		GridView gv = page(1);
		MyTextView value = (MyTextView) gv.getChildAt(0).findViewById(R.id.commandData);
		decode("0105", "41 05 82"); // 90 °C, within the bands, shown as 194 °F
		// The value is recomputed for US units. If 194 °F were compared with the metric bands it
		// would be above 164 and turn red, so a white result shows the metric 90 is used.
		DecodeFormula.raw2FormatAE("0105", "US");
		Bitmap b = draw(value);
		assertTrue(count(b, Color.WHITE, 0, b.getHeight()) > 50);
		assertEquals(0, count(b, Color.RED, 0, b.getHeight()));
	}
}
