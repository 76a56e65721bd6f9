/*
 * Holds four sleep-stage minute counts as text and turns each one into an int when read. The
 * setters store the text as given, each getter runs it through Integer.parseInt, and isNull
 * reports whether all four are null or empty.
 */
package com.obvera.mh.model;

import android.text.TextUtils;

public class SleepDurationBean{
    /**
     * Each value is kept as text, so a getter called while its field is null, empty or not a whole
     * number throws NumberFormatException. Check isNull or the field first.
     */
    public String deep_duration_minute;
    public String light_duration_minute;
    public String rem_duration_minute;
    public String awake_duration_minute;

    public int getDeep_duration_minute() {
        return Integer.parseInt(deep_duration_minute);
    }

    public void setDeep_duration_minute(String deep_duration_minute) {
        this.deep_duration_minute = deep_duration_minute;
    }

    public int getLight_duration_minute() {
        return Integer.parseInt(light_duration_minute);
    }

    public void setLight_duration_minute(String light_duration_minute) {
        this.light_duration_minute = light_duration_minute;
    }

    public int getRem_duration_minute() {
        return Integer.parseInt(rem_duration_minute);
    }

    public void setRem_duration_minute(String rem_duration_minute) {
        this.rem_duration_minute = rem_duration_minute;
    }

    public int getAwake_duration_minute() {
        return Integer.parseInt(awake_duration_minute);
    }

    public void setAwake_duration_minute(String awake_duration_minute) {
        this.awake_duration_minute = awake_duration_minute;
    }

    /**
     * Tests the four values, so any single non-empty value makes this false.
     */
    public boolean isNull() {
        // TextUtils.isEmpty counts both null and "" as empty, so a freshly built bean with no
        // fields set also returns true.
        return TextUtils.isEmpty(deep_duration_minute) && TextUtils.isEmpty(light_duration_minute)
                && TextUtils.isEmpty(rem_duration_minute) && TextUtils.isEmpty(awake_duration_minute);
    }

    @Override
    public String toString() {
        return "SleepDurationBean{" +
                "deep_duration_minute='" + deep_duration_minute + '\'' +
                ", light_duration_minute='" + light_duration_minute + '\'' +
                ", rem_duration_minute='" + rem_duration_minute + '\'' +
                ", awake_duration_minute='" + awake_duration_minute + '\'' +
                '}';
    }
}
