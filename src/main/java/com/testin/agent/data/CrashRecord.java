/*
 * An immutable value for one crash: its kind, a type code kept as text, tag, summary, detail, app
 * package and creation time.
 */
package com.testin.agent.data;

/**
 * One crash report, made by CrashReporter.createCrashRecord.
 */
public class CrashRecord {
    /** 0 for an uncaught exception. */
    public final int    crashType;
    /** "10" is sent as "submit", "11" as "exception". */
    public final String type;
    public final String tag;
    public final String summary;
    public final String detail;
    public final String packageName;
    /**
     * Milliseconds since the epoch, taken when createCrashRecord builds the record.
     */
    public final long   time;

    public CrashRecord(int crashType, String type, String tag, String summary, String detail,
                       String packageName, long time) {
        this.crashType = crashType;
        this.type = type;
        this.tag = tag;
        this.summary = summary;
        this.detail = detail;
        this.packageName = packageName;
        this.time = time;
    }

    /**
     * Only type has a getter; the other fields are read directly as public finals.
     */
    public String getType() {
        return type;
    }
}
