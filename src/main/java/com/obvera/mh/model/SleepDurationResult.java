/*
 * A response wrapper with an error string and a Data payload. The payload holds an average sleep
 * duration as text and a list of chart entries, one SleepTimeChartBean for each.
 */
package com.obvera.mh.model;

import java.util.List;

public class SleepDurationResult{
    public Data data;
    public String error;

    public static class Data{
        public String sleep_duration_avg_minute;
        public List<SleepTimeChartBean> chart_data;

        @Override
        public String toString() {
            return "SleepDurationBean{" +
                    "sleep_duration_avg_minute=" + sleep_duration_avg_minute +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
