/*
 * Mutable holder for one BLE device's state: its GATT connection, a characteristic, a connection
 * flag, a device ID and a version string. Each field has a plain getter and setter with no checks,
 * so any value, including null, is stored as given.
 */
package com.obvera.mh.logic.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BleDeviceInfo {

    private BluetoothGatt mBluetoothGatt;

    private BluetoothGattCharacteristic mCharacteristic;

    /**
     * Starts false; it changes only through setConnect, and nothing here ties it to the GATT's
     * actual state.
     */
    private boolean mIsConnect;

    private String mDeviceId;

    private String mVersion;

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.mBluetoothGatt = bluetoothGatt;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.mCharacteristic = characteristic;
    }

    public boolean isConnect() {
        return mIsConnect;
    }

    public void setConnect(boolean connect) {
        this.mIsConnect = connect;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }
}
