/*
 * A response with an error string and one user record in Data. The record holds height and weight,
 * each with its own unit string, plus birthday, sex, contact fields, nick, avatar, a numeric id
 * and type, a creation time, parent_id and two boolean flags.
 */
package com.obvera.mh.model;

public class SubUserResult{
    public String error;
    public Data data;

    public static class Data{
        public String height;
        public String height_unit;
        public String weight;
        public String weight_unit;
        public String birthday;
        public String sex;
        public String username;
        public String mobile;
        public String email;
        public int type;
        public String nick;
        public String avatar;
        public int id;
        public boolean on_other_device;
        public String time_created;
        public String parent_id;
        public boolean is_self;
    }
}
