/*
 * Callback that receives a BleMonitorData object when monitor data updates.
 */
package com.obvera.mh.logic.ble;

import com.obvera.mh.model.BleMonitorData;

public interface BleMonitorListener {
    void onMonitorDataUpdate(BleMonitorData bleMonitorData);
}
