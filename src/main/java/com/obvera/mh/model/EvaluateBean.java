/*
 * Holds one day's score for a chart: a date in yyyy-MM-dd, a weekday number and a score that
 * starts at -1 for no data.
 */
package com.obvera.mh.model;

public class EvaluateBean {
    //yyyy-MM-dd, day = date.substring(8)
    private String date;
    //显示用[用不上]
    private int day_week;
    //评分
    private int score = -1;

    /**
     * Returns the day as text with its leading zero, e.g. "07"; a null date, or one shorter than
     * eight characters, throws.
     */
    public String getDay() {
        return date.substring(8);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDay_week() {
        return day_week;
    }

    public void setDay_week(int day_week) {
        this.day_week = day_week;
    }

    /**
     * True while score still holds the -1 default, which means no score was set.
     */
    public boolean isNull() {
        return score == -1;
    }

    @Override
    public String toString() {
        return "EvaluateBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", score=" + score +
                '}';
    }
}
