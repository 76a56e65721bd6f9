/*
 * One chart entry that pairs a date string and a weekday number with that entry's snore count and
 * intervention count.
 */
package com.obvera.mh.model;

public class SnoreInterruptBean{
    public String date;
    public int day_week;
    public int snore_num;
    public int intervention_num;

    @Override
    public String toString() {
        return "SnoreInterruptBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", snore_num=" + snore_num +
                ", intervention_num=" + intervention_num +
                '}';
    }
}
