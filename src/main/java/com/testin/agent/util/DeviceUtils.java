/*
 * Decides from the current network whether a report is sent or stored, and how long a send may
 * wait.
 */
package com.testin.agent.util;

import android.content.Context;

public class DeviceUtils {

    /**
     * 0 when a network is up (send), 1 when not (store).
     */
    public static int getNetworkState(Context context) {
        return NetworkUtils.isNetworkAvailable(context) ? 0 : 1;
    }

    /**
     * Connect and read timeout of a report in ms: shorter on wifi than on a mobile network.
     */
    public static int getTimeout(Context context) {
        // The same value serves as both connect and read timeout in HttpSender.post.
        return AgentUtils.isWifiConnected() ? 10000 : 30000;
    }
}
