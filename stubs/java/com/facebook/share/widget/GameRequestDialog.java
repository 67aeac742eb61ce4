/* Stand-in for the Facebook SDK (sign-in, not reachable here): starts the request screen for a result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.*;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    /**
     * Empty here, whereas the real result carries the request id and its recipients.
     */
    public static class Result { }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(FacebookSdk.GAME_REQUEST_REQUEST_CODE, callback, Result::new);
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST").putExtras(content.extras),
                FacebookSdk.GAME_REQUEST_REQUEST_CODE);
    }
}
