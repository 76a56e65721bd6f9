/*
 * Tracks open activities so the app can find the newest live screen or close all of them at once.
 * Weak references let a destroyed activity be collected even when remove was never called for it.
 * Cleared entries are skipped, and remove prunes them.
 */
package com.obvera.mh.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were added.
 */
public class ActivityCollector {

    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    public static void add(Activity activity) {
        sActivities.add(new WeakReference<>(activity));
    }

    public static void remove(Activity activity) {
        // Walks backwards so that removing index i does not shift entries still to be visited; it
        // also drops any cleared references it passes.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a == null || a == activity) {
                sActivities.remove(i);
            }
        }
    }

    /**
     * The last added activity that is still open, or null when there is none.
     */
    public static Activity getTopActivity() {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    public static void finishAll() {
        for (WeakReference<Activity> ref : sActivities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // The list is emptied right after the finish calls, so a later remove from those
        // activities finds nothing to remove.
        sActivities.clear();
    }
}
