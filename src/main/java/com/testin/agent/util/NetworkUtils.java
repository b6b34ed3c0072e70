/*
 * Checks for a connected network, and builds crash-server URLs from an app string resource.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnelio.watch.child.R;
import com.testin.agent.core.AgentState;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any connected type counts, mobile or wifi; no active network gives false.
        return info != null && info.isConnected();
    }

    /**
     * The crash server's address (string resource crash_server) followed by path.
     */
    public static String buildUrl(String path) {
        // No separator is added, so path must supply one unless the resource ends with one.
        return AgentState.context.getString(R.string.crash_server) + path;
    }
}
