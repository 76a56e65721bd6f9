/*
 * Holds one night's breathing-rate response. Its data gives the average, highest and lowest rate,
 * a trend and a rank, a list of time-value fragments, and a sleep_data block with its own start
 * and end and a finer fragment list. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class BodySignBreathResult {

    /**
     * data : {"breathrate_avg":95,"breathrate_top":101,"breathrate_bottom":90,"tend":"0","rank":"4","fragment":[{"start":2200,"end":2330,"value":99},{"start":2330,"end":100,"value":100},{"start":100,"end":230,"value":99},{"start":230,"end":300,"value":97}],"sleep_data":{"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":99},{"start":2300,"end":0,"value":100},{"start":0,"end":100,"value":99},{"start":100,"end":200,"value":97},{"start":200,"end":300,"value":101},{"start":300,"end":400,"value":100},{"start":400,"end":500,"value":95},{"start":500,"end":600,"value":96}]}}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * breathrate_avg : 95
         * breathrate_top : 101
         * breathrate_bottom : 90
         * tend : 0
         * rank : 4
         * fragment : [{"start":2200,"end":2330,"value":99},{"start":2330,"end":100,"value":100},{"start":100,"end":230,"value":99},{"start":230,"end":300,"value":97}]
         * sleep_data : {"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":99},{"start":2300,"end":0,"value":100},{"start":0,"end":100,"value":99},{"start":100,"end":200,"value":97},{"start":200,"end":300,"value":101},{"start":300,"end":400,"value":100},{"start":400,"end":500,"value":95},{"start":500,"end":600,"value":96}]}
         */

        public int breathrate_avg;
        public int breathrate_top;
        public int breathrate_bottom;
        /**
         * tend and rank arrive quoted in the sample, e.g. "0" and "4", so they are kept as String
         * and compared as text, not as numbers.
         */
        public String tend;
        public String rank;
        /**
         * sleep_data carries the night's start and end as strings such as "2330" and "0530", with
         * its own fragment list.
         */
        public SleepFragmentBean sleep_data;
        /**
         * In the sample, start and end are hhmm-style integers such as 2330 and 100, so an end can
         * be numerically smaller than its start when a span passes midnight.
         */
        public List<TimeValueBean> fragment;

        @Override
        public String toString() {
            // The label is BodySignBreathBean; the strings are quoted and the fragment list and
            // sleep_data print through their own toString.
            return "BodySignBreathBean{" +
                    "breathrate_avg=" + breathrate_avg +
                    ", breathrate_top=" + breathrate_top +
                    ", breathrate_bottom=" + breathrate_bottom +
                    ", tend='" + tend + '\'' +
                    ", rank='" + rank + '\'' +
                    ", fragment=" + fragment +
                    ", sleep_data=" + sleep_data +
                    '}';
        }
    }
}
