/*
 * Serves one SQLite database of eleven tables through Android's content provider interface, all
 * under the authority com.tallano.clinic. Each nested column class gives a table name and its URI.
 * The static block fills per-table projection maps and a UriMatcher that maps "table" to a
 * collection code and "table/#" to a single-row code. query, insert, update, delete and getType
 * each switch on that code and throw IllegalArgumentException for any URI not registered. onCreate
 * must run first, because every operation goes through the helper it builds. Static helpers turn
 * cursors, arguments or comma-separated records into ContentValues for these tables.
 */
package com.tallano.clinic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection URIs accept all four operations. Single-row URIs ending in a numeric id work for
 * query, update, delete and getType, but insert rejects them with IllegalArgumentException because
 * it has no single-row cases.
 */
public class DBProvider extends ContentProvider {
	/**
	 * File name handed to DatabaseHelper, which opens or creates this file in the app's database
	 * directory.
	 */
	private static final String DATABASE_NAME = "clinic.db";
	
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on the next open of any database file
	 * that was created with a lower value.
	 */
	private static final int DATABASE_VERSION = 30;
	/**
	 * MIME type prefixes that getType returns: the dir form for a collection URI and the item form
	 * for a URI that ends in a row id.
	 */
	public static final String vnddir = "vnd.android.cursor.dir";
	public static final String vnditem = "vnd.android.cursor.item";
	/**
	 * getType joins this to vnddir or vnditem and the table name. For example, ASC_AUTO yields
	 * "vnd.android.cursor.dir/vnd.tallano.clinic.clinic.asc_auto".
	 */
	public static final String localvnd = "/vnd.tallano.clinic.clinic.";
	
	/**
	 * Per-table maps from a column name a caller may request to its table-qualified form, for
	 * example "code" to "asc_auto.code". They are filled in the static block and given to
	 * SQLiteQueryBuilder only for collection URIs, so single-row queries take projection names
	 * exactly as given.
	 */
	private static Map<String, String> ALARM_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> ALARMLOG_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> LOGDEFINE_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> AUTO_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> COMMAND_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> TROUBLECODE_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> COMMANDSCENE_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> LOG_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> COST_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> COMMANDRYG_PROJECTION_MAP = new HashMap<String, String>();
	private static Map<String, String> DATADICT_PROJECTION_MAP = new HashMap<String, String>();
	
	/**
	 * Default separator for splitRecord and makeupCost(String). String.split treats it as a
	 * regular expression, where a comma has no special meaning.
	 */
	public static final String DEFAULTSPLITTAG = ",";

	/**
	 * Alarm flags and types are kept as strings because every column of asc_alarm is declared
	 * text.
	 */
	public static final String ALARM_AVAILABLE_TRUE = "1";
	public static final String ALARM_AVAILABLE_FALSE = "0";
	public static final String ALARM_TYPE_NOTIFICATION = "1";
	public static final String ALARM_TYPE_SMS = "2";

	/**
	 * Values for the asc_log type column; makeupDaily writes LOGTYPE_DAILY. The column is text, so
	 * a row matches only on the exact string. Keep these values unchanged once rows that use them
	 * exist.
	 */
	public static final String LOGTYPE_DAILY = "1";
	public static final String LOGTYPE_TEST = "2";
	public static final String LOGTYPE_POWERON = "POWNERON";
	public static final String LOGTYPE_POWEROFF = "POWNEROFF";
	public static final String LOGTYPE_DAILY_REPORT = "DAILY_REPORT";
	public static final String LOGTYPE_02100_BEGIN = "02100_BEGIN";
	public static final String LOGTYPE_02100_END = "02100_END";
	public static final String LOGTYPE_10020_BEGIN = "10020_BEGIN";
	public static final String LOGTYPE_10020_END = "10020_END";
	public static final String LOGTYPE_DAILY_TOTAL = "DAILY_TOTAL";
	public static final String LOGTYPE_DAILYITEM = "3";
	public static final String LOGTYPE_SMS_ALARM = "4";
	public static final String LOGTYPE_NOTIFY_ALARM = "5";

	public static final String ACTION_INSERTED = "com.tallano.clinic.action.INSERTED";
	public static final String ACTION_MODIFIED = "com.tallano.clinic.action.MODIFIED";
	public static final String ACTION_DELETED = "com.tallano.clinic.action.DELETED";

	/**
	 * Codes returned by URL_MATCHER. Each collection code is paired with the next integer for its
	 * single-row form: asc_log is 11 and asc_log/# is 12. Every code must stay distinct and must
	 * differ from UriMatcher.NO_MATCH, which every switch sends to its default branch.
	 */
	private static final int ASC_AUTO = 1;
	private static final int ASC_AUTO_ID = 2;
	private static final int ASC_COMMAND = 5;
	private static final int ASC_COMMAND_ID = 6;
	private static final int ASC_TROUBLECODE = 7;
	private static final int ASC_TROUBLECODE_ID = 8;
	private static final int ASC_COMMAND_SCENE = 9;
	private static final int ASC_COMMAND_SCENE_ID = 10;
	private static final int ASC_LOG = 11;
	private static final int ASC_LOG_ID = 12;
	private static final int ASC_COST = 13;
	private static final int ASC_COST_ID = 14;
	private static final int ASC_COMMAND_RYG = 15;
	private static final int ASC_COMMAND_RYG_ID = 16;
	private static final int ASC_LOG_DEFINE = 21;
	private static final int ASC_LOG_DEFINE_ID = 22;
	private static final int ASC_ALARM_LOG = 19;
	private static final int ASC_ALARM_LOG_ID = 20;
	private static final int ASC_ALARM = 17;
	private static final int ASC_ALARM_ID = 18;
	private static final int ASC_DATA_DICT = 23;
	private static final int ASC_DATA_DICT_ID = 24;

	/**
	 * Yields 14 digits with no separators, from year down to second, so values of equal length
	 * sort in time order as plain strings.
	 */
	public static final SimpleDateFormat DATE_FORMAT_TIGHT = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Format of the update_time values that emptyLog and makeupDaily write. The fields have fixed
	 * widths and run from year down to second, so text order equals time order.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Always prints two decimals: 3.456 becomes "3.46" and 0.5 becomes "0.50".
	 */
	public static final NumberFormat PriceFormatter = new DecimalFormat("0.00");

	/**
	 * Column names and URI for asc_auto. BaseColumns supplies _ID ("_id"), which
	 * DatabaseHelper.onCreate makes the autoincrement primary key of every table here.
	 */
	public static final class ASC_Auto implements BaseColumns {
		public static final String TABLE = "asc_auto";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_auto");
		/**
		 * Newest rows come first, since an autoincrement _id grows with each insert.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String PROTOCOL = "protocol";
		public static final String COUNTRYCODE = "country_code";
		public static final String VERSION = "version";
	}

	public static final class ASC_Command_Scene implements BaseColumns {
		public static final String TABLE = "asc_command_scene";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_command_scene");
		/**
		 * Sorts by three text columns in turn. Because seq is text, "10" sorts before "9" unless
		 * the values have the same width.
		 */
		public static final String DEFAULT_SORT_ORDER = "scene_code,type,seq";
		public static final String SCENECODE = "scene_code";
		public static final String COMMANDCODE = "command_code";
		public static final String TYPE = "type";
		public static final String AUTOCODE = "auto_code";
		public static final String SEQ = "seq";
	}

	public static final class ASC_TroubleCode implements BaseColumns {
		public static final String TABLE = "asc_troublecode";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_troublecode");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String CODE = "code";
		public static final String AUTOCODE = "auto_code";
		public static final String COUNTRYCODE = "country_code";
		public static final String DESCRIPTION = "description";
	}

	/**
	 * Column names for asc_command. It carries the same six range columns as asc_command_ryg: min,
	 * red_min, yellow_min, yellow_max, red_max and max.
	 */
	public static final class ASC_Command implements BaseColumns {

		public static final String TABLE = "asc_command";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_command");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String CODE = "code";
		public static final String TYPE = "type";
		public static final String DATATYPE = "data_type";
		public static final String COUNTRYCODE = "country_code";
		public static final String AUTOCODE = "auto_code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String FORMULA = "formula";
		public static final String FORMATTYPE = "formate_type";
		public static final String ICONTYPE = "icon_type";
		public static final String MIN = "min";
		public static final String REDMIN = "red_min";
		public static final String YELLOWMIN = "yellow_min";
		public static final String YELLOWMAX = "yellow_max";
		public static final String REDMAX = "red_max";
		public static final String MAX = "max";
	}

	/**
	 * Columns of asc_cost. makeupCost(String) fills update_time, type, money, sum and note from a
	 * comma-separated record.
	 */
	public static final class ASC_Cost implements BaseColumns {

