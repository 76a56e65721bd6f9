/*
 * A weekly heart-rate response. Data holds an integer average and one MinMaxChartBean per chart
 * entry, and toString prints the average wrapped in quotes.
 */
package com.obvera.mh.model;

import java.util.List;

public class WeekHeartResult{
    public Data data;
    public String error;

    public static class Data{
        public int heartrate_avg;
        public List<MinMaxChartBean> chart_data;

        @Override
        public String toString() {
            return "WeekHeartBean{" +
                    "heartrate_avg='" + heartrate_avg + '\'' +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
