/*
 * A Command describes one request by its code, its command mode and how its result is shown: a
 * result mode, a unit id and optional min/max strings. Static tables hang off the unit id.
 * RESULTUNITS gives the label, UNIT2ICONS the drawable, and METRIC2AE maps a metric unit to its
 * non-metric unit, whose id then keys the conversion formula tables. The factory overloads start
 * from the field defaults and overwrite only what they are given, and cloneCommand copies an
 * existing command. The static flags and dates are shared by every caller, and nothing here sets
 * them.
 */
package com.tallano.clinic;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Date;

public class Command {
	/**
	 * Result modes key RESULTMODES: RESULT_MODE_S and RESULT_MODE_52F give printf-style patterns
	 * ("%s", "%5.2f"), and RESULT_MODE_DATETIME gives a date-time pattern in SimpleDateFormat
	 * letters.
	 */
	public static final int RESULT_MODE_S=1;
	public static final int RESULT_MODE_52F=2;
	public static final int RESULT_MODE_DATETIME=3;
	
	/**
	 * Unit ids fall into three bands: 1–12 for units with no conversion, 100–105 for the
	 * non-metric targets and 1000–1005 for the metric units METRIC2AE converts. Each declared id,
	 * including RESULT_UNIT_UNKOWN, has both a label and an icon entry.
	 */
	public static final int RESULT_UNIT_PERCENT=1;
	public static final int RESULT_UNIT_RPM=2;
	public static final int RESULT_UNIT_O=3;
	public static final int RESULT_UNIT_GS=4;
	public static final int RESULT_UNIT_SEC=5;
	public static final int RESULT_UNIT_V=6;
	public static final int RESULT_UNIT_MIN=7;
	public static final int RESULT_UNIT_LH=8;
	public static final int RESULT_UNIT_NM=9;
	public static final int RESULT_UNIT_TIME=10;
	public static final int RESULT_UNIT_DTC=11;
	public static final int RESULT_UNIT_GPS=12;
	public static final int RESULT_UNIT_C=1000;
	public static final int RESULT_UNIT_KM=1001;
	public static final int RESULT_UNIT_L=1002;
	public static final int RESULT_UNIT_KMH=1003;
	public static final int RESULT_UNIT_KPA=1004;
	public static final int RESULT_UNIT_L100KM=1005;
	
	public static final int RESULT_UNIT_AE_F=100;
	public static final int RESULT_UNIT_AE_MILE=101;
	public static final int RESULT_UNIT_AE_GALLON=102;
	public static final int RESULT_UNIT_AE_MPH=103;
	public static final int RESULT_UNIT_AE_PSI=104;
	public static final int RESULT_UNIT_AE_MPG=105;
	
	/**
	 * This is the default resultUnit; it maps to an empty label and the app logo icon.
	 */
	public static final int RESULT_UNIT_UNKOWN=-1;
	
	/**
	 * PID is the default commandMode for every new Command.
	 */
	public static final int COMMAND_MODE_PID=0x01;
	public static final int COMMAND_MODE_DTC=0x02;
	public static final int COMMAND_MODE_CUSTOM=0x03;
	public static final int COMMAND_MODE_CONNECT=0x04;
	public static final int COMMAND_MODE_GPS=0x05;
	public static final int COMMAND_MODE_TIMER=0x06;
	
	/**
	 * These are plain static fields, so every Command and every caller reads and writes the same
	 * values.
	 */
	public static boolean RUNNING=false;
	public static boolean RUNNING_ENGINE=false;
	public static boolean POWERON=false;
	public static boolean BEYOND100=false;
	
	public static Date POWERON_DATE=null;
	public static Date RUNNING_ENGINE_DATE=null;
	
	/**
	 * The constructor sizes are only starting capacities. RESULTUNITS and UNIT2ICONS each receive
	 * 25 entries and grow past 22.
	 */
	public static final SparseArray<String> RESULTMODES = new SparseArray<String>(3);
	public static final SparseArray<String> RESULTUNITS = new SparseArray<String>(22);
	public static final SparseIntArray METRIC2AE = new SparseIntArray(6);
	public static final SparseIntArray UNIT2ICONS = new SparseIntArray(22);
	public static final SparseArray<String> METRIC2AE_FORMULA_A = new SparseArray<String>(6);
	public static final SparseArray<String> METRIC2AE_FORMULA_E = new SparseArray<String>(6);
	
