/*
 * Holds a monthly report: member, month, average sleep percentage, creation time, highest day and
 * per-day total and deep sleep.
 */
package com.obvera.mh.model;

public class MonthlyResult {

    public Data data;
    public String error;
    public String error_message;

    public static class Data {
        public int member_id;
        public String report_month;
        public int avg_sleep_percentage;
        public long create_at;
        public String highest_day;
        public Report[] reports;
    }

    public static class Report {
        public int day;
        public int total_sleep;
        public int deep_sleep;
    }
}
