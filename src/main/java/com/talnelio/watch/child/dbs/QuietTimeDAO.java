/*
 * Declares storage for one list of QuietTime values per imei: insert, update, update-or-insert,
 * read, and the existence check isExit.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.QuietTime;

import java.util.List;

public interface QuietTimeDAO {

	void insertQuietTime(String imei, List<QuietTime> quietTimes);

	boolean updateQuietTime(String imei, List<QuietTime> quietTimes);

	void updateOrInsert(String imei, List<QuietTime> quietTimes);

	List<QuietTime> getQuietTimes(String imei);

	boolean isExit(String imei);

}
