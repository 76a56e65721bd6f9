/*
 * Holds the two users of a device: data has a left and a right User, each with an avatar, nick and
 * user id, all as strings. An error string sits beside data.
 */
package com.obvera.mh.model;

public class DeviceInfoResult {

    /**
     * data : {"left":{"avatar":"","nick":"","user_id":"1234567"},"right":{"avatar":"","nick":"","user_id":"1234567"}}
     * error :
     */

    public Data data;
    public String error;

    public static class User {
        /**
         * avatar :
         * nick :
         * user_id : 1234567
         */

        public String avatar;
        public String nick;
        /**
         * The user id is a string here, e.g. "1234567", unlike LoginResult's int user_id.
         */
        public String user_id;
    }

    public static class Data {
        /**
         * left : {"avatar":"","nick":"","user_id":"1234567"}
         * right : {"avatar":"","nick":"","user_id":"1234567"}
         */

        public User left;
        public User right;
    }
}
