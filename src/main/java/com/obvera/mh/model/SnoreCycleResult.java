/*
 * A response wrapper whose Data holds the average snore count, the average intervention count and
 * one SnoreInterruptBean per chart entry, with error as a separate string beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class SnoreCycleResult{
    public Data data;
    public String error;

    public static class Data{
        public int snore_num_avg;
        public int intervention_num_avg;
        public List<SnoreInterruptBean> chart_data;

        @Override
        public String toString() {
            return "WeekSnoreCycleResult{" +
                    "snore_num_avg=" + snore_num_avg +
                    ", intervention_num_avg=" + intervention_num_avg +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
