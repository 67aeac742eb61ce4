/*
 * Stand-in for Supersonic's integration check (ad service not reachable here): records the activity.
 */
package com.supersonic.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    private static Activity validated;

    public static void validateIntegration(Activity activity) {
        validated = activity;
    }

    public static Activity getValidatedActivity() { return validated; }
}
