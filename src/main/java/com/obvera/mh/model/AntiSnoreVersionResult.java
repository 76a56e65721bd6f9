/*
 * Holds a response whose data wraps a single dotted string value, such as "0.0.77", next to an
 * error string.
 */
package com.obvera.mh.model;

public class AntiSnoreVersionResult {

    /**
     * data : {"value":"0.0.77"}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * value : 0.0.77
         */

        public String value;
    }
}
