/*
 * Holds the agent's context and config for the whole process as public static fields. Both are
 * null until TestinAgent.init sets them.
 */
package com.testin.agent.core;

import android.content.Context;

/**
 * Global state of the agent, set by TestinAgent.init.
 */
public class AgentState {
    /**
     * AgentUtils and NetworkUtils read this with no null check, so their calls fail before init.
     */
    public static Context context;
    public static Config  config;

    public static class Config {
        public final String appKey;
        public final String channel;
        private final boolean reportOnlyWifi;

        public Config(String appKey, String channel, boolean reportOnlyWifi) {
            this.appKey = appKey;
            this.channel = channel;
            this.reportOnlyWifi = reportOnlyWifi;
        }

        /**
         * When true, reports are sent over wifi only and stored otherwise.
         */
        public boolean isReportOnlyWifi() {
            return reportOnlyWifi;
        }
    }
}
