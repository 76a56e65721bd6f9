/*
 * One chart entry: a date string, a weekday number, a list of start/end intervals, and a flag for
 * whether the entry belongs to the current month. The flag starts true until setCurrMonth changes
 * it.
 */
package com.obvera.mh.model;

import java.util.List;

public class SleepTimeChartBean{
    public String date;
    public int day_week;
    public List<StartEndBean> line;

    public boolean isCurrMonth = true;

    public String getDay(){
        // Returns the date text from index 8 onward. A date of exactly 8 characters gives "", a
        // shorter one throws StringIndexOutOfBoundsException, and a null date throws
        // NullPointerException.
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

    public List<StartEndBean> getLine() {
        return line;
    }

    public void setLine(List<StartEndBean> line) {
        this.line = line;
    }

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    @Override
    public String toString() {
        return "SleepTimeChartBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", line=" + line +
                '}';
    }
}
