/*
 * Callbacks for a firmware update: progress value, success, and onFiled.
 */
package com.obvera.mh.logic.ble;

public interface BleFirmwareUpdateListener {
    void onProgressUpdate(int progress);

    void onSucceed();

    void onFiled();
}
