/*
 * Scan callbacks: one for a found BluetoothDevice, one for when scanning finishes.
 */
package com.obvera.mh.logic.ble;

import android.bluetooth.BluetoothDevice;

public interface BleScanListener {
    void onFindDevice(BluetoothDevice bleDevice);

    void onScanFinish();
}
