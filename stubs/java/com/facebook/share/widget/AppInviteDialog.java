/* Stand-in for the Facebook SDK (sign-in, not reachable here): starts the invite screen for a result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.*;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static class Result { }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns what giveInviteDialogCanShow set, not whether the device can show the real invite
     * dialog.
     */
    public static boolean canShow() {
        return FacebookSdk.canShowInviteDialog();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(FacebookSdk.INVITE_REQUEST_CODE, callback, Result::new);
    }

    public void show(AppInviteContent content) {
        activity.startActivityForResult(new Intent("com.facebook.APP_INVITE").putExtras(content.extras),
                FacebookSdk.INVITE_REQUEST_CODE);
    }
}
