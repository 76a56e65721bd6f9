/*
 * Holds one day of the movement chart: a date, a weekday number, and move and turn-over counts,
 * with -1 in both counts marking a day without data.
 */
package com.obvera.mh.model;

public class MoveRevolveBean {
    //yyyy-MM-dd ,day = date.substring(8)
    public String date;
    //显示用
    public int day_week;
    //体动&&翻身次数
    public int move_times;
    public int revolve_times;

    /**
     * Returns the two characters after "yyyy-MM-", e.g. "07", as text.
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

    public int getDay_week() {
        return day_week;
    }

    public void setDay_week(int day_week) {
        this.day_week = day_week;
    }

    public int getMove_times() {
        return move_times;
    }

    public void setMove_times(int move_times) {
        this.move_times = move_times;
    }

    public int getRevolve_times() {
        return revolve_times;
    }

    public void setRevolve_times(int revolve_times) {
        this.revolve_times = revolve_times;
    }

    /**
     * Both counts must be -1. An unset count defaults to 0, so a bean left unfilled does not count
     * as null.
     */
    public boolean isNull() {
        return move_times == -1 && revolve_times == -1;
    }

    @Override
    public String toString() {
        return "MoveRevolveBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", move_times=" + move_times +
                ", revolve_times=" + revolve_times +
                '}';
    }
}
