/*
 * Declares storage for voice messages scoped by login ID and imei: insert, delete one or all,
 * update, list, fetch one by audio ID, and an existence check.
 */
package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.Voice;

import java.util.List;

public interface VoiceDAO {
	void insertVoice(Voice voice);

	void deleteVoice(Voice voice);

	void deleteVoices(String loginID, String imei);

	boolean updateVoice(Voice voice);

	List<Voice> getVoices(String loginID, String imei);

	Voice getVoice(String loginID, String imei, long aduioID);

	boolean isExist(String loginID, String imei, long audioID);

}
