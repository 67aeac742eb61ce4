/* Stand-in for the Facebook SDK (sign-in, not reachable here): the signed-in user's token. */
package com.facebook;

import java.util.*;

public class AccessToken {
    private static AccessToken current;
    private final String token = UUID.randomUUID().toString();
    private final String userId;
    private final Set<String> permissions;

    private AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token (null signs out) and tells the running trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.notifyChanged(old, token);
    }

    /**
     * Makes current a new token for the given user: the permissions the user's token held before
     * plus those requested that the user grants.
     */
    public static AccessToken grant(Collection<String> requested) {
        String userId = FacebookSdk.user.get("id");
        Set<String> permissions = new HashSet<>(requested);
        permissions.retainAll(FacebookSdk.granted);
        if (current != null && Objects.equals(current.userId, userId))
            permissions.addAll(current.permissions);
        setCurrentAccessToken(new AccessToken(userId, permissions));
        return current;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
