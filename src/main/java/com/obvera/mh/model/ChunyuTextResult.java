/*
 * Holds a response whose data carries ten sleep figures: asleep, body move, breath and heart
 * averages, deep, light and rem, score, sleep length and snore intervention. All ten are strings
 * even though the sample holds numbers, so callers must parse them before doing arithmetic. An
 * error string sits beside data.
 */
package com.obvera.mh.model;

public class ChunyuTextResult {

    /**
     * data : {"asleep":"12","body_move":"2","breath_avg":"4","deep":"10","heart_avg":"5","light":"20","rem":"10","score":"3","sleep_len":"40","snore_intervention":"9"}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * asleep : 12
         * body_move : 2
         * breath_avg : 4
         * deep : 10
         * heart_avg : 5
         * light : 20
         * rem : 10
         * score : 3
         * sleep_len : 40
         * snore_intervention : 9
         */

        public String asleep;
        public String body_move;
        public String breath_avg;
        public String deep;
        public String heart_avg;
        public String light;
        public String rem;
        public String score;
        public String sleep_len;
        public String snore_intervention;
    }
}
