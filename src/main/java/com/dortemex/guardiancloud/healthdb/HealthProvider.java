package com.dortemex.guardiancloud.healthdb;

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
import android.text.TextUtils;

/**
 * 本地健康数据库: content://com.dortemex.guardiancloud.healthdb.settings/<table>[/<_id>],
 * 表和列与 HealthSettings 中各类的 CONTENT_URI 和 *_QUERY_COLUMNS 一致.
 */
public class HealthProvider extends ContentProvider {

	public static final String AUTHORITY = "com.dortemex.guardiancloud.healthdb.settings";

	private static final String DATABASE_NAME = "healthday.db";

	private static final int DATABASE_VERSION = 1;

	// 时间为毫秒 INTEGER, 小数为 REAL, 字符串为 TEXT. 每张表另有 _id 主键.
	private static final String[][] TABLES = {
		{"stepcount", "stepcount INTEGER, hourstep INTEGER, daystep INTEGER, distance REAL, calories REAL,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"heartbeat", "id INTEGER, hrvalue INTEGER, hrtype INTEGER, warning INTEGER, remark TEXT,"
				+ " avrhour INTEGER, avrday INTEGER, avrmonth INTEGER,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"thermometer", "id INTEGER, tempvalue REAL, temptype INTEGER, warning INTEGER, remark TEXT,"
				+ " avrhour REAL, avrday REAL, avrmonth REAL,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"blood_glucose", "id INTEGER, glu REAL, gluvalue REAL, glutype INTEGER, warning INTEGER, remark TEXT,"
				+ " datetime INTEGER, savetime INTEGER, type INTEGER, did INTEGER, discrible TEXT"},
		{"oxygen", "id INTEGER, spo2 INTEGER, pi REAL, pulse INTEGER,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"body_wth", "id INTEGER, weight REAL, fat REAL, water REAL, muscle REAL, bone REAL, bmr REAL,"
				+ " entralis REAL, age INTEGER, datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"sleep", "id INTEGER, deep INTEGER, quiet INTEGER, type INTEGER, start INTEGER, \"end\" INTEGER,"
				+ " duration INTEGER, sleepData TEXT, minhr INTEGER, maxhr INTEGER, avehr INTEGER,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"bloodp", "id INTEGER, subuser INTEGER, sbp INTEGER, dbp INTEGER, dp INTEGER, hr INTEGER, map INTEGER,"
				+ " blood_type INTEGER, warning INTEGER, remark TEXT,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"locations", "id INTEGER, type INTEGER, coordtype INTEGER, direct REAL, speed REAL, satellites INTEGER,"
				+ " warning INTEGER, multilbs TEXT, location TEXT, latitude REAL, longitude REAL,"
				+ " datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT"},
		{"todolist", "did INTEGER, hour INTEGER, minutes INTEGER, daysofweek INTEGER, date INTEGER,"
				+ " enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, amr_path TEXT, server_id INTEGER"},
		{"daily", "did INTEGER, day TEXT, datetime INTEGER, hraverage INTEGER, hrinfo TEXT, hrcontet TEXT,"
				+ " stepcount INTEGER, scinfo TEXT, sccontet TEXT, temperture REAL, teinfo TEXT, tecontet TEXT,"
				+ " bloodsugar REAL, bginfo TEXT, bgcontet TEXT, sdp INTEGER, dbp INTEGER, bloodinfo TEXT,"
				+ " bloodcontet TEXT, sleep TEXT, sleepinfo TEXT, sleepcontet TEXT, location TEXT,"
				+ " locationinfo TEXT, locationcontet TEXT, status TEXT, discrible TEXT"},
		{"weekly", "did INTEGER, datetime INTEGER, uri TEXT, discrible TEXT"},
		{"push_msg", "did INTEGER, seqnum INTEGER, subcmd INTEGER, upCmd INTEGER, comeCmd INTEGER,"
				+ " upBody TEXT, comeBody TEXT, title TEXT, body TEXT, upTime INTEGER, comeTime INTEGER,"
				+ " status INTEGER, discrible TEXT"},
		{"settings", "did INTEGER, daily_alarm INTEGER, weekly_alarm INTEGER,"
				+ " hr_start TEXT, hr_end TEXT, hr_span INTEGER, hr_up INTEGER, hr_low INTEGER, hr_alarm INTEGER,"
				+ " sbp_up INTEGER, sbp_low INTEGER, dbp_up INTEGER, dbp_low INTEGER, bp_alarm INTEGER,"
				+ " bg_up REAL, bg_low REAL, bg_alarm INTEGER, te_up REAL, te_low REAL, te_alarm INTEGER,"
				+ " pe_start TEXT, pe_end TEXT, pe_span INTEGER, pe_goal INTEGER,"
				+ " locate_start TEXT, locate_end TEXT, locate_span INTEGER, locate_mode INTEGER,"
				+ " sleep_start TEXT, sleep_end TEXT, sleep_enable INTEGER,"
				+ " sos1 TEXT, sos2 TEXT, sos3 TEXT, sos_sms TEXT, sdnum1 TEXT, sdnum2 TEXT, sdnum3 TEXT, sdnum4 TEXT,"
				+ " sed_start TEXT, sed_end TEXT, sed_enable INTEGER, discrible TEXT,"
				+ " headimg1 TEXT, headimg2 TEXT, headimg3 TEXT, headimg4 TEXT,"
				+ " nickname1 TEXT, nickname2 TEXT, nickname3 TEXT, nickname4 TEXT"},
		{"members", "admin INTEGER, name TEXT, phone TEXT, age INTEGER, height INTEGER, step INTEGER,"
				+ " weight INTEGER, sex INTEGER, head TEXT, deviceId TEXT, did INTEGER, discrible TEXT,"
				+ " idnumber TEXT, fullname TEXT, birthdate TEXT, bloodgroup TEXT, profession TEXT, address TEXT,"
				+ " lat REAL, lng REAL, one TEXT, two TEXT, devType INTEGER"},
		{"userinfo", "username TEXT, did INTEGER, uid INTEGER, type INTEGER, name TEXT, sex INTEGER,"
				+ " head TEXT, realname TEXT, idnumber TEXT, birthdate TEXT, discrible TEXT"},
		{"chatmsg", chatColumns()},
		{"chat_leave_msg", chatColumns()},
	};

