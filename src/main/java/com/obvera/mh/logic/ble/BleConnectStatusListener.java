/*
 * Callback that reports a BLE address and whether it is connected.
 */
package com.obvera.mh.logic.ble;

public interface BleConnectStatusListener {
    void onConnectStatusChange(String bleAddress, boolean isConnect);
}
