/*
 * Holds constants shared across the app: preference keys read and written through the default
 * SharedPreferences, unit system names, cost-period codes, a request code and a waiting value. No
 * instance state exists; every member is a static final constant.
 */
package com.tallano.clinic;

public class Setting {
	/**
	 * Equal to the package name.
	 */
	public static final String PATH = "com.tallano.clinic";
	public static final String ASC_COST_TYPE = "asc_cost.type";
	public static final String ASC_TRAFFIC_TYPE = "asc_traffic.type";
	/**
	 * Unit system names, kept as plain text values.
	 */
	public static final String UNIT_ENGLISH = "British";
	public static final String UNIT_AMERICAN = "US";
	public static final String UNIT_METRIC = "Metric";

	/**
	 * Consecutive codes 0 through 5 that select a cost period.
	 */
	public static final int COST_ALL = 0;
	public static final int COST_WEEK = 1;
	public static final int COST_LASTWEEK = 2;
	public static final int COST_MONTH = 3;
	public static final int COST_LASTMONTH = 4;
	public static final int COST_ANYTIME = 5;

	public static final String TOTAL_LOG_LAST_TIME = "total_log_last_time";

	public static final String LOG_POINTS = "log_points";
	public static final String LOG_IDS = "log_ids";

	public static final String MAP_POINTS = "map_points";
	public static final String MAP_TRACK = "map_track";
	public static final String MAP_OP_TYPE = "map_op_type";
	public static final String MAP_CURRENT_TRACK = "map_current_track";
	public static final String KEY_AUTOREPLY_VALUE = "key_autoreply_value";

	public static final int bt_lost_waiting = 3000;
	/**
	 * The request code that RearEndActivity.onActivityResult checks; a RESULT_OK under it closes
	 * that activity.
	 */
	public final static int req_setting = 1;

	/**
	 * Staging key; RearEndCameraCommands copies its value to KEY_CAMERA_ITEMS when the user saves.
	 */
	public static final String KEY_CAMERA_ITEMS_TEMP = "key_camera_items_temp";
	public static final String KEY_CAMERA_ITEMS = "key_camera_items";
	/**
	 * Three names, each followed by "::", used when nothing is staged.
	 */
	public static final String DEFAULT_CAMERA_COMMANDS = "TOTALFUEL::TOTALDISTANCE::TOTALTIME::";
	public static final String KEY_CURRENT_ALARM_CODE = "key_current_alarm_code";
	public static final String KEY_SMS_OPEN_THEFT = "key_sms_open_theft";
	public static final String KEY_SMS_CLOSE_THEFT = "key_sms_close_theft";
	
	public static final String KEY_TRAFFIC_NOTE = "key_traffic_note";
	public static final String KEY_TRAFFIC_CALL = "key_traffic_call";
	public static final String KEY_THEFT_POWER_RUNNING_DURATION = "key_theft_power_running_duration";

	public static final String KEY_THEFT_HABBIT_SWITCH = "key_theft_habbit_switch";
	public static final String KEY_THEFT_SWITCH = "key_theft_switch";
	public static final String KEY_DATA_30 = "key_data_30";
	public static final String KEY_FATIGUE_DRIVING = "key_fatigue_driving";
	/**
	 * Holds the rear-end alarm value as text; both readers default to "10", and RearEndActivity
	 * parses it as an integer.
	 */
	public static final String KEY_REAR_END = "key_rear_end";
	public static final String KEY_AUTO_REPLY = "key_auto_reply";
	public static final String KEY_AUTOHEALTHCHECK_LASTTIME = "key_autohealthcheck_lasttime";

	public static final String KEY_FROMDATE = "key_fromdate";
	public static final String KEY_TODATE = "key_todate";

	/**
	 * Scene groups 0 to 2 each have an items key and a temporary items key; group 0 also has size
	 * and refresh keys, and group 1 a size key.
	 */
	public static final String KEY_SCENE_CLINIC_0_ITEMS = "key_scene_clinic_0_items";
	public static final String KEY_SCENE_CLINIC_0_ITEMS_TEMP = "key_scene_clinic_0_items_temp";
	public static final String KEY_SCENE_CLINIC_0_SIZE = "key_scene_clinic_0_size";
	public static final String KEY_SCENE_CLINIC_0_REFRESH = "key_scene_clinic_0_refresh";

	public static final String KEY_SCENE_CLINIC_1_ITEMS = "key_scene_clinic_1_items";
	public static final String KEY_SCENE_CLINIC_1_ITEMS_TEMP = "key_scene_clinic_1_items_temp";
	public static final String KEY_SCENE_CLINIC_1_SIZE = "key_scene_clinic_1_size";

	public static final String KEY_SCENE_CLINIC_2_ITEMS = "key_scene_clinic_2_items";
	public static final String KEY_SCENE_CLINIC_2_ITEMS_TEMP = "key_scene_clinic_2_items_temp";

	public static final String KEY_OBDS = "key_obds";
	public static final String KEY_MUS = "key_mus";

	public static final String KEY_THEFT_SMS_ALARM = "key_theft_sms_alarm";
	public static final String KEY_THEFT_SOUND_ALARM = "key_theft_sound_alarm";
	public static final String KEY_THEFT_SMS_TELEPHONE = "key_theft_sms_telephone";
	public static final String KEY_THEFT_SMS_TRACK = "key_theft_sms_track";
	public static final String KEY_THEFT_SMS_TRACK_DURATION = "key_theft_sms_track_duration";
	public static final String KEY_LOG_DATA = "key_log_data";
	public static final String KEY_LOG_DURATION = "key_log_duration";
	public static final String KEY_LOG_REFRESH = "key_log_refresh";
	public static final String KEY_ABOUT_LOG = "key_about_log";
	public static final String KEY_ISGPS = "key_isgps";
	public static final String KEY_ISSERVICE = "key_isservice";
}
