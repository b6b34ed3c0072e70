/*
 * Saves, rewrites, clears and reads the message rows of one login in the message table. Each
 * method opens the writable database through its own MyBaseHelper and closes it before returning,
 * and the methods are synchronized on this object. Reading also writes: getMessages sorts the rows
 * in Message's natural order and deletes every row past the first 200.
 */
package com.talnelio.watch.child.dbs;

import static com.talnelio.watch.child.dbs.MyBaseHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnelio.watch.child.entity.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDAOImpl implements MessageDAO {
	private MyBaseHelper mHelper = null;

	public MessageDAOImpl(Context context) {
		this.mHelper = new MyBaseHelper(context);
	}

	@Override
	public synchronized void insertMessage(String loginID, Message message) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(MSG_LOGIN_ID, loginID);
		cv.put(MSG_IMEI, message.getImei());
		cv.put(MSG_TITLE, message.getTitle());
		cv.put(MSG_CONTENT, message.getContent());
		cv.put(MSG_TIME, message.getTime());
		cv.put(MSG_TYPE, message.getType());
		cv.put(MSG_TAG, message.getTag());
		// There is no duplicate check, so inserting the same message twice stores two rows, and
		// updateMessage would then rewrite both.
		db.insert(TABLE_MESSAGE, null, cv);
		db.close();
	}

	@Override
	public synchronized void updateMessage(String loginID, Message message) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(MSG_LOGIN_ID, loginID);
		cv.put(MSG_IMEI, message.getImei());
		cv.put(MSG_TITLE, message.getTitle());
		cv.put(MSG_CONTENT, message.getContent());
		cv.put(MSG_TIME, message.getTime());
		cv.put(MSG_TYPE, message.getType());
		cv.put(MSG_TAG, message.getTag());
		// Rows are matched by login ID, imei and time, not by id. Every message of the login sharing
		// imei and time gets the same new contents.
		db.update(TABLE_MESSAGE, cv, MSG_LOGIN_ID + " = ? and " + MSG_IMEI + "  = ? and " + MSG_TIME + " = ?",
				new String[] { loginID, message.getImei(), message.getTime() });
		db.close();
	}

	@Override
	public synchronized void clearMessage(String loginID) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Removes every message of this login, across all imei values.
		db.delete(TABLE_MESSAGE, MSG_LOGIN_ID + " = ? ", new String[] { loginID });
		db.close();
	}

	@Override
	public synchronized List<Message> getMessages(String loginID) {
		List<Message> list = new ArrayList<>();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_MESSAGE, null, MSG_LOGIN_ID + " = ? ", new String[] { loginID }, null, null,
				null);
		while (cursor.moveToNext()) {
			Message message = new Message();
			message.setImei(cursor.getString(cursor.getColumnIndex(MSG_IMEI)));
			message.setTitle(cursor.getString(cursor.getColumnIndex(MSG_TITLE)));
			message.setContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
			message.setTime(cursor.getString(cursor.getColumnIndex(MSG_TIME)));
			message.setType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
			message.setTag(cursor.getString(cursor.getColumnIndex(MSG_TAG)));
			list.add(message);
		}
		cursor.close();
		// The sort decides which rows survive the trim below, so changing Message's ordering
		// changes which messages are deleted.
		Collections.sort(list);
		if (list.size() > 200) {
			// Walking from the end lets list.remove(i) run without shifting indices still to
			// visit; with 205 rows, indices 204 down to 200 are deleted, five rows in all.
			for (int i = list.size() - 1; i >= 200; i--) {
				// The delete matches login, imei, time and type rather than id, so any other row
				// sharing those four values is deleted too, even one among the first 200.
				db.delete(TABLE_MESSAGE, MSG_LOGIN_ID + " = ? and " + MSG_IMEI + " = ? and " + MSG_TIME + " = ? and "
						+ MSG_TYPE + " = ? ", new String[] { loginID, list.get(i).getImei(), list.get(i).getTime(),
								String.valueOf(list.get(i).getType()) });
				list.remove(i);
			}
		}
		db.close();
		return list;
	}

}
