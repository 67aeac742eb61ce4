/*
 * Stand-in for the Singular SDK (attribution service not reachable here): records what the app hands
 * it; the Singular id is what giveSingularId set (null when none).
 */
package net.singular.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Singular {
    private static String apiKey, appId, customUserId, singularId;
    private static boolean sandbox, paused;
    /** Each entry: event name, attributes. */
    private static final List<String[]> events = new ArrayList<String[]>();
    /** Each entry: currency, amount, product id. */
    private static final List<Object[]> revenues = new ArrayList<Object[]>();

    public static void initialize(Context context, String key, String id, boolean isSandbox) {
        apiKey = key;
        appId = id;
        sandbox = isSandbox;
    }

    public static String getSingularId() {
        return singularId;
    }

    public static void setCustomUserId(String id) {
        customUserId = id;
    }

    public static void trackEvent(String name, String attributes) {
        events.add(new String[] {name, attributes});
    }

    public static void revenue(String currency, double amount, String productId) {
        revenues.add(new Object[] {currency, amount, productId});
    }

    public static void onPause() {
        paused = true;
    }

    public static void onResume() {
        paused = false;
    }

    public static void giveSingularId(String id) { singularId = id; }
    public static String getApiKey() { return apiKey; }
    public static String getAppId() { return appId; }
    public static boolean isSandbox() { return sandbox; }
    public static boolean isPaused() { return paused; }
    public static String getCustomUserId() { return customUserId; }
    public static List<String[]> getEvents() { return events; }
    public static List<Object[]> getRevenues() { return revenues; }
}
