/*
 * Stores location marks per child ID: insert, update, update-or-insert for one or many, delete by
 * mark ID, listing and existence checks.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.LocMark;

import java.util.List;

public interface LocMarkDAO {

    void insertLocMark(LocMark locMark);

    boolean updateLocMark(LocMark locMark);

    void updateOrInsert(LocMark locMark);

    void updateLocMarks(List<LocMark> marks);

    void deleteLocMark(long locMarkID);

    List<LocMark> getLocMarks(long childrenID);

    boolean isExit(long watchID);
}
