/*
 * Wraps Google Play's in-app billing service for managed products. startSetup binds the service
 * and, only when it reports support, stores the binder in a shared volatile field that every later
 * call reads through service(), which throws response 3 before then or after dispose. A purchase
 * takes two steps: launchPurchaseFlow opens the store screen and keeps the request code and
 * listener, and handleActivityResult, fed from the activity's result, answers that listener once.
 * consumeAsync works off the main thread and posts its answer back, while queryInventory blocks.
 * Response codes travel in Bundles read by responseOf, and failures are wrapped in IabResult or
 * IabException.
 */
package com.elmedor.cebo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3, managed "inapp" products).
 * It is usable only after startSetup has reported success. Signatures are not checked here: the
 * caller checks them with Security.verifyPurchase.
 */
public class IabHelper {
    /**
     * Response codes the service returns under RESPONSE_CODE; only these four are named here, and
     * any other code is passed to IabResult unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * The bind intent is pinned to the Play Store package, so only that app's service can answer
     * it.
     */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Bundle keys of the service's requests and answers.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    /**
     * Kept so dispose can unbind; null when setup never bound, when binding failed, or after
     * dispose.
     */
    private ServiceConnection connection;
    /** Set once the service has said billing is supported; null before that and after dispose. */
    private volatile IInAppBillingService service;
    /**
     * The purchase flow that waits for a result; flowListener is null when none waits, and a newer
     * flow replaces the older one's code and listener.
     */
    private int flowRequestCode;
    private OnIabPurchaseFinishedListener flowListener;

    /** The key is the caller's to check purchases with; the helper itself does not use it. */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    /**
     * Binds to the billing service and asks whether it supports in-app products. The listener gets
     * response 3 when no billing service is installed, otherwise the service's answer.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Queried before binding so a device without the service gets its answer synchronously
        // from this call.
        Intent intent = new Intent(BIND_ACTION).setPackage(BILLING_PACKAGE);
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // Only an OK answer publishes the binder; any other code leaves service null,
                    // so later calls throw through service() although the connection stays bound.
                    int response = s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        service = s;
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful" : "In-app billing not supported");
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Setup failed: " + e);
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes later calls fail with response 3 instead of calling a
                // dead binder.
                service = null;
            }
        };
        // A failed bind brings no callbacks; connection is cleared so dispose does not unbind a
        // connection that was never bound.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service could not be bound"));
        }
    }

    /** Unbinds from the billing service; the helper is unusable afterwards. */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        flowListener = null;
    }

    /**
     * Reads the volatile field once into a local, so the null check and the use see the same
     * binder even if another thread clears the field meanwhile.
     */
    private IInAppBillingService service() throws IabException {
        IInAppBillingService s = service;
        if (s == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up");
        }
        return s;
    }

    private static int responseOf(Bundle b) {
        // A missing bundle or missing code counts as OK; the code may arrive as Integer or Long,
        // hence Number. Example: a Long 7 gives 7, an absent key gives 0.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Opens the store's purchase screen for sku. The outcome reaches the listener through
     * handleActivityResult; a refusal from the service reaches it at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabException {
        try {
            // An IabException from service() is not caught below, so it propagates and leaves any
            // earlier flow as it was.
            Bundle buy = service().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseOf(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before starting the screen, since its result can only arrive later through
            // handleActivityResult.
            flowRequestCode = requestCode;
            flowListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // A flow that could not start must not catch a later result that carries the same
            // request code.
            flowListener = null;
            throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Purchase flow failed: " + e);
        }
    }

    /** Answers the running purchase flow with the purchase screen's result; other requests are ignored. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = flowListener;
        if (listener == null || requestCode != flowRequestCode) {
            return;
        }
        // Cleared before any listener call, so a repeated result for the same code is ignored and
        // the listener is answered exactly once.
        flowListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled"), null);
            return;
        }
        // RESULT_OK with no Intent, or any result code other than OK and CANCELED, becomes
        // response 6.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "No purchase data"), null);
            return;
        }
        int response = responseOf(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made"), null);
            return;
        }
        // Both strings are required; a missing one or JSON that Purchase cannot parse gives
        // response 6 instead of a partial purchase.
        String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        Purchase purchase = null;
        try {
            if (json != null && signature != null) {
                purchase = new Purchase(json, signature);
            }
        } catch (JSONException e) {
            purchase = null;
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "No purchase data"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
        }
    }

    /** Consumes the purchase on a background thread; the listener is called on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Bound to the main looper whatever thread calls this, so the listener always runs on the
        // main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service().consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Consumed " + purchase.getSku() : "Could not consume " + purchase.getSku());
                } catch (IabException e) {
                    // A missing service becomes the listener's result (response 3) instead of
                    // being thrown off the worker thread, so the listener is still called.
                    result = e.getResult();
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Consume failed: " + e);
                }
                final IabResult answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking: the owned purchases (every page) and, when querySkuDetails, the details of skus.
     * A non-zero response from the service is thrown with its code.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws IabException {
        IInAppBillingService s = service();
        String pkg = context.getPackageName();
        Inventory inventory = new Inventory();
        try {
            // A null token asks for the first page; each answer may carry a continuation token for
            // the next. Example: page one returns token "t1", the second call passes "t1", and a
            // page with no token, or an empty one, ends the loop.
            String token = null;
            do {
                Bundle owned = s.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, token);
                check(owned, "getPurchases");
                ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The data and signature lists are parallel: entry i of each belongs to the same
                // purchase.
                for (int i = 0; i < data.size(); i++) {
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                }
                token = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(token));

            // All skus go in one details call under ITEM_ID_LIST; with no skus or querySkuDetails
            // false, the inventory holds purchases only.
            if (querySkuDetails && skus != null && !skus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
                Bundle details = s.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
                check(details, "getSkuDetails");
                for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException | JSONException e) {
            // Remote and parse failures become response 6; an IabException from check is not
            // caught here and keeps the service's own code.
            throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Inventory query failed: " + e);
        }
        return inventory;
    }

    /**
     * Turns a non-OK answer into an exception carrying that code and the call's name, e.g.
     * response 7 from getPurchases throws "getPurchases failed" with response 7.
     */
    private static void check(Bundle b, String call) throws IabException {
        int response = responseOf(b);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, call + " failed");
        }
    }
}