	/**
	 * cloneCommand copies every instance field except name, a and e, which stay null in the copy.
	 */
	public String code;
	public String name;

	public int sleep = 0;
	public String raw = null;
	public String f = null;
	public String formulaF = null;
	public int commandMode = COMMAND_MODE_PID;
	public int resultMode = RESULT_MODE_S;
	/**
	 * With the default unit, the label lookup gives "" and METRIC2AE has no entry for it.
	 */
	public int resultUnit = RESULT_UNIT_UNKOWN;
	public String min = null;
	public String max = null;
	
	public String a = null;
	public String e = null;
	
	static {
		// Metric to non-metric conversion formulas; ::A:: stands for the metric value
		METRIC2AE_FORMULA_E.put(RESULT_UNIT_AE_F, "9*::A::/5+32");
		METRIC2AE_FORMULA_E.put(RESULT_UNIT_AE_MILE, "::A::*0.6214");
		METRIC2AE_FORMULA_E.put(RESULT_UNIT_AE_GALLON, "::A::/4.5456");
		METRIC2AE_FORMULA_E.put(RESULT_UNIT_AE_MPH, "::A::*0.6214");
		METRIC2AE_FORMULA_E.put(RESULT_UNIT_AE_PSI, "::A::*0.145");
		METRIC2AE_FORMULA_E.put(RESULT_UNIT_AE_MPG, "282.35/::A::");
		
		METRIC2AE_FORMULA_A.put(RESULT_UNIT_AE_F, "9*::A::/5+32");
		METRIC2AE_FORMULA_A.put(RESULT_UNIT_AE_MILE, "::A::*0.6214");
		METRIC2AE_FORMULA_A.put(RESULT_UNIT_AE_GALLON, "::A::/3.7853");
		METRIC2AE_FORMULA_A.put(RESULT_UNIT_AE_MPH, "::A::*0.6214");
		METRIC2AE_FORMULA_A.put(RESULT_UNIT_AE_PSI, "::A::*0.145");
		METRIC2AE_FORMULA_A.put(RESULT_UNIT_AE_MPG, "235.2156/::A::");
		
		// Several units share one drawable, e.g. SEC and MIN both use the stopwatch icon and NM
		// and AE_MPG use the app logo.
		UNIT2ICONS.put(RESULT_UNIT_UNKOWN, R.drawable.app_logo);
		UNIT2ICONS.put(RESULT_UNIT_C, R.drawable.ic_command_temp);
		UNIT2ICONS.put(RESULT_UNIT_PERCENT, R.drawable.ic_command_area);
		UNIT2ICONS.put(RESULT_UNIT_KPA, R.drawable.ic_command_pressure);
		UNIT2ICONS.put(RESULT_UNIT_RPM, R.drawable.ic_command_velocity);
		UNIT2ICONS.put(RESULT_UNIT_KMH, R.drawable.ic_command_speed);
		UNIT2ICONS.put(RESULT_UNIT_O, R.drawable.ic_command_angle);
		UNIT2ICONS.put(RESULT_UNIT_GS, R.drawable.ic_command_flow);
		UNIT2ICONS.put(RESULT_UNIT_SEC, R.drawable.ic_command_stopwatch);
		UNIT2ICONS.put(RESULT_UNIT_KM, R.drawable.ic_command_distance);
		UNIT2ICONS.put(RESULT_UNIT_V, R.drawable.ic_command_power);
		UNIT2ICONS.put(RESULT_UNIT_MIN, R.drawable.ic_command_stopwatch);
		UNIT2ICONS.put(RESULT_UNIT_LH, R.drawable.ic_command_fuelconsumption);
		UNIT2ICONS.put(RESULT_UNIT_NM, R.drawable.app_logo);
		UNIT2ICONS.put(RESULT_UNIT_L100KM, R.drawable.ic_command_fuelconsumption);
		UNIT2ICONS.put(RESULT_UNIT_L, R.drawable.ic_command_liquid);
		
		UNIT2ICONS.put(RESULT_UNIT_AE_F, R.drawable.ic_command_temp);
		UNIT2ICONS.put(RESULT_UNIT_AE_MILE, R.drawable.ic_command_distance);
		UNIT2ICONS.put(RESULT_UNIT_AE_GALLON, R.drawable.ic_command_liquid);
		UNIT2ICONS.put(RESULT_UNIT_AE_MPH, R.drawable.ic_command_velocity);
		UNIT2ICONS.put(RESULT_UNIT_AE_PSI, R.drawable.ic_command_fuelconsumption);
		UNIT2ICONS.put(RESULT_UNIT_AE_MPG, R.drawable.app_logo);
		UNIT2ICONS.put(RESULT_UNIT_TIME, R.drawable.ic_command_time);
		UNIT2ICONS.put(RESULT_UNIT_DTC, R.drawable.ic_command_dtc1);
		UNIT2ICONS.put(RESULT_UNIT_GPS, R.drawable.ic_command_gps);
		
		// Time, DTC and GPS results carry no unit suffix, so their label is empty like the unknown
		// unit's.
		RESULTUNITS.put(RESULT_UNIT_UNKOWN, "");
		RESULTUNITS.put(RESULT_UNIT_C, "°C");
		RESULTUNITS.put(RESULT_UNIT_PERCENT, "%");
		RESULTUNITS.put(RESULT_UNIT_KPA, "kPa");
		RESULTUNITS.put(RESULT_UNIT_RPM, "rpm");
		RESULTUNITS.put(RESULT_UNIT_KMH, "km/h");
		RESULTUNITS.put(RESULT_UNIT_O, "°");
		RESULTUNITS.put(RESULT_UNIT_GS, "g/s");
		RESULTUNITS.put(RESULT_UNIT_SEC, "s");
		RESULTUNITS.put(RESULT_UNIT_KM, "km");
		RESULTUNITS.put(RESULT_UNIT_V, "v");
		RESULTUNITS.put(RESULT_UNIT_MIN, "min");
		RESULTUNITS.put(RESULT_UNIT_LH, "L/h");
		RESULTUNITS.put(RESULT_UNIT_NM, "nM");
		RESULTUNITS.put(RESULT_UNIT_L100KM, "L/100km");
		RESULTUNITS.put(RESULT_UNIT_L, "L");
		
		RESULTUNITS.put(RESULT_UNIT_AE_F, "°F");
		RESULTUNITS.put(RESULT_UNIT_AE_MILE, "mile");
		RESULTUNITS.put(RESULT_UNIT_AE_GALLON, "gal");
		RESULTUNITS.put(RESULT_UNIT_AE_MPH, "mph");
		RESULTUNITS.put(RESULT_UNIT_AE_PSI, "psi");
		RESULTUNITS.put(RESULT_UNIT_AE_MPG, "mpg");
		RESULTUNITS.put(RESULT_UNIT_TIME, "");
		RESULTUNITS.put(RESULT_UNIT_DTC, "");
		RESULTUNITS.put(RESULT_UNIT_GPS, "");
		
		RESULTMODES.put(RESULT_MODE_52F, "%5.2f");
		RESULTMODES.put(RESULT_MODE_S, "%s");
		RESULTMODES.put(RESULT_MODE_DATETIME, "yyyy-MM-dd HH:mm:ss");
		
		// A conversion is a chain of lookups. For RESULT_UNIT_C (1000) this gives RESULT_UNIT_AE_F
		// (100), which keys the label "°F" and the formula "9*::A::/5+32", so 100 °C becomes
		// 9*100/5+32 = 212. For an unmapped unit, SparseIntArray.get returns 0 by default, and no
		// unit uses that id.
		METRIC2AE.put(RESULT_UNIT_C,RESULT_UNIT_AE_F);
		METRIC2AE.put(RESULT_UNIT_KM,RESULT_UNIT_AE_MILE);
		METRIC2AE.put(RESULT_UNIT_L,RESULT_UNIT_AE_GALLON);
		METRIC2AE.put(RESULT_UNIT_KMH,RESULT_UNIT_AE_MPH);
		METRIC2AE.put(RESULT_UNIT_KPA,RESULT_UNIT_AE_PSI);
		METRIC2AE.put(RESULT_UNIT_L100KM,RESULT_UNIT_AE_MPG);
	}
	
