/*
 * Holds a month's heart-rate response: data gives the month's average heart rate and a list of
 * MinMaxChartBean days, each with a date and a min/max line. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class MonthHeartResult {

    /**
     * data : {"heartrate_avg":"","chart_data":[{"date":"20170208","line":{"min":"80","max":"90"}},{"date":"20170209","line":{"min":"80","max":"90"}},{"date":"20170210","line":{"min":"80","max":"90"}},{"date":"20170211","line":{"min":"80","max":"90"}},{"date":"20170212","line":{"min":"80","max":"90"}},{"date":"20170213","line":{"min":"80","max":"90"}},{"date":"20170214","line":{"min":"80","max":"90"}}]}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * heartrate_avg :
         * chart_data : [{"date":"20170208","line":{"min":"80","max":"90"}},{"date":"20170209","line":{"min":"80","max":"90"}},{"date":"20170210","line":{"min":"80","max":"90"}},{"date":"20170211","line":{"min":"80","max":"90"}},{"date":"20170212","line":{"min":"80","max":"90"}},{"date":"20170213","line":{"min":"80","max":"90"}},{"date":"20170214","line":{"min":"80","max":"90"}}]
         */

        public int heartrate_avg;
        /**
         * Each day's line gives the lowest and highest value, e.g. "80" and "90" in the sample.
         */
        public List<MinMaxChartBean> chart_data;

        @Override
        public String toString() {
            // The label is MonthHeartBean, and the int average is printed inside single quotes.
            return "MonthHeartBean{" +
                    "heartrate_avg='" + heartrate_avg + '\'' +
                    ", chart_data=" + chart_data +
                    '}';
        }

    }
}
