/*
 * Holds a registration response: data gives the session id, an int user id, and the zc_username
 * and zc_password pair, with error and error_message beside it.
 */
package com.obvera.mh.model;

public class RegisterResult {

    /**
     * data : {"session_id":"","user_id":10001,"zc_username":"","zc_password":""}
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
         * zc_username :
         * zc_password :
         */

        public String session_id;
        public int user_id;
        public String zc_username;
        public String zc_password;
    }
}
