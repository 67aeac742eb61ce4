/* Stand-in for the Facebook SDK (sign-in, not reachable here): starts the login screen for a result. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.*;

import java.util.*;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private LoginBehavior behavior;
    /** The permissions the last login asked for. */
    private Collection<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        this.behavior = behavior;
    }

    /** RESULT_OK makes current a token with the requested permissions the user grants. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(FacebookSdk.LOGIN_REQUEST_CODE, callback,
                () -> new LoginResult(AccessToken.grant(requested)));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = permissions;
        Intent intent = new Intent("com.facebook.LOGIN").putExtra("permissions", permissions.toString())
                .putExtra("behavior", String.valueOf(behavior));
        activity.startActivityForResult(intent, FacebookSdk.LOGIN_REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
