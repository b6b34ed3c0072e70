/*
 * Turns a crash into a CrashRecord and then into JSON. Both JSON forms share exceptionFields. The
 * submit form adds app, device and report-time fields from AgentState.config and
 * AgentUtils.reportTime, so init has to have run, and setReportTime gives the current time.
 * saveCrash stores the submit form in LocalCrashStore for a later upload.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.core.AgentState;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.LocalCrashStore;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes crash records, their JSON contents, and stores those that cannot be sent.
 */
public class CrashReporter {

    public static CrashRecord createCrashRecord(Context context, int crashType, int type, String tag,
                                                String summary, String detail) {
        // The int type is stored as decimal text, so 10 becomes "10". The record's time is taken
        // here, at creation.
        return new CrashRecord(crashType, String.valueOf(type), tag, summary, detail,
                context.getPackageName(), System.currentTimeMillis());
    }

    /**
     * Stores the record's full ("submit") content for the next report.
     */
    public static void saveCrash(Context context, CrashRecord record) {
        // A fresh LocalCrashStore works because every instance uses the same preferences file; its
        // loaded count plays no part here.
        new LocalCrashStore(context).save(buildSubmitContent(record));
    }

    /**
     * The crash itself, plus the app, the device and the report time.
     */
    public static JSONObject buildSubmitContent(CrashRecord record) {
        Map<String, Object> map = exceptionFields(record);
        // Throws NullPointerException when config is still null, that is, before TestinAgent.init.
        map.put("appKey", AgentState.config.appKey);
        map.put("channel", AgentState.config.channel);
        map.put("package", record.packageName);
        map.put("model", Build.MODEL);
        map.put("sdk", Build.VERSION.SDK_INT);
        // The last value from setReportTime. It can differ from the record's own time field.
        map.put("reportTime", AgentUtils.reportTime);
        return new JSONObject(map);
    }

    /**
     * The crash itself: its type, summary, detail (stack trace), tag and time.
     */
    public static JSONObject buildExceptionContent(CrashRecord record) {
        return new JSONObject(exceptionFields(record));
    }

    private static Map<String, Object> exceptionFields(CrashRecord record) {
        // A LinkedHashMap is returned, rather than JSON, so buildSubmitContent can add keys to the
        // same map first.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("crashType", record.crashType);
        map.put("summary", record.summary);
        map.put("detail", record.detail);
        map.put("tag", record.tag);
        map.put("time", record.time);
        return map;
    }
}
