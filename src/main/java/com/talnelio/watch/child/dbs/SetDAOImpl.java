/*
 * Stores settings as rows keyed by imei and parameter name in the sets table. Writes go through
 * updateOrInsert: updateSet rewrites the rows matching imei and name, and only when none matched
 * does insertSet add one. Both batch updateSets forms send each Set down that path. Reads rebuild
 * Set objects from rows, either one by name or a map from name to Set for an imei. Each call opens
 * and closes the writable database.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnelio.watch.child.entity.Set;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDAOImpl implements SetDAO {
	private MyBaseHelper mHelper;

	public SetDAOImpl(Context context) {
		mHelper = new MyBaseHelper(context);
	}

	@Override
	public synchronized void insertSet(Set set) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(MyBaseHelper.SETS_IMEI, set.getImei());
		cv.put(MyBaseHelper.SETS_KEY, set.getParaName());
		cv.put(MyBaseHelper.SETS_VALUE, set.getParaValue());
		cv.put(MyBaseHelper.SETS_ENABLE, set.getEnabled());
		// Calling this directly skips the match check and can add a second row for the same imei
		// and name.
		db.insert(MyBaseHelper.TABLE_SETS, null, cv);
		db.close();
	}

	@Override
	public synchronized boolean updateSet(Set set) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(MyBaseHelper.SETS_IMEI, set.getImei());
		cv.put(MyBaseHelper.SETS_KEY, set.getParaName());
		cv.put(MyBaseHelper.SETS_VALUE, set.getParaValue());
		cv.put(MyBaseHelper.SETS_ENABLE, set.getEnabled());
		int rows = db.update(MyBaseHelper.TABLE_SETS, cv, MyBaseHelper.SETS_IMEI + " = ? and " + MyBaseHelper
				.SETS_KEY + " = ? ", new String[] { set.getImei(), set.getParaName() });
		db.close();
		// True when at least one row matched imei and name; that tells updateOrInsert to skip the
		// insert.
		return rows > 0;
	}

	@Override
	public synchronized void updateOrInsert(Set set) {
		// Update-then-insert keeps at most one row per imei and name, provided writes come through
		// here; the nested synchronized calls work because monitors are reentrant.
		if (!updateSet(set))
			insertSet(set);
	}

	@Override
	public synchronized void updateSets(Map<String, Set> sets) {
		List<Set> setList = new ArrayList<>();
		// Only the values are used, so the stored name is each Set's getParaName(), not its map
		// key.
		for (Map.Entry<String, Set> entry : sets.entrySet()) {
			setList.add(entry.getValue());
		}
		updateSets(setList);
	}

	@Override
	public synchronized void updateSets(List<Set> sets) {
		// There is no transaction around the loop, so an exception partway leaves the earlier
		// settings stored.
		for (int i = 0; i < sets.size(); i++) {
			Set set = sets.get(i);
			updateOrInsert(set);
		}
	}

	@Override
	public synchronized Set getSet(String imei, String paraName) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Set set = null;
		Cursor cursor = db.query(MyBaseHelper.TABLE_SETS, null, MyBaseHelper.SETS_IMEI + " = ? and " + MyBaseHelper
				.SETS_KEY + " = ? ", new String[] { imei, paraName }, null, null, null);
		// Imei and name are copied from the arguments; with several matching rows the last one
		// wins, and with none the result is null.
		while (cursor.moveToNext()) {
			set = new Set();
			set.setImei(imei);
			set.setParaName(paraName);
			set.setParaValue(cursor.getString(cursor.getColumnIndex(MyBaseHelper.SETS_VALUE)));
			set.setEnabled(cursor.getInt(cursor.getColumnIndex(MyBaseHelper.SETS_ENABLE)));
		}
		cursor.close();
		db.close();
		return set;
	}

	@Override
	public synchronized Map<String, Set> getSets(String imei) {
		Map<String, Set> sets = new HashMap<>();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query(MyBaseHelper.TABLE_SETS, null, MyBaseHelper.SETS_IMEI + " = ? ", new String[] {
				imei }, null, null, null);
		while (cursor.moveToNext()) {
			Set set = new Set();
			set.setImei(imei);
			set.setParaName(cursor.getString(cursor.getColumnIndex(MyBaseHelper.SETS_KEY)));
			set.setParaValue(cursor.getString(cursor.getColumnIndex(MyBaseHelper.SETS_VALUE)));
			set.setEnabled(cursor.getInt(cursor.getColumnIndex(MyBaseHelper.SETS_ENABLE)));
			// If two rows share a name, the later row replaces the earlier one in the map.
			sets.put(set.getParaName(), set);
		}
		cursor.close();
		db.close();
		return sets;
	}

	@Override
	public synchronized boolean isExit(Set set) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query(MyBaseHelper.TABLE_SETS, null, MyBaseHelper.SETS_IMEI + " = ? and " + MyBaseHelper
				.SETS_KEY + " = ? ", new String[] { set.getImei(), set.getParaName() }, null, null, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		db.close();
		return exists;
	}

}