		public static final String TABLE = "asc_cost";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_cost");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String UPDATETIME = "update_time";
		public static final String TYPE = "type";
		public static final String MONEY = "money";
		public static final String SUM = "sum";
		public static final String NOTE = "note";
	}

	/**
	 * Range columns keyed by command code. insertCommandRYG updates rows that already share the
	 * command_code instead of adding another row.
	 */
	public static final class ASC_Command_RYG implements BaseColumns {

		public static final String TABLE = "asc_command_ryg";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_command_ryg");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String COMMANDCODE = "command_code";
		public static final String MIN = "min";
		public static final String REDMIN = "red_min";
		public static final String YELLOWMIN = "yellow_min";
		public static final String YELLOWMAX = "yellow_max";
		public static final String REDMAX = "red_max";
		public static final String MAX = "max";
	}

	/**
	 * Columns of asc_log. emptyLog and makeupDaily build new rows for this table, and makeupLog
	 * copies one back out of a cursor.
	 */
	public static final class ASC_Log implements BaseColumns {
		public static final String TABLE = "asc_log";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_log");
		/**
		 * update_time holds DATE_FORMAT text, so this sort lists the latest entries first.
		 */
		public static final String DEFAULT_SORT_ORDER = "update_time DESC";
		public static final String USERTELEPHONE = "user_telephone";
		public static final String COUNTRYCODE = "country_code";
		public static final String AUTOID = "auto_id";
		public static final String TYPE = "type";
		public static final String LOG = "log";
		public static final String PARENTID = "parent_id";
		public static final String UPDATETIME = "update_time";
	}

	public static final class ASC_Log_Define implements BaseColumns {
		public static final String TABLE = "asc_log_define";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_log_define");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String LOG_TITLE = "log_title";
		public static final String DURATION = "duration";
		public static final String UPDATETIME = "update_time";
	}

	public static final class ASC_Alarm_Log implements BaseColumns {
		public static final String TABLE = "asc_alarm_log";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_alarm_log");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String LOG = "log";
		public static final String UPDATETIME = "update_time";
	}

	public static final class ASC_Alarm implements BaseColumns {
		public static final String TABLE = "asc_alarm";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_alarm");
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String UPDATETIME = "update_time";
		public static final String COMMANDCODE = "command_code";
		public static final String OPERATORS = "operators";
		public static final String THRESHOLD = "threshold";
		public static final String DURATION = "duration";
		public static final String AVAILABLE = "available";
		public static final String TYPE = "type";
		public static final String TELEPHONE = "电话号码";
		public static final String LEVEL = "level";
	}

	/**
	 * Full projections that list each table's constants. Cursors follow the projection order,
	 * which is not always the column order in CREATE TABLE, so read columns by name with
	 * getColumnIndex, as the makeup helpers do, not by position.
	 */
	public static final String[] AutoColumns = new String[] { ASC_Auto._ID,
			ASC_Auto.CODE, ASC_Auto.NAME, ASC_Auto.PROTOCOL,
			ASC_Auto.COUNTRYCODE, ASC_Auto.VERSION };
	public static final String[] CommandColumns = new String[] {
			ASC_Command._ID,
			ASC_Command.CODE,
			ASC_Command.TYPE,
			ASC_Command.DATATYPE,
			ASC_Command.COUNTRYCODE,
			ASC_Command.AUTOCODE,
			ASC_Command.NAME,
			ASC_Command.DESCRIPTION,
			ASC_Command.FORMULA,
			ASC_Command.FORMATTYPE,
			ASC_Command.ICONTYPE,
			ASC_Command.MIN,
			ASC_Command.REDMIN,
			ASC_Command.YELLOWMIN,
			ASC_Command.YELLOWMAX,
			ASC_Command.REDMAX,
			ASC_Command.MAX };
	public static final String[] TroubleCodeColumns = new String[] {
			ASC_TroubleCode._ID, ASC_TroubleCode.CODE,
			ASC_TroubleCode.COUNTRYCODE, ASC_TroubleCode.AUTOCODE,
			ASC_TroubleCode.DESCRIPTION };
	public static final String[] CommandSceneColumns = new String[] {
			ASC_Command_Scene._ID, ASC_Command_Scene.SCENECODE,
			ASC_Command_Scene.COMMANDCODE, ASC_Command_Scene.AUTOCODE,
			ASC_Command_Scene.TYPE, ASC_Command_Scene.SEQ };
	/**
	 * Projection that insertCommandRYG uses for its lookup by command_code.
	 */
	public static final String[] CommandRYGColumns = new String[] {
			ASC_Command_RYG._ID, ASC_Command_RYG.COMMANDCODE,
			ASC_Command_RYG.MIN, ASC_Command_RYG.REDMIN,
			ASC_Command_RYG.YELLOWMIN, ASC_Command_RYG.YELLOWMAX,
			ASC_Command_RYG.REDMAX, ASC_Command_RYG.MAX };
	public static final String[] LogColumns = new String[] { ASC_Log._ID,
			ASC_Log.USERTELEPHONE, ASC_Log.COUNTRYCODE, ASC_Log.AUTOID,
			ASC_Log.TYPE, ASC_Log.LOG, ASC_Log.PARENTID, ASC_Log.UPDATETIME };
	public static final String[] CostColumns = new String[] { ASC_Cost._ID,
			ASC_Cost.UPDATETIME, ASC_Cost.TYPE, ASC_Cost.MONEY, ASC_Cost.SUM,
			ASC_Cost.NOTE };
	public static final String[] LogDefineColumns = new String[] {
			ASC_Log_Define._ID, ASC_Log_Define.LOG_TITLE,
			ASC_Log_Define.DURATION, ASC_Log_Define.UPDATETIME };
	public static final String[] AlarmLogColumns = new String[] {
			ASC_Alarm_Log._ID, ASC_Alarm_Log.LOG, ASC_Alarm_Log.UPDATETIME };

	public static final String[] AlarmColumns = new String[] { ASC_Alarm._ID,
			ASC_Alarm.UPDATETIME, ASC_Alarm.COMMANDCODE, ASC_Alarm.OPERATORS,
			ASC_Alarm.THRESHOLD, ASC_Alarm.DURATION, ASC_Alarm.AVAILABLE,
			ASC_Alarm.TYPE, ASC_Alarm.TELEPHONE, ASC_Alarm.LEVEL };

	/**
	 * Columns of asc_data_dict, a table of code/name pairs with a group and a parent field.
	 */
	public static final class ASC_Data_Dict implements BaseColumns {
		/**
		 * Oldest rows come first here, unlike the _id DESC default of the other id-sorted tables.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";

		public static final String CODE = "code";
		public static final String NAME = "name";
		/**
		 * The stored column name is groupid; a bare "group" would clash with the SQL keyword
		 * GROUP.
		 */
		public static final String GROUP = "groupid";
		public static final String PARENT = "parent";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.tallano.clinic/asc_data_dict");

		public static final String TABLE = "asc_data_dict";
	}

	public static final String[] DataDictColumns = new String[] {
			ASC_Data_Dict._ID, ASC_Data_Dict.CODE, ASC_Data_Dict.NAME,
			ASC_Data_Dict.GROUP, ASC_Data_Dict.PARENT};
	/**
	 * Built once in the static block and only read afterwards by match calls in every operation.
	 */
	private static final UriMatcher URL_MATCHER;

