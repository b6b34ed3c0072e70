/*
 * Keeps one family-number record per watch IMEI in table_family and stores the whole list as a
 * JSON string in fam_fms. Writes go through updateOrInsert, which tries updateFamily and calls
 * insertFamily only when no row matched. Reads parse the stored string back into FamilyNumber
 * objects with fastjson. Each method opens a database from its own helper and closes it before
 * returning.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.entity.FamilyNumber;

import java.util.ArrayList;
import java.util.List;

public class FamilyDAOImpl implements FamilyDAO {

    private MyBaseHelper mHelper;
    public FamilyDAOImpl(Context context) {
        mHelper = new MyBaseHelper(context);
    }


    @Override
    public synchronized void insertFamily(String imei, String fms) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("imei",imei);
        cv.put("fam_fms",fms);
        db.insert("table_family",null,cv);
        db.close();
    }

    @Override
    public synchronized boolean updateFamily(String imei, String fms) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("imei",imei);
        cv.put("fam_fms",fms);
        // Rows are matched on IMEI alone; the result is true when at least one was rewritten.
        int num = db.update("table_family",cv,"imei = ? ",new String[]{imei});
        db.close();
        return num > 0;
    }

    @Override
    public synchronized void updateOrInsert(String imei, String fms) {
        if (!updateFamily(imei,fms)){
            insertFamily(imei,fms);
        }
    }

    @Override
    public synchronized List<FamilyNumber> getFamilyStr(String imei) {
        List<FamilyNumber> fms = new ArrayList<>();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_family",null,"imei = ?",new String[]{imei},null,null,null,null);
        String json = "";
        // Only the first row for the IMEI is read.
        if (cursor.moveToNext()){
            json = cursor.getString(cursor.getColumnIndex("fam_fms"));
        }

        // A missing row, or an empty or null column, leaves the empty list in place, so those
        // cases return an empty list rather than null.
        if (!TextUtils.isEmpty(json)){
            fms = JSON.parseArray(json, FamilyNumber.class);
        }
        cursor.close();
        db.close();

        return fms;
    }

    @Override
    public synchronized boolean isExit(String imei) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_family",null,"imei = ?",new String[]{imei},null,null,null,null);
        boolean isExit = false;
        // True if any row exists for the IMEI; the loop reads every row, though the first is
        // enough.
        while (cursor.moveToNext()){
            isExit = true;
        }
        cursor.close();
        db.close();
        return isExit;
    }
}
