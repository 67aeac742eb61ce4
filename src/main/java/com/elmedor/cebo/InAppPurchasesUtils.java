package com.elmedor.cebo;

import android.content.Context;

/**
 * Store settings of this build: the Google Play one.
 */
public class InAppPurchasesUtils {
    public static final Platforms PlatformType = Platforms.GooglePlay;

    /**
     * Class that InAppPurchases creates by reflection.
     */
    public static String InAppPurchasesImplName = "com.elmedor.cebo.googlePlay.InAppPurchasesGooglePlay";

    /**
     * On Google Play the store's application id is the package name.
     */
    public static String getSingularAppID(Context context) {
        return context.getPackageName();
    }

    /**
     * "" keeps the DeltaDNA SDK's own platform.
     */
    public static String getDDNAOverriddenPlatform() {
        return "";
    }
}
