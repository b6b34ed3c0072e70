/*
 * Stores and reads each watch's family-number list by IMEI, with update-or-insert and an existence
 * check.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.FamilyNumber;

import java.util.List;

public interface FamilyDAO {

    void insertFamily(String imei, String fms);

    boolean updateFamily(String imei, String fms);

    void updateOrInsert(String imei, String fms);

    List<FamilyNumber> getFamilyStr(String imei);

    boolean isExit(String imei);
}
