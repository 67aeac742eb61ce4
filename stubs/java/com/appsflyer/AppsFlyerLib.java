/*
 * Stand-in for the AppsFlyer SDK (attribution service not reachable here). It records what the app
 * hands it; the UID comes from giveAppsFlyerUID and conversion data from a test calling the
 * registered listener.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey, customerUserId, currencyCode, appsFlyerUID;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private final List<String> eventNames = new ArrayList<String>();
    private final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();
    /** Each entry: public key, signature, purchase data, price, currency. */
    private final List<String[]> validations = new ArrayList<String[]>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Only keeps the dev key, whereas the real SDK starts reporting installs and sessions to
     * AppsFlyer.
     */
    public void startTracking(Context context, String devKey) {
        this.devKey = devKey;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    /**
     * Only records the event, whereas the real SDK sends it to AppsFlyer.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        eventNames.add(eventName);
        eventValues.add(eventValue);
    }

    /**
     * Only records the purchase, whereas the real SDK validates it with AppsFlyer and answers
     * through the validator listener, which this stub never calls.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
            String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
        validations.add(new String[] {publicKey, signature, purchaseData, price, currency});
    }

    /** The UID the test gave; null when none was given. */
    public String getAppsFlyerUID(Context context) {
        return appsFlyerUID;
    }

    public void giveAppsFlyerUID(String uid) {
        appsFlyerUID = uid;
    }

    public String getDevKey() { return devKey; }
    public String getCustomerUserId() { return customerUserId; }
    public String getCurrencyCode() { return currencyCode; }
    public AppsFlyerConversionListener getConversionListener() { return conversionListener; }
    public AppsFlyerInAppPurchaseValidatorListener getValidatorListener() { return validatorListener; }
    public List<String> getEventNames() { return eventNames; }
    public List<Map<String, Object>> getEventValues() { return eventValues; }
    public List<String[]> getValidations() { return validations; }
}
