/*
 * Stand-in for the Crashlytics NDK kit (crash-report service not reachable here).
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
