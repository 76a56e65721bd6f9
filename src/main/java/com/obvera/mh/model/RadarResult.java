/*
 * Holds five sleep ratings, rem, deep, leave, falling asleep and sleep length; the sample uses -1
 * in each to mean no rating.
 */
package com.obvera.mh.model;

public class RadarResult {

    /**
     * data : {"rem":"-1","deep":"-1","leave":"-1","fall_in_sleep":"-1","sleep_length":"-1"}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * rem : -1
         * deep : -1
         * leave : -1
         * fall_in_sleep : -1
         * sleep_length : -1
         */

        public int rem;
        public int deep;
        public int leave;
        public int fall_in_sleep;
        public int sleep_length;

        public boolean isNull() {
            // True only when all five ratings are -1. One real rating such as deep 3 makes it
            // false, and so does a bean left at its int default of 0.
            return rem == -1 && deep == -1 && leave == -1 && fall_in_sleep == -1 && sleep_length == -1;
        }

        @Override
        public String toString() {
            return "RadarBean{" +
                    "rem=" + rem +
                    ", deep=" + deep +
                    ", leave=" + leave +
                    ", fall_in_sleep=" + fall_in_sleep +
                    ", sleep_length=" + sleep_length +
                    '}';
        }
    }
}
