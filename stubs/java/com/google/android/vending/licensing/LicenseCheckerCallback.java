/* Stand-in for Google Play licensing's LicenseCheckerCallback (LVL): receives a check's result. */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
