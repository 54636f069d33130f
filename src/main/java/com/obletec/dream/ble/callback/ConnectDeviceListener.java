/*
 * Callback that reports the result of a connection attempt as a single boolean passed to
 * onConnect.
 */
package com.obletec.dream.ble.callback;

public interface ConnectDeviceListener {
    void onConnect(boolean openDevice);
}
