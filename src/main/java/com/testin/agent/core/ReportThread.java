/*
 * Worker thread behind reportSync. It builds a crash record from the summary and detail, then acts
 * on DeviceUtils' network state: it hands the record to CrashHandler.sendReport or saves it
 * locally, setting the handler's reported flag so the waiting caller can go on.
 */
package com.testin.agent.core;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashReporter;
import com.testin.agent.util.DeviceUtils;

class ReportThread extends Thread {
    final CrashHandler handler;
    final int          type;
    final String       summary;
    final String       detail;

    ReportThread(CrashHandler handler, int type, String summary, String detail) {
        super();
        this.handler = handler;
        this.type = type;
        this.summary = summary;
        this.detail = detail;
    }

    @Override
    public void run() {
        CrashRecord mCrashRecord = CrashReporter.createCrashRecord(handler.context, type,
                10, "", summary, detail);
        int net= DeviceUtils.getNetworkState(handler.context);
        // State 0 sends through the handler, which sets reported itself. State 1 saves locally.
        switch (net) {
            case 0:
                handler.sendReport(mCrashRecord);
                break;
            case 1:
                try {
                    CrashReporter.saveCrash(handler.context, mCrashRecord);
                } catch (Exception e) {
                    CrashHandler.logException(e);
                } finally {
                    // Set in finally so a failed save still releases the thread waiting in
                    // reportSync.
                    handler.reported = true;
                }
                break;
        }
        super.run();
    }
}
