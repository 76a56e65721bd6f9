/*
 * Holds one day cell of a monthly score view: a date string, a score where -1 means not scored,
 * and display flags for weekend, current month and best score.
 */
package com.obvera.mh.model;

public class DayScoreBean {
    //日 yyyy-MM-dd, day = date.substring(8)
    public String date;
    //当天评分
    public int score = -1;
    //当天星期,显示用
    public boolean isWeekend = false;
    //是否是当前月
    public boolean isCurrMonth = true;
    //是否是最高评分
    public boolean isBestScore = false;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Parses the characters after "yyyy-MM-" as an int, so a ten-character date ending in "07"
     * gives 7. A null date, or one shorter than nine characters, throws.
     */
    public int getDay() {
        return Integer.parseInt(date.substring(8));
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isWeekend() {
        return isWeekend;
    }

    public void setWeekend(boolean weekend) {
        isWeekend = weekend;
    }

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    public boolean isBestScore() {
        return isBestScore;
    }

    public void setBestScore(boolean bestScore) {
        isBestScore = bestScore;
    }

    @Override
    public String toString() {
        // Prints the date quoted and the score, followed by all three flags.
        return "DayScoreBean{" +
                "date='" + date + '\'' +
                ", score=" + score +
                ", isWeekend=" + isWeekend +
                ", isCurrMonth=" + isCurrMonth +
                ", isBestScore=" + isBestScore +
                '}';
    }
}
