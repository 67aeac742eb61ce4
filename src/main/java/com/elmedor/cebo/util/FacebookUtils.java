package com.elmedor.cebo.util;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

/**
 * Keeps a Facebook access token tracker running, logging each change of the signed-in user.
 */
public class FacebookUtils {
    private static final String TAG = FacebookUtils.class.getName();
    private static FacebookUtils instance;

    private final AccessTokenTracker tracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
            Log.d(TAG, "user: " + ((currentToken != null) ? currentToken.getUserId() : "none"));
        }
    };

    /** The first call, and the first after stopTracking, starts a tracker. */
    public static FacebookUtils getInstance() {
        if (instance == null)
            instance = new FacebookUtils();
        return instance;
    }

    public void stopTracking() {
        tracker.stopTracking();
        if (instance == this)
            instance = null;
    }
}
