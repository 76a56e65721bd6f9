/*
 * Holds one night's sleep stage response. duration_chart gives the sleep start and end with a
 * fragment list. deep, light, rem and awake each carry minutes and a percent share as a
 * DurationPercentBean. An error string sits beside data.
 */
package com.obvera.mh.model;

public class DaySleepCycleResult {

    /**
     * data : {"duration_chart":{"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":10},{"start":2300,"end":0,"value":3},{"start":0,"end":100,"value":20},{"start":100,"end":200,"value":30},{"start":200,"end":300,"value":30},{"start":300,"end":400,"value":3},{"start":400,"end":500,"value":20},{"start":500,"end":600,"value":30}]},"deep":{"duration_minute":150,"percent":20},"light":{"duration_minute":300,"percent":16},"rem":{"duration_minute":100,"percent":10},"awake":{"duration_minute":170,"percent":13}}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * duration_chart : {"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":10},{"start":2300,"end":0,"value":3},{"start":0,"end":100,"value":20},{"start":100,"end":200,"value":30},{"start":200,"end":300,"value":30},{"start":300,"end":400,"value":3},{"start":400,"end":500,"value":20},{"start":500,"end":600,"value":30}]}
         * deep : {"duration_minute":150,"percent":20}
         * light : {"duration_minute":300,"percent":16}
         * rem : {"duration_minute":100,"percent":10}
         * awake : {"duration_minute":170,"percent":13}
         */

        public SleepFragmentBean duration_chart;
        /**
         * Each stage pairs duration_minute with percent; for example, the sample gives deep 150
         * minutes and a percent of 20.
         */
        public DurationPercentBean deep;
        public DurationPercentBean light;
        public DurationPercentBean rem;
        public DurationPercentBean awake;

        /**
         * The label is DaySleepCycleBean, and each stage and the chart print through their own
         * toString.
         */
        @Override
        public String toString() {
            return "DaySleepCycleBean{" +
                    "duration_chart=" + duration_chart +
                    ", deep=" + deep +
                    ", light=" + light +
                    ", rem=" + rem +
                    ", awake=" + awake +
                    '}';
        }
    }
}
