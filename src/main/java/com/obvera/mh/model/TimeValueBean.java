/*
 * Pairs a time-of-night string with an integer value; the fields are public, so code can read them
 * directly or through the accessors.
 */
package com.obvera.mh.model;

/**
 * A value at a "HH:mm" time of the night.
 */
public class TimeValueBean {
    public String time;
    public int value;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "TimeValueBean{" +
                "time='" + time + '\'' +
                ", value=" + value +
                '}';
    }
}
