package com.ralvitra.sdk.domain;

public class DeviceFaultInfo {

    /**
     * ID of the device reporting faults
     */
    private String mDid;

    /**
     * The fault list of the device
     */
    private String[] mFaults;

    /**
     * Returns the stored array itself, which is null until set.
     */
    public String[] getDeviceFaults() {
        return mFaults;
    }

    public String getDeviceId() {
        return mDid;
    }

    public void setDeviceFaults(String[] faults) {
        mFaults = faults;
    }

    public void setDeviceId(String deviceId) {
        mDid = deviceId;
    }
}
