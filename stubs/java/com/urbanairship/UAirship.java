/*
 * Stand-in for Urban Airship (push service not reachable here): takeOff keeps the options, makes the
 * shared airship and calls the ready callback on the main looper, as the SDK does once ready.
 */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

public class UAirship {
    private static UAirship shared;
    private final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();
    private final RichPushInbox inbox = new RichPushInbox();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    public static void takeOff(Application application, AirshipConfigOptions options, final OnReadyCallback callback) {
        final UAirship airship = new UAirship(options);
        shared = airship;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAirshipReady(airship);
            }
        });
    }

    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }
}
