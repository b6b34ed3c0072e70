/*
 * Persists fence areas per login ID and child ID: insert, update, update-or-insert for one area or
 * a list, fetch one, and test whether one exists.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.FenceArea;

import java.util.List;

public interface FenceAreaDAO {

    void insertFenceArea(String loginID, FenceArea fenceArea);

    boolean updateFenceArea(String loginID, FenceArea fenceArea);

    void updateOrInsert(String loginID, FenceArea fenceArea);

    void updateFenceArea(String loginID, List<FenceArea> areas);

    FenceArea getFenceArea(String loginID, long childrenID);

    boolean isExit(String loginID, long childID);
}
