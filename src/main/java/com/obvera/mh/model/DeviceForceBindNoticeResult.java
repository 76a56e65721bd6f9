/*
 * Holds a forced-binding notice: data names the device id as a string and says whether it is
 * unbound. An error string sits beside data.
 */
package com.obvera.mh.model;

/**
 * 设备强制绑定通知实体
 */

public class DeviceForceBindNoticeResult {


    /**
     * data : {"device_id":"11","is_unbind":false}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * device_id : 11
         * is_unbind : false
         */

        public String device_id;
        public boolean is_unbind;
    }
}
