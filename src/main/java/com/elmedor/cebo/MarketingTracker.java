/*
 * Connects the game's native side to the AppsFlyer, AdX and Singular SDKs, and sends a
 * first-launch report as a plain HTTP GET. initLinker hands control to the native init; none of
 * the private tracking methods is called from Java code in this class. Pause and resume of the
 * main activity go to Singular so its session follows the activity. The first-launch report builds
 * its URL from a manifest base address plus query parameters and sends it on a new thread, so the
 * caller never waits on the network.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.appsflyer.AppsFlyerLib;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.singular.sdk.Singular;

public class MarketingTracker extends NativeInvoker {
    private static final String TAG = "MarketingTracker";
    /**
     * The default TLS socket factory, created once and set on every HTTPS connection the
     * first-launch report opens.
     */
    private static final SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public MarketingTracker(CEBOApplication app) {
        super(app);
    }

    @Override
    public void initLinker() {
        // NativeInvoker declares initLinker abstract; this subclass implements it by running the
        // native init.
        init();
    }

    private boolean isAdxTrackerAvailable() {
        // True when AdX returns a referral for the application; the cast needs the app object to
        // be an Application.
        return AdXConnect.getAdXReferral((Application) this.app.get(), 0) != null;
    }

    private void trackAppsFlyerFirstLaunch(String userHash) {
        String sub1 = app.get().getMainActivity().getAppsFlyerLibData("af_sub1");
        String sub2 = app.get().getMainActivity().getAppsFlyerLibData("af_sub2");

        String appsFlyerDeviceID = AppsFlyerLib.getInstance().getAppsFlyerUID((Application)app.get());

        // Collects the optional query parameters, each with a leading '&'. For example, sub1 "42",
        // an empty sub2 and device id "abc" give "&signalid=42&afid=abc".
        String af_sub = "";
        if (sub1.length() > 0) {
            af_sub += "&signalid=" + sub1;
        }
        if (sub2.length() > 0) {
            af_sub += "&wdn=" + sub2;
        }
        if (appsFlyerDeviceID != null && appsFlyerDeviceID.length() > 0) {
            af_sub += "&afid=" + appsFlyerDeviceID;
        }

        // A missing manifest entry leaves an empty base, so the URL starts with "&referrer=" and
        // new URL throws. The thread then only prints the stack trace and sends nothing.
        String affSrc = app.get().getUtils().getMetaDataFromManifest("APPS_FLYER_LOG_SERVICE_URL");
        if (affSrc == null) {
            affSrc = "";
        }
        String country = app.get().getUtils().getCurrentCountry(false);
        if (country == null) {
            // The literal text "null" keeps the cn parameter present even when no country is
            // known.
            country = "null";
        }

        // "%3A" is a URL-encoded ':'
        final String url = affSrc +
                "&referrer=" + "psplay" + "%3A" +
                "firstlaunch" + "%3A" +
                "android"
                + "&cn=" + country
                + "&wid=" + userHash
                + af_sub;

        Log.d(TAG, "Call trackAppsFlyerFirstLaunch [" + url + "]");
        // url is final so the runnable can capture it; the request runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL loadUrl = null;
                try {
                    loadUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    HttpURLConnection connection = null;
                    // After a malformed URL, loadUrl stays null, so neither a connection nor a
                    // request is made.
                    if (loadUrl != null) {
                        connection = (HttpURLConnection) loadUrl.openConnection();
                    }

                    if (connection != null) {
                        if (connection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection) connection).setSSLSocketFactory(sf);
                        }
                        connection.setDoInput(true);
                        // Only the response code is read, which sends the request on every
                        // HTTP stack; the body is never read.
                        connection.connect();
                        connection.getResponseCode();
                        connection.disconnect();
                        Log.d(TAG, "trackAppsFlyerFirstLaunch - succeeded");
                    }
                } catch (Exception e) {
                    // Failures are only logged; the report is not retried and nothing goes back to
                    // the caller.
                    e.printStackTrace();
                    Log.d(TAG, "trackAppsFlyerFirstLaunch - failed: " +
                            (e.getMessage() != null ? e.getMessage() : ""));
                }
            }
        }).start();
    }

    private void trackAdXEvent(String eventName, String price, String currency) {
        Log.d(TAG, "trackAdXEvent [eventName: \"" + eventName + "\"; "
                + "data: \"" + (price != null ? price : "") + "\"; "
                + "currency: \"" + (currency != null ? currency : "") + "\";");
        // Null price or currency shows as empty text in the log but reaches AdX unchanged.
        AdXConnect.getAdXConnectEventInstance((Application)app.get(), eventName, price, currency);
    }

    private String getAppsFlyerUID() {
        // Uses the main activity as the context, while the first-launch report passes the
        // Application.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(app.get().getMainActivity());
    }

    private String getAppsFlyerCampaign() {
        String campaign = app.get().getMainActivity().getAppsFlyerLibData("campaign");
        // Returns an empty string rather than null, so callers always get a string.
        if (campaign == null) {
            campaign = "";
        }
        return campaign;
    }

    private void trackAppsFlyerCustomerID(String customerID) {
        Log.d(TAG, "trackAppsFlyerCustomerID [customerID: \"" + customerID + "\"");
        // Sets the customer user id on the shared AppsFlyer instance, not just for one event.
        AppsFlyerLib.getInstance().setCustomerUserId(customerID);
    }

    private void trackAppsFlyerEvent(String eventName, String data) {
        Log.d(TAG, "trackAppsFlyerEventID [eventName: \"" + eventName + "\"; "
                + "data: \"" + (data != null ? data : "") + "\";");
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // The data string is wrapped under the single key "eventValue".
        eventValue.put("eventValue", data);

        AppsFlyerLib.getInstance().trackEvent((Application)app.get(), eventName, eventValue);
    }

    private void trackAppsFlyerPurchaseEvent(String eventName, String price, String currency, String transactionID) {
        Log.d(TAG, "trackAppsFlyerPurchaseEventID [eventName: \"" + eventName + "\"; "
                + "price: \"" + price + "\"; "
                + "currency: \"" + currency + "\"; "
                + "transactionID: \"" + transactionID + "\"]");
        // The currency is set on the shared AppsFlyer instance before the event is sent, and it is
        // also put in the event map below.
        AppsFlyerLib.getInstance().setCurrencyCode(currency);

        Map<String, Object> eventValue = new HashMap<String, Object>();

        // af_price, af_currency and af_receipt_id are AppsFlyer's predefined purchase keys.
        eventValue.put("af_price", price);
        eventValue.put("af_currency", currency);
        eventValue.put("af_receipt_id", transactionID);

        AppsFlyerLib.getInstance().trackEvent((Application)app.get(), eventName, eventValue);
    }

    private void validateAppsFlyerPurchase(String signature,
                                           String originJSON,
                                           String price,
                                           String currency) {
        // Empty map: the validation request carries no extra parameters.
        Map<String, String> additionalParameters = new HashMap<String, String>();

        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase((Application)app.get(),
                "GOOGLE_PLAY_PUBLIC_KEY_PLACEHOLDER", signature, originJSON,
                price, currency, additionalParameters);
    }

    private String getSingularID() {
        return Singular.getSingularId();
    }

    private void trackSingularUserByHash(String customerID) {
        // Attaches the given id to the Singular user for later events.
        Singular.setCustomUserId(customerID);
    }

    private void singularEvent(String eventName, String attributes) {
        Singular.trackEvent(eventName, attributes);
    }

    private void singularPurchase(String productId, double productPrice, String currency) {
        // Singular takes currency, amount, product id, which is a different order from this
        // method's parameters.
        Singular.revenue(currency, productPrice, productId);
    }

    @Override
    public void onMainActivityPause(Activity context) {
        // Forwards the activity pause so Singular's session follows the main activity.
        Singular.onPause();
    }

    @Override
    public void onMainActivityResume(Activity context) {
        Singular.onResume();
    }

    private native void init();
}
