/*
 * Holds a response whose data carries one exists flag, false in the sample, next to an error
 * string.
 */
package com.obvera.mh.model;

public class CheckAccountExistsResult {

    /**
     * data : {"exists":false}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * exists : false
         */

        public boolean exists;
    }
}
