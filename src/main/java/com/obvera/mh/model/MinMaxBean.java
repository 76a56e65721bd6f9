/*
 * Holds a lowest and a highest value, both starting at -1; isNull is true only while both are
 * still -1, so a bean with just one value set counts as having data.
 */
package com.obvera.mh.model;

/**
 * A day's lowest and highest value; -1 means no data.
 */
public class MinMaxBean {
    public int min = -1;
    public int max = -1;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isNull() {
        return min == -1 && max == -1;
    }

    @Override
    public String toString() {
        return "MinMaxBean{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}
