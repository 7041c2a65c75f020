/*
 * Holds the app-wide codes and keys used across the screens, together with a small null-or-empty
 * string check. Request-type, data-type, icon-type, scene and log-type codes are numeric strings.
 * The rest are intent and preference keys, menu item ids, and cost period and cost type numbers.
 */
package com.tallano.clinic;

import android.view.Menu;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	
	public final static int OPTIONACTIVITY = 1;
	
	public final static int ALARM_PROMPT = 10;
	
	/**
	 * Filled once by the static block below: 0 maps to "1" and 1 maps to "2".
	 */
	public final static Map<Integer, String> AUTOMAP = new HashMap<Integer, String>();
    
    /**
     * OptionActivity stores this code for the unknown-vehicle choice and also uses it as the
     * default "key_vehicles" preference value.
     */
    public final static String AUTO_UNKOWN = "-1";
    
    static {
    	AUTOMAP.put(0, "1");
    	AUTOMAP.put(1, "2");
    }
    
    /**
     * Returns true for null or a zero-length string; a string made only of spaces counts as not
     * empty.
     */
    public static boolean isEmpty(String s) {
    	if(s == null ||s.length() == 0) return true;
    	return false;
    }
    
    public final static String KEY_PARENTID = "parent_id";
    
    public final static int REQUEST_ENABLE_BT = 2;
    
    public final static String OBDCOMMAND_UNABLE_CONNECT = "UNABLE";
    
    public final static String OBDCOMMAND_NODATA = "NO DATA";
    
    public final static String OBDCOMMAND_OK = "OK";
    
    public final static String OBDCOMMAND_RESET = "RESET";
    
	/**
	 * This is an Integer, not an int, so == against another boxed value compares identity rather
	 * than value, and -9999 lies outside the small cached range; compare with equals or unbox
	 * first.
	 */
	public final static Integer OBDCOMMAND_DEFAULTDATA = -9999;
    
    public final static int MESSAGE_STATE_CHANGE = 1;

    public final static int MESSAGE_READ = 2;
    
    /**
     * CommandTabActivity uses these intent extra keys, putting a tab's list of command codes under
     * KEY_COMMANDS and its page name under KEY_PAGE.
     */
    public final static String KEY_COMMANDS = "commands";
    
    public final static String KEY_PAGE = "page";
    
    /**
     * Request types are the strings "1" to "17", one per constant, and no two of them share a
     * value.
     */
    public final static String REQUESTTYPE_TROUBLE_CODES = "1";

	public final static String REQUESTTYPE_CLEAR_TROUBLE_CODES = "2";

	public final static String REQUESTTYPE_MODE_PID = "3";//mode01 pid
	
    public final static String REQUESTTYPE_RAW_REQUEST = "4";
    
    public final static String REQUESTTYPE_RAW_BLIND_REQUEST = "5";

    public final static String REQUESTTYPE_CUSTOM = "6";
    
    public final static String REQUESTTYPE_FREEZE_FRAME = "7";
    
    public final static String REQUESTTYPE_NONE = "8";

    public final static String REQUESTTYPE_REQ_SUPPORTED_PIDS = "9";

    public final static String REQUESTTYPE_SCAN_ALL = "10";
    
    public final static String REQUESTTYPE_CONNECT = "11";
    
    public final static String REQUESTTYPE_DISCONNECT = "12";

    public final static String REQUESTTYPE_START_REQ_LOOP = "13";
    
    public final static String REQUESTTYPE_STOP_REQ_LOOP = "14";
    
    public final static String REQUESTTYPE_FIND_PORT = "15";
    
    public final static String REQUESTTYPE_GPS_EXTERNAL = "16";

    public final static String REQUESTTYPE_TIMER_EXTERNAL = "17";

    public final static String COUNTRY_US = "US";
    
    /**
     * Unlike the request types above, these are int codes written in hex, so 0x05 is 5 and 0x0A is
     * 10.
     */
    public final static int REQUESTTYPE_READ_SLEEPTIME = 0x05;

    public final static int REQUESTTYPE_WRITE_SLEEPTIME = 0x0A;
    
    public final static int DAILY_CYCLE = 0x03;
    
    public final static int RAW2FORMANT_CYCLE = 0x04;
    
    public final static String LOGTYPE_DAILY = "1";
    
    public final static String LOGTYPE_TEST = "2";
    
    public final static String LOGTYPE_DAILYITEM = "3";
    
    /**
     * Data types are the strings "1" to "11", one per constant.
     */
    public final static String DATATYPE_LONG = "1";
    
    public final static String DATATYPE_DOUBLE = "2";
    
    public final static String DATATYPE_STRING = "3";
    
    public final static String DATATYPE_DATETIME = "4";
    
    public final static String DATATYPE_STOPWATCH = "5";
    
    public final static String DATATYPE_C2F = "6";
    
    public final static String DATATYPE_KM2MILE = "7";
    
    public final static String DATATYPE_L2G = "8";
    
    public final static String DATATYPE_KMPH2MPH = "9";
    
    public final static String DATATYPE_KPA2PSI = "10";
    
    public final static String DATATYPE_LP100KM2MPG = "11";
    
    public final static String ICONTYPE_FUEL = "1";
    
    public final static String ICONTYPE_GIS = "2";
    
    public final static String ICONTYPE_SPEED = "3";
    
    public final static String ICONTYPE_TEMP = "4";
    
    public final static String ICONTYPE_DTC = "5";
    
    public final static String ICONTYPE_STOPWATCH = "6";
    
    public final static String ICONTYPE_DISTANCE = "7";
    
    public final static String ICONTYPE_PERCENT = "8";
    
    public final static String ICONTYPE_ANGLE = "9";
    
    public final static String ICONTYPE_BAR = "10";
    
    public final static String ICONTYPE_MAF = "11";
    
    public final static String ICONTYPE_VOLTAGE = "12";
    
    public final static String ICONTYPE_METER = "13";
    
    /**
     * ICONTYPE_DEFAULT, at "-1", lies outside the "1" to "13" range of the icon types above.
     */
    public final static String ICONTYPE_DEFAULT = "-1";
    
    public final static String SCENE_UNKOWN = "-1";
    
    public final static String SCENE_DAILY = "1";
    
    /**
     * CommandTabActivity reads CommandManager.CURRENT_SCENES with this key to get the clinic
     * scene's rows.
     */
    public final static String SCENE_CLINIC = "5";

    public final static String SCENE_TEST_0_100 = "7";
    
    public final static String SCENE_CUSTOM = "6";
    
    public final static String SCENE_DAILY_EVENT = "11";
    
    public final static String SCENE_CONNECT_EVENT = "10";
    
    public final static String SCENE_RESCUE = "9";
    
    public final static String SCENE_TYPE_MODEL = "1";
    
    public final static String SCENE_TYPE_VIEW = "2";
    
    public final static int DELELE_DAILYS = 0x09;
    
    /**
     * Menu ids build on Menu.FIRST, which is 1. That gives CUSTOM 1, HISTORY_DETAIL 5,
     * HISTORY_DELETE 6, COST_UPDATE 7, COST_DELETE 8, HISTORY_TRACKING 9 and HISTORY_MAP 10, so
     * all seven are distinct.
     */
    public final static int MENU_CUSTOM = Menu.FIRST;
    
    public final static int MENU_HISTORY_DETAIL = MENU_CUSTOM + 4;

    public final static int MENU_HISTORY_DELETE = MENU_HISTORY_DETAIL + 1;
    
    public final static int MENU_HISTORY_TRACKING = MENU_HISTORY_DELETE + 3;
    
    /**
     * This one is derived from MENU_HISTORY_DETAIL, not MENU_HISTORY_DELETE, which puts it one
     * above MENU_HISTORY_TRACKING.
     */
    public final static int MENU_HISTORY_MAP = MENU_HISTORY_DETAIL + 5;
    
    public final static int MENU_COST_UPDATE = MENU_CUSTOM + 6;

    public final static int MENU_COST_DELETE = MENU_COST_UPDATE + 1;
    
    public final static String LOG_IDS = "log_ids";
    
    public final static String LOG_POINTS = "log_points";
    
    public final static String MAP_POINTS = "map_points";

	public final static String MAP_OP_TYPE = "map_op_type";

	public final static String MAP_TRACK = "map_track";
    
    /**
     * Cost periods run from 0 to 5. COST_EDITOR and COST_FROM_TO reuse 4 and 3, the values of
     * COST_LASTMONTH and COST_MONTH, so the value alone does not tell these apart.
     */
    public final static int COST_ALL = 0;
    
    public final static int COST_WEEK = 1;
    
    public final static int COST_LASTWEEK = 2;
    
    public final static int COST_MONTH = 3;
    
    public final static int COST_LASTMONTH = 4;
    
    public final static int COST_ANYTIME = 5;
    
    public final static int COST_EDITOR = 4;
    
    public final static int COST_FROM_TO = 3;
    
    /**
     * Cost types run from 0 for all through 6 for others.
     */
    public final static int COSTTYPE_ALL = 0;
    
    public final static int COSTTYPE_REFUELING = 1;
    
    public final static int COSTTYPE_MAINTENANCE = 2;
    
    public final static int COSTTYPE_PARKING = 3;
    
    public final static int COSTTYPE_TICKET = 4;
    
    public final static int COSTTYPE_INSURANCE = 5;
    
    public final static int COSTTYPE_OTHERS = 6;
}
