/*
 * Stand-in for the Crashlytics kit (crash-report service not reachable here).
 */
package com.crashlytics.android;

public class Crashlytics {
}
