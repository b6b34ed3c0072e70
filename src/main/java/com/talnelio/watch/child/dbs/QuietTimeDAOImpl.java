/*
 * Keeps each imei's quiet-time list as a single JSON string row in the quiet time table, written
 * and read with fastjson. updateOrInsert tries an update first and inserts only when no row
 * matched, which keeps one row per imei; insertQuietTime alone does no check. Every method opens
 * the writable database and closes it before returning.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.entity.QuietTime;
import com.talnelio.watch.child.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuietTimeDAOImpl implements QuietTimeDAO {
	private MyBaseHelper mHelper;

	public QuietTimeDAOImpl(Context context) {
		mHelper = new MyBaseHelper(context);
	}

	@Override
	public synchronized void insertQuietTime(String imei, List<QuietTime> quietTimes) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(MyBaseHelper.QT_IMEI, imei);
		cv.put(MyBaseHelper.QT_JSON, JSON.toJSONString(quietTimes));
		db.insert(MyBaseHelper.TABLE_QUIET_TIME, null, cv);
		db.close();
	}

	@Override
	public synchronized boolean updateQuietTime(String imei, List<QuietTime> quietTimes) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(MyBaseHelper.QT_IMEI, imei);
		cv.put(MyBaseHelper.QT_JSON, JSON.toJSONString(quietTimes));
		int rows = db.update(MyBaseHelper.TABLE_QUIET_TIME, cv, MyBaseHelper.QT_IMEI + " = ?", new String[] { imei });
		db.close();

		// The result is true when at least one row had this imei, which is what updateOrInsert
		// uses to skip the insert.
		return rows > 0;
	}

	@Override
	public synchronized void updateOrInsert(String imei, List<QuietTime> quietTimes) {
		Log.d("quietTime:" + imei + "," + JSON.toJSONString(quietTimes));
		// Java monitors are reentrant, so the synchronized calls nested inside this one proceed
		// while it holds the lock; each opens and closes the database separately.
		if (!updateQuietTime(imei, quietTimes))
			insertQuietTime(imei, quietTimes);
	}

	@Override
	public synchronized List<QuietTime> getQuietTimes(String imei) {
		List<QuietTime> list = new ArrayList<>();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query(MyBaseHelper.TABLE_QUIET_TIME, null, MyBaseHelper.QT_IMEI + " = ?",
				new String[] { imei }, null, null, null);
		// With several matching rows, each parse replaces list, so the last row's list is
		// returned. With none, the empty list made above is returned.
		while (cursor.moveToNext()) {
			String s = cursor.getString(cursor.getColumnIndex(MyBaseHelper.QT_JSON));
			list = JSON.parseArray(s, QuietTime.class);
			Collections.sort(list);
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public synchronized boolean isExit(String imei) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query(MyBaseHelper.TABLE_QUIET_TIME, null, MyBaseHelper.QT_IMEI + " = ?",
				new String[] { imei }, null, null, null);
		// True when at least one row has this imei.
		boolean exists = cursor.moveToNext();
		cursor.close();
		db.close();
		return exists;
	}

}
