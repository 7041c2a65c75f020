/*
 * Feeds adapter reply strings into the shared command catalogue and checks the formatted text
 * DecodeFormula writes back. The commands are static and shared, so each test first clears every
 * raw and formatted value and the running flag. decode sets a command's raw reply and runs
 * raw2Format on its code, which leaves the result in f. raw2FormatAE fills the other unit systems
 * into a and e.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeFormulaTest {

	@Before
	public void reset() {
		for (Command c : CommandManager.COMMANDS.values()) {
			c.raw = null;
			c.f = null;
		}
		Command.RUNNING = false;
		DecodeFormula.zeroBeforePowerOn();
	}

	private static Command decode(String code, String raw) {
		Command c = CommandManager.COMMANDS.get(code);
		c.raw = raw;
		DecodeFormula.raw2Format(code);
		return c;
	}

	@Test
	public void adapterRepliesBecomeValuesInEachUnitSystem() {
		// The bytes after the 41 0C echo are 1A F8, which is 6904 as one 16-bit value, and 6904 /
		// 4 = 1726.0.
		assertEquals("1726.0", decode("010C", "41 0C 1A F8").f);
		// 7B is 123, and 123 - 40 = 83.0. Both other unit systems give 83 * 1.8 + 32 = 181.4.
		Command coolant = decode("0105", "41 05 7B");
		assertEquals("83.0", coolant.f);
		DecodeFormula.raw2FormatAE("0105", "US");
		DecodeFormula.raw2FormatAE("0105", "British");
		assertEquals("181.4", coolant.a);
		assertEquals("181.4", coolant.e);

		// a negative metric value goes through the conversion formula as a unary minus
		Command cold = decode("0105", "41 05 00");
		assertEquals("-40.0", cold.f);
		DecodeFormula.raw2FormatAE("0105", "US");
		assertEquals(DecodeFormula.OBDCOMMAND_ZERO, cold.a);

		// formulas with spaces and brackets: (0 - 128) * 100 / 128
		assertEquals("-100.00", decode("012D", "41 2D 00").f);
	}

	@Test
	public void troubleCodeFramesBecomeCodes() throws Exception {
		// After the 43 header each code takes two bytes: 01 33 becomes P0133, and 00 00 pairs are
		// padding that add nothing.
		assertEquals("P0133 ", decode("03", "43 01 33 00 00 00 00").f);
		// The second pair, 43 00, is read as a code and not as a header. 0x43's top two bits, 01,
		// give C, the next two give 0, then 3 and 00, so C0300.
		assertEquals("P0133 C0300 ", decode("03", "43 01 33 43 00 00 00").f);
		// a full frame holds three codes, and the next frame its own header
		assertEquals("P0133 P0134 P0135 P0136 ", decode("03", "43 01 33 01 34 01 35 43 01 36 00 00 00 00").f);
		// a reply cut short after a code ends the list instead of looping
		Thread cut = new Thread(() -> decode("03", "43 01 33 0"));
		cut.setDaemon(true);
		cut.start();
		cut.join(5000);
		assertEquals("P0133 ", CommandManager.COMMANDS.get("03").f);
		// A frame of only zero pairs gives the ZERO marker, not an empty list.
		assertEquals(DecodeFormula.OBDCOMMAND_ZERO, decode("03", "43 00 00 00 00 00 00").f);
	}

	@Test
	public void undecodableRepliesShowNoData() {
		// Too few data bytes for a two-byte value, no data bytes at all, and non-hex text each
		// give the NODATA marker.
		assertEquals(DecodeFormula.OBDCOMMAND_NODATA, decode("010C", "41 0C 1A").f);
		assertEquals(DecodeFormula.OBDCOMMAND_NODATA, decode("010D", "41 0D").f);
		assertEquals(DecodeFormula.OBDCOMMAND_NODATA, decode("0105", "41 05 ZZ").f);
	}

	@Test
	public void everyCatalogueFormulaGivesAValue() {
		for (Map.Entry<String, Command> e : CommandManager.COMMANDS.entrySet()) {
			Command c = e.getValue();
			// Only PID-mode commands with a metric formula are tried. substring(2) drops the mode
			// digits, so 0132 gets the reply 41 32 80 40 20 10.
			if (c.commandMode == Command.COMMAND_MODE_PID && c.formulaF != null) {
				String f = decode(e.getKey(), "41 " + e.getKey().substring(2) + " 80 40 20 10").f;
				assertNotEquals(e.getKey() + " " + c.formulaF, DecodeFormula.OBDCOMMAND_NODATA, f);
			}
		}
		// The loop leaves each decode's result in f. For 0132, 80 40 is 32832, and 32832 / 4 =
		// 8208.00.
		assertEquals("8208.00", CommandManager.COMMANDS.get("0132").f);
	}

	@Test
	public void computedItemsFollowThePolledOnes() throws Exception {
		Command.RUNNING = true;
		// Speed 64, which is 100, and air flow 03 E8, which is 1000, are decoded first because
		// INSTANTFUEL is given no raw and is computed from them.
		decode("010D", "41 0D 64");
		decode("0110", "41 10 03 E8");
		assertEquals(" 3.54", decode("INSTANTFUEL", null).f);

		Command distance = decode("TOTALDISTANCE", "10");
		Command fuel = decode("TOTALFUEL", "90700");
		// TOTALTIME is formatted once, then again after a real 40 ms pause, with distance and fuel
		// formatted in between.
		DecodeFormula.raw2Format("TOTALTIME");
		Thread.sleep(40);
		DecodeFormula.raw2Format("TOTALDISTANCE");
		DecodeFormula.raw2Format("TOTALFUEL");
		DecodeFormula.raw2Format("TOTALTIME");
		assertEquals("10.00", distance.f);
		assertEquals(" 1.00", fuel.f);
		// The averages get a null raw and are computed from the totals: fuel 1.00 over distance
		// 10.00 yields 10.00.
		assertEquals("10.00", decode("AVERAGEFUEL", null).f);

		// A TOTALTIME raw of 3600000, which is one hour if counted in milliseconds, together with
		// distance 10 makes AVERAGESPEED 10.00.
		CommandManager.COMMANDS.get("TOTALTIME").raw = "3600000";
		assertEquals("10.00", decode("AVERAGESPEED", null).f);
	}
}