	/**
	 * Only code and commandMode are set; everything else keeps its default (sleep 0,
	 * RESULT_MODE_S, RESULT_UNIT_UNKOWN, nulls).
	 */
	public static Command create(String code, int commandMode){
		Command rc = new Command();
		rc.code = code;
		rc.commandMode = commandMode;
		return rc;
	}
	
	/**
	 * The argument order is mode, then unit, then min and max; none of the create overloads sets
	 * sleep.
	 */
	public static Command create(String code, int commandMode, String name, int resultMode, int resultUnit, String min, String max){
		Command rc = new Command();
		rc.code = code;
		rc.resultUnit = resultUnit;
		rc.min = min;
		rc.max = max;
		rc.commandMode = commandMode;
		rc.resultMode = resultMode;
		rc.name = name;
		return rc;
	}
	
	/**
	 * The single int after name is the unit, not the result mode, unlike the five-argument
	 * overload below, so the result mode stays RESULT_MODE_S.
	 */
	public static Command create(String code, int commandMode, String name, int resultUnit){
		Command rc = new Command();
		rc.code = code;
		rc.commandMode = commandMode;
		rc.name = name;
		rc.resultUnit = resultUnit;
		return rc;
	}
	
	public static Command create(String code, int commandMode, String name, int resultMode, int resultUnit){
		Command rc = new Command();
		rc.code = code;
		rc.commandMode = commandMode;
		rc.resultMode = resultMode;
		rc.resultUnit = resultUnit;
		rc.name = name;
		return rc;
	}
	
