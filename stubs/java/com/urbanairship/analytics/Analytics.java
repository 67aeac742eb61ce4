/*
 * Stand-in for Urban Airship analytics: counts the activity starts and stops it is told of.
 */
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
    private static int started, stopped;

    public static void activityStarted(Activity activity) {
        started++;
    }

    public static void activityStopped(Activity activity) {
        stopped++;
    }

    public static int getStarted() { return started; }
    public static int getStopped() { return stopped; }
}
