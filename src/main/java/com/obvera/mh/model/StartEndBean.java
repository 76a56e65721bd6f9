/*
 * An interval given as start and end text in hour:minute form. getDuration returns its length in
 * seconds, while getStart and getEnd each pass their time to MUtil.getTimeDuration with 18 and the
 * pattern HH:mm.
 */
package com.obvera.mh.model;

import android.text.TextUtils;

import com.obvera.mh.util.MUtil;

public class StartEndBean{
    public String start;
    public String end;

    public int getDuration(){
        // Stays -1 when either field is empty or has no colon, so callers can tell a missing
        // interval from a real length.
        int duration = -1;

        if (!TextUtils.isEmpty(start) && start.contains(":") && !TextUtils.isEmpty(end) && end.contains(":")){
            // The hour is the text before the first colon and the minute the text after it. A
            // non-numeric part throws NumberFormatException.
            int startH = Integer.parseInt(start.substring(0, start.indexOf(":")));
            int startM = Integer.parseInt(start.substring(start.indexOf(":") + 1));
            int endH = Integer.parseInt(end.substring(0, end.indexOf(":")));
            int endM = Integer.parseInt(end.substring(end.indexOf(":") + 1));

            // end falls on the next day
            if (endH < startH){
                // With start 23:30 and end 01:15, endH becomes 25, which gives (25-23)*3600 +
                // (15-30)*60 = 7200 - 900 = 6300 seconds.
                endH += 24;
            }

            duration = (endH - startH) * 3600 + (endM - startM) * 60;
        }

        return duration;
    }

    public int getStart() {
        return MUtil.getTimeDuration(18, start, "HH:mm");
    }

    public void setStart(String start) {
        this.start = start;
    }

    public int getEnd() {
        return MUtil.getTimeDuration(18, end, "HH:mm");
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * True only when start and end are both empty.
     */
    public boolean isNull(){
        return TextUtils.isEmpty(start) && TextUtils.isEmpty(end);
    }

    @Override
    public String toString() {
        return "StartEndBean{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }
}
