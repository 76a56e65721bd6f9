/*
 * Mutable holder for one alarm: content, device id, level and receive time as strings, plus an
 * offline flag. The SDK fills it through the setters and hands it to
 * RalvitraSDKListener.onReceiveAlarmMsg.
 */
package com.ralvitra.sdk.domain;

public class AlarmMsgInfo {

    /**
     * Alarm content
     */
    private String mContent;

    /**
     * ID of device alarming
     */
    private String mDeviceId;

    /**
     * Alarm level
     */
    private String mLevel;

    /**
     * Whether this message was received offline
     */
    private boolean isOffline = false;

    /**
     * Receiving time of alarm
     */
    private String mRecvTime;

    public String getContent() {
        return mContent;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getRecvTime() {
        return mRecvTime;
    }

    /**
     * Returns false unless setOffline(true) was called.
     */
    public boolean isOffline() {
        return isOffline;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setRecvTime(String recvTime) {
        mRecvTime = recvTime;
    }
}
