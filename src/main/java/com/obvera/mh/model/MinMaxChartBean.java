/*
 * Holds one day of a min/max chart: a date, a weekday number, a MinMaxBean line, and a
 * current-month flag that defaults to true.
 */
package com.obvera.mh.model;

public class MinMaxChartBean {
    //yyyy-MM-dd ,day = date.substring(8)
    public String date;
    //显示用,这里不用
    public int day_week;
    //当天最小&最大值
    public MinMaxBean line;
    //是否是当前月
    public boolean isCurrMonth = true;

    /**
     * Returns the text after index 8, e.g. "07" for a yyyy-MM-dd date. An eight-character date
     * gives an empty string, and a shorter one throws.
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

    public MinMaxBean getLine() {
        return line;
    }

    public void setLine(MinMaxBean line) {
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
        // isCurrMonth is left out of this output.
        return "MinMaxChartBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", line=" + line +
                '}';
    }
}
