/*
 * Stand-in for Fabric (crash-report service not reachable here): keeps the kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits;

    public static void with(Context context, Object... k) {
        kits = k;
    }

    public static Object[] getKits() { return kits; }
}
