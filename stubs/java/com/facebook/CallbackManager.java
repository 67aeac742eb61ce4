/* Stand-in for the Facebook SDK (sign-in, not reachable here): routes screen results to callbacks. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.*;
import java.util.function.*;

public class CallbackManager {
    /** Per request code: what a result code and error give. */
    private final Map<Integer, BiConsumer<Integer, String>> dispatches = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Registers callback for requestCode, replacing the one before. An error gives onError, else
     * RESULT_OK gives onSuccess with what success builds, and any other code onCancel.
     */
    public <T> void register(int requestCode, FacebookCallback<T> callback, Supplier<T> success) {
        dispatches.put(requestCode, (resultCode, error) -> {
            if (error != null)
                callback.onError(new FacebookException(error));
            else if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(success.get());
            else
                callback.onCancel();
        });
    }

    /** The error is the result intent's EXTRA_ERROR string, when it has one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, String> dispatch = dispatches.get(requestCode);
        if (dispatch != null)
            dispatch.accept(resultCode, (data != null) ? data.getStringExtra(FacebookSdk.EXTRA_ERROR) : null);
    }
}
