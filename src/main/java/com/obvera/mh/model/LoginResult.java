/*
 * Holds a login response: data gives the session id, a numeric user id, avatar, nick, an is_inited
 * flag, and a zc_username and zc_password pair. error and error_message sit beside data.
 */
package com.obvera.mh.model;

public class LoginResult {

    /**
     * data : {"session_id":"","user_id":10001,"avatar":"","nick":"","is_inited":true,"zc_username":"","zc_password":""}
     * error :
     * error_message :
     */

    public Data data;
    public String error;
    public String error_message;

    public static class Data {
        /**
         * session_id :
         * user_id : 10001
         * avatar :
         * nick :
         * is_inited : true
         * zc_username :
         * zc_password :
         */

        public String session_id;
        /**
         * The user id is an int here, e.g. 10001, while the device user responses carry it as a
         * string.
         */
        public int user_id;
        public String avatar;
        public String nick;
        public boolean is_inited;
        public String zc_username;
        public String zc_password;
    }
}
