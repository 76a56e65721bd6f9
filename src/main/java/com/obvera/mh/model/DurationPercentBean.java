/*
 * Pairs a stage's duration in minutes with its percent share, e.g. 150 and 20, and prints both in
 * toString.
 */
package com.obvera.mh.model;

public class DurationPercentBean {

    /**
     * duration_minute : 150
     * percent : 20
     */

    public int duration_minute;
    public int percent;

    @Override
    public String toString() {
        return "DurationPercentBean{" +
                "duration_minute=" + duration_minute +
                ", percent=" + percent +
                '}';
    }
}
