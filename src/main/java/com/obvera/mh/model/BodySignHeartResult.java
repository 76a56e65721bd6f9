/*
 * Holds one night's heart-rate response. Its data gives the average, highest and lowest beat rate,
 * a trend and a rank, a fragment list of time-value pairs, and a sleep_data block with its own
 * start, end and fragments. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class BodySignHeartResult {

    /**
     * data : {"heartbeat_avg":2,"heartbeat_top":3,"heartbeat_bottom":2,"tend":"0","rank":"4","fragment":[{"start":2200,"end":2330,"value":4},{"start":2330,"end":100,"value":1},{"start":100,"end":230,"value":3},{"start":230,"end":300,"value":4}],"sleep_data":{"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":2},{"start":2300,"end":0,"value":2},{"start":0,"end":100,"value":4},{"start":100,"end":200,"value":2},{"start":200,"end":300,"value":4},{"start":300,"end":400,"value":1},{"start":400,"end":500,"value":2},{"start":500,"end":600,"value":3}]}}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * heartbeat_avg : 2
         * heartbeat_top : 3
         * heartbeat_bottom : 2
         * tend : 0
         * rank : 4
         * fragment : [{"start":2200,"end":2330,"value":4},{"start":2330,"end":100,"value":1},{"start":100,"end":230,"value":3},{"start":230,"end":300,"value":4}]
         * sleep_data : {"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":2},{"start":2300,"end":0,"value":2},{"start":0,"end":100,"value":4},{"start":100,"end":200,"value":2},{"start":200,"end":300,"value":4},{"start":300,"end":400,"value":1},{"start":400,"end":500,"value":2},{"start":500,"end":600,"value":3}]}
         */

        public int heartbeat_avg;
        public int heartbeat_top;
        public int heartbeat_bottom;
        /**
         * The trend and rank are strings, as in the sample ("0" and "4"), and not ints.
         */
        public String tend;
        public String rank;
        /**
         * sleep_data holds the night's start and end strings such as "2330" and "0530" and a
         * separate fragment list.
         */
        public SleepFragmentBean sleep_data;
        /**
         * Fragment bounds are hhmm-style integers in the sample, e.g. 2330 to 100, so a span over
         * midnight has an end smaller than its start.
         */
        public List<TimeValueBean> fragment;

        @Override
        public String toString() {
            // The label is BodySignHeartBean, and its values are printed in field order with the
            // strings in single quotes.
            return "BodySignHeartBean{" +
                    "heartbeat_avg=" + heartbeat_avg +
                    ", heartbeat_top=" + heartbeat_top +
                    ", heartbeat_bottom=" + heartbeat_bottom +
                    ", tend='" + tend + '\'' +
                    ", rank='" + rank + '\'' +
                    ", fragment=" + fragment +
                    ", sleep_data=" + sleep_data +
                    '}';
        }

    }

}
