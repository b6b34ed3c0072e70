/*
 * Queues unsent reports as one JSON array string under a single preferences key. save appends.
 * loadPending wraps the whole array in a "cache" payload and remembers its length.
 * onUploadSucceeded then drops that many from the front. So onUploadSucceeded(-1) needs a
 * loadPending on the same instance first.
 */
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.payload.JsonPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that could not be sent, kept in SharedPreferences as one JSON array until an upload that
 * carries them succeeds.
 */
public class LocalCrashStore {
    private static final String PREFS = "testin_crash";
    private static final String KEY   = "pending";

    private final SharedPreferences prefs;
    /** How many stored reports the last loadPending returned. */
    private int loaded;

    public LocalCrashStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONArray read() {
        try {
            // A missing key reads as an empty array. A corrupt string also reads as empty, so the
            // next save overwrites it.
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void save(JSONObject report) {
        JSONArray all = read();
        all.put(report);
        // commit blocks until the file is written, so the report is stored before save returns.
        prefs.edit().putString(KEY, all.toString()).commit();
    }

    /**
     * The stored reports as one "cache" payload whose content is their array, or null when none is
     * stored.
     */
    public JsonPayload loadPending() {
        JSONArray all = read();
        loaded = all.length();
        if (loaded == 0) {
            return null;
        }
        JsonPayload payload = new JsonPayload();
        payload.setType("cache");
        payload.setContent(all);
        return payload;
    }

    /**
     * Drops the first count stored reports, or with -1 all that loadPending returned. Reports saved
     * since then stay.
     */
    public void onUploadSucceeded(int count) {
        JSONArray all = read();
        // With -1 the count from the last loadPending is used; an instance that never called it
        // drops nothing. Example: loadPending saw 3, one more was saved, giving 4; -1 keeps only
        // index 3, the new one.
        int sent = count < 0 ? loaded : count;
        JSONArray rest = new JSONArray();
        // A count past the end leaves an empty array rather than failing.
        for (int i = sent; i < all.length(); i++) {
            rest.put(all.opt(i));
        }
        prefs.edit().putString(KEY, rest.toString()).commit();
    }

    /**
     * The stored reports stay and go with the next report.
     */
    public void onUploadFailed(int count) {
    }
}
