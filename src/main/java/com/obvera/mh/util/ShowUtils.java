/*
 * Reads the current display's width in pixels from the context's resources.
 */
package com.obvera.mh.util;

import android.content.Context;

public class ShowUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
