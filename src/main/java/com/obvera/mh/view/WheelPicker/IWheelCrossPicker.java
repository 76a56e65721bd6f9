package com.obvera.mh.view.WheelPicker;

/**Interface defining basic API for a WheelCrossPicker
 */
interface IWheelCrossPicker {
    /**
     * Orientation is a raw int, and this interface names no allowed values.
     */
    void setOrientation(int orientation);
}
