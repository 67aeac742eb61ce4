/*
 * Stand-in for Urban Airship's Play services helper: the store counts as available when its package
 * is installed; error handling records the activity it was asked for.
 */
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesUtils {
    private static Activity handled;

    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleAnyPlayServicesError(Activity activity) {
        handled = activity;
    }

    public static Activity getHandledActivity() { return handled; }
}
