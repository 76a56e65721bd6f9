/*
 * Holds a sleep-cycle response over a span of days. Data gives the average deep sleep minutes as a
 * string and a list of SleepCycleChartBean days. Each day has a date, a weekday number and a line
 * with full, deep, light and rem values. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class SleepCycleResult {


    /**
     * data : {"sleep_deep_duration_avg_minute":"170","chart_data":[{"date":"2015-04-01","day_week":1,"line":{"full":3000,"deep":30,"light":23,"rem":40}},{"date":"2015-04-02","day_week":2,"line":{"full":3000,"deep":23,"light":23,"rem":40}},{"date":"2015-04-03","day_week":3,"line":{"full":3000,"deep":30,"light":23,"rem":40}},{"date":"2015-04-04","day_week":4,"line":{"full":3000,"deep":23,"light":23,"rem":40}},{"date":"2015-04-05","day_week":5,"line":{"full":3000,"deep":30,"light":23,"rem":40}},{"date":"2015-04-06","day_week":6,"line":{"full":3000,"deep":23,"light":23,"rem":40}},{"date":"2015-04-07","day_week":7,"line":{"full":3000,"deep":30,"light":23,"rem":40}}]}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * sleep_deep_duration_avg_minute : 170
         * chart_data : [{"date":"2015-04-01","day_week":1,"line":{"full":3000,"deep":30,"light":23,"rem":40}},{"date":"2015-04-02","day_week":2,"line":{"full":3000,"deep":23,"light":23,"rem":40}},{"date":"2015-04-03","day_week":3,"line":{"full":3000,"deep":30,"light":23,"rem":40}},{"date":"2015-04-04","day_week":4,"line":{"full":3000,"deep":23,"light":23,"rem":40}},{"date":"2015-04-05","day_week":5,"line":{"full":3000,"deep":30,"light":23,"rem":40}},{"date":"2015-04-06","day_week":6,"line":{"full":3000,"deep":23,"light":23,"rem":40}},{"date":"2015-04-07","day_week":7,"line":{"full":3000,"deep":30,"light":23,"rem":40}}]
         */

        public String sleep_deep_duration_avg_minute;
        /**
         * In the sample, the seven entries carry day_week 1 to 7 and line values such as full 3000
         * with deep 30, light 23 and rem 40.
         */
        public List<SleepCycleChartBean> chart_data;

        @Override
        public String toString() {
            // The label is WeekSleepCycleBean, with the average string in single quotes and each
            // day printed through its own toString.
            return "WeekSleepCycleBean{" +
                    "sleep_deep_duration_avg_minute='" + sleep_deep_duration_avg_minute + '\'' +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
