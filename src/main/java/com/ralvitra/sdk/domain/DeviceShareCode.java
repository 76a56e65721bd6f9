/*
 * Holds a device id with its share code both as text and, separately, as a Bitmap.
 */
package com.ralvitra.sdk.domain;

import android.graphics.Bitmap;

/**
 * 
 * 功能描述：设备分享码信息类
 *
 */
public class DeviceShareCode {
    private String mDeviceId;
    /**
     * The text code and the Bitmap start as null and are set independently, so either can be
     * present without the other.
     */
    private String mShareCode = null;
    private Bitmap mShareCodeBitmap = null;
    
    public String getDeviceId() {
        return mDeviceId;
    }
    public String getDeviceShareCode() {
        return mShareCode;
    }
    public Bitmap getDeviceShareCodeBitmap() {
        return mShareCodeBitmap;
    }
    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
    public void setDeviceShareCode(String mShareCode) {
        this.mShareCode = mShareCode;
    }
    public void setDeviceShareCodeBitmap(Bitmap mShareCodeBitmap) {
        this.mShareCodeBitmap = mShareCodeBitmap;
    }
    
}
