/*
 * Names a device group with an int id and a list of device id strings.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

/**
 * 
 * 功能描述：设备分组信息类
 *
 */
public class Group {
    private String mName;

    private int mGroupId;
    /**
     * Null until setDidList runs; the id defaults to 0 and the name to null.
     */
    private List<String> mDidList;
 
    public List<String> getDidList() {
        return mDidList;
    }
    public int getGroupId() {
        return mGroupId;
    }
    public String getName() {
        return mName;
    }
  
    
    public void setDidList(List<String> mDidList) {
        this.mDidList = mDidList;
    }
    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }
    public void setName(String mName) {
        this.mName = mName;
    }
}
