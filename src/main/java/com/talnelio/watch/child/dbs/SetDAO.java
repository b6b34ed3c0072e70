/*
 * Declares storage for named settings per imei, each a Set keyed by imei and parameter name:
 * single and batch writes, lookups and the existence check isExit.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.Set;

import java.util.List;
import java.util.Map;

public interface SetDAO {

	void updateOrInsert(Set set);

	void insertSet(Set set);

	boolean updateSet(Set set);

	void updateSets(Map<String, Set> sets);

	void updateSets(List<Set> sets);

	Set getSet(String imei, String name);

	Map<String, Set> getSets(String imei);

	boolean isExit(Set set);

}
