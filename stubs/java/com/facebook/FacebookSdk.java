/*
 * Stand-in for the Facebook SDK (sign-in, not reachable here): holds what the run or test gives as
 * the service's data. Its screens answer through the activity results given for the codes below.
 */
package com.facebook;

import android.content.Context;

import java.util.*;

public final class FacebookSdk {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final int INVITE_REQUEST_CODE = 0xFB02;
    public static final int GAME_REQUEST_REQUEST_CODE = 0xFB03;
    /** String extra of a screen's result intent that makes the result an error with this message. */
    public static final String EXTRA_ERROR = "error";

    static final Map<String, String> user = new HashMap<>();
    static final List<String> friends = new ArrayList<>();
    static final Set<String> granted = new HashSet<>();
    private static boolean canShowInvite;
    private static Context applicationContext;

    /** Starts with no signed-in user: no token is kept between runs here. */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.setCurrentAccessToken(null);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The user who signs in; a null field stays absent from the /me answer. */
    public static void giveUser(String id, String email, String firstName, String lastName) {
        user.clear();
        String[] values = {"id", id, "email", email, "first_name", firstName, "last_name", lastName};
        for (int i = 0; i < values.length; i += 2)
            if (values[i + 1] != null)
                user.put(values[i], values[i + 1]);
    }

    public static void giveFriends(String... ids) {
        friends.clear();
        friends.addAll(Arrays.asList(ids));
    }

    /** The permissions the user grants when a login asks for them. */
    public static void giveGrantedPermissions(String... permissions) {
        granted.clear();
        granted.addAll(Arrays.asList(permissions));
    }

    public static void giveInviteDialogCanShow(boolean canShow) {
        canShowInvite = canShow;
    }

    public static boolean canShowInviteDialog() {
        return canShowInvite;
    }
}
