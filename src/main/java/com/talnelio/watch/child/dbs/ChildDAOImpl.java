/*
 * Keeps each account's child-watch records in table_child, one row per login ID and IMEI, and maps
 * every Child field to a column and back. Each method that touches the database opens one from the
 * shared helper and closes it when done. Every public method is synchronized on the instance, so
 * the upsert and list-sync methods can call the single-row methods under the same lock. Writes try
 * updateChild first and fall back to insertChild. updateChilds reconciles the stored list with a
 * new one, and deleteChild also clears the watch's rows from ten related tables.
 */
package com.talnelio.watch.child.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnelio.watch.child.entity.Child;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Child rows are matched on the pair user (the login ID) and imei in every write and lookup here,
 * except getChild by ID, which matches user and wearID.
 */
public class ChildDAOImpl implements ChildDAO {

    /**
     * Created once per DAO instance; each method asks it for a database and closes that database
     * itself, so no connection is held between calls.
     */
    private MyBaseHelper mHelper = null;

    /**
     * 对数据库的操作，如添加，删除，查询等等
     *
     * @param context
     */
    public ChildDAOImpl(Context context) {
        mHelper = new MyBaseHelper(context);
    }

    @Override
    public synchronized void insertChild(Child child) {

        // The row is always inserted as a new one with no check for an existing user and IMEI
        // pair, so callers that may already have the row use updateOrInsert.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user", child.gettLoginID());
        cv.put("imei", child.getImei());
        cv.put("wearName", child.getChildrenName());
        cv.put("gender", child.getGender());
        cv.put("height", child.getHeight());
        cv.put("weight", child.getWeight());
        cv.put("birthDay", child.getBirthDay());
        cv.put("wearPicID", child.getAvatarPicID());
        cv.put("markPicID", child.getMarkPicID());
        cv.put("relationShip", child.getRelationShip());
        cv.put("relationShipPic", child.getRelationShipPic());
        cv.put("wearID", child.getChildrenID());
        cv.put("mobile", child.getMobile());
        cv.put("userMobile", child.getDialbackMobile());
        // The flag is stored as 1 or 0, and the readers below turn any nonzero value back into
        // true.
        cv.put("has_new_voice", child.hassNewVoice() ? 1 : 0);

        db.insert("table_child", null, cv);

        db.close();
    }

