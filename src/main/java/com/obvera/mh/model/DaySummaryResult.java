/*
 * Holds one night's summary response. Data gives the score and defeat percent, sleep start and end
 * times, and durations in minutes for sleep, falling asleep and time on bed, each with a trend
 * string. It also holds body move and turn totals, a suggested bed time with its trend, a wake-up
 * time and comment ratings.
 */
package com.obvera.mh.model;

public class DaySummaryResult {

    /**
     * data : {"score":2,"defeat_percent":3,"sleep_time":"2330","sleep_time_end":"0530","sleep_time_tend":"2","sleep_duration_minute":45,"sleep_duration_tend":"2","fall_sleep_minute":12,"fall_sleep_tend":"2","on_bed_duration_minute":15,"on_bed_duration_tend":"2"}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * score : 2
         * defeat_percent : 3
         * sleep_time : 2330
         * sleep_time_end : 0530
         * sleep_time_tend : 2
         * sleep_duration_minute : 45
         * sleep_duration_tend : 2
         * fall_sleep_minute : 12
         * fall_sleep_tend : 2
         * on_bed_duration_minute : 15
         * on_bed_duration_tend : 2
         */

        public int score;
        public int defeat_percent;
        /**
         * Times are strings in hhmm form, e.g. "2330" and "0530", so the leading zero is kept.
         */
        public String sleep_time;
        public String sleep_time_end;
        public String sleep_time_tend;
        public int sleep_duration_minute;
        public String sleep_duration_tend;
        public int fall_sleep_minute;
        public String fall_sleep_tend;
        public int on_bed_duration_minute;
        public String on_bed_duration_tend;

        /**
         * These totals, the suggested times and the comment do not appear in the sample above
         * them.
         */
        public int all_body_move;
        public int all_body_revolve;

        //推荐睡眠时间.
        public String go_to_bed_time;
        public String go_to_bed_time_tend;
        public String wake_up_time;
        //评料
        public Comment comment;

        @Override
        public String toString() {
            // Prints only the eleven sample fields; the move totals, suggested times and comment
            // are left out.
            return "DaySummaryBean{" +
                    "score=" + score +
                    ", defeat_percent=" + defeat_percent +
                    ", sleep_time='" + sleep_time + '\'' +
                    ", sleep_time_end='" + sleep_time_end + '\'' +
                    ", sleep_time_tend='" + sleep_time_tend + '\'' +
                    ", sleep_duration_minute=" + sleep_duration_minute +
                    ", sleep_duration_tend=" + sleep_duration_tend +
                    ", fall_sleep_minute=" + fall_sleep_minute +
                    ", fall_sleep_tend='" + fall_sleep_tend + '\'' +
                    ", on_bed_duration_minute=" + on_bed_duration_minute +
                    ", on_bed_duration_tend='" + on_bed_duration_tend + '\'' +
                    '}';
        }
    }

    //评料
    public static class Comment {
        public String deep;
        public String rem;
        public String asleep;
        public String sleep_len;

        /**
         * True only when all four ratings equal "-1". It stops at the first other value, so deep
         * "3" returns false at once. A null field reached along the way throws
         * NullPointerException.
         */
        public boolean isEmpty() {
            return deep.equals("-1") && rem.equals("-1") && asleep.equals("-1") && sleep_len.equals("-1");
        }
    }
}
