/*
 * A weekly score summary response. Data holds the best entry's date and weekday, the average
 * score, separate weekday and weekend scores, and one EvaluateBean per chart entry. The error
 * string sits beside data, and toString prints every Data field.
 */
package com.obvera.mh.model;

import java.util.List;

public class WeekSummaryResult{
    public Data data;
    public String error;

    public static class Data{
        public String best_date;
        public int best_day_week;
        public int score_avg;
        public int score_weekday;
        public int score_weekend;
        public List<EvaluateBean> chart_data;

        @Override
        public String toString() {
            return "WeekSummaryBean{" +
                    "best_date='" + best_date + '\'' +
                    ", best_day_week=" + best_day_week +
                    ", score_avg=" + score_avg +
                    ", score_weekday=" + score_weekday +
                    ", score_weekend=" + score_weekend +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
