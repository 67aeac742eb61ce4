/*
 * Stand-in for the AdX SDK (attribution service not reachable here): records the key, start and
 * events; the referral is what giveReferral set (null when none).
 */
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdXConnect {
    private static String key, referral;
    private static boolean started;
    /** Each entry: event name, data, currency. */
    private static final List<String[]> events = new ArrayList<String[]>();

    public static void setKey(String k) {
        key = k;
    }

    public static void getAdXConnectInstance(Context context, boolean update, int level) {
        started = true;
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        events.add(new String[] {event, data, currency});
    }

    public static String getAdXReferral(Context context, int level) {
        return referral;
    }

    public static void giveReferral(String r) { referral = r; }
    public static String getKey() { return key; }
    public static boolean isStarted() { return started; }
    public static List<String[]> getEvents() { return events; }
}
