/*
 * Holds one day of the sleep-cycle chart: a date, a weekday number, a SleepDurationBean line with
 * full, deep, light and rem values, and a current-month flag that defaults to true.
 */
package com.obvera.mh.model;

public class SleepCycleChartBean {

    /**
     * date : 2015-04-01
     * day_week : 3
     * line : {"full":3000,"deep":30,"light":23,"rem":40}
     */

    //yyyy-MM-dd
    public String date;
    //显示用
    public int day_week;
    //显示全的,占比
    public SleepDurationBean line;
    //是否是当前月
    public boolean isCurrMonth = true;

    /**
     * Returns the text after index 8, the day part of yyyy-MM-dd with its leading zero; a null or
     * shorter date throws.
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

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    public int getDay_week() {
        return day_week;
    }

    public void setDay_week(int day_week) {
        this.day_week = day_week;
    }

    public SleepDurationBean getLine() {
        return line;
    }

    public void setLine(SleepDurationBean line) {
        this.line = line;
    }

    @Override
    public String toString() {
        // isCurrMonth is left out of this output.
        return "SleepCycleChartBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", line=" + line +
                '}';
    }
}
