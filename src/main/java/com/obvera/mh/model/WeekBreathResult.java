/*
 * A weekly breathing-rate response. Data holds an integer average and one MinMaxChartBean per
 * chart entry, with error as a separate string beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class WeekBreathResult{
    public Data data;
    public String error;

    public static class Data{
        public int breathrate_avg;
        public List<MinMaxChartBean> chart_data;

        @Override
        public String toString() {
            return "WeekBreathBean{" +
                    "breathrate_avg=" + breathrate_avg +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
