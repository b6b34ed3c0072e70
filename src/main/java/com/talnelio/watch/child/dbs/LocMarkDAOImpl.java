/*
 * Persists location marks in table_wifi_loc, one row per child ID and mark ID holding a name, a
 * latitude and longitude, one Wi-Fi access point and two flags. updateOrInsert updates the row
 * matching both IDs and inserts only when none matched, and updateLocMarks applies it to each
 * mark. Reading rebuilds each LocMark from its row with a single-element Wi-Fi list. Each method
 * opens a database from its own helper and closes it when done.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnelio.watch.child.entity.Loc;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Wifi;

import java.util.ArrayList;
import java.util.List;

public class LocMarkDAOImpl implements LocMarkDAO {

    private MyBaseHelper mHelper;
    public LocMarkDAOImpl(Context context) {
        mHelper = new MyBaseHelper(context);
    }


    @Override
    public synchronized void insertLocMark(LocMark locMark) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("wearID", locMark.getChildrenID());
        cv.put("name", locMark.getName());
        cv.put("lat", locMark.getLoc().getLat());
        cv.put("lon", locMark.getLoc().getLon());
        // Only the first Wi-Fi entry is stored, so getWifis must hold at least one element and
        // getLoc must not be null; any further entries are not saved.
        cv.put("mac", locMark.getWifis().get(0).getMac());
        cv.put("ssid", locMark.getWifis().get(0).getSsid());
        cv.put("locMarkID", locMark.getLocMarkID());
        cv.put("checked", locMark.isChecked());
        // The booleans go in through ContentValues and are read back in getLocMarks as integers,
        // where any nonzero value means true.
        cv.put("notified", locMark.isNotified());

        db.insert("table_wifi_loc", null, cv);
        db.close();
    }

    @Override
    public synchronized boolean updateLocMark(LocMark locMark) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("wearID", locMark.getChildrenID());
        cv.put("name", locMark.getName());
        cv.put("lat", locMark.getLoc().getLat());
        cv.put("lon", locMark.getLoc().getLon());
        cv.put("mac", locMark.getWifis().get(0).getMac());
        cv.put("ssid", locMark.getWifis().get(0).getSsid());
        cv.put("locMarkID", locMark.getLocMarkID());
        cv.put("checked", locMark.isChecked());
        cv.put("notified", locMark.isNotified());

        // The match needs both the child ID and the mark ID, each bound as decimal text; if zero
        // rows are updated, updateOrInsert inserts instead.
        int num = db.update("table_wifi_loc"
                , cv
                ,"wearID = ? and locMarkID = ? "
                ,new String[]{locMark.getChildrenID() + ""
                        ,locMark.getLocMarkID() + ""});

        db.close();

        return num > 0;
    }

    @Override
    public synchronized void updateOrInsert(LocMark locMark) {
        if (!updateLocMark(locMark)){
            insertLocMark(locMark);
        }
    }

    @Override
    public void updateLocMarks(List<LocMark> marks) {

        // Marks absent from the list stay in the table; deleteLocMark removes them.
        for (int i = 0; i < marks.size(); i++) {
            LocMark mark = marks.get(i);
            updateOrInsert(mark);
        }
    }

    @Override
    public void deleteLocMark(long locMarkID) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Deletes by mark ID alone, whichever child the row belongs to.
        db.delete("table_wifi_loc",
                "locMarkID = ? ",
                new String[]{locMarkID + ""});

        db.close();
    }

    @Override
    public List<LocMark> getLocMarks(long childrenID) {
        List<LocMark> wifiLocList = new ArrayList<>();

        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_wifi_loc", null,
                "wearID = ? ",
                new String[]{childrenID + ""}, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
            long locMarkID = cursor.getLong(cursor.getColumnIndex("locMarkID"));
            boolean checked = cursor.getInt(cursor.getColumnIndex("checked")) == 0 ? false : true;
            boolean notified = cursor.getInt(cursor.getColumnIndex("notified")) != 0;


            List<Wifi> wifis = new ArrayList<>();
            // Each row yields exactly one Wi-Fi entry, matching the single MAC and SSID pair
            // written on insert.
            wifis.add(new Wifi(mac, ssid));

            // The child ID comes from the argument, which equals the wearID used in the filter.
            LocMark wifiLoc = new LocMark(childrenID,name, locMarkID, new Loc(lat, lon),wifis,checked,notified);
            wifiLocList.add(wifiLoc);

        }
        cursor.close();
        db.close();
        return wifiLocList;
    }

    @Override
    public boolean isExit(long watchID) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_wifi_loc", null,
                "wearID = ? ",
                new String[]{watchID + ""}, null, null, null);
        boolean isExit = false;
        // True when the child has at least one mark; the loop reads every row, though one is
        // enough.
        while (cursor.moveToNext()) {
            isExit = true;
        }
        cursor.close();
        db.close();
        return isExit;
    }
}
