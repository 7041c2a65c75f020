/*
 * Holds the command tables the rest of the app reads. The static block builds them once. COMMANDS
 * gets one Command per adapter AT command, per OBD trouble-code or PID request, and per computed,
 * timer or location value. SELECTCOMMANDS and COMPUTECOMMANDS list codes from it, and COMMANDRYGS
 * gives six codes their colour bands. The makeup methods turn database cursor rows into entries
 * for the per-vehicle maps. changeAuto then aims the CURRENT_ fields at one vehicle and scene,
 * using whatever is loaded when it runs. RequestCommands built here read COMMANDS on every format
 * call.
 */
package com.tallano.clinic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static registries describing OBD/ELM327 commands; everything but the per-vehicle maps is filled
 * once in the static block, and the maps are plain HashMaps, so they are only safe to read
 * concurrently as long as nothing writes to them after class load.
 */
public class CommandManager{
	
	/**
	 * Every command known to the app, keyed by the code that getFormatData, CommandTextAdapter and
	 * the code lists here look it up by. The key equals the text given to Command.create, except
	 * for ATSPA0 and ATSTFF, whose created text has a space.
	 */
	public static final Map<String, Command> COMMANDS = new HashMap<String, Command>();
	
	/**
	 * Colour band bounds as createRYG rows, keyed by command code. Only the six codes put in the
	 * static block have one, so a lookup for any other code gets null.
	 */
	public static final Map<String, ContentValues> COMMANDRYGS = new HashMap<String, ContentValues>();
	
	/**
	 * The ten computed trip-value codes. The static block fills every slot, and each code also has
	 * a COMMANDS entry.
	 */
	public static final String[] COMPUTECOMMANDS = new String[10];
	
	/**
	 * Every code in COMMANDS that is not a connect-mode command, 67 in all. The length is fixed,
	 * so adding a command here means raising it; a write past index 66 would throw during class
	 * initialisation.
	 */
	public static final String[] SELECTCOMMANDS = new String[67];
	
	/**
	 * Each vehicle's commands (asc_command rows) by command code, under its locale plus auto code;
	 * PreferencesActivity loads them.
	 */
	public static final Map<String, Map<String, RequestCommand>> AUTOCOMMANDS = new HashMap<String, Map<String, RequestCommand>>();
	
	/**
	 * Each vehicle's scenes (asc_command_scene rows, in type and seq order) by scene code, under its
	 * auto code.
	 */
	public static final Map<String, Map<String, List<ContentValues>>> SCENES = new HashMap<String, Map<String, List<ContentValues>>>();
	
	/**
	 * Each vehicle's trouble codes (asc_troublecode rows) by code, under its locale plus auto code.
	 */
	public static final Map<String, Map<String, ContentValues>> TROUBLECODES = new HashMap<String, Map<String, ContentValues>>();
	
	/**
	 * The current vehicle's part of the three maps above, set by changeAuto, and the codes its
	 * current scene polls (models) and shows (views).
	 */
	public static Map<String, RequestCommand> CURRENT_COMMANDS = new HashMap<String, RequestCommand>();
	public static Map<String, ContentValues> CURRENT_TROUBLECODES = new HashMap<String, ContentValues>();
	public static Map<String, List<ContentValues>> CURRENT_SCENES = new HashMap<String, List<ContentValues>>();
	public static List<String> CURRENT_SCENE_MODELS = new ArrayList<String>();
	public static List<String> CURRENT_SCENE_VIEWS = new ArrayList<String>();
	
