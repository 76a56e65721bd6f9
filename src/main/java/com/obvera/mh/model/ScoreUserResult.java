package com.obvera.mh.model;

import java.util.List;

/**
 * Holds a response whose data is a list of users. Each user has ids, names, avatar, score and
 * defeat percent, sleep start and end, report type, duration, move and turn totals, evaluation
 * text and a sync flag.
 */
public class ScoreUserResult {

    public String error;
    public List<Data> data;

    public static class Data {

        public int id;
        public String username;
        public String avatar;
        public String parent_id;
        public String nick;
        public int score;
        public int defeat_percent;
        public String sleep_time;
        public String sleep_time_end;
        public int report_type;
        public int sleep_duration_minute;
        public int all_body_move;
        public String score_evaluation;
        public boolean is_sync;

        public int all_body_revolve;
        //是否多选,一键删除使用
        public boolean isSelect;
    }
}
