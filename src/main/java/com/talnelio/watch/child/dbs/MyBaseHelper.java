/*
 * Defines the SQLite database shared by the DAOs: its file name, version, table and column names,
 * and the schema built on creation and on upgrade. Each DAO builds its own helper from a Context.
 * onCreate creates the base tables and then runs onUpgrade from version 0, so a new file and an
 * upgraded one reach the same schema. Upgrade steps drop and recreate whole tables, so the rows of
 * those tables are lost.
 */
package com.talnelio.watch.child.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.Util;

public class MyBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "MyBaseHelper";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for existing files with their stored
	 * version; each step there is gated on oldVersion, so it runs once per file.
	 */
	private final static int DATABASE_VERSION = 5;
	private final static String DATABASE_NAME = "ylf_child_watch.db";

	public static final String TABLE_COMPARE = "table_compare";
	public static final String TABLE_EVENT = "table_event";
	public static final String TABLE_QUIET_TIME = "table_quiet_time";
	public static final String TABLE_ALERT_AREA = "table_alert_area";
	public static final String TABLE_VOICE = "table_voice";
	public static final String TABLE_CHILD = "table_child";
	public static final String TABLE_FAMILY = "table_family";
	public static final String TABLE_SETS = "table_sets";
	public static final String TABLE_TLD = "table_tld";
	public static final String TABLE_WIFI_LOC = "table_wifi_loc";
	public static final String TABLE_MESSAGE = "table_message";

	public static final String MSG_ID = "id";
	public static final String MSG_LOGIN_ID = "loginID";
	public static final String MSG_IMEI = "imei";
	public static final String MSG_TIME = "time";
	public static final String MSG_TYPE = "type";
	public static final String MSG_TITLE = "title";
	public static final String MSG_CONTENT = "content";
	public static final String MSG_TAG = "tag";

	/**
	 * Column names such as imei, loginID and time repeat across tables; each table has its own
	 * constant, so changing one affects only the SQL that uses that constant.
	 */
	public static final String QT_IMEI = "imei";
	public static final String QT_JSON = "json";

	public static final String AA_LOGIN_ID = "loginID";
	public static final String AA_WEAR_ID = "wearID";
	public static final String AA_DATA = "data";

	public static final String COM_IMIE = "imei";
	public static final String COM_TIME = "time";
	public static final String COM_WATCH = "watch";
	public static final String COM_PHONE = "phone";

	public static final String EV_ID = "ev_id";
	public static final String EV_IMEI = "imei";
	public static final String EV_TIME = "time";
	public static final String EV_EVENT = "event";
	public static final String EV_VALUE = "value";

	public static final String VO_LOGIN_ID = "loginID";
	public static final String VO_IMEI = "imei";
	/**
	 * The stored column name is the string "aduioID"; changing it would stop existing files from
	 * matching.
	 */
	public static final String VO_AUDIO_ID = "aduioID";
	public static final String VO_TIME = "time";
	public static final String VO_SECONDS = "seconds";
	public static final String VO_FROM_WATCH = "fromWatch";
	public static final String VO_FILE_PATH = "filePath";
	public static final String VO_SENDING_STATE = "sendingState";
	public static final String VO_HAS_PLAYED = "hasPlayed";

	public static final String CHILD_WEARNAME = "wearName";
	public static final String CHILD_IMEI = "imei";
	public static final String CHILD_GENDER = "gender";
	public static final String CHILD_HEIGHT = "height";
	public static final String CHILD_WEIGHT = "weight";
	public static final String CHILD_BIRTHDAY = "birthDay";
	public static final String CHILD_WEARPICID = "wearPicID";
	public static final String CHILD_MARKPICID = "markPicID";
	public static final String CHILD_WEARID = "wearID";
	public static final String CHILD_MOBILE = "mobile";
	public static final String CHILD_RELATIONSHIP = "relationShip";
	public static final String CHILD_RELATIONSHIPPIC = "relationShipPic";
	public static final String CHILD_ISMANAGER = "isManager";
	public static final String CHILD_USER = "user";
	public static final String CHILD_USERMOBILE = "userMobile";
	public static final String CHILD_HASNEWVOICE = "has_new_voice";
	public static final String CHILD_IMAGEURL = "imageUrl";
	public static final String FAM_IMEI = "imei";
	public static final String FAM_FMS = "fam_fms";

	public static final String SETS_IMEI = "imei";
	public static final String SETS_KEY = "key";
	public static final String SETS_VALUE = "sets_value";
	public static final String SETS_ENABLE = "sets_enabled";

	public static final String TLD_IMEI = "imei";
	public static final String TLD_JSON = "json";

	public static final String LOC_WEAR_ID = "wearID";
	public static final String LOC_CHECKED = "checked";
	public static final String LOC_NOTIFIED = "notified";
	public static final String LOC_NAME = "name";
	public static final String LOC_MAC = "mac";
	public static final String LOC_LAT = "lat";
	public static final String LOC_LON = "lon";
	public static final String LOC_SSID = "ssid";
	public static final String LOC_LOC_MARK_ID = "locMarkID";

	public MyBaseHelper(Context context) {
		// The file name is Util.getPhone(context) followed by DATABASE_NAME, so helpers built
		// while that call returns different values open different database files.
		super(context, Util.getPhone(context) + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * After these statements, onUpgrade(db, 0, ...) runs every step. That creates the compare
	 * table, which exists only there, and drops and recreates child, quiet time, alert area and
	 * message. For those four tables, the definitions in onUpgrade are the ones a new file ends up
	 * with.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_MESSAGE + "(" + MSG_ID + " integer auto_increment," + MSG_LOGIN_ID
				+ " text not null," + MSG_IMEI + " text not null," + MSG_TITLE + " text not null," + MSG_TIME
				+ " text not null," + MSG_TYPE + " integer default 0," + MSG_CONTENT + " text not null," + MSG_TAG
				+ " text default '');");
		db.execSQL("create table " + TABLE_EVENT + "(" + EV_ID + " integer auto_increment," + EV_IMEI
				+ " text not null," + EV_EVENT + " text not null," + EV_VALUE + " integer default 0," + EV_TIME
				+ " text not null);");
		db.execSQL("create table " + TABLE_VOICE + "(" + VO_LOGIN_ID + " text not null," + VO_IMEI + " text not null,"
				+ VO_AUDIO_ID + " long default 0," + VO_TIME + " text not null," + VO_SECONDS + " float,"
				+ VO_FROM_WATCH + " integer default 0," + VO_FILE_PATH + " text," + VO_SENDING_STATE
				+ " integer default 2," + VO_HAS_PLAYED + " integer default 0);");
		db.execSQL("create table " + TABLE_CHILD + " (" + CHILD_IMEI + " text not null," + CHILD_WEARNAME
				+ " text not null," + CHILD_GENDER + " integer default 0," + CHILD_HEIGHT + " integer default 100,"
				+ CHILD_WEIGHT + " integer default 30," + CHILD_BIRTHDAY + " text default '20100525000000',"
				+ CHILD_WEARPICID + " long default 0," + CHILD_MARKPICID + " integer default 0," + CHILD_RELATIONSHIP
				+ " integer default 0," + CHILD_RELATIONSHIPPIC + " integer default 0," + CHILD_WEARID
				+ " long default 0," + CHILD_MOBILE + " text default ''," + CHILD_USER + " text not null,"
				+ CHILD_HASNEWVOICE + " integer default 0," + CHILD_USERMOBILE + " text default ''" + ");");
		// This is the only primary key in the schema, so a second family row with the same imei is
		// rejected. In the other tables, duplicate rows are allowed.
		db.execSQL(
				"create table " + TABLE_FAMILY + " (" + FAM_IMEI + " text primary key not null," + FAM_FMS + " text "
						+ "default '');");
		// Nothing here makes imei and key unique; one row per pair holds only while writes go
		// through SetDAOImpl.updateOrInsert.
		db.execSQL("create table " + TABLE_SETS + "(" + SETS_IMEI + " text," + SETS_KEY + " text," + SETS_VALUE
				+ " text," + SETS_ENABLE + " integer default 0);");
		// One row per imei is kept by TldDataDAOImpl.updateOrInsert, not by the schema.
		db.execSQL("create table " + TABLE_TLD + "(" + TLD_IMEI + " text not null," + TLD_JSON + " text default '');");
		db.execSQL("create table " + TABLE_WIFI_LOC + "(" + LOC_WEAR_ID + " long default 0," + LOC_CHECKED
				+ " integer default 0," + LOC_NOTIFIED + " integer default 0," + LOC_NAME + " text default 'home',"
				+ LOC_MAC + " text," + LOC_SSID + " text," + LOC_LAT + " real," + LOC_LON + " real," + LOC_LOC_MARK_ID
				+ " long default 0);");
		db.execSQL("create table " + TABLE_QUIET_TIME + " (" + QT_IMEI + " text not null," + QT_JSON + " text not "
				+ "null);");
		db.execSQL("create table " + TABLE_ALERT_AREA + "(" + AA_LOGIN_ID + " text not null," + AA_WEAR_ID
				+ " long default 0," + AA_DATA + " text);");
		// run every upgrade step so a fresh database also gets the later tables
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	/**
	 * Steps run in ascending order, and each runs when oldVersion is below its number. Upgrading
	 * from 2 runs steps 3, 4 and 5 and drops compare, quiet time, alert area and message, while
	 * child, event, voice and the other tables keep their rows. newVersion is only logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Recreates the child table with the same columns as onCreate, emptying it.
		if (oldVersion < 2) {
			Log.d("zdk", "数据库版本升级");
			db.execSQL("DROP TABLE IF EXISTS  " + TABLE_CHILD);
			db.execSQL("CREATE TABLE " + TABLE_CHILD + " (" + CHILD_IMEI + " TEXT NOT NULL," + CHILD_WEARNAME
					+ " TEXT NOT NULL," + CHILD_GENDER + " INTEGER DEFAULT 0," + CHILD_HEIGHT + " INTEGER DEFAULT 100,"
					+ CHILD_WEIGHT + " INTEGER DEFAULT 30," + CHILD_BIRTHDAY + " TEXT DEFAULT '20100525000000',"
					+ CHILD_WEARPICID + " LONG DEFAULT 0," + CHILD_MARKPICID + " INTEGER DEFAULT 0," + CHILD_RELATIONSHIP
					+ " INTEGER DEFAULT 0," + CHILD_RELATIONSHIPPIC + " INTEGER DEFAULT 0," + CHILD_WEARID
					+ " LONG DEFAULT 0," + CHILD_MOBILE + " TEXT DEFAULT ''," + CHILD_USER + " TEXT NOT NULL,"
					+ CHILD_HASNEWVOICE + " INTEGER DEFAULT 0," + CHILD_USERMOBILE + " TEXT DEFAULT ''" + ");");
		}
		// The compare table is created nowhere else, so it exists only after this step has run.
		if (oldVersion < 3) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPARE);
			db.execSQL("CREATE TABLE " + TABLE_COMPARE + " (" + COM_IMIE + " TEXT NOT NULL," + COM_TIME + " TEXT NOT "
					+ "NULL," + COM_WATCH + " TEXT NOT NULL," + COM_PHONE + " text not null);");
		}
		// Quiet time and alert area are emptied and recreated together in this step.
		if (oldVersion < 4) {
			db.execSQL("drop table if exists " + TABLE_QUIET_TIME);
			db.execSQL(
					"create table " + TABLE_QUIET_TIME + " (" + QT_IMEI + " text not null," + QT_JSON + " text not "
							+ "null);");
			db.execSQL("drop table if exists " + TABLE_ALERT_AREA);
			db.execSQL("create table " + TABLE_ALERT_AREA + "(" + AA_LOGIN_ID + " text not null," + AA_WEAR_ID
					+ " LONG DEFAULT 0," + AA_DATA + " TEXT);");
		}
		// Empties the message table; the new definition matches the one in onCreate.
		if (oldVersion < 5) {
			db.execSQL("drop table if exists " + TABLE_MESSAGE);
			db.execSQL("create table " + TABLE_MESSAGE + "(" + MSG_ID + " integer auto_increment," + MSG_LOGIN_ID
					+ " text not null," + MSG_IMEI + " text not null," + MSG_TITLE + " text not null," + MSG_TIME
					+ " text not null," + MSG_TYPE + " integer default 0," + MSG_CONTENT + " text not null," + MSG_TAG
					+ " text default '');");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}
}