	/**
	 * Points the CURRENT_ members at what is loaded for the vehicle; one not loaded has nothing.
	 */
	public static void changeAuto(String auto, String scene) {
		// Commands and trouble codes are found by locale plus auto code, scenes by auto code
		// alone. For example, a locale of "en" and auto "A1" give idx "enA1", while scenes are
		// looked up under "A1". Calling this again after a locale change therefore switches only
		// the first two maps.
		String idx = LocaleManager.getLocale() + auto;
		// When the key exists, the CURRENT_ field refers to the very map held in the registry, so
		// later writes through either are seen by both. When it does not, a fresh empty map keeps
		// the field from being null.
		CURRENT_COMMANDS = AUTOCOMMANDS.containsKey(idx) ? AUTOCOMMANDS.get(idx) : new HashMap<String, RequestCommand>();
		CURRENT_TROUBLECODES = TROUBLECODES.containsKey(idx) ? TROUBLECODES.get(idx) : new HashMap<String, ContentValues>();
		CURRENT_SCENES = SCENES.containsKey(auto) ? SCENES.get(auto) : new HashMap<String, List<ContentValues>>();
		// New lists rather than clear(), so a caller still holding the previous scene's lists
		// keeps their contents.
		CURRENT_SCENE_MODELS = new ArrayList<String>();
		CURRENT_SCENE_VIEWS = new ArrayList<String>();
		// A scene code with no rows, or a vehicle with no scenes at all, leaves both lists empty.
		List<ContentValues> rows = CURRENT_SCENES.get(scene);
		// Rows keep the order they were loaded in, so both lists follow that order. A row whose
		// type matches neither constant is skipped.
		for (int i = 0; rows != null && i < rows.size(); i++) {
			String type = rows.get(i).getAsString("type");
			if (Constant.SCENE_TYPE_MODEL.equals(type))
				CURRENT_SCENE_MODELS.add(rows.get(i).getAsString("command_code"));
			else if (Constant.SCENE_TYPE_VIEW.equals(type))
				CURRENT_SCENE_VIEWS.add(rows.get(i).getAsString("command_code"));
		}
	}
	
	/**
	 * A vehicle's command from its asc_command row; its data is the live value the link decodes
	 * into COMMANDS under the same code, with its unit, as "value unit".
	 */
	public static RequestCommand makeupRequestCommand(Cursor c) {
		// The cursor must already be positioned on a row. Every column of that row is copied and
		// becomes the command's base info.
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		// Read once and captured by the anonymous subclass, so later edits to the base info do not
		// change which COMMANDS entry is consulted. A row without a code column gives null here;
		// getFormatData then finds no live Command and falls back.
		final String code = cv.getAsString("code");
		RequestCommand rc = new RequestCommand() {
			@Override
			public String getFormatData() {
				// Looked up on every call rather than once, so the text tracks the latest Command
				// stored under this code.
				Command live = COMMANDS.get(code);
				// With no Command under this code, or one whose f is still null, the base class's
				// format is returned instead.
				if (live == null || live.f == null)
					return super.getFormatData();
				// f is trimmed and joined to the unit label by one space. For example, f " 1726.0
				// " with a unit labelled rpm gives "1726.0 rpm".
				return live.f.trim() + " " + Command.RESULTUNITS.get(live.resultUnit);
			}
		};
		// The base info keeps the whole row; code and type are also set from that same row.
		rc.setBaseInfo(cv);
		rc.setCode(code);
		rc.setType(cv.getAsString("type"));
		return rc;
	}
	
	/** The cursor's asc_command_scene row. */
	public static ContentValues makeupCommandScene(Cursor c) {
		// A new ContentValues per call, so rows gathered into scene lists never share one object.
		// The cursor must be on a row.
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		return cv;
	}
	