	private static String chatColumns() {
		return "msgUid TEXT, serverId INTEGER, userUid TEXT, userType TEXT, did INTEGER,"
				+ " sendDate INTEGER, saveDate INTEGER, msgType INTEGER, msgContent TEXT, audiolen INTEGER,"
				+ " msgUrl TEXT, sendState INTEGER, readState INTEGER, listenState INTEGER, discrible TEXT";
	}

	// 表 i 的目录 URI 匹配为 2*i, 单行 URI (<table>/#) 匹配为 2*i+1
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			sMatcher.addURI(AUTHORITY, TABLES[i][0], i * 2);
			sMatcher.addURI(AUTHORITY, TABLES[i][0] + "/#", i * 2 + 1);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String[] table : TABLES) {
				db.execSQL("CREATE TABLE " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + table[1] + ")");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String[] table : TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table[0]);
			}
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int code = sMatcher.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("未知的URI: " + uri);
		}
		return code;
	}

	/** 单行 URI 的 _id 与 selection 以 AND 合并; 空 selection 视为无条件. */
	private static String where(Uri uri, int code, String selection) {
		if (code % 2 == 0) {
			return TextUtils.isEmpty(selection) ? null : selection;
		}
		String idWhere = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLES[code / 2][0]);
		if (code % 2 == 1) {
			qb.appendWhere("_id=" + ContentUris.parseId(uri));
		}
		Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection,
				TextUtils.isEmpty(selection) ? null : selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = TABLES[match(uri) / 2][0];
		long rowId = mOpenHelper.getWritableDatabase().insert(table, null, values);
		Uri rowUri = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), rowId);
		notifyChange(uri);
		return rowUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = TABLES[match(uri) / 2][0];
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insert(table, null, value) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		int count = mOpenHelper.getWritableDatabase().update(TABLES[code / 2][0], values,
				where(uri, code, selection), selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		int count = mOpenHelper.getWritableDatabase().delete(TABLES[code / 2][0],
				where(uri, code, selection), selectionArgs);
		notifyChange(uri);
		return count;
	}
}
