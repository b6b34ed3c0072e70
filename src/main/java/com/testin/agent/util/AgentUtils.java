/*
 * Agent helpers: whether wifi is the active connected network, the shared report timestamp, and a
 * throwable's stack trace as text.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentState;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AgentUtils {

    /** Time of the last report attempt, sent with each report. */
    static long reportTime;

    public static boolean isWifiConnected() {
        // Reads AgentState.context rather than a parameter, so it needs TestinAgent.init first. No
        // active network gives false.
        ConnectivityManager cm = (ConnectivityManager) AgentState.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Records the time of a report attempt; null means now.
     */
    public static void setReportTime(Long time) {
        // A package-private field that CrashReporter.buildSubmitContent reads; it is 0 until first
        // set.
        reportTime = time != null ? time : System.currentTimeMillis();
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the cause chain too, so the text holds the whole trace.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
