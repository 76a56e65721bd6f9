/*
 * Holds a daily sleep report. Data gives the overall score, rank, sleep time in hours and minutes,
 * comment ratings, the deep, light, rem and awake stages, breath-stop and heartbeat-stop totals,
 * and an array of sub-reports. Each SubReport has its own score, stages, sleep intervals, times,
 * and breath, heartbeat and movement series.
 */
package com.obvera.mh.model;

public class DailyResult {
    public Data data;
    public String error;

    /**
     * Starts with an empty error and a fresh Data, so data is not null before it is filled.
     * Objects nested inside Data still start null, and its ints start at 0.
     */
    public DailyResult() {
        this.error = "";
        this.data = new Data();
    }

    public static class Data {
        //综合评分
        public int score;
        //等级
        public int rank;
        //睡眠时间
        public int sleep_time_hour;
        /**
         * This is the minutes part only, paired with sleep_time_hour; seven and a half hours is 7
         * and 30.
         */
        public int sleep_time_minute;
        //输入评价 json数组
        public Comment comment;
        //时间
        public String report_date;

        public long time_updated;


        //数据
        public int member_id;
        public SleepStatus deep;
        public SleepStatus light;
        public SleepStatus rem;
        public SleepStatus awake;
        public BreathStop breath_stop;

        //创建时间
        public String create_at;
        //分报告
        public SubReport[] sub_report;
        //分报告条数
        public int sub_report_num;

        //心跳暂停总数
        public int heart_beat_stop;
    }

    //睡眠状态
    public static class SleepStatus {
        //类型睡眠时长
        public int value;
        //类型睡眠占比
        public int percentage;
    }

    //暂停呼吸总数和时长
    public static class BreathStop {
        public int num;
        public int duration;
    }

    //分报告
    public static class SubReport {
        public int score;

        public SleepStatus awake;
        public SleepStatus deep;
        public SleepStatus light;
        public SleepStatus rem;

        //睡眠区间
        public SleepData[] sleep_data_2;

        public long time_start;
        public long time_end;
        public String sleep_start;
        public String sleep_end;

        public int breath_stop;

        //人体不动时长
        public int move_total;
        public int sleep_time_hour;
        public int sleep_time_minute;

        public int heart_beat_stop;
        public MonitorData breath;
        public MonitorData heart_beat;
        /**
         * sleep_data and sleep_data_2 are two separate interval arrays of the same SleepData type;
         * each element has a status and a start and end.
         */
        public SleepData[] sleep_data;
        public MonitorData move;

        public int heart_beat_avg;
        public int breath_avg;
    }

    //监测数据
    public static class MonitorData {
        /**
         * time and num are two int arrays held side by side for one monitored series such as
         * breath, heartbeat or move.
         */
        public int[] time;
        public int[] num;

    }

    public static class SleepData {
        //睡眠区间
        public int status;
        /**
         * Interval bounds are longs, like time_start and time_end above, unlike the int fields
         * elsewhere in the report.
         */
        public long start;
        public long end;
    }

    //评料
    public static class Comment {
        public int deep;
        public int rem;
        public int asleep;
        public int sleep_len;
    }
}
