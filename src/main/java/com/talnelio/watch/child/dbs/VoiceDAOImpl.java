/*
 * Stores voice-message records in the SQLite table "table_voice" and keeps their stored audio
 * files in step with the rows. Each method takes the writable database from the one MyBaseHelper
 * made in the constructor and runs a single insert, update, delete or query. A record is
 * identified by the triple loginID, imei and the column spelled "aduioID", and updates, lookups,
 * existence checks and single deletes all match on that triple. Deletes remove the files through
 * FileUtil before the rows. Every public method is synchronized on the instance, so calls on one
 * DAO never overlap.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnelio.watch.child.entity.Voice;
import com.talnelio.watch.child.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceDAOImpl implements VoiceDAO {
	
	/**
	 * Created once per DAO and shared by every method, which each open and use their own database
	 * handle from it.
	 */
	private MyBaseHelper mHelper;
	
	public VoiceDAOImpl(Context context){
		mHelper = new MyBaseHelper(context);
	}

	/**
	 * Copies every field of the voice into one new row, storing the two booleans as 1 or 0 so the
	 * readers can turn them back with a comparison to 1.
	 */
	@Override
	public synchronized void insertVoice(Voice voice) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("aduioID", voice.getAudioID());
		cv.put("filePath", voice.getFilePath());
		cv.put("fromWatch", voice.isFromWatch()?1:0);
		cv.put("hasPlayed", voice.isHasPlayed()?1:0);
		cv.put("imei", voice.getImei());
		cv.put("loginID", voice.getLoginID());
		cv.put("seconds", voice.getSeconds());
		cv.put("sendingState", voice.getSendingState());
		cv.put("time", voice.getTime());
		db.insert("table_voice", null, cv);
		db.close();
	}

	/**
	 * Rewrites all columns of the row whose loginID, imei and audio ID match the voice, key
	 * columns included with their same values. It returns true only when the update count is above
	 * zero: a count of 1 gives true, and 0 (no such record) gives false.
	 */
	@Override
	public synchronized boolean updateVoice(Voice voice) {
		boolean success = false;
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("aduioID", voice.getAudioID());
		cv.put("filePath", voice.getFilePath());
		cv.put("fromWatch", voice.isFromWatch()?1:0);
		cv.put("hasPlayed", voice.isHasPlayed()?1:0);
		cv.put("imei", voice.getImei());
		cv.put("loginID", voice.getLoginID());
		cv.put("seconds", voice.getSeconds());
		cv.put("sendingState", voice.getSendingState());
		cv.put("time", voice.getTime());
		// The where arguments are bound in placeholder order: loginID, imei, then the audio ID as
		// decimal text, e.g. 42 becomes "42".
		int result = db.update("table_voice", cv, "loginID =? and imei = ? and aduioID = ? ", new String[]{voice.getLoginID(),voice.getImei(), Long.toString(voice.getAudioID())});
		db.close();
		if(result > 0) {/*更新成功*/
			success = true;
		}
		return success;
	}

	/**
	 * Deletes the voice's stored file first, then the row; here the bound arguments follow the
	 * order loginID, audio ID, imei, which differs from the other queries, so keep them matched to
	 * the placeholders.
	 */
	@Override
	public synchronized void deleteVoice(Voice voice) {
		FileUtil.deleteVoice(voice);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete("table_voice", "loginID =? and aduioID = ? and imei = ? ", new String[]{voice.getLoginID(),Long.toString(voice.getAudioID()),voice.getImei()});
	}

	/**
	 * Removes every voice of one login and watch: first all their files, then all matching rows.
	 */
	@Override
	public synchronized void deleteVoices(String loginID, String imei) {
		// getVoices must run before the delete, because once the rows are gone the file paths can
		// no longer be read and the files would stay on disk; the nested call re-enters the same
		// monitor, which Java allows.
		FileUtil.deleteVoices(getVoices(loginID, imei));/*先删除存储的文件*/
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete("table_voice", "loginID =? and imei = ? ", new String[]{loginID,imei});
		db.close();
	}

	/**
	 * Builds a Voice from the first row matching the key triple, or returns null when none
	 * matches. The key fields are copied from the arguments rather than read back from the row.
	 */
	@Override
	public synchronized Voice getVoice(String loginID, String imei, long audioID) {
		Voice voice = null;
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query("table_voice", null, "loginID = ? and imei = ? and aduioID=?",new String[]{loginID,imei,Long.toString(audioID)}, null, null, null);
		if(cursor.moveToNext()){
			voice = new Voice();/*获取得到数据*/
			voice.setAudioID(audioID);
			voice.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			// Only a stored 1 reads as true; 0 or any other value reads as false.
			voice.setFromWatch(cursor.getInt(cursor.getColumnIndex("fromWatch"))==1?true:false);
			voice.setHasPlayed(cursor.getInt(cursor.getColumnIndex("hasPlayed"))==1?true:false);
			voice.setImei(imei);
			voice.setLoginID(loginID);
			voice.setSeconds(cursor.getFloat(cursor.getColumnIndex("seconds")));
			voice.setSendingState(cursor.getInt(cursor.getColumnIndex("sendingState")));
			voice.setTime(cursor.getString(cursor.getColumnIndex("time")));
		}
		cursor.close();
		db.close();
		return voice;
	}

	/**
	 * Maps every row of the login and imei pair, in the order the query returns them, with the
	 * same mapping as getVoice. No match gives an empty list, never null.
	 */
	@Override
	public synchronized List<Voice> getVoices(String loginID, String imei) {
		List<Voice> list = new ArrayList<Voice>();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query("table_voice", null, "loginID = ? and imei = ? ",new String[]{loginID,imei}, null, null, null);
		while(cursor.moveToNext()){
			Voice voice = new Voice();/*获取得到数据*/
			voice.setAudioID(cursor.getLong(cursor.getColumnIndex("aduioID")));
			voice.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			voice.setFromWatch(cursor.getInt(cursor.getColumnIndex("fromWatch"))==1?true:false);
			voice.setHasPlayed(cursor.getInt(cursor.getColumnIndex("hasPlayed"))==1?true:false);
			voice.setImei(imei);
			voice.setLoginID(loginID);
			voice.setSeconds(cursor.getFloat(cursor.getColumnIndex("seconds")));
			voice.setSendingState(cursor.getInt(cursor.getColumnIndex("sendingState")));
			voice.setTime(cursor.getString(cursor.getColumnIndex("time")));
			list.add(voice);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Answers by checking whether the cursor has a first row; no column is read.
	 */
	@Override
	public synchronized boolean isExist(String loginID, String imei, long audioID) {
		boolean exist = false;/*初始时假设记录不存在*/
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query("table_voice", null, "loginID =? and imei = ? and aduioID =?", new String[]{loginID,imei,Long.toString(audioID)}, null, null, null);
		exist = cursor.moveToNext();
		cursor.close();
		db.close();
		return exist;
	}
}
