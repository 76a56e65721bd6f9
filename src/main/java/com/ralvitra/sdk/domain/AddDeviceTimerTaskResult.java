package com.ralvitra.sdk.domain;

/**
 * Payload of onAddDeviceTimerTask. Every field is a String and stays null until set.
 */
public class AddDeviceTimerTaskResult {

    /**
     * Device Aid
     */
    private String mAid;

    /**
     * Device on which the timer task will do
     */
    private String mDeviceId;

    /**
     * Id of the generated timer task
     */
    private String mTaskId;

    /**
     * Value of Device Aid
     */
    private String mValue;

    public String getAid() {
        return mAid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getValue() {
        return mValue;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
