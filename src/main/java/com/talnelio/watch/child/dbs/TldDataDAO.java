/*
 * Declares storage for one JSON string per imei: batch and single updates, update-or-insert,
 * insert, reads of one or all entries, and the existence check isExit.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.TldData;

import java.util.List;

public interface TldDataDAO {

	void updateTldData(List<TldData> tldDatas);

	boolean updateTldData(String imei, String json);

	void updateOrInsert(String imei, String json);

	void insertTldData(String imie, String json);

	List<TldData> getTldDatas();

	TldData getTldData(String imei);

	boolean isExit(String imei);

}