	/** The cursor's asc_troublecode row. */
	public static ContentValues makeupTroubleCode(Cursor c) {
		// Same copy as makeupCommandScene: every column of the current row is kept.
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		return cv;
	}
	
	
	/**
	 * Bounds run from min through red_min, yellow_min, yellow_max and red_max to max, stored as
	 * given without parsing or checks. For example, the 0105 row below ascends -40, 20, 40, 60,
	 * 80, 215. The 010C row repeats 0.0 three times, so its lower bands have no width.
	 */
	public static ContentValues createRYG(String code, String min, String min_r, String min_y, String max_y, String max_r, String max){
		ContentValues tmp = new ContentValues();
		tmp.put("command_code", code);
		tmp.put("min", min);
		tmp.put("red_min", min_r);
		tmp.put("yellow_min", min_y);
		tmp.put("yellow_max", max_y);
		tmp.put("red_max", max_r);
		tmp.put("max", max);
		return tmp;
	}
	
	
	static {
		
		// Holds the same codes, in the same order, as SELECTCOMMANDS slots 0 to 11 with 0130 and
		// 0144 taken out.
		COMPUTECOMMANDS[0] = "INSTANTFUEL";
		COMPUTECOMMANDS[1] = "BEGINTIME";
		COMPUTECOMMANDS[2] = "ENDTIME";
		COMPUTECOMMANDS[3] = "AVERAGEFUEL";
		COMPUTECOMMANDS[4] = "AVERAGESPEED";
		COMPUTECOMMANDS[5] = "TOTALFUEL";
		COMPUTECOMMANDS[6] = "TOTALDISTANCE";
		COMPUTECOMMANDS[7] = "TOTALTIME";
		COMPUTECOMMANDS[8] = "PARKINGTIME";
		COMPUTECOMMANDS[9] = "PARKINGFUEL";
		
		
		// Each row's min and max equal the range given to the same code's Command further down.
		// For 0105 that is -40.0 to 215.0; for 010C it is 0.0 to 16383.75.
		COMMANDRYGS.put("0105", CommandManager.createRYG("0105", "-40.0", "20", "40", "60", "80", "215.0"));
		COMMANDRYGS.put("010C", CommandManager.createRYG("010C", "0.0", "0.0", "0.0", "20", "30", "16383.75"));
		COMMANDRYGS.put("010D", CommandManager.createRYG("010D", "0.0", "2.0", "8.0", "48.0", "72.0", "250.0"));
		COMMANDRYGS.put("INSTANTFUEL", CommandManager.createRYG("INSTANTFUEL", "0.0", "0.0", "0.0", "13.0", "20.0", "100.0"));
		COMMANDRYGS.put("AVERAGEFUEL", CommandManager.createRYG("AVERAGEFUEL", "0.0", "0.0", "0.0", "13.0", "20.0", "100.0"));
		COMMANDRYGS.put("AVERAGESPEED", CommandManager.createRYG("AVERAGESPEED", "0.0", "1.0", "4.0", "24.0", "36.0", "500.0"));
		
		
		// Connect-mode entries take only a code and a mode: no name, formula, unit or range.
		COMMANDS.put("0100", Command.create("0100", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("0902", Command.create("0902", Command.COMMAND_MODE_CONNECT));
		
		COMMANDS.put("ATZ", Command.create("ATZ", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATE1", Command.create("ATE1", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATI", Command.create("ATI", Command.COMMAND_MODE_CONNECT));
		// Looked up as ATSPA0 but created with the text "ATSP A0". Likewise, ATSTFF below is
		// created as "ATST FF".
		COMMANDS.put("ATSPA0", Command.create("ATSP A0", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATSTFF", Command.create("ATST FF", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATM0", Command.create("ATM0", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATD", Command.create("ATD", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATWS", Command.create("ATWS", Command.COMMAND_MODE_CONNECT));
		COMMANDS.put("ATKW0", Command.create("ATKW0", Command.COMMAND_MODE_CONNECT));		
		
		
		COMMANDS.put("ATPC", Command.create("ATPC", Command.COMMAND_MODE_CONNECT));
		
		
		COMMANDS.put("0902", Command.create("0902", Command.COMMAND_MODE_CONNECT));
		
		
		// Trouble-code and status requests take a name, a result mode and the DTC unit, but no
		// formula or range.
		COMMANDS.put("03", Command.create("03", Command.COMMAND_MODE_DTC, "Trouble Codes", Command.RESULT_MODE_S, Command.RESULT_UNIT_DTC));
		
		COMMANDS.put("0141", Command.create("0141", Command.COMMAND_MODE_DTC, "Monitor Status#2", Command.RESULT_MODE_S, Command.RESULT_UNIT_DTC));
		
		COMMANDS.put("0101", Command.create("0101", Command.COMMAND_MODE_DTC, "Monitor Status#1", Command.RESULT_MODE_S, Command.RESULT_UNIT_DTC));
		
		COMMANDS.put("0202", Command.create("0202", Command.COMMAND_MODE_DTC, "Freeze Frame DTC", Command.RESULT_MODE_S, Command.RESULT_UNIT_DTC));
		
		COMMANDS.put("0102", Command.create("0102", Command.COMMAND_MODE_DTC, "Freeze DTC", Command.RESULT_MODE_S, Command.RESULT_UNIT_DTC));
		
		COMMANDS.put("0103", Command.create("0103", Command.COMMAND_MODE_DTC, "Fuel Sys. Status", Command.RESULT_MODE_S, Command.RESULT_UNIT_DTC));
		
		// PID entries add a formula and a range. ::A:: and ::B:: in the formula stand for response
		// bytes, and the last two strings span what the formula yields for bytes 0 to 255. Here
		// A=255 gives 255*100/255 = 100.0.
		COMMANDS.put("0104", Command.create("0104", Command.COMMAND_MODE_PID,"Engine Load", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("0105", Command.create("0105", Command.COMMAND_MODE_PID, "Coolant Temp.", "::A::-40", Command.RESULT_MODE_S, Command.RESULT_UNIT_C, "-40.0", "215.0"));
		
		// A signed percentage centred on byte 128. A=0 gives -100.0, A=128 gives 0, and A=255
		// gives 127*100/128 ≈ 99.22, the range used on all four fuel trim rows.
		COMMANDS.put("0106", Command.create("0106", Command.COMMAND_MODE_PID, "Shortterm Fuel#1", "(::A::-128)*100/128", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-100.0", "99.22"));
		
		COMMANDS.put("0107", Command.create("0107", Command.COMMAND_MODE_PID, "Longterm Fuel#1", "(::A::-128)*100/128", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-100.0", "99.22"));
		
		COMMANDS.put("0108", Command.create("0108", Command.COMMAND_MODE_PID, "Shortterm Fuel#2", "(::A::-128)*100/128", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-100.0", "99.22"));
		
		COMMANDS.put("0109", Command.create("0109", Command.COMMAND_MODE_PID, "Longterm Fuel#2", "(::A::-128)*100/128", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-100.0", "99.22"));
		
		COMMANDS.put("010A", Command.create("010A", Command.COMMAND_MODE_PID, "Fuel Pressure", "::A::*3", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KPA, "0.0", "765.0"));
		
		COMMANDS.put("010B", Command.create("010B", Command.COMMAND_MODE_PID, "Intake Pressure", "::A::", Command.RESULT_MODE_S, Command.RESULT_UNIT_KPA, "0.0", "255.0"));
		
		// A two-byte value divided by four. A=0x1A, B=0xF8 gives (26*256+248)/4.0 = 1726.0, and
		// A=B=255 gives 65535/4 = 16383.75, the max here and in the 010C band.
		COMMANDS.put("010C", Command.create("010C", Command.COMMAND_MODE_PID,"Engine RPM", "(::A::*256+::B::)/4.0", Command.RESULT_MODE_S, Command.RESULT_UNIT_RPM, "0.0", "16383.75"));
		
		COMMANDS.put("010D", Command.create("010D", Command.COMMAND_MODE_PID,"Auto Speed", "::A::", Command.RESULT_MODE_S, Command.RESULT_UNIT_KMH, "0.0", "250.0"));
		
		// A=0 gives -64.0 and A=255 gives 255/2-64 = 63.5.
		COMMANDS.put("010E", Command.create("010E", Command.COMMAND_MODE_PID,"Timing Advance", "::A::/2-64", Command.RESULT_MODE_S, Command.RESULT_UNIT_O, "-64.0", "63.5"));
		
		COMMANDS.put("010F", Command.create("010F", Command.COMMAND_MODE_PID,"Air Temp.", "::A::-40", Command.RESULT_MODE_S, Command.RESULT_UNIT_C, "-40.0", "215.0"));
		
		// A=B=255 gives 65535/100 = 655.35.
		COMMANDS.put("0110", Command.create("0110", Command.COMMAND_MODE_PID,"Air Flow Rate", "(::A::*256+::B::)/100", Command.RESULT_MODE_S, Command.RESULT_UNIT_GS, "0.0", "655.35"));
		
		COMMANDS.put("0111", Command.create("0111", Command.COMMAND_MODE_PID,"Throttle Position", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("011F", Command.create("011F", Command.COMMAND_MODE_PID,"Run Time", "::A::*256+::B::", Command.RESULT_MODE_S, Command.RESULT_UNIT_SEC, "0.0", "65535.0"));
		
		COMMANDS.put("0131", Command.create("0131", Command.COMMAND_MODE_PID,"Traveled Distance(DTC)", "(::A::*256)+::B::", Command.RESULT_MODE_S, Command.RESULT_UNIT_KM, "0.0", "65535.0"));
		
		COMMANDS.put("0121", Command.create("0121", Command.COMMAND_MODE_PID, "Traveled Distance(MIL)", "::A::*256+::B::", Command.RESULT_MODE_S, Command.RESULT_UNIT_KM, "0.0", "65535.0"));
		
		COMMANDS.put("0122", Command.create("0122", Command.COMMAND_MODE_PID,"Fuel Rail Pressure#1", "((::A::*256)+::B::)*0.079", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KPA, "0.0", "5177.265"));
		
		COMMANDS.put("0123", Command.create("0123", Command.COMMAND_MODE_PID,"Fuel Rail Pressure#2", "((::A::*256)+::B::)*10", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KPA, "0.0", "655350.0"));
		
		COMMANDS.put("012C", Command.create("012C", Command.COMMAND_MODE_PID,"Commanded EGR", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("012D", Command.create("012D", Command.COMMAND_MODE_PID,"EGR Error", "(::A::-128) * 100 /128", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-100.0", "99.22"));
		
		COMMANDS.put("012E", Command.create("012E", Command.COMMAND_MODE_PID,"Evaporative Purge", "100*::A::/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("012F", Command.create("012F", Command.COMMAND_MODE_PID,"Fuel Level Input", "100*::A::/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("0132", Command.create("0132",  Command.COMMAND_MODE_PID,"Evap. System Vapor Pressure", "((::A::*256)+::B::)/4", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KPA, "0.0", "655350.0"));
		
		COMMANDS.put("0133", Command.create("0133", Command.COMMAND_MODE_PID,  "Barometric Pressure", "::A::", Command.RESULT_MODE_S, Command.RESULT_UNIT_KPA, "0.0", "255.0"));
		
		// A=B=0 gives -40.0 and A=B=255 gives 65535/10-40 = 6513.5.
		COMMANDS.put("013C", Command.create("013C",  Command.COMMAND_MODE_PID, "Catalyst Temp.", "(::A::*256+::B::)/10-40", Command.RESULT_MODE_S, Command.RESULT_UNIT_C, "-40.0", "6513.5"));
		
		COMMANDS.put("0142", Command.create("0142",  Command.COMMAND_MODE_PID, "Module Voltage", "(::A::*256+::B::)/1000", Command.RESULT_MODE_S, Command.RESULT_UNIT_V, "0.0", "65.535"));
		
		// A=B=255 gives 65535*100/255 = 25700.0, the max given.
		COMMANDS.put("0143", Command.create("0143", Command.COMMAND_MODE_PID,  "Absolute Load", "(::A::*256+::B::)*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "25700.0"));
		
		COMMANDS.put("0145", Command.create("0145", Command.COMMAND_MODE_PID,  "Throttle Position", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("0146", Command.create("0146", Command.COMMAND_MODE_PID,  "Ambient Temp.", "::A::-40", Command.RESULT_MODE_S, Command.RESULT_UNIT_C, "-40.0", "215.0"));
		
		COMMANDS.put("0147", Command.create("0147", Command.COMMAND_MODE_PID,  "Throttle Position#B", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("0149", Command.create("0149", Command.COMMAND_MODE_PID,  "Pedal Position#D", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("014A", Command.create("014A", Command.COMMAND_MODE_PID,  "Pedal Position#E", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("014C", Command.create("014C", Command.COMMAND_MODE_PID,  "Throttle Actuator", "::A::*100/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("014D", Command.create("014D", Command.COMMAND_MODE_PID,  "Time run with MIL on", "(::A::*256)+::B::", Command.RESULT_MODE_52F, Command.RESULT_UNIT_MIN, "0.0", "65535.0"));
		
		COMMANDS.put("014E", Command.create("014E", Command.COMMAND_MODE_PID,  "Time since DTC cleared", "(::A::*256)+::B::", Command.RESULT_MODE_52F, Command.RESULT_UNIT_MIN, "0.0", "65535.0"));

		COMMANDS.put("0150", Command.create("0150", Command.COMMAND_MODE_PID,  "Air Flow Rate(Max)", "::A::*10", Command.RESULT_MODE_52F, Command.RESULT_UNIT_GS, "0.0", "2550.0"));

		COMMANDS.put("0152", Command.create("0152", Command.COMMAND_MODE_PID,  "Ethanol Fuel", "(::A::*100)/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("0159", Command.create("0159", Command.COMMAND_MODE_PID,  "Fuel Rail Pressure(Abs)", "((::A::*256)+::B::)*10", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KPA, "0.0", "655350.0"));

		COMMANDS.put("015A", Command.create("015A", Command.COMMAND_MODE_PID,  "Accelerator Pedal Position#1", "(::A::*100)/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));

		COMMANDS.put("015B", Command.create("015B", Command.COMMAND_MODE_PID,  "Hybrid Battery Pack", "(::A::*100)/255", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "0.0", "100.0"));
		
		COMMANDS.put("015C", Command.create("015C", Command.COMMAND_MODE_PID,  "Engine Oil Temp.", "::A::-40", Command.RESULT_MODE_S, Command.RESULT_UNIT_C, "-40.0", "210.0"));
		
		// Offset by 26880 before dividing by 128. A=B=0 gives -26880/128 = -210.0, and A=B=255
		// gives 38655/128 ≈ 301.992.
		COMMANDS.put("015D", Command.create("015D", Command.COMMAND_MODE_PID,  "Fuel Injection Timing", "(((::A::*256)+::B::)-26880)/128", Command.RESULT_MODE_52F, Command.RESULT_UNIT_O, "-210.0", "301.992"));
		
		COMMANDS.put("015E", Command.create("015E", Command.COMMAND_MODE_PID,  "Engine Fuel Rate", "((::A::*256)+::B::)*0.05", Command.RESULT_MODE_52F, Command.RESULT_UNIT_LH, "0.0", "3212.75"));

		COMMANDS.put("0161", Command.create("0161", Command.COMMAND_MODE_PID,  "Driver's Demand Engine", "::A::-125", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-125.0", "125.0"));
		
		COMMANDS.put("0162", Command.create("0162", Command.COMMAND_MODE_PID,  "Actual Engine", "::A::-125", Command.RESULT_MODE_52F, Command.RESULT_UNIT_PERCENT, "-125.0", "125.0"));		
		
		COMMANDS.put("0163", Command.create("0163", Command.COMMAND_MODE_PID,  "Engine Reference Torque", "(::A::*256)+::B::", Command.RESULT_MODE_52F, Command.RESULT_UNIT_NM, "0.0", "65535.0"));
		
		
		
		
		//S-commands
		
		COMMANDS.put("INSTANTFUEL", Command.create("INSTANTFUEL", Command.COMMAND_MODE_CUSTOM, "Instant Fuel", "35.4013*::0110::/::010D::", Command.RESULT_MODE_52F, Command.RESULT_UNIT_L100KM, "0.0", "100.0"));
		
		// Timer entries take a name, a result mode and a unit, but no formula or range.
		COMMANDS.put("BEGINTIME", Command.create("BEGINTIME", Command.COMMAND_MODE_TIMER, "Begin Time", Command.RESULT_MODE_DATETIME, Command.RESULT_UNIT_TIME));
		
		COMMANDS.put("ENDTIME", Command.create("ENDTIME", Command.COMMAND_MODE_TIMER, "End Time", Command.RESULT_MODE_DATETIME, Command.RESULT_UNIT_TIME));
		
		COMMANDS.put("0130", Command.create("0130", Command.COMMAND_MODE_PID, "Warm_ups", "::A::", Command.RESULT_MODE_S, Command.RESULT_UNIT_UNKOWN, "0.0", "255.0"));
		
		// A=B=255 gives 65535/32768, just under the 2.0 max.
		COMMANDS.put("0144", Command.create("0144", Command.COMMAND_MODE_PID, "Equivalence Ratio", "(::A::*256+::B::)/32768", Command.RESULT_MODE_S, Command.RESULT_UNIT_UNKOWN, "0.0", "2.0"));
		
		// These computed entries have no formula string. They still carry a name, result mode,
		// unit and a range, which for these two matches their COMMANDRYGS band.
		COMMANDS.put("AVERAGEFUEL", Command.create("AVERAGEFUEL", Command.COMMAND_MODE_CUSTOM, "Average Fuel", Command.RESULT_MODE_52F, Command.RESULT_UNIT_L100KM, "0.0", "100.0"));
		
		COMMANDS.put("AVERAGESPEED", Command.create("AVERAGESPEED", Command.COMMAND_MODE_CUSTOM, "Average Speed", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KMH, "0.0", "500.0"));
		
		// The formula names another command's code between :: markers instead of a byte, here
		// 0110. INSTANTFUEL above uses 0110 and 010D the same way: values of 10 and 50 give
		// 35.4013*10/50 ≈ 7.08.
		COMMANDS.put("TOTALFUEL", Command.create("TOTALFUEL", Command.COMMAND_MODE_CUSTOM, "Total Fuel", "::0110::", Command.RESULT_MODE_52F, Command.RESULT_UNIT_L));
		
		COMMANDS.put("TOTALDISTANCE", Command.create("TOTALDISTANCE", Command.COMMAND_MODE_CUSTOM, "Total Miles", "::010D::", Command.RESULT_MODE_52F, Command.RESULT_UNIT_KM));
		
		COMMANDS.put("TOTALTIME", Command.create("TOTALTIME", Command.COMMAND_MODE_CUSTOM, "Total Time", Command.RESULT_MODE_S, Command.RESULT_UNIT_SEC));
		
		COMMANDS.put("PARKINGTIME", Command.create("PARKINGTIME", Command.COMMAND_MODE_CUSTOM, "Parking Time", Command.RESULT_MODE_S, Command.RESULT_UNIT_SEC));
		
		COMMANDS.put("PARKINGFUEL", Command.create("PARKINGFUEL", Command.COMMAND_MODE_CUSTOM, "Parking Fuel", Command.RESULT_MODE_52F, Command.RESULT_UNIT_L));
		
		// Location entries take only a name and the GPS unit after the mode.
		COMMANDS.put("BEGINLOCATION", Command.create("BEGINLOCATION", Command.COMMAND_MODE_GPS, "Begin Location", Command.RESULT_UNIT_GPS));
		
		COMMANDS.put("ENDLOCATION", Command.create("ENDLOCATION", Command.COMMAND_MODE_GPS, "End Location", Command.RESULT_UNIT_GPS));
		
		
		// Slots 0 to 13 hold the computed, timer, two PID and location codes. Slots 14 to 19 hold
		// the six trouble-code and status requests. Slots 20 to 66 hold the remaining PIDs, in the
		// order they are put into COMMANDS.
		SELECTCOMMANDS[0] = "INSTANTFUEL";
		SELECTCOMMANDS[1] = "BEGINTIME";
		SELECTCOMMANDS[2] = "ENDTIME";
		SELECTCOMMANDS[3] = "0130";
		SELECTCOMMANDS[4] = "0144";
		SELECTCOMMANDS[5] = "AVERAGEFUEL";
		SELECTCOMMANDS[6] = "AVERAGESPEED";
		SELECTCOMMANDS[7] = "TOTALFUEL";
		SELECTCOMMANDS[8] = "TOTALDISTANCE";
		SELECTCOMMANDS[9] = "TOTALTIME";
		SELECTCOMMANDS[10] = "PARKINGTIME";
		SELECTCOMMANDS[11] = "PARKINGFUEL";
		SELECTCOMMANDS[12] = "BEGINLOCATION";
		SELECTCOMMANDS[13] = "ENDLOCATION";
		
		SELECTCOMMANDS[14] = "03";
		SELECTCOMMANDS[15] = "0141";
		SELECTCOMMANDS[16] = "0101";
		SELECTCOMMANDS[17] = "0202";
		SELECTCOMMANDS[18] = "0102";
		SELECTCOMMANDS[19] = "0103";
		SELECTCOMMANDS[20] = "0104";
		SELECTCOMMANDS[21] = "0105";
		SELECTCOMMANDS[22] = "0106";
		SELECTCOMMANDS[23] = "0107";
		SELECTCOMMANDS[24] = "0108";
		SELECTCOMMANDS[25] = "0109";
		SELECTCOMMANDS[26] = "010A";
		SELECTCOMMANDS[27] = "010B";
		SELECTCOMMANDS[28] = "010C";
		SELECTCOMMANDS[29] = "010D";
		SELECTCOMMANDS[30] = "010E";
		SELECTCOMMANDS[31] = "010F";
		SELECTCOMMANDS[32] = "0110";
		SELECTCOMMANDS[33] = "0111";
		SELECTCOMMANDS[34] = "011F";
		SELECTCOMMANDS[35] = "0131";
		SELECTCOMMANDS[36] = "0121";
		SELECTCOMMANDS[37] = "0122";
		SELECTCOMMANDS[38] = "0123";
		SELECTCOMMANDS[39] = "012C";
		SELECTCOMMANDS[40] = "012D";
		SELECTCOMMANDS[41] = "012E";
		SELECTCOMMANDS[42] = "012F";
		SELECTCOMMANDS[43] = "0132";
		SELECTCOMMANDS[44] = "0133";
		SELECTCOMMANDS[45] = "013C";
		SELECTCOMMANDS[46] = "0142";
		SELECTCOMMANDS[47] = "0143";
		SELECTCOMMANDS[48] = "0145";
		SELECTCOMMANDS[49] = "0146";
		SELECTCOMMANDS[50] = "0147";
		SELECTCOMMANDS[51] = "0149";
		SELECTCOMMANDS[52] = "014A";
		SELECTCOMMANDS[53] = "014C";
		SELECTCOMMANDS[54] = "014D";
		SELECTCOMMANDS[55] = "014E";
		SELECTCOMMANDS[56] = "0150";
		SELECTCOMMANDS[57] = "0152";
		SELECTCOMMANDS[58] = "0159";
		SELECTCOMMANDS[59] = "015A";
		SELECTCOMMANDS[60] = "015B";
		SELECTCOMMANDS[61] = "015C";
		SELECTCOMMANDS[62] = "015D";
		SELECTCOMMANDS[63] = "015E";
		SELECTCOMMANDS[64] = "0161";
		SELECTCOMMANDS[65] = "0162";
		SELECTCOMMANDS[66] = "0163";
		
	}
}
