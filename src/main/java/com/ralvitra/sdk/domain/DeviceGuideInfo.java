/*
 * Holds a device model string together with an ordered list of guide steps, each step carrying an
 * index, a picture URL, a title and a description as plain fields.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：设备安装指导信息类
 *
 */
public class DeviceGuideInfo {
    private String mDeviceModel;
    /**
     * Starts as an empty list, so the getter returns null only if setDeviceGuideList is given
     * null; the setter stores the caller's list reference rather than copying it.
     */
    private List<DeviceGuide> mDeviceGuideList = new ArrayList<DeviceGuide>();
    
    public List<DeviceGuide> getDeviceGuideList() {
        return mDeviceGuideList;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceGuideList(List<DeviceGuide> mDeviceGuideList) {
        this.mDeviceGuideList = mDeviceGuideList;
    }

    public void setDeviceModel(String mDeviceModel) {
        this.mDeviceModel = mDeviceModel;
    }

    /**
     * One guide step: mIndex defaults to 0 and the three strings stay null until their setters
     * run.
     */
    public static class DeviceGuide {
        private int mIndex;
        private String mPictureUrl;
        private String mTitle;
        private String mDescription;
        
        public String getDescription() {
            return mDescription;
        }
        public int getIndex() {
            return mIndex;
        }
        public String getPictureUrl() {
            return mPictureUrl;
        }
        public String getTitle() {
            return mTitle;
        }
        
        public void setDescription(String mDescription) {
            this.mDescription = mDescription;
        }
        public void setIndex(int mIndex) {
            this.mIndex = mIndex;
        }
        public void setPictureUrl(String mPictureUrl) {
            this.mPictureUrl = mPictureUrl;
        }
        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }
        
    }

}
