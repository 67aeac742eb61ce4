/* Stand-in for the Facebook SDK (sign-in, not reachable here): told of token changes until stopped. */
package com.facebook;

import java.util.*;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> running = new ArrayList<>();

    public AccessTokenTracker() {
        running.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken);

    public void stopTracking() {
        running.remove(this);
    }

    static void notifyChanged(AccessToken oldToken, AccessToken currentToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(running))
            tracker.onCurrentAccessTokenChanged(oldToken, currentToken);
    }
}
