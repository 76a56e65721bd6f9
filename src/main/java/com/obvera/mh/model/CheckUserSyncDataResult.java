/*
 * Holds a response whose data carries one is_sync flag, true in the sample, next to an error
 * string.
 */
package com.obvera.mh.model;

public class CheckUserSyncDataResult {

    /**
     * data : {"is_sync":true}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * is_sync : true
         */

        public boolean is_sync;
    }
}
