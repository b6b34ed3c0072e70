/*
 * Callback run after each successful TCP connection, reconnections included.
 */
package com.valmedex.client.tcp;

public interface ConnectListener {

    public void onConnected();

}