    @Override
    public synchronized void deleteChild(Child child) {
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            // Removes the child row itself; the deletes that follow clear data kept for the same
            // watch in other tables, keyed by IMEI, by login ID plus child ID, or by child ID
            // alone.
            db.delete("table_child",
                    "user = ? and imei = ? ",
                    new String[]{child.gettLoginID(), child.getImei()});

            // Fence areas are keyed by login ID and child ID, the same key FenceAreaDAOImpl
            // writes, so only this account's fence for the watch is removed.
            db.delete("table_alert_area",
                    "loginID =? and wearID = ? ",
                    new String[]{child.gettLoginID(), child.getChildrenID() + ""});

            db.delete("table_compare",
                    "imei = ?",
                    new String[]{child.getImei()});

            db.delete("table_event",
                    "imei =? ",
                    new String[]{child.getImei()});

            db.delete("table_family",
                    "imei =? ",
                    new String[]{child.getImei()});

            db.delete("table_message",
                    "imei =? ",
                    new String[]{child.getImei()});

            db.delete("table_quiet_time",
                    "imei =? ",
                    new String[]{child.getImei()});

            db.delete("table_sets",
                    "imei =? ",
                    new String[]{child.getImei()});

            db.delete("table_tld",
                    "imei =? ",
                    new String[]{child.getImei()});

            // Location marks are stored under wearID, the child ID, so this delete uses the ID
            // rather than the IMEI.
            db.delete("table_wifi_loc",
                    "wearID =? ",
                    new String[]{child.getChildrenID() + ""});

            db.delete("table_voice",
                    "imei =? ",
                    new String[]{child.getImei()});
        } catch (Exception e) {
            // An exception skips the deletes that had not yet run, while those already done stay
            // applied; the exception is printed and not rethrown.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the database whether or not a delete threw; the null
            // check covers getWritableDatabase itself failing.
            if (db != null) {
                db.close();
            }
        }

    }

    @Override
    public synchronized boolean updateChild(Child child) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("user", child.gettLoginID());
        cv.put("imei", child.getImei());
        cv.put("wearName", child.getChildrenName());
        cv.put("gender", child.getGender());
        cv.put("height", child.getHeight());
        cv.put("weight", child.getWeight());
        cv.put("birthDay", child.getBirthDay());
        cv.put("wearPicID", child.getAvatarPicID());
        cv.put("markPicID", child.getMarkPicID());
        cv.put("relationShip", child.getRelationShip());
        cv.put("relationShipPic", child.getRelationShipPic());
        cv.put("wearID", child.getChildrenID());
        cv.put("mobile", child.getMobile());
        cv.put("userMobile", child.getDialbackMobile());
        cv.put("has_new_voice", child.hassNewVoice() ? 1 : 0);

        // Only the row with the same user and IMEI is rewritten, with every column, including the
        // key columns set to the values they already hold.
        int update = db.update("table_child", cv,
                "user = ? and imei = ? ",
                new String[]{child.gettLoginID(), child.getImei()});
        db.close();
        // A count of zero means no row matched, which updateOrInsert takes as the cue to insert.
        if (update > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized void updateOrInsert(Child child) {


        // Update first and insert only when no row matched; the nested calls reenter this
        // instance's lock, so no other thread's call on this DAO runs between the two steps.
        if (!updateChild(child)) {
            insertChild(child);
        }
    }

    @Override
    public synchronized Child getChild(String loginID, String imei) {

        Child child = null;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_child", null,
                "user = ? and imei = ?",
                new String[]{loginID, imei}, null, null, null);

        // 如有数据取出
        if (cursor.moveToNext()) {
            // Only the first matching row is read; if none matches, null is returned.
            child = new Child();

            // The login ID comes from the argument, not the cursor, since it equals the user
            // column used in the filter.
            child.settLoginID(loginID);

            child.setImei(
                    cursor.getString(
                            cursor.getColumnIndex("imei")));

            child.setChildrenName(
                    cursor.getString(
                            cursor.getColumnIndex("wearName")));

            child.setGender(
                    cursor.getInt(
                            cursor.getColumnIndex("gender")));

            child.setHeight(
                    cursor.getInt(
                            cursor.getColumnIndex("height")));

            child.setWeight(
                    cursor.getInt(
                            cursor.getColumnIndex("weight")));

            child.setBirthDay(
                    cursor.getString(
                            cursor.getColumnIndex("birthDay")));

            child.setAvatarPicID(
                    cursor.getLong(
                            cursor.getColumnIndex("wearPicID")));

            child.setMarkPicID(
                    cursor.getInt(
                            cursor.getColumnIndex("markPicID")));

            child.setRelationShip(
                    cursor.getInt(
                            cursor.getColumnIndex("relationShip")));

            child.setRelationShipPic(
                    cursor.getInt(
                            cursor.getColumnIndex("relationShipPic")));

            child.setChildrenID(
                    cursor.getLong(
                            cursor.getColumnIndex("wearID")));

            child.setMobile(
                    cursor.getString(
                            cursor.getColumnIndex("mobile")));

            child.setDialbackMobile(
                    cursor.getString(
                            cursor.getColumnIndex("userMobile")));

            // Any nonzero stored value reads as true.
            child.settNewVoice(
                    cursor.getInt(
                            cursor.getColumnIndex("has_new_voice")) == 0 ? false : true);

        }
        cursor.close();
        db.close();

        return child;
    }

    @Override
    public synchronized Child getChild(String loginID, long childrenID) {

        Child child = null;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Same mapping as the IMEI lookup, but the row is found by user and wearID; the long ID is
        // bound as its decimal text, so 42 becomes "42".
        Cursor cursor = db.query("table_child", null,
                "user = ? and wearID = ?",
                new String[]{loginID, childrenID + ""}, null, null, null);

        // 如有数据取出
        if (cursor.moveToNext()) {
            child = new Child();

            child.settLoginID(loginID);

            child.setImei(
                    cursor.getString(
                            cursor.getColumnIndex("imei")));

            child.setChildrenName(
                    cursor.getString(
                            cursor.getColumnIndex("wearName")));

            child.setGender(
                    cursor.getInt(
                            cursor.getColumnIndex("gender")));

            child.setHeight(
                    cursor.getInt(
                            cursor.getColumnIndex("height")));

            child.setWeight(
                    cursor.getInt(
                            cursor.getColumnIndex("weight")));

            child.setBirthDay(
                    cursor.getString(
                            cursor.getColumnIndex("birthDay")));

            child.setAvatarPicID(
                    cursor.getLong(
                            cursor.getColumnIndex("wearPicID")));

            child.setMarkPicID(
                    cursor.getInt(
                            cursor.getColumnIndex("markPicID")));

            child.setRelationShip(
                    cursor.getInt(
                            cursor.getColumnIndex("relationShip")));

            child.setRelationShipPic(
                    cursor.getInt(
                            cursor.getColumnIndex("relationShipPic")));

            child.setChildrenID(
                    cursor.getLong(
                            cursor.getColumnIndex("wearID")));

            child.setMobile(
                    cursor.getString(
                            cursor.getColumnIndex("mobile")));

            child.setDialbackMobile(
                    cursor.getString(
                            cursor.getColumnIndex("userMobile")));

            child.settNewVoice(
                    cursor.getInt(
                            cursor.getColumnIndex("has_new_voice")) == 0 ? false : true);

        }
        cursor.close();
        db.close();

        return child;
    }

    /**
     * 替换为需要的儿童列表，如果原有哪些儿童不在新的儿童列表中，删掉这些儿童，如果新列表中的儿童有旧列表没有，添加进去，其余的更新
     *
     * @param loginID
     * @param childList
     */
    @Override
    public synchronized void updateChilds(String loginID, List<Child> childList) {

        // 将原有的数据列表取出，以这个为基本条件
        List<Child> oldChilds = getChildren(loginID);
        // Example: stored IMEIs A and B and a new list of B and C give this result: A is deleted
        // with its related rows, then B is updated and C inserted.
        for (int i = 0; i < oldChilds.size(); i++) {
            Child oldChild = oldChilds.get(i);
            // 若新列表在旧列表中不存在，则需删除该条数据
            if (!contains(childList, oldChild)) {
                // Membership is by IMEI only, through contains, so a child whose other fields
                // changed is kept here and rewritten in the second loop.
                deleteChild(oldChild);

            }
        }

        // 最后，将新在的数据列表更新到数据库
        for (int i = 0; i < childList.size(); i++) {
            Child child = childList.get(i);
            // Each child is written under its own login ID field, not under the loginID argument.
            updateOrInsert(child);
        }
    }

    /**
     * 判断某儿童列表中，是否含有新儿童
     *
     * @param childs
     * @param child
     * @return
     */
    public synchronized boolean contains(List<Child> childs, Child child) {
        // Linear scan that stops at the first element with an equal IMEI; an empty list gives
        // false. getChildren uses it to drop repeated IMEIs, and updateChilds uses it to find
        // children that are no longer listed.
        boolean result = false;

        for (int i = 0; i < childs.size(); i++) {
            Child tempChild = childs.get(i);
            // 若有一个相同IMEI的，即可判断为存在
            if (tempChild.getImei().equals(child.getImei())) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public synchronized List<Child> getChildren(String loginID) {
        List<Child> children = new ArrayList<Child>();
        Child child;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("table_child", null,
                "user = ? ",
                new String[]{loginID}, null, null, null);

        // 如有数据取出
        while (cursor.moveToNext()) {
            child = new Child();

            child.settLoginID(loginID);

            child.setImei(
                    cursor.getString(
                            cursor.getColumnIndex("imei")));

            child.setChildrenName(
                    cursor.getString(
                            cursor.getColumnIndex("wearName")));

            child.setGender(
                    cursor.getInt(
                            cursor.getColumnIndex("gender")));

            child.setHeight(
                    cursor.getInt(
                            cursor.getColumnIndex("height")));

            child.setWeight(
                    cursor.getInt(
                            cursor.getColumnIndex("weight")));

            child.setBirthDay(
                    cursor.getString(
                            cursor.getColumnIndex("birthDay")));

            child.setAvatarPicID(
                    cursor.getLong(
                            cursor.getColumnIndex("wearPicID")));

            child.setMarkPicID(
                    cursor.getInt(
                            cursor.getColumnIndex("markPicID")));

            child.setRelationShip(
                    cursor.getInt(
                            cursor.getColumnIndex("relationShip")));

            child.setRelationShipPic(
                    cursor.getInt(
                            cursor.getColumnIndex("relationShipPic")));

            child.setChildrenID(
                    cursor.getLong(
                            cursor.getColumnIndex("wearID")));

            child.setMobile(
                    cursor.getString(
                            cursor.getColumnIndex("mobile")));

            child.setDialbackMobile(
                    cursor.getString(
                            cursor.getColumnIndex("userMobile")));

            child.settNewVoice(
                    cursor.getInt(
                            cursor.getColumnIndex("has_new_voice")) == 0 ? false : true);

            // If two rows share an IMEI under this login ID, only the first one read is kept.
            if (!contains(children, child)) {
                children.add(child);
            }

        }
        cursor.close();
        db.close();

        // Sorted by Child's own natural ordering; with no rows the result is an empty list, never
        // null.
        Collections.sort(children);
        return children;
    }

    @Override
    public synchronized boolean isExist(Child child) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Table and column names are fixed literals placed in with format, while the login ID and
        // IMEI are passed as bound arguments.
        String sql = String.format("select * from %s where %s = ? and %s = ?",
                "table_child",
                "user",
                "imei");
        Cursor cursor = db.rawQuery(sql, new String[]{child.gettLoginID(), child.getImei()});
        // True when at least one row matches; only the first row is fetched.
        boolean result = cursor.moveToNext();
        cursor.close();
        db.close();
        return result;
    }

    @Override
    public synchronized boolean hasChild(String loginID) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String sql = String.format("select * from %s where %s = ?",
                "table_child",
                "user");
        // Same check as isExist but on user alone, so any row for the account makes it true.
        Cursor cursor = db.rawQuery(sql, new String[]{loginID});
        boolean result = cursor.moveToNext();
        cursor.close();
        db.close();
        return result;
    }
}
