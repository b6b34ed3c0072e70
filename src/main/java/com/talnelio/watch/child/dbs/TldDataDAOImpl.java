/*
 * Keeps one JSON string per imei in the tld table. updateTldData(List) serialises each TldData
 * with fastjson and passes it to updateOrInsert, which updates that imei's row or inserts one when
 * none matched. getTldData and getTldDatas parse stored strings back into TldData objects. Each
 * method opens and closes the writable database.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.entity.TldData;

import java.util.ArrayList;
import java.util.List;

public class TldDataDAOImpl implements TldDataDAO {
	private MyBaseHelper mHelper;

	public TldDataDAOImpl(Context context) {
		mHelper = new MyBaseHelper(context);
	}

	@Override
	public synchronized void insertTldData(String imie, String json) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(MyBaseHelper.TLD_IMEI, imie);
		cv.put(MyBaseHelper.TLD_JSON, json);
		db.insert(MyBaseHelper.TABLE_TLD, null, cv);
		db.close();
	}

	@Override
	public synchronized boolean updateTldData(String imie, String json) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(MyBaseHelper.TLD_IMEI, imie);
		cv.put(MyBaseHelper.TLD_JSON, json);
		int rows = db.update(MyBaseHelper.TABLE_TLD, cv, MyBaseHelper.TLD_IMEI + " = ? ", new String[] { imie });
		db.close();
		// True when a row with this imei was rewritten; updateOrInsert inserts only on false.
		return rows > 0;
	}

	@Override
	public synchronized void updateOrInsert(String imei, String json) {
		if (!updateTldData(imei, json)) {
			insertTldData(imei, json);
		}
	}

	@Override
	public synchronized void updateTldData(List<TldData> tldDatas) {
		for (int i = 0; i < tldDatas.size(); i++) {
			TldData tldData = tldDatas.get(i);
			// The row key comes from getImei(), so two list entries with the same imei leave only
			// the later one stored.
			updateOrInsert(tldData.getImei(), JSON.toJSONString(tldData));
		}
	}

	@Override
	public synchronized TldData getTldData(String imei) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		TldData data = null;
		Cursor cursor = db.query(MyBaseHelper.TABLE_TLD, null, MyBaseHelper.TLD_IMEI + " = ? ", new
				String[] { imei }, null, null, null);
		// Only the first matching row is read, and null is returned when none match. Cursor and
		// database are closed before parsing, so a parse failure happens after they are released.
		if (cursor.moveToNext()) {
			String s = cursor.getString(cursor.getColumnIndex(MyBaseHelper.TLD_JSON));
			cursor.close();
			db.close();
			data = JSON.parseObject(s, TldData.class);
		} else {
			cursor.close();
			db.close();
		}
		return data;
	}

	@Override
	public synchronized List<TldData> getTldDatas() {
		List<TldData> list = new ArrayList<>();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// No selection is given, so every row is returned, for every imei.
		Cursor cursor = db.query(MyBaseHelper.TABLE_TLD, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String s = cursor.getString(cursor.getColumnIndex(MyBaseHelper.TLD_JSON));
			TldData data = JSON.parseObject(s, TldData.class);
			list.add(data);
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public synchronized boolean isExit(String imei) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query(MyBaseHelper.TABLE_TLD, null, MyBaseHelper.TLD_IMEI + " = ? ", new
				String[] { imei }, null, null, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		db.close();
		return exists;
	}
}
