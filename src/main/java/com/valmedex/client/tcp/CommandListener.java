/*
 * Callback for each decoded incoming frame, with its JSON and its attached binaries, or null when
 * there are none.
 */
package com.valmedex.client.tcp;

import com.alibaba.fastjson.JSONObject;

public interface CommandListener {
    public void onReceived(JSONObject json, byte[][] binary );
}
