/*
 * Holds the two users bound to a device: data has a left and a right User, each with an avatar,
 * nick and user id as strings. An error string sits beside data.
 */
package com.obvera.mh.model;

public class DeviceUserResult {

    /**
     * data : {"left":{"avatar":"","nick":"","user_id":"1234567"},"right":{"avatar":"","nick":"","user_id":"1234567"}}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * left : {"avatar":"","nick":"","user_id":"1234567"}
         * right : {"avatar":"","nick":"","user_id":"1234567"}
         */

        public User left;
        public User right;
    }

    public static class User {
        /**
         * avatar :
         * nick :
         * user_id : 1234567
         */

        public String avatar;
        public String nick;
        /**
         * The user id is a string, e.g. "1234567", while LoginResult carries it as an int.
         */
        public String user_id;
    }
}
