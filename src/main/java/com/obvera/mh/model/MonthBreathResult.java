/*
 * Holds a month's breathing response: data gives the month's average breath rate and a list of
 * MinMaxChartBean days. Each day has a date, a weekday number and a line with min and max. An
 * error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class MonthBreathResult {

    /**
     * data : {"breathrate_avg":"4","chart_data":[{"date":"2015-04-01","day_week":3,"line":{"min":"12","max":"30"}},{"date":"2015-04-02","day_week":4,"line":{"min":"4","max":"5"}},{"date":"2015-04-03","day_week":5,"line":{"min":"4","max":"5"}},{"date":"2015-04-04","day_week":6,"line":{"min":"4","max":"5"}},{"date":"2015-04-05","day_week":1,"line":{"min":"4","max":"5"}},{"date":"2015-04-06","day_week":2,"line":{"min":"4","max":"5"}},{"date":"2015-04-07","day_week":3,"line":{"min":"4","max":"5"}}]}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * breathrate_avg : 4
         * chart_data : [{"date":"2015-04-01","day_week":3,"line":{"min":"12","max":"30"}},{"date":"2015-04-02","day_week":4,"line":{"min":"4","max":"5"}},{"date":"2015-04-03","day_week":5,"line":{"min":"4","max":"5"}},{"date":"2015-04-04","day_week":6,"line":{"min":"4","max":"5"}},{"date":"2015-04-05","day_week":1,"line":{"min":"4","max":"5"}},{"date":"2015-04-06","day_week":2,"line":{"min":"4","max":"5"}},{"date":"2015-04-07","day_week":3,"line":{"min":"4","max":"5"}}]
         */

        public int breathrate_avg;
        /**
         * One entry per day in the response; in the sample, a day's line carries min "12" and max
         * "30" as strings.
         */
        public List<MinMaxChartBean> chart_data;

        @Override
        public String toString() {
            // The label is MonthBreathBean, and the int average is printed inside single quotes,
            // e.g. breathrate_avg='4'.
            return "MonthBreathBean{" +
                    "breathrate_avg='" + breathrate_avg + '\'' +
                    ", chart_data=" + chart_data +
                    '}';
        }

    }
}
