/*
 * Tracks one device's LAN link: its id, whether it is online over LAN, and the last send and
 * receive times.
 */
package com.ralvitra.sdk.domain;

public class LanDeviceConnection {

    private String mId;                     // 设备id
    /**
     * Starts false, so a new entry is not LAN-online until setLanOnline(true) runs.
     */
    private boolean mLanOnline;             // 是否为lan方式链接
    /**
     * Both times start at 0 until a setter stores a value; the class reads no clock of its own.
     */
    private long mLastSendTime = 0;                         // 最后一次向该设备发送消息时间
    private long mLastRecvTime = 0;                         // 最后一次接收该设备的消息时间
	
    public String getId() {
        return mId;
    }
    public long getLastRecvTime() {
        return mLastRecvTime;
    }
    public long getLastSendTime() {
        return mLastSendTime;
    }
 
    public boolean isLanOnline() {
        return mLanOnline;
    }
    public void setId(String mId) {
        this.mId = mId;
    }
    public void setLanOnline(boolean mLanOnline) {
        this.mLanOnline = mLanOnline;
    }
    public void setLastRecvTime(long mLastRecvTime) {
        this.mLastRecvTime = mLastRecvTime;
    }
    public void setLastSendTime(long mLastSendTime) {
        this.mLastSendTime = mLastSendTime;
    }
	
	
}
