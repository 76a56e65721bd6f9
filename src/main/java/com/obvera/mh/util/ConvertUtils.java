/*
 * Thin conversions: dp to pixels through MUtil, and a Unix time in seconds to text in the device
 * locale.
 */
package com.obvera.mh.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertUtils {

    public static int dp2px(Context context, float dpValue) {
        return MUtil.dp2px(context, dpValue);
    }

    /**
     * @param timeStamp Unix time in seconds
     */
    public static String timeStamp2Date(long timeStamp, String pattern) {
        // Date takes milliseconds, so the seconds are scaled by 1000.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeStamp * 1000L));
    }
}
