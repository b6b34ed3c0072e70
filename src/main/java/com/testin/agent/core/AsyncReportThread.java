/*
 * Adds nothing to ReportThread and passes its arguments straight to its constructor.
 */
package com.testin.agent.core;

/**
 * The report thread of reportAsync: the same work as ReportThread, but nobody waits for it.
 */
class AsyncReportThread extends ReportThread {

    AsyncReportThread(CrashHandler handler, int type, String summary, String detail) {
        super(handler, type, summary, detail);
    }
}
