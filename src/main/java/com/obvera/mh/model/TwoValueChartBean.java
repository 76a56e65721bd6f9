/*
 * Holds one calendar cell of a two-series chart: a yyyy-MM-dd date, two counts that start at -1,
 * and a flag for whether the day belongs to the month on show. isNull is true only while both
 * counts are still -1.
 */
package com.obvera.mh.model;

/**
 * Two counts of one chart day (e.g. snores and interventions); -1 means no data.
 */
public class TwoValueChartBean {
    //yyyy-MM-dd ,day = date.substring(8)
    public String date;
    /**
     * -1 is the empty marker; a count of zero is real data.
     */
    public int leftValue = -1;
    public int rightValue = -1;
    //是否是当前月
    public boolean isCurrMonth = true;

    /**
     * Day text from yyyy-MM-dd, so 2015-04-07 gives "07".
     */
    public String getDay() {
        // Takes every character from index 8, so the date must be at least 8 characters long; a
        // null date throws NullPointerException.
        return date.substring(8);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(int leftValue) {
        this.leftValue = leftValue;
    }

    public int getRightValue() {
        return rightValue;
    }

    public void setRightValue(int rightValue) {
        this.rightValue = rightValue;
    }

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    /**
     * Defaults to true, so a cell counts as current-month unless it is marked otherwise.
     */
    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    public boolean isNull() {
        return leftValue == -1 && rightValue == -1;
    }

    @Override
    public String toString() {
        return "TwoValueChartBean{" +
                "date='" + date + '\'' +
                ", leftValue=" + leftValue +
                ", rightValue=" + rightValue +
                ", isCurrMonth=" + isCurrMonth +
                '}';
    }
}
