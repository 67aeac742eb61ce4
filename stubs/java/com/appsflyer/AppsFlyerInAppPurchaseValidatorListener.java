/*
 * Stand-in for AppsFlyer's purchase validation listener; a test calls it with the service's answer.
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
