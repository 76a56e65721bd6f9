/*
 * A response holding error, error_message and a list of remark entries, each tying a device_id and
 * a user_id to a remark.
 */
package com.obvera.mh.model;

import java.util.List;

public class UserDeviceMarkResult{
    public String error;
    public String error_message;
    public List<Data> data;

    public static class Data{
        public String device_id;
        public String user_id;
        public String remark;
    }
}
