/*
 * Stand-in for Google Play licensing's LicenseChecker (LVL; the licence server is not reachable here):
 * the server always refuses, so every check ends in dontAllow(Policy.NOT_LICENSED), delivered later on
 * the main looper as the server's answer would be.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The refusal needs neither the policy nor the key. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Releases the checker: answers not yet delivered are dropped. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