	/**
	 * Created in onCreate. Each operation asks it for a readable or writable database, which it
	 * opens on first use.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Opens clinic.db at DATABASE_VERSION. SQLiteOpenHelper calls onCreate for a new file and
	 * onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Log.TABLE + " ("
					+ ASC_Log._ID
					+ " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Log.USERTELEPHONE + " text, " + ASC_Log.COUNTRYCODE
					+ " text, " + ASC_Log.AUTOID + " text,"
					+ ASC_Log.TYPE + " text, " + ASC_Log.LOG + " text,"
					+ ASC_Log.PARENTID + " text, " + ASC_Log.UPDATETIME
					+ " text);");

			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Command_Scene.TABLE
					+ " (" + ASC_Command_Scene._ID
					+ " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Command_Scene.SCENECODE + " text, "
					+ ASC_Command_Scene.COMMANDCODE + " text, "
					+ ASC_Command_Scene.TYPE + " text,"
					+ ASC_Command_Scene.AUTOCODE + " text, "
					+ ASC_Command_Scene.SEQ + " text);");

			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ ASC_TroubleCode.TABLE
					+ " ("
					+ ASC_TroubleCode._ID
					+ " INTEGER PRIMARY KEY autoincrement,"
							+ ASC_TroubleCode.CODE// 征象代码
					+ " text, " + ASC_TroubleCode.COUNTRYCODE + " text, "
							+ ASC_TroubleCode.AUTOCODE + " text,"
							+ ASC_TroubleCode.DESCRIPTION + " text);");

			// In this table auto_code comes before country_code, the reverse of CommandColumns. A
			// cursor built from CommandColumns follows the projection's order, not this one.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Command.TABLE + " ("
					+ ASC_Command._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Command.CODE + " text, " + ASC_Command.TYPE
					+ " text, " + ASC_Command.DATATYPE + " text,"
					+ ASC_Command.AUTOCODE + " text,"
					+ ASC_Command.COUNTRYCODE + " text,"
					+ ASC_Command.NAME + " text, "
					+ ASC_Command.DESCRIPTION + " text," + ASC_Command.FORMULA
					+ " text, " + ASC_Command.FORMATTYPE + " text,"
					+ ASC_Command.ICONTYPE + " text, " + ASC_Command.MIN
					+ " text," + ASC_Command.REDMIN + " text, "
					+ ASC_Command.YELLOWMIN + " text," + ASC_Command.YELLOWMAX
					+ " text, " + ASC_Command.REDMAX + " text,"
					+ ASC_Command.MAX + " text);");

			db.execSQL("CREATE TABLE  IF NOT EXISTS " + ASC_Auto.TABLE + " ("
					+ ASC_Auto._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Auto.CODE + " text, " + ASC_Auto.NAME + " text, "
					+ ASC_Auto.PROTOCOL + " text," + ASC_Auto.COUNTRYCODE
					+ " text," + ASC_Auto.VERSION + " text);");

			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Cost.TABLE + " ("
					+ ASC_Cost._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Cost.UPDATETIME + " text, " + ASC_Cost.TYPE
					+ " text, " + ASC_Cost.MONEY + " text,"
					+ ASC_Cost.SUM + " text, " + ASC_Cost.NOTE + " text);");

			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Command_RYG.TABLE + " ("
					+ ASC_Command_RYG._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Command_RYG.COMMANDCODE + " text, " + ASC_Command_RYG.MIN
					+ " text, " + ASC_Command_RYG.REDMIN + " text,"
					+ ASC_Command_RYG.YELLOWMIN + " text, " 
					+ ASC_Command_RYG.YELLOWMAX + " text, "  
					+ ASC_Command_RYG.REDMAX + " text, " 
					+ ASC_Command_RYG.MAX + " text);");

			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Log_Define.TABLE + " ("
					+ ASC_Log_Define._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Log_Define.LOG_TITLE + " text, " + ASC_Log_Define.DURATION
					+ " text, " + ASC_Log_Define.UPDATETIME + " text);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Alarm_Log.TABLE + " ("
					+ ASC_Alarm_Log._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Alarm_Log.LOG + " text, " + ASC_Alarm_Log.UPDATETIME
					+ " text);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Alarm.TABLE + " ("
					+ ASC_Alarm._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Alarm.UPDATETIME + " text, " + ASC_Alarm.COMMANDCODE
					+ " text, " + ASC_Alarm.OPERATORS + " text,"
					+ ASC_Alarm.THRESHOLD + " text, " 
					+ ASC_Alarm.DURATION + " text, "  
					+ ASC_Alarm.AVAILABLE + " text, " 
					+ ASC_Alarm.TYPE + " text, "  
					+ ASC_Alarm.TELEPHONE + " text, "  
					+ ASC_Alarm.LEVEL + " text);");
			
			// The stored order is code, groupid, name, parent, which differs from DataDictColumns;
			// read these columns by name.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ASC_Data_Dict.TABLE + " ("
					+ ASC_Data_Dict._ID + " INTEGER PRIMARY KEY autoincrement,"
					+ ASC_Data_Dict.CODE + " text, " + ASC_Data_Dict.GROUP
					+ " text, " +ASC_Data_Dict.NAME + " text, "
					+ ASC_Data_Dict.PARENT + " text );");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

	}

	/**
	 * Maps the matcher code to a MIME type. Collection codes take vnddir and single-row codes take
	 * vnditem, each followed by localvnd and the table name. For example, asc_log/5 gives
	 * "vnd.android.cursor.item/vnd.tallano.clinic.clinic.asc_log". An unmatched URI throws instead
	 * of returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String vendor;
		String specific;
		switch (URL_MATCHER.match(uri)) {
		case ASC_AUTO:
			vendor = vnddir;
			specific = localvnd + ASC_Auto.TABLE;
			break;

		case ASC_AUTO_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Auto.TABLE;
			break;

		case ASC_COMMAND:
			vendor = vnddir;
			specific = localvnd + ASC_Command.TABLE;
			break;

		case ASC_COMMAND_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Command.TABLE;
			break;

		case ASC_TROUBLECODE:
			vendor = vnddir;
			specific = localvnd + ASC_TroubleCode.TABLE;
			break;

		case ASC_TROUBLECODE_ID:
			vendor = vnditem;
			specific = localvnd + ASC_TroubleCode.TABLE;
			break;
		case ASC_COMMAND_SCENE:
			vendor = vnddir;
			specific = localvnd + ASC_Command_Scene.TABLE;
			break;

		case ASC_COMMAND_SCENE_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Command_Scene.TABLE;
			break;

		case ASC_LOG:
			vendor = vnddir;
			specific = localvnd + ASC_Log.TABLE;
			break;

		case ASC_LOG_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Log.TABLE;
			break;

		case ASC_COST:
			vendor = vnddir;
			specific = localvnd + ASC_Cost.TABLE;
			break;

		case ASC_COST_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Cost.TABLE;
			break;

		case ASC_COMMAND_RYG:
			vendor = vnddir;
			specific = localvnd + ASC_Command_RYG.TABLE;
			break;

		case ASC_COMMAND_RYG_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Command_RYG.TABLE;
			break;

		case ASC_LOG_DEFINE:
			vendor = vnddir;
			specific = localvnd + ASC_Log_Define.TABLE;
			break;

		case ASC_LOG_DEFINE_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Log_Define.TABLE;
			break;

		case ASC_ALARM_LOG:
			vendor = vnddir;
			specific = localvnd + ASC_Alarm_Log.TABLE;
			break;

		case ASC_ALARM_LOG_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Alarm_Log.TABLE;
			break;

		case ASC_ALARM:
			vendor = vnddir;
			specific = localvnd + ASC_Alarm.TABLE;
			break;

		case ASC_ALARM_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Alarm.TABLE;
			break;

		case ASC_DATA_DICT:
			vendor = vnddir;
			specific = localvnd + ASC_Data_Dict.TABLE;
			break;
			
		case ASC_DATA_DICT_ID:
			vendor = vnditem;
			specific = localvnd + ASC_Data_Dict.TABLE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return vendor + specific;

	}

	/**
	 * Sends each collection code to its table helper. A single-row URI such as asc_log/5 matches
	 * ASC_LOG_ID, which has no case here, and so throws. The helpers return the new row's URI, or
	 * null when the insert did not add a row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values = null;
		// Copies the caller's values so the helpers work on their own instance, and turns null
		// into an empty set so no helper receives null.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		Uri result = null;
		switch (URL_MATCHER.match(uri)) {

		case ASC_AUTO:
			result = insertAuto(uri, values);
			break;

		case ASC_COMMAND:
			result = insertCommand(uri, values);
			break;

		case ASC_TROUBLECODE:
			result = insertTroubleCode(uri, values);
			break;

		case ASC_COMMAND_SCENE:
			result = insertCommandScene(uri, values);
			break;

		case ASC_LOG:
			result = insertLog(uri, values);
			break;

		case ASC_COST:
			result = insertCost(uri, values);
			break;

		case ASC_COMMAND_RYG:
			result = insertCommandRYG(uri, values);
			break;

		case ASC_LOG_DEFINE:
			result = insertLogDefine(uri, values);
			break;

		case ASC_ALARM_LOG:
			result = insertAlarmLog(uri, values);
			break;

		case ASC_ALARM:
			result = insertAlarm(uri, values);
			break;

		case ASC_DATA_DICT:
			result = insertDataDict(uri, values);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return result;
	}

	/**
	 * Returns asc_data_dict/<rowId> for the new row, or null when SQLiteDatabase.insert reports
	 * failure with -1. The result is built from CONTENT_URI, not from the uri argument.
	 */
	public Uri insertDataDict(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(
				ASC_Data_Dict.TABLE, ASC_Data_Dict.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Data_Dict.CONTENT_URI,
					rowId);
		}
		return result;
	}

	/**
	 * Same insert pattern as insertDataDict, for asc_alarm. A null return means no row was added.
	 */
	public Uri insertAlarm(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(ASC_Alarm.TABLE,
				ASC_Alarm.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Alarm.CONTENT_URI, rowId);
		}
		return result;
	}

	/**
	 * Same pattern for asc_alarm_log. It returns asc_alarm_log/<rowId> on success.
	 */
	public Uri insertAlarmLog(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(
				ASC_Alarm_Log.TABLE, ASC_Alarm_Log.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Alarm_Log.CONTENT_URI,
					rowId);
		}
		return result;
	}

	/**
	 * Same pattern for asc_log_define, with a null result on failure.
	 */
	public Uri insertLogDefine(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(
				ASC_Log_Define.TABLE, ASC_Log_Define.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Log_Define.CONTENT_URI,
					rowId);
		}
		return result;
	}

	
	/**
	 * Same pattern for asc_cost. Values built by makeupCost(String) arrive here through insert
	 * with the asc_cost URI.
	 */
	public Uri insertCost(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(ASC_Cost.TABLE,
				ASC_Cost.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Cost.CONTENT_URI, rowId);
		}
		return result;
	}

	/**
	 * Same pattern for asc_log, which takes values such as those from emptyLog or makeupDaily.
	 */
	public Uri insertLog(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(ASC_Log.TABLE,
				ASC_Log.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Log.CONTENT_URI, rowId);
		}
		return result;
	}

	/**
	 * Same pattern for asc_command_scene.
	 */
	public Uri insertCommandScene(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(
				ASC_Command_Scene.TABLE, ASC_Command_Scene.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Command_Scene.CONTENT_URI,
					rowId);
		}
		return result;
	}

	/**
	 * Writes range values keyed on command_code. It first queries this provider for rows with that
	 * code. If there are none, it inserts and returns the new row's URI. Otherwise it updates
	 * every matching row with the whole values set and returns null, so a null result alone does
	 * not mean the write failed.
	 */
	public Uri insertCommandRYG(Uri url, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri result = null;
		Cursor c = null;
		try {
			// command_code
			c = this.query(ASC_Command_RYG.CONTENT_URI, CommandRYGColumns,
					ASC_Command_RYG.COMMANDCODE + " = ? ",
					new String[] { values.getAsString(ASC_Command_RYG.COMMANDCODE) }, null);
			// query returns null when its own SQL fails. In that case both branches are skipped,
			// nothing is written, and null is returned.
			if (c != null) {
				if (c.getCount() == 0) {
					long rowId = db.insert(ASC_Command_RYG.TABLE,
							ASC_Command_RYG.TABLE, values);
					if (rowId > 0) {
						result = ContentUris.withAppendedId(
								ASC_Command_RYG.CONTENT_URI, rowId);
					}
				} else {
					// Goes through this provider's update with the collection URI, so every row
					// whose command_code equals the value changes. The row count is dropped and
					// result stays null.
					this.update(ASC_Command_RYG.CONTENT_URI, values,
							ASC_Command_RYG.COMMANDCODE + " = ? ",
							new String[] { values.getAsString(ASC_Command_RYG.COMMANDCODE) });
				}
			}
		} catch (Exception ex) {

		} finally {
			// Closes the lookup cursor on every path, including when the insert or update throws.
			if (c != null)
				c.close();
		}
		return result;
	}

	/**
	 * Same insert pattern for asc_troublecode.
	 */
	public Uri insertTroubleCode(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(
				ASC_TroubleCode.TABLE, ASC_TroubleCode.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_TroubleCode.CONTENT_URI,
					rowId);
		}
		return result;
	}

	/**
	 * Same insert pattern for asc_command.
	 */
	public Uri insertCommand(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(
				ASC_Command.TABLE, ASC_Command.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Command.CONTENT_URI, rowId);
		}
		return result;
	}

	/**
	 * Same insert pattern for asc_auto.
	 */
	public Uri insertAuto(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(ASC_Auto.TABLE,
				ASC_Auto.TABLE, values);
		Uri result = null;
		if (rowId > 0) {
			result = ContentUris.withAppendedId(ASC_Auto.CONTENT_URI, rowId);
		}
		return result;
	}

	/**
	 * Only builds the helper. The database file is opened or created on the first
	 * getReadableDatabase or getWritableDatabase call. Returning true reports that the provider
	 * started.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Picks the table from the matcher code. Collection URIs also get a projection map and a
	 * default sort order. Single-row URIs get a WHERE on _id taken from the second path segment,
	 * which SQLiteQueryBuilder ANDs with any caller selection. For example, asc_cost/42 with "type
	 * = ?" queries "_id = 42" together with "type = ?".
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String defaultOrderBy = null;
		int urlID = URL_MATCHER.match(uri);
		switch (urlID) {
		case ASC_AUTO:
			qb.setTables(ASC_Auto.TABLE);
			// With this map set, requested names such as "code" are rewritten to "asc_auto.code".
			qb.setProjectionMap(AUTO_PROJECTION_MAP);
			defaultOrderBy = ASC_Auto.DEFAULT_SORT_ORDER;
			break;

		case ASC_AUTO_ID:
			qb.setTables(ASC_Auto.TABLE);
			// The "/#" pattern matches only digits, so get(1) is the numeric id here; a path like
			// asc_auto/abc gets NO_MATCH instead.
			qb.appendWhere(ASC_Auto._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_COMMAND:
			qb.setTables(ASC_Command.TABLE);
			qb.setProjectionMap(COMMAND_PROJECTION_MAP);
			defaultOrderBy = ASC_Command.DEFAULT_SORT_ORDER;
			break;

		case ASC_COMMAND_ID:
			qb.setTables(ASC_Command.TABLE);
			qb.appendWhere(ASC_Command._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_TROUBLECODE:
			qb.setTables(ASC_TroubleCode.TABLE);
			qb.setProjectionMap(TROUBLECODE_PROJECTION_MAP);
			defaultOrderBy = ASC_TroubleCode.DEFAULT_SORT_ORDER;
			break;

		case ASC_TROUBLECODE_ID:
			qb.setTables(ASC_TroubleCode.TABLE);
			qb.appendWhere(ASC_TroubleCode._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_COMMAND_SCENE:
			qb.setTables(ASC_Command_Scene.TABLE);
			qb.setProjectionMap(COMMANDSCENE_PROJECTION_MAP);
			defaultOrderBy = ASC_Command_Scene.DEFAULT_SORT_ORDER;
			break;

		case ASC_COMMAND_SCENE_ID:
			qb.setTables(ASC_Command_Scene.TABLE);
			qb.appendWhere(ASC_Command_Scene._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_LOG:
			qb.setTables(ASC_Log.TABLE);
			qb.setProjectionMap(LOG_PROJECTION_MAP);
			defaultOrderBy = ASC_Log.DEFAULT_SORT_ORDER;
			break;

		case ASC_LOG_ID:
			qb.setTables(ASC_Log.TABLE);
			qb.appendWhere(ASC_Log._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_COST:
			qb.setTables(ASC_Cost.TABLE);
			qb.setProjectionMap(COST_PROJECTION_MAP);
			defaultOrderBy = ASC_Cost.DEFAULT_SORT_ORDER;
			break;

		case ASC_COST_ID:
			qb.setTables(ASC_Cost.TABLE);
			qb.appendWhere(ASC_Cost._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_COMMAND_RYG:
			qb.setTables(ASC_Command_RYG.TABLE);
			qb.setProjectionMap(COMMANDRYG_PROJECTION_MAP);
			defaultOrderBy = ASC_Command_RYG.DEFAULT_SORT_ORDER;
			break;

		case ASC_COMMAND_RYG_ID:
			qb.setTables(ASC_Command_RYG.TABLE);
			qb.appendWhere(ASC_Command_RYG._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_LOG_DEFINE:
			qb.setTables(ASC_Log_Define.TABLE);
			qb.setProjectionMap(LOGDEFINE_PROJECTION_MAP);
			defaultOrderBy = ASC_Log_Define.DEFAULT_SORT_ORDER;
			break;

		case ASC_LOG_DEFINE_ID:
			qb.setTables(ASC_Log_Define.TABLE);
			qb.appendWhere(ASC_Log_Define._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_ALARM_LOG:
			qb.setTables(ASC_Alarm_Log.TABLE);
			qb.setProjectionMap(ALARMLOG_PROJECTION_MAP);
			defaultOrderBy = ASC_Alarm_Log.DEFAULT_SORT_ORDER;
			break;

		case ASC_ALARM_LOG_ID:
			qb.setTables(ASC_Alarm_Log.TABLE);
			qb.appendWhere(ASC_Alarm_Log._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_ALARM:
			qb.setTables(ASC_Alarm.TABLE);
			qb.setProjectionMap(ALARM_PROJECTION_MAP);
			defaultOrderBy = ASC_Alarm.DEFAULT_SORT_ORDER;
			break;

		case ASC_ALARM_ID:
			qb.setTables(ASC_Alarm.TABLE);
			qb.appendWhere(ASC_Alarm._ID + " = "
					+ uri.getPathSegments().get(1));
			break;

		case ASC_DATA_DICT:
			qb.setTables(ASC_Data_Dict.TABLE);
			qb.setProjectionMap(DATADICT_PROJECTION_MAP);
			defaultOrderBy = ASC_Data_Dict.DEFAULT_SORT_ORDER;
			break;
			
		case ASC_DATA_DICT_ID:
			qb.setTables(ASC_Data_Dict.TABLE);
			qb.appendWhere(ASC_Data_Dict._ID + " = "
					+ uri.getPathSegments().get(1));
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// A null or empty sortOrder falls back to the table default. Single-row cases leave the
		// default null, so their result has no ORDER BY unless the caller gives one.
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = defaultOrderBy;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor c = null;
		// Any exception from the query, such as an SQL error in the caller's selection, is caught
		// and null is returned. Callers must check for null before using the cursor.
		try {
			c = qb.query(db, projection, selection, selectionArgs, null, // No
																			// group
					null, // No filter
					orderBy);
		} catch (Exception e) {

		}
		return c;
	}

	/**
	 * Collection URIs pass selection and args straight to SQLiteDatabase.update, so a null
	 * selection changes every row of the table. Single-row URIs build "_id = <id>" and append the
	 * caller's selection in parentheses after AND. For example, asc_alarm/3 with "available = ?"
	 * becomes "_id = 3 AND (available = ?)". Returns the number of rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URL_MATCHER.match(uri)) {
		case ASC_AUTO:
			count = db.update(ASC_Auto.TABLE, values, selection, selectionArgs);
			break;

		case ASC_AUTO_ID:
			// segment and whereString are declared in this first single-row case and reused by the
			// later cases, which share the switch block's scope.
			String segment = uri.getPathSegments().get(1);
			String whereString = "";
			// The parentheses keep an OR in the caller's selection from escaping the _id
			// condition.
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Auto.TABLE, values, ASC_Auto._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_COMMAND:
			count = db.update(ASC_Command.TABLE, values, selection,
					selectionArgs);
			break;

		case ASC_COMMAND_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Command.TABLE, values, ASC_Command._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_TROUBLECODE:
			count = db.update(ASC_TroubleCode.TABLE, values, selection,
					selectionArgs);
			break;

		case ASC_TROUBLECODE_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_TroubleCode.TABLE, values, ASC_TroubleCode._ID
					+ " = " + segment + whereString, selectionArgs);
			break;

		case ASC_COMMAND_SCENE:
			count = db.update(ASC_Command_Scene.TABLE, values, selection,
					selectionArgs);
			break;

		case ASC_COMMAND_SCENE_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Command_Scene.TABLE, values, ASC_Command_Scene._ID
					+ " = " + segment + whereString, selectionArgs);
			break;

		case ASC_LOG:
			count = db.update(ASC_Log.TABLE, values, selection, selectionArgs);
			break;

		case ASC_LOG_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Log.TABLE, values, ASC_Log._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_COST:
			count = db.update(ASC_Cost.TABLE, values, selection, selectionArgs);
			break;

		case ASC_COST_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Cost.TABLE, values, ASC_Cost._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_COMMAND_RYG:
			count = db.update(ASC_Command_RYG.TABLE, values, selection, selectionArgs);
			break;

		case ASC_COMMAND_RYG_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Command_RYG.TABLE, values, ASC_Command_RYG._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_LOG_DEFINE:
			count = db.update(ASC_Log_Define.TABLE, values, selection, selectionArgs);
			break;

		case ASC_LOG_DEFINE_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Log_Define.TABLE, values, ASC_Log_Define._ID + " = "
					+ segment + whereString, selectionArgs);
			break;
			
		case ASC_ALARM_LOG:
			count = db.update(ASC_Alarm_Log.TABLE, values, selection, selectionArgs);
			break;

		case ASC_ALARM_LOG_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Alarm_Log.TABLE, values, ASC_Alarm_Log._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_ALARM:
			count = db.update(ASC_Alarm.TABLE, values, selection, selectionArgs);
			break;

		case ASC_ALARM_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Alarm.TABLE, values, ASC_Alarm._ID + " = "
					+ segment + whereString, selectionArgs);
			break;
		
		case ASC_DATA_DICT:
			count = db.update(ASC_Data_Dict.TABLE, values, selection, selectionArgs);
			break;

		case ASC_DATA_DICT_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.update(ASC_Data_Dict.TABLE, values, ASC_Data_Dict._ID + " = "
					+ segment + whereString, selectionArgs);
			break;
			
			
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return count;
	}

	static {
		// Runs once when the class loads, before any provider call. It fills the projection maps
		// and registers every path pair with URL_MATCHER. A new table needs entries here as well
		// as cases in getType, query, insert, update and delete.
		DATADICT_PROJECTION_MAP.put(ASC_Data_Dict._ID, ASC_Data_Dict.TABLE + "." + ASC_Data_Dict._ID);
		DATADICT_PROJECTION_MAP.put(ASC_Data_Dict.CODE, ASC_Data_Dict.TABLE + "." + ASC_Data_Dict.CODE);
		DATADICT_PROJECTION_MAP.put(ASC_Data_Dict.NAME, ASC_Data_Dict.TABLE + "." + ASC_Data_Dict.NAME);
		DATADICT_PROJECTION_MAP.put(ASC_Data_Dict.GROUP, ASC_Data_Dict.TABLE + "." + ASC_Data_Dict.GROUP);
		DATADICT_PROJECTION_MAP.put(ASC_Data_Dict.PARENT, ASC_Data_Dict.TABLE + "." + ASC_Data_Dict.PARENT);
		// All ten AlarmColumns names are mapped, so a query on the asc_alarm collection may
		// request any of them.
		ALARM_PROJECTION_MAP.put(ASC_Alarm._ID, ASC_Alarm.TABLE + "." + ASC_Alarm._ID);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.UPDATETIME, ASC_Alarm.TABLE + "." + ASC_Alarm.UPDATETIME);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.COMMANDCODE, ASC_Alarm.TABLE + "." + ASC_Alarm.COMMANDCODE);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.OPERATORS, ASC_Alarm.TABLE + "." + ASC_Alarm.OPERATORS);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.THRESHOLD, ASC_Alarm.TABLE + "." + ASC_Alarm.THRESHOLD);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.DURATION, ASC_Alarm.TABLE + "." + ASC_Alarm.DURATION);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.AVAILABLE, ASC_Alarm.TABLE + "." + ASC_Alarm.AVAILABLE);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.TYPE, ASC_Alarm.TABLE + "." + ASC_Alarm.TYPE);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.TELEPHONE, ASC_Alarm.TABLE + "." + ASC_Alarm.TELEPHONE);
		ALARM_PROJECTION_MAP.put(ASC_Alarm.LEVEL, ASC_Alarm.TABLE + "." + ASC_Alarm.LEVEL);

		ALARMLOG_PROJECTION_MAP.put(ASC_Alarm_Log._ID, ASC_Alarm_Log.TABLE + "." + ASC_Alarm_Log._ID);
		ALARMLOG_PROJECTION_MAP.put(ASC_Alarm_Log.LOG, ASC_Alarm_Log.TABLE + "." + ASC_Alarm_Log.LOG);
		ALARMLOG_PROJECTION_MAP.put(ASC_Alarm_Log.UPDATETIME, ASC_Alarm_Log.TABLE + "." + ASC_Alarm_Log.UPDATETIME);

		LOGDEFINE_PROJECTION_MAP.put(ASC_Log_Define._ID, ASC_Log_Define.TABLE + "." + ASC_Log_Define._ID);
		LOGDEFINE_PROJECTION_MAP.put(ASC_Log_Define.LOG_TITLE, ASC_Log_Define.TABLE + "." + ASC_Log_Define.LOG_TITLE);
		LOGDEFINE_PROJECTION_MAP.put(ASC_Log_Define.DURATION, ASC_Log_Define.TABLE + "." + ASC_Log_Define.DURATION);
		LOGDEFINE_PROJECTION_MAP.put(ASC_Log_Define.UPDATETIME, ASC_Log_Define.TABLE + "." + ASC_Log_Define.UPDATETIME);
		
		AUTO_PROJECTION_MAP.put(ASC_Auto._ID, ASC_Auto.TABLE + "." + ASC_Auto._ID);
		AUTO_PROJECTION_MAP.put(ASC_Auto.CODE, ASC_Auto.TABLE + "." + ASC_Auto.CODE);
		AUTO_PROJECTION_MAP.put(ASC_Auto.NAME, ASC_Auto.TABLE + "." + ASC_Auto.NAME);
		AUTO_PROJECTION_MAP.put(ASC_Auto.PROTOCOL, ASC_Auto.TABLE + "." + ASC_Auto.PROTOCOL);
		AUTO_PROJECTION_MAP.put(ASC_Auto.COUNTRYCODE, ASC_Auto.TABLE + "." + ASC_Auto.COUNTRYCODE);
		AUTO_PROJECTION_MAP.put(ASC_Auto.VERSION, ASC_Auto.TABLE + "." + ASC_Auto.VERSION);
		
		COMMAND_PROJECTION_MAP.put(ASC_Command._ID, ASC_Command.TABLE + "." + ASC_Command._ID);
		COMMAND_PROJECTION_MAP.put(ASC_Command.CODE, ASC_Command.TABLE + "." + ASC_Command.CODE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.TYPE, ASC_Command.TABLE + "." + ASC_Command.TYPE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.DATATYPE, ASC_Command.TABLE + "." + ASC_Command.DATATYPE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.COUNTRYCODE, ASC_Command.TABLE + "." + ASC_Command.COUNTRYCODE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.AUTOCODE, ASC_Command.TABLE + "." + ASC_Command.AUTOCODE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.NAME, ASC_Command.TABLE + "." + ASC_Command.NAME);
		COMMAND_PROJECTION_MAP.put(ASC_Command.DESCRIPTION, ASC_Command.TABLE + "." + ASC_Command.DESCRIPTION);
		COMMAND_PROJECTION_MAP.put(ASC_Command.FORMULA, ASC_Command.TABLE + "." + ASC_Command.FORMULA);
		COMMAND_PROJECTION_MAP.put(ASC_Command.FORMATTYPE, ASC_Command.TABLE + "." + ASC_Command.FORMATTYPE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.ICONTYPE, ASC_Command.TABLE + "." + ASC_Command.ICONTYPE);
		COMMAND_PROJECTION_MAP.put(ASC_Command.MIN, ASC_Command.TABLE + "." + ASC_Command.MIN);
		COMMAND_PROJECTION_MAP.put(ASC_Command.REDMIN, ASC_Command.TABLE + "." + ASC_Command.REDMIN);
		COMMAND_PROJECTION_MAP.put(ASC_Command.YELLOWMIN, ASC_Command.TABLE + "." + ASC_Command.YELLOWMIN);
		COMMAND_PROJECTION_MAP.put(ASC_Command.YELLOWMAX, ASC_Command.TABLE + "." + ASC_Command.YELLOWMAX);
		COMMAND_PROJECTION_MAP.put(ASC_Command.REDMAX, ASC_Command.TABLE + "." + ASC_Command.REDMAX);
		COMMAND_PROJECTION_MAP.put(ASC_Command.MAX, ASC_Command.TABLE + "." + ASC_Command.MAX);
		
		TROUBLECODE_PROJECTION_MAP.put(ASC_TroubleCode._ID, ASC_TroubleCode.TABLE
				+ "." + ASC_TroubleCode._ID);
		TROUBLECODE_PROJECTION_MAP.put(ASC_TroubleCode.CODE, ASC_TroubleCode.TABLE
				+ "." + ASC_TroubleCode.CODE);
		TROUBLECODE_PROJECTION_MAP.put(ASC_TroubleCode.COUNTRYCODE,
				ASC_TroubleCode.TABLE + "." + ASC_TroubleCode.COUNTRYCODE);
		TROUBLECODE_PROJECTION_MAP.put(ASC_TroubleCode.AUTOCODE, ASC_TroubleCode.TABLE
				+ "." + ASC_TroubleCode.AUTOCODE);
		TROUBLECODE_PROJECTION_MAP.put(ASC_TroubleCode.DESCRIPTION, ASC_TroubleCode.TABLE
				+ "." + ASC_TroubleCode.DESCRIPTION);
		COMMANDSCENE_PROJECTION_MAP.put(ASC_Command_Scene._ID, ASC_Command_Scene.TABLE
				+ "." + ASC_Command_Scene._ID);
		COMMANDSCENE_PROJECTION_MAP.put(ASC_Command_Scene.SCENECODE,
				ASC_Command_Scene.TABLE + "." + ASC_Command_Scene.SCENECODE);
		COMMANDSCENE_PROJECTION_MAP.put(ASC_Command_Scene.COMMANDCODE,
				ASC_Command_Scene.TABLE + "." + ASC_Command_Scene.COMMANDCODE);
		COMMANDSCENE_PROJECTION_MAP.put(ASC_Command_Scene.AUTOCODE,
				ASC_Command_Scene.TABLE + "." + ASC_Command_Scene.AUTOCODE);
		COMMANDSCENE_PROJECTION_MAP.put(ASC_Command_Scene.TYPE, ASC_Command_Scene.TABLE
				+ "." + ASC_Command_Scene.TYPE);
		COMMANDSCENE_PROJECTION_MAP.put(ASC_Command_Scene.SEQ, ASC_Command_Scene.TABLE
				+ "." + ASC_Command_Scene.SEQ);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG._ID, ASC_Command_RYG.TABLE
				+ "." + ASC_Command_RYG._ID);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.COMMANDCODE, ASC_Command_RYG.TABLE
				+ "." + ASC_Command_RYG.COMMANDCODE);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.MIN,
				ASC_Command_RYG.TABLE + "." + ASC_Command_RYG.MIN);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.REDMIN,
				ASC_Command_RYG.TABLE + "." + ASC_Command_RYG.REDMIN);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.YELLOWMIN, ASC_Command_RYG.TABLE
				+ "." + ASC_Command_RYG.YELLOWMIN);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.YELLOWMAX, ASC_Command_RYG.TABLE
				+ "." + ASC_Command_RYG.YELLOWMAX);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.REDMAX, ASC_Command_RYG.TABLE
				+ "." + ASC_Command_RYG.REDMAX);
		COMMANDRYG_PROJECTION_MAP.put(ASC_Command_RYG.MAX, ASC_Command_RYG.TABLE
				+ "." + ASC_Command_RYG.MAX);
		// All eight LogColumns names are mapped, including country_code added last, so a query on
		// the asc_log collection may request any of them.
		LOG_PROJECTION_MAP.put(ASC_Log._ID, ASC_Log.TABLE + "." + ASC_Log._ID);
		LOG_PROJECTION_MAP.put(ASC_Log.USERTELEPHONE, ASC_Log.TABLE + "."
				+ ASC_Log.USERTELEPHONE);
		LOG_PROJECTION_MAP.put(ASC_Log.AUTOID, ASC_Log.TABLE + "."
				+ ASC_Log.AUTOID);
		LOG_PROJECTION_MAP.put(ASC_Log.TYPE, ASC_Log.TABLE + "." + ASC_Log.TYPE);
		LOG_PROJECTION_MAP.put(ASC_Log.LOG, ASC_Log.TABLE + "." + ASC_Log.LOG);
		LOG_PROJECTION_MAP.put(ASC_Log.PARENTID, ASC_Log.TABLE + "."
				+ ASC_Log.PARENTID);
		LOG_PROJECTION_MAP.put(ASC_Log.UPDATETIME, ASC_Log.TABLE + "."
				+ ASC_Log.UPDATETIME);
		LOG_PROJECTION_MAP.put(ASC_Log.COUNTRYCODE, ASC_Log.TABLE + "."
				+ ASC_Log.COUNTRYCODE);
		
		COST_PROJECTION_MAP.put(ASC_Cost._ID, ASC_Cost.TABLE + "."
				+ ASC_Cost._ID);
		COST_PROJECTION_MAP.put(ASC_Cost.UPDATETIME, ASC_Cost.TABLE + "."
				+ ASC_Cost.UPDATETIME);
		COST_PROJECTION_MAP.put(ASC_Cost.TYPE, ASC_Cost.TABLE + "."
				+ ASC_Cost.TYPE);
		COST_PROJECTION_MAP.put(ASC_Cost.MONEY, ASC_Cost.TABLE + "."
				+ ASC_Cost.MONEY);
		COST_PROJECTION_MAP.put(ASC_Cost.SUM, ASC_Cost.TABLE + "."
				+ ASC_Cost.SUM);
		COST_PROJECTION_MAP.put(ASC_Cost.NOTE, ASC_Cost.TABLE + "."
				+ ASC_Cost.NOTE);
		
		// Each authority comes from the table's CONTENT_URI, all of them com.tallano.clinic. Each
		// table registers its bare name for the collection and name plus "/#" for one row.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(ASC_Auto.CONTENT_URI.getAuthority(),
				ASC_Auto.TABLE, ASC_AUTO);
		URL_MATCHER.addURI(ASC_Auto.CONTENT_URI.getAuthority(),
				ASC_Auto.TABLE + "/#", ASC_AUTO_ID);

		URL_MATCHER.addURI(ASC_Command.CONTENT_URI.getAuthority(),
				ASC_Command.TABLE, ASC_COMMAND);
		URL_MATCHER.addURI(ASC_Command.CONTENT_URI.getAuthority(),
				ASC_Command.TABLE + "/#", ASC_COMMAND_ID);
		
		URL_MATCHER.addURI(ASC_TroubleCode.CONTENT_URI.getAuthority(),
				ASC_TroubleCode.TABLE, ASC_TROUBLECODE);
		URL_MATCHER.addURI(ASC_TroubleCode.CONTENT_URI.getAuthority(),
				ASC_TroubleCode.TABLE + "/#", ASC_TROUBLECODE_ID);
		URL_MATCHER.addURI(ASC_Command_Scene.CONTENT_URI.getAuthority(),
				ASC_Command_Scene.TABLE, ASC_COMMAND_SCENE);
		URL_MATCHER.addURI(ASC_Command_Scene.CONTENT_URI.getAuthority(),
				ASC_Command_Scene.TABLE + "/#", ASC_COMMAND_SCENE_ID);
		URL_MATCHER.addURI(ASC_Log.CONTENT_URI.getAuthority(),
				ASC_Log.TABLE, ASC_LOG);
		URL_MATCHER.addURI(ASC_Log.CONTENT_URI.getAuthority(),
				ASC_Log.TABLE + "/#", ASC_LOG_ID);
		URL_MATCHER.addURI(ASC_Cost.CONTENT_URI.getAuthority(),
				ASC_Cost.TABLE, ASC_COST);
		URL_MATCHER.addURI(ASC_Cost.CONTENT_URI.getAuthority(),
				ASC_Cost.TABLE + "/#", ASC_COST_ID);
		URL_MATCHER.addURI(ASC_Command_RYG.CONTENT_URI.getAuthority(),
				ASC_Command_RYG.TABLE, ASC_COMMAND_RYG);
		URL_MATCHER.addURI(ASC_Command_RYG.CONTENT_URI.getAuthority(),
				ASC_Command_RYG.TABLE + "/#", ASC_COMMAND_RYG_ID);
		
		URL_MATCHER.addURI(ASC_Log_Define.CONTENT_URI.getAuthority(),
				ASC_Log_Define.TABLE, ASC_LOG_DEFINE);
		URL_MATCHER.addURI(ASC_Log_Define.CONTENT_URI.getAuthority(),
				ASC_Log_Define.TABLE + "/#", ASC_LOG_DEFINE_ID);
		
		URL_MATCHER.addURI(ASC_Alarm_Log.CONTENT_URI.getAuthority(),
				ASC_Alarm_Log.TABLE, ASC_ALARM_LOG);
		URL_MATCHER.addURI(ASC_Alarm_Log.CONTENT_URI.getAuthority(),
				ASC_Alarm_Log.TABLE + "/#", ASC_ALARM_LOG_ID);
		
		URL_MATCHER.addURI(ASC_Alarm.CONTENT_URI.getAuthority(),
				ASC_Alarm.TABLE, ASC_ALARM);
		URL_MATCHER.addURI(ASC_Alarm.CONTENT_URI.getAuthority(),
				ASC_Alarm.TABLE + "/#", ASC_ALARM_ID);
		
		URL_MATCHER.addURI(ASC_Data_Dict.CONTENT_URI.getAuthority(),
				ASC_Data_Dict.TABLE, ASC_DATA_DICT);
		URL_MATCHER.addURI(ASC_Data_Dict.CONTENT_URI.getAuthority(),
				ASC_Data_Dict.TABLE + "/#", ASC_DATA_DICT_ID);
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved the cursor onto a row and
	 * requested all six cost columns. getColumnIndex returns -1 for an absent column, and the read
	 * then fails. The values pass through the argument form of makeupCost, so nulls come back as
	 * "" and a missing _id as SQL NULL.
	 */
	public static ContentValues makeupCost(Cursor c) {
		ContentValues values = null;
		if (c != null) {

			String _id = c.getString(c.getColumnIndex(ASC_Cost._ID));
			String updateTime = c.getString(c.getColumnIndex(ASC_Cost.UPDATETIME));
			String type = c.getString(c.getColumnIndex(ASC_Cost.TYPE));
			String money = c.getString(c.getColumnIndex(ASC_Cost.MONEY));
			String sum = c.getString(c.getColumnIndex(ASC_Cost.SUM));
			String note = c.getString(c.getColumnIndex(ASC_Cost.NOTE));
			values = makeupCost(_id,updateTime,type,money,sum,note);
			
		}
		return values;
	}
	/**
	 * Unlike the cost and range helpers, it copies nulls as they are and reads _id as an int. The
	 * cursor must be on a row and carry all eight log columns.
	 */
	public static ContentValues makeupLog(Cursor c) {
		ContentValues values = null;
		if (c != null) {
			values = new ContentValues();
			int _id = c.getInt(c.getColumnIndex(ASC_Log._ID));
			String userTelephone = c.getString(c.getColumnIndex(ASC_Log.USERTELEPHONE));
			String countryCode = c.getString(c.getColumnIndex(ASC_Log.COUNTRYCODE));
			String autoId = c.getString(c.getColumnIndex(ASC_Log.AUTOID));
			String type = c.getString(c.getColumnIndex(ASC_Log.TYPE));
			String log = c.getString(c.getColumnIndex(ASC_Log.LOG));
			String parentId = c.getString(c.getColumnIndex(ASC_Log.PARENTID));
			String updateTime = c.getString(c.getColumnIndex(ASC_Log.UPDATETIME));

			values.put(ASC_Log._ID, _id);
			values.put(ASC_Log.USERTELEPHONE, userTelephone);
			values.put(ASC_Log.COUNTRYCODE, countryCode);
			values.put(ASC_Log.AUTOID, autoId);
			values.put(ASC_Log.TYPE, type);
			values.put(ASC_Log.LOG, log);
			values.put(ASC_Log.PARENTID, parentId);
			values.put(ASC_Log.UPDATETIME, updateTime);
		}
		return values;
	}

	/**
	 * Every column is always present in the result. A null or empty argument is stored as ""
	 * rather than omitted, so updating with these values blanks such columns; an empty _id is
	 * null, so an insert gives the row a new id.
	 */
	public static ContentValues makeupCost(String _id,String updateTime,
			String type,String money,String sum,String note) {
		ContentValues values = new ContentValues();
		// Each key first gets its fallback and is then overwritten by a non-empty argument,
		// because put replaces any existing key.
		values.putNull(ASC_Cost._ID);
		if (!isEmpty(_id))
			values.put(ASC_Cost._ID, _id);
		values.put(ASC_Cost.UPDATETIME, "");
		if (!isEmpty(updateTime))
			values.put(ASC_Cost.UPDATETIME, updateTime);
		values.put(ASC_Cost.TYPE, "");
		if (!isEmpty(type))
			values.put(ASC_Cost.TYPE, type);
		values.put(ASC_Cost.MONEY, "");
		if (!isEmpty(money))
			values.put(ASC_Cost.MONEY, money);
		values.put(ASC_Cost.SUM, "");
		if (!isEmpty(sum))
			values.put(ASC_Cost.SUM, sum);
		values.put(ASC_Cost.NOTE, "");
		if (!isEmpty(note))
			values.put(ASC_Cost.NOTE, note);
		return values;
	}
	
	/**
	 * Copies the seven range columns of the current row but leaves out _id, so the result fits
	 * insertCommandRYG, which matches on command_code. The cursor must be on a row with those
	 * columns.
	 */
	public static ContentValues makeupCommandRYG(Cursor c) {
		ContentValues values = null;
		if (c != null) {

			String commandCode = c.getString(c.getColumnIndex(ASC_Command_RYG.COMMANDCODE));
			String min = c.getString(c.getColumnIndex(ASC_Command_RYG.MIN));
			String redMin = c.getString(c.getColumnIndex(ASC_Command_RYG.REDMIN));
			String yellowMin = c.getString(c.getColumnIndex(ASC_Command_RYG.YELLOWMIN));
			String yellowMax = c.getString(c.getColumnIndex(ASC_Command_RYG.YELLOWMAX));
			String redMax = c.getString(c.getColumnIndex(ASC_Command_RYG.REDMAX));
			String max = c.getString(c.getColumnIndex(ASC_Command_RYG.MAX));
			values = makeupCommandRYG(commandCode,min,redMin,yellowMin,yellowMax,redMax,max);
			
		}
		return values;
	}
	
	/**
	 * Always returns all seven keys, and null or empty arguments become "". For example, a null
	 * min is stored as "". An empty commandCode still yields command_code "", which
	 * insertCommandRYG then uses as its match key.
	 */
	public static ContentValues makeupCommandRYG(String commandCode,
			String min,String redMin,String yellowMin,String yellowMax,String redMax,String max) {
		ContentValues values = new ContentValues();
		values.put(ASC_Command_RYG.COMMANDCODE, "");
		if (!isEmpty(commandCode))
			values.put(ASC_Command_RYG.COMMANDCODE, commandCode);
		values.put(ASC_Command_RYG.MIN, "");
		if (!isEmpty(min))
			values.put(ASC_Command_RYG.MIN, min);
		values.put(ASC_Command_RYG.REDMIN, "");
		if (!isEmpty(redMin))
			values.put(ASC_Command_RYG.REDMIN, redMin);
		values.put(ASC_Command_RYG.YELLOWMIN, "");
		if (!isEmpty(yellowMin))
			values.put(ASC_Command_RYG.YELLOWMIN, yellowMin);
		values.put(ASC_Command_RYG.YELLOWMAX, "");
		if (!isEmpty(yellowMax))
			values.put(ASC_Command_RYG.YELLOWMAX, yellowMax);
		values.put(ASC_Command_RYG.REDMAX, "");
		if (!isEmpty(redMax))
			values.put(ASC_Command_RYG.REDMAX, redMax);
		values.put(ASC_Command_RYG.MAX, "");
		if (!isEmpty(max))
			values.put(ASC_Command_RYG.MAX, max);
		return values;
	}

	/**
	 * Only null and a length of 0 count as empty, so a string holding one space is not empty.
	 */
	public static boolean isEmpty(String data) {
		boolean result = false;
		if (data==null || data.length()==0) {
			result = true;
		}
		return result;
	}

	/**
	 * Parses "update_time,type,money,sum[,note]". For example, "t,2,15.5,3" gives type 2, money
	 * 15.5, sum 3 and no note. A null record or another field count yields an empty ContentValues.
	 * A field that fails Integer or Double parsing yields null, so callers must handle both cases.
	 * String.split drops trailing empty fields, so "t,2,15.5,3," counts as four fields. A note
	 * that contains a comma makes six fields and is rejected.
	 */
	public static ContentValues makeupCost(String record) {
		ContentValues values = new ContentValues();
		String[] items = splitRecord(record, null);
		if (items != null
				&& (items.length == 5 || items.length == 4)) {
			try {
				values.put(ASC_Cost.UPDATETIME, items[0]);
				// Numbers are parsed before storing, so one malformed field rejects the whole
				// record. In the text columns they are stored as text such as "15.5".
				values.put(ASC_Cost.TYPE, Integer.parseInt(items[1]));
				values.put(ASC_Cost.MONEY, Double.parseDouble(items[2]));
				values.put(ASC_Cost.SUM, Integer.parseInt(items[3]));
				if (items.length == 5) {
					values.put(ASC_Cost.NOTE, items[4]);
				}
			} catch (Exception ex) {
				values = null;
			}
		}
		return values;
	}

	/**
	 * Returns null for a null record, and a null splittag means DEFAULTSPLITTAG. splittag is a
	 * regular expression, so "|" or "." must be escaped to split on that character literally.
	 */
	public static String[] splitRecord(final String record, String splittag) {
		String[] splited = null;
		if (record != null) {
			if (splittag != null) {
				splited = record.split(splittag);
			} else {
				splited = record.split(DEFAULTSPLITTAG);
			}
		}
		return splited;
	}

	/**
	 * Template for a new asc_log row with _id left out, so insert assigns one. It sets auto_id to
	 * "-1", country_code from LocaleManager.getLocale() and update_time to now in DATE_FORMAT, and
	 * "" everywhere else.
	 */
	public static ContentValues emptyLog() {
		ContentValues values = new ContentValues();
		values.put(ASC_Log.USERTELEPHONE, "");
		values.put(ASC_Log.COUNTRYCODE, LocaleManager.getLocale());
		values.put(ASC_Log.AUTOID, "-1");
		values.put(ASC_Log.TYPE, "");
		values.put(ASC_Log.LOG, "");
		values.put(ASC_Log.PARENTID, "");
		Date cur = new Date();
		values.put(ASC_Log.UPDATETIME, DATE_FORMAT.format(cur));
		return values;
	}

	/**
	 * Differs from emptyLog only in setting type to LOGTYPE_DAILY ("1") and leaving country_code
	 * and auto_id as "". Like emptyLog, it omits _id so insert assigns one.
	 */
	public static ContentValues makeupDaily() {
		ContentValues values = new ContentValues();
		values.put(ASC_Log.USERTELEPHONE, "");
		values.put(ASC_Log.COUNTRYCODE, "");
		values.put(ASC_Log.AUTOID, "");
		values.put(ASC_Log.TYPE, LOGTYPE_DAILY);
		values.put(ASC_Log.LOG, "");
		values.put(ASC_Log.PARENTID, "");
		Date cur = new Date();
		values.put(ASC_Log.UPDATETIME, DATE_FORMAT.format(cur));
		return values;
	}
	
	/**
	 * Mirrors update. Collection URIs delete with the caller's selection, where a null selection
	 * removes every row of the table. Single-row URIs delete by _id ANDed with any parenthesised
	 * selection. Returns the number of rows removed, and unmatched URIs throw.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count;
		switch (URL_MATCHER.match(uri)) {
		case ASC_AUTO:
			count = db.delete(ASC_Auto.TABLE, selection, selectionArgs);
			break;

		case ASC_AUTO_ID:
			String segment = uri.getPathSegments().get(1);
			String whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Auto.TABLE, ASC_Auto._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_COMMAND:
			count = db.delete(ASC_Command.TABLE, selection, selectionArgs);
			break;

		case ASC_COMMAND_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Command.TABLE, ASC_Command._ID + " = "
					+ segment + whereString, selectionArgs);
			break;

		case ASC_TROUBLECODE:
			count = db.delete(ASC_TroubleCode.TABLE, selection, selectionArgs);
			break;

		case ASC_TROUBLECODE_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_TroubleCode.TABLE, ASC_TroubleCode._ID
					+ " = " + segment + whereString, selectionArgs);
			break;
		case ASC_COMMAND_SCENE:
			count = db.delete(ASC_Command_Scene.TABLE, selection, selectionArgs);
			break;

		case ASC_COMMAND_SCENE_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Command_Scene.TABLE, ASC_Command_Scene._ID
					+ " = " + segment + whereString, selectionArgs);
			break;

		case ASC_LOG:
			count = db.delete(ASC_Log.TABLE, selection, selectionArgs);
			break;

		case ASC_LOG_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Log.TABLE, ASC_Log._ID
					+ " = " + segment + whereString, selectionArgs);
			break;

		case ASC_COST:
			count = db.delete(ASC_Cost.TABLE, selection, selectionArgs);
			break;

		case ASC_COST_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Cost.TABLE, ASC_Cost._ID
					+ " = " + segment + whereString, selectionArgs);
			break;

		case ASC_COMMAND_RYG:
			count = db.delete(ASC_Command_RYG.TABLE, selection, selectionArgs);
			break;

		case ASC_COMMAND_RYG_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Command_RYG.TABLE, ASC_Command_RYG._ID
					+ " = " + segment + whereString, selectionArgs);
			break;
		case ASC_ALARM_LOG:
			count = db.delete(ASC_Alarm_Log.TABLE, selection, selectionArgs);
			break;

		case ASC_ALARM_LOG_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Alarm_Log.TABLE, ASC_Alarm_Log._ID
					+ " = " + segment + whereString, selectionArgs);
			break;
		case ASC_LOG_DEFINE:
			count = db.delete(ASC_Log_Define.TABLE, selection, selectionArgs);
			break;

		case ASC_LOG_DEFINE_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Log_Define.TABLE, ASC_Log_Define._ID
					+ " = " + segment + whereString, selectionArgs);
			break;
		case ASC_ALARM:
			count = db.delete(ASC_Alarm.TABLE, selection, selectionArgs);
			break;

		case ASC_ALARM_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Alarm.TABLE, ASC_Alarm._ID
					+ " = " + segment + whereString, selectionArgs);
			break;
		
		case ASC_DATA_DICT:
			count = db.delete(ASC_Data_Dict.TABLE, selection, selectionArgs);
			break;

		case ASC_DATA_DICT_ID:
			segment = uri.getPathSegments().get(1);
			whereString = "";
			if (!TextUtils.isEmpty(selection)) {
				whereString = " AND (" + selection + ")";
			}
			count = db.delete(ASC_Data_Dict.TABLE, ASC_Data_Dict._ID
					+ " = " + segment + whereString, selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		return count;
	}

}
