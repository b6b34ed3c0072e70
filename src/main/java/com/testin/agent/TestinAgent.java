/*
 * Sets up the crash agent. It fills AgentState's shared fields with the application context and a
 * config, then installs CrashHandler for uncaught exceptions. init has to run before any report,
 * because the reporting code reads those fields.
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.core.AgentState;
import com.testin.agent.core.CrashHandler;

/**
 * Entry point of the crash agent.
 */
public class TestinAgent {

    /**
     * Keeps the application context and the config, and makes CrashHandler the default handler of
     * uncaught exceptions. CrashHandler forwards to the handler that was the default before.
     */
    public static void init(Context context, String appKey, String channel) {
        // The application context lives as long as the process, so the static field holds no
        // activity.
        Context app = context.getApplicationContext();
        AgentState.context = app;
        // reportOnlyWifi is always false here, so reports go over any network.
        AgentState.config = new AgentState.Config(appKey, channel, false);
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(app));
    }
}
