/*
 * Stores one fence area per login ID and child ID in table_alert_area, serializing the whole
 * FenceArea to JSON in the data column with fastjson and parsing it back on read. updateOrInsert
 * updates the row matching that key and inserts only when none matched; the list version applies
 * this to each area in turn. Each method opens and closes its own database.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.entity.FenceArea;

import java.util.List;

public class FenceAreaDAOImpl implements FenceAreaDAO {

    private MyBaseHelper mHelper;

    public FenceAreaDAOImpl(Context context) {
        mHelper = new MyBaseHelper(context);
    }

    @Override
    public synchronized void insertFenceArea(String loginID, FenceArea fenceArea) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("loginID", loginID);
        cv.put("wearID", fenceArea.getChildrenID());
        // The key columns come from the argument and from the area's child ID, and the same object
        // is also saved whole as JSON.
        cv.put("data", JSON.toJSONString(fenceArea));
        db.insert("table_alert_area", null, cv);
        db.close();
    }

    @Override
    public synchronized boolean updateFenceArea(String loginID, FenceArea fenceArea) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("loginID", loginID);
        cv.put("wearID", fenceArea.getChildrenID());
        cv.put("data", JSON.toJSONString(fenceArea));

        // The child ID is bound as decimal text, matching how getFenceArea and isExit bind it.
        int num = db.update("table_alert_area", cv,
                "loginID = ? and wearID = ?"
                , new String[]{loginID, Long.toString(fenceArea.getChildrenID())});

        db.close();

        return num > 0;
    }

    @Override
    public synchronized void updateOrInsert(String loginID, FenceArea fenceArea) {
        if (!updateFenceArea(loginID, fenceArea)) {
            insertFenceArea(loginID, fenceArea);
        }
    }

    @Override
    public synchronized void updateFenceArea(String loginID, List<FenceArea> areas) {
        // Stored areas missing from the list are left untouched, since nothing is deleted here.
        for (int i = 0; i < areas.size(); i++) {
            FenceArea fenceArea = areas.get(i);
            updateOrInsert(loginID, fenceArea);
        }
    }

    @Override
    public synchronized FenceArea getFenceArea(String loginID, long childrenID) {

        SQLiteDatabase db = mHelper.getWritableDatabase();

        Cursor cursor = db.query("table_alert_area", null,
                "loginID = ? and wearID = ? ",
                new String[]{loginID, childrenID + ""}, null, null, null);

        // Only the first matching row is parsed; null is returned when there is no row or its data
        // is empty or null.
        if (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex("data"));
            if (!TextUtils.isEmpty(json)) {
                FenceArea fenceArea = JSON.parseObject(json, FenceArea.class);
                // The cursor and database are closed on this early return as well as on the path
                // below.
                cursor.close();
                db.close();
                return fenceArea;
            }
        }

        cursor.close();
        db.close();

        return null;
    }

    @Override
    public synchronized boolean isExit(String loginID, long childID) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_alert_area", null,
                "loginID = ? and wearID = ? ",
                new String[]{loginID, childID + ""}, null, null, null);
        boolean isExit = false;
        while (cursor.moveToNext()){
            isExit = true;
        }

        cursor.close();
        db.close();

        return isExit;
    }
}
