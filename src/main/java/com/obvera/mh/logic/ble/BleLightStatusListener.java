/*
 * Callback that reports whether the light is open, as a boolean.
 */
package com.obvera.mh.logic.ble;

public interface BleLightStatusListener {
    void onLightStatusChange(boolean isOpen);
}
