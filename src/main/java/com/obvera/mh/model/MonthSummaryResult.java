/*
 * Holds a month's score response: data names the best date and gives the average, weekday and
 * weekend scores. It also holds a list of DayScoreBean days, each with a date, a weekday number
 * and a score. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class MonthSummaryResult {

    /**
     * data : {"best_date":"2015-04-01","score_avg":"56","score_weekday":34,"score_weekend":3,"chart_data":[{"date":"2015-04-01","day_week":3,"score":3},{"date":"2015-04-02","day_week":4,"score":3},{"date":"2015-04-03","day_week":5,"score":3},{"date":"2015-04-04","day_week":6,"score":3},{"date":"2015-04-05","day_week":1,"score":3},{"date":"2015-04-06","day_week":2,"score":3},{"date":"2015-04-07","day_week":3,"score":3}]}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * best_date : 2015-04-01
         * score_avg : 56
         * score_weekday : 34
         * score_weekend : 3
         * chart_data : [{"date":"2015-04-01","day_week":3,"score":3},{"date":"2015-04-02","day_week":4,"score":3},{"date":"2015-04-03","day_week":5,"score":3},{"date":"2015-04-04","day_week":6,"score":3},{"date":"2015-04-05","day_week":1,"score":3},{"date":"2015-04-06","day_week":2,"score":3},{"date":"2015-04-07","day_week":3,"score":3}]
         */

        public String best_date;
        public int score_avg;
        /**
         * The weekday and weekend scores are separate ints, 34 and 3 in the sample.
         */
        public int score_weekday;
        public int score_weekend;
        /**
         * Each DayScoreBean keeps its own defaults, score -1, not weekend, current month and not
         * best, until they are set.
         */
        public List<DayScoreBean> chart_data;

        @Override
        public String toString() {
            // The label is MonthSummaryBean, and the day list prints each DayScoreBean through its
            // own toString.
            return "MonthSummaryBean{" +
                    "best_date='" + best_date + '\'' +
                    ", score_avg=" + score_avg +
                    ", score_weekday=" + score_weekday +
                    ", score_weekend=" + score_weekend +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
