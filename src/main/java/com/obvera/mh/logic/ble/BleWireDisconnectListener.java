/*
 * Callback with no arguments that signals a wire disconnect.
 */
package com.obvera.mh.logic.ble;

public interface BleWireDisconnectListener {
    void onWireDisconnect();
}