	/**
	 * formulaF comes before the two int modes.
	 */
	public static Command create(String code, int commandMode,  String name, String formulaF, int resultMode, int resultUnit){
		Command rc = new Command();
		rc.code = code;
		rc.formulaF = formulaF;
		rc.commandMode = commandMode;
		rc.resultMode = resultMode;
		rc.resultUnit = resultUnit;
		rc.name = name;
		return rc;
	}
	
	/**
	 * This is the fullest create overload; it sets everything except sleep, raw, f, a and e.
	 */
	public static Command create(String code,int commandMode, String name, String formulaF, int resultMode, int resultUnit, String min, String max){
		Command rc = new Command();
		rc.code = code;
		rc.formulaF = formulaF;
		rc.min = min;
		rc.max = max;
		rc.commandMode = commandMode;
		rc.resultMode = resultMode;
		rc.resultUnit = resultUnit;
		rc.name = name;
		return rc;
	}
	
	/**
	 * This is the only factory that sets sleep, and it sets no name. Its commandMode comes after
	 * min and max, unlike the create overloads where it is second.
	 */
	public static Command createCommand(String code, int sleep,String formulaF, String min, String max, int commandMode, int resultMode, int resultUnit){
		Command rc = new Command();
		rc.code = code;
		rc.sleep = sleep;
		rc.formulaF = formulaF;
		rc.min = min;
		rc.max = max;
		rc.commandMode = commandMode;
		rc.resultMode = resultMode;
		rc.resultUnit = resultUnit;
		return rc;
	}
	
	/**
	 * A null argument returns null. Otherwise the copy shares the same String objects, which are
	 * immutable, so changing a field on either command later does not affect the other.
	 */
	public static Command cloneCommand(Command clonable){
		Command clonee = null;
		if(null != clonable){
			clonee = new Command();
			clonee.code = clonable.code;
			clonee.sleep = clonable.sleep;
			clonee.raw = clonable.raw;
			clonee.f = clonable.f;
			clonee.formulaF = clonable.formulaF;
			clonee.min = clonable.min;
			clonee.max = clonable.max;
			clonee.commandMode = clonable.commandMode;
			clonee.resultMode = clonable.resultMode;
			clonee.resultUnit = clonable.resultUnit;
		}
		return clonee;
	}
}
