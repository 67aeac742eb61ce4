/*
 * Wraps Google Play in-app billing through an IabHelper for a CEBOApplication and reports every
 * outcome to an InAppPurchasesCallback. initialize must run first: it creates the helper and
 * starts asynchronous setup. Until setup reports success, buy and getProducts fail at once with
 * code 3. getProducts queries inventory on a worker thread, returns product data on the main
 * activity's UI thread and collects owned purchases into purchasesToConsume, which are then saved
 * and consumed. buy consumes a matching owned purchase before launching the purchase flow, whose
 * result arrives through handleActivityResult and is consumed right after a successful purchase.
 */
package com.elmedor.cebo.googlePlay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.elmedor.cebo.CEBOApplication;
import com.elmedor.cebo.InAppProduct;
import com.elmedor.cebo.InAppPurchasesCallback;
import com.elmedor.cebo.InAppPurchasesInterface;
import com.elmedor.cebo.util.IabException;
import com.elmedor.cebo.util.IabHelper;
import com.elmedor.cebo.util.IabResult;
import com.elmedor.cebo.util.Inventory;
import com.elmedor.cebo.util.Purchase;
import com.elmedor.cebo.util.Security;
import com.elmedor.cebo.util.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchasesGooglePlay implements InAppPurchasesInterface {

        /**
         * Request code passed to the purchase flow; handleActivityResult forwards only results
         * carrying this value to the helper.
         */
        public static final int RESPONSE_CODE = 1001;

        private static final String TAG = "InAppGooglePlay";
        /**
         * Receives every success and failure report; it is set in initialize, which therefore has
         * to run before any other method.
         */
        InAppPurchasesCallback inAppPurchasesCallback;
        /**
         * Held weakly so this object does not keep the application alive; each use calls get() to
         * reach the main activity.
         */
        protected WeakReference<CEBOApplication> app = null;
        /**
         * Created in initialize, then disposed and cleared in onTerminate.
         */
        private IabHelper helper = null;
        /**
         * Becomes true only inside the setup callback when setup succeeds; after a failed setup it
         * stays false, so every later buy and getProducts call fails with code 3.
         */
        private boolean iabSet = false;
        /**
         * Owned purchases found by the last getProducts call; the list is rebuilt on the UI
         * thread, read by buy and consumePendingPurchases, and entries are removed once their
         * consume finishes.
         */
        final List<Purchase> purchasesToConsume = new ArrayList<Purchase>();

        /**
         * Lets consumePendingPurchase tell buy whether to go on with the purchase flow.
         */
        private interface IConsumeFinished {
            void onConsumeSucceeded();
            void onConsumeFailed();
        }

        /**
         * Builds the receipt string sent to the callback: an empty string for a null purchase,
         * "{}" when the signature does not verify, and otherwise a JSON object holding the
         * original purchase JSON under receipt and its signature under signature.
         */
        private String getReceipt(Purchase info) {
            String receipt = "";

            if (info != null) {
                JSONObject jreceipt = new JSONObject();
                try {
                    String purchaseData = info.getOriginalJson();
                    String signature = info.getSignature();
                    // Receipt data is only filled in when the signature matches the public key
                    if (Security.verifyPurchase(
                            "YOUR_BASE64_ENCODED_PUBLIC_KEY",
                            purchaseData, signature)
                            ) {
                        jreceipt.put("receipt", purchaseData);
                        jreceipt.put("signature", signature);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receipt = jreceipt.toString();
            }

            return receipt;
        }

        /**
         * Starts the Play purchase flow on the given activity with psID as the extra data string;
         * the listener runs when onPurchaseResult feeds the activity result to the helper. On
         * success the purchase is saved and then consumed, and purchaseSucceeded is reported only
         * after consumption succeeds.
         */
        private void launchPurchaseFlow(final String productID, final String psID, Activity act) {
           try {
                helper.launchPurchaseFlow(
                        act,
                        productID,
                        RESPONSE_CODE,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result,
                                                              Purchase info) {
                                // Built before the failure check because both failure paths below
                                // report it; getReceipt turns a null purchase into an empty
                                // string.
                                String receipt = getReceipt(info);

                                if (result.isFailure()) {
                                    Log.d(TAG, "Error purchasing: " + result);
                                    inAppPurchasesCallback.purchaseFailed(productID, receipt, result.getResponse());
                                    return;
                                } else if (info.getSku().equals(productID)) {
                                    Log.d(TAG, "Purchase success: " + productID + "|" + info.getToken() + "|" + result);
                                    // Purchase details are saved before consuming, so they are
                                    // recorded even if the consume step fails.
                                    inAppPurchasesCallback.savePurchaseInfo(getReceipt(info), inAppPurchasesCallback.getPurchasedProductPrice(productID),
                                            inAppPurchasesCallback.getPurchasedProductCurrency(productID), productID, info.getOrderId(), info.getSignature());
                                    try {
                                        helper.consumeAsync(info,
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                        if (result.isSuccess()) {

                                                            inAppPurchasesCallback.purchaseSucceeded(productID, getReceipt(purchase));
                                                        } else {
                                                            inAppPurchasesCallback.purchaseFailed(productID, receipt, result.getResponse());
                                                        }
                                                    }
                                                });
                                    }
                                    catch (Exception eConsume){
                                        Log.d(TAG, "helper.consumeAsync failed in buy [" + eConsume.getMessage() + "]");
                                        // A consume call that throws is reported as code 6 with
                                        // the receipt built above.
                                        inAppPurchasesCallback.purchaseFailed(productID, receipt, 6);
                                    }
                                }
                            }

                        }, psID);

            } catch (IabException e) {

                // An IabException from launching the flow is reported as code 6 with an empty
                // receipt.
                inAppPurchasesCallback.purchaseFailed(productID, "", 6);
            }

        }

        /**
         * Exceptions from the helper are only logged here, so no failure reaches the callback
         * along this path.
         */
        public void onPurchaseResult(int requestCode, int resultCode, Intent data) {
            try {
                helper.handleActivityResult(requestCode, resultCode, data);
            }
            catch (Exception e){
                Log.d(TAG, "helper.handleActivityResult failed in onPurchaseResult [" + e.getMessage() + "]");
            }
        }

        /**
         * Maps Play SKU details to an InAppProduct; price converts micros to units, so 1990000
         * micros becomes 1.99, while fullPrice keeps the formatted price string.
         */
        private static InAppProduct getProductFromSkuDetails(SkuDetails skuDetails) {
            InAppProduct product = new InAppProduct();
            product.id = skuDetails.getSku();
            product.fullPrice = skuDetails.getPrice();
            product.price = (double)skuDetails.getPriceAmountMicros() / 1000000.0;
            product.currency = skuDetails.getPriceCurrencyCode();

            return product;
        }

        /**
         * Consumes one owned purchase on the UI thread and reports to onConsumeFinished, which may
         * be null. Success is reported whatever the consume result says, and the purchase is then
         * dropped from purchasesToConsume; only a thrown exception reports failure.
         */
        private void consumePendingPurchase(final Purchase purchase, final IConsumeFinished onConsumeFinished) {
            // Before setup has succeeded, failure is reported at once on the calling thread.
            if(! iabSet){
                onConsumeFinished.onConsumeFailed();
            }
            else {
                app.get().getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase pur, IabResult result) {
                                    Log.d(TAG, "consumePendingPurchases - helper.consumeAsync onConsumeFinished");
                                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (onConsumeFinished != null)
                                                onConsumeFinished.onConsumeSucceeded();
                                            // Removal happens on the UI thread, the same thread
                                            // that rebuilds the list in getProducts.
                                            purchasesToConsume.remove(purchase);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Failure is posted back to the UI thread, matching the success path.
                            app.get().getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (onConsumeFinished != null)
                                        onConsumeFinished.onConsumeFailed();
                                }
                            });
                            Log.d(TAG, "consumePendingPurchases - helper.consumeAsync failed in getProducts [" + e.getMessage() + "]");
                        }
                    }
                });
            }
        }

        /**
         * Called after getProducts has reported its products: each pending purchase is saved
         * through the callback and then consumed with no listener.
         */
        private void consumePendingPurchases() {
            for (Purchase p : purchasesToConsume) {
                Log.d(TAG, "Consume pending purchase: " + p.getSku());
                inAppPurchasesCallback.savePurchaseInfo(getReceipt(p), inAppPurchasesCallback.getPurchasedProductPrice(p.getSku()),
                        inAppPurchasesCallback.getPurchasedProductCurrency(p.getSku()), p.getSku(), p.getOrderId(), p.getSignature());
                consumePendingPurchase(p, null);
            }
        }

        /**
         * Buys productID, or reports code 3 when billing is not set up; nothing is reported when
         * the application has no main activity.
         */
        public void buy(final String productID, final String psID) {
            if(! iabSet) {
                inAppPurchasesCallback.purchaseFailed(productID, "", 3);
            }
            else {
                final Activity act = app.get().getMainActivity();
                if (act != null) {
                    try {
                        // Will be used if there is a pending purchase in purchasesToConsume
                        Purchase purchaseToConsume = null;
                        // Only the first pending purchase with the same SKU is consumed before
                        // buying.
                        for (Purchase p : purchasesToConsume) {
                            if(p.getSku().equals(productID)) {
                                purchaseToConsume = p;
                                break;
                            }
                        }
                        // Consume the pending purchase first, then launch the purchase flow
                        if(purchaseToConsume != null) {
                            consumePendingPurchase(purchaseToConsume, new IConsumeFinished() {
                                @Override
                                public void onConsumeSucceeded() {
                                    launchPurchaseFlow(productID, psID, act);
                                }
                                @Override
                                public void onConsumeFailed() {
                                    // A failed consume blocks the purchase and is reported as code
                                    // 3.
                                    inAppPurchasesCallback.purchaseFailed(productID, "", 3);
                                }
                            });
                        }
                        else {
                            launchPurchaseFlow(productID, psID, act);
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "purchase launch failed" + (e.getMessage() != null ? e.getMessage() : ""));
                        inAppPurchasesCallback.purchaseFailed(productID, "", 6);//normal errors return inside listener above
                    }
                }
            }
        }

        /**
         * Loads product details for productIds on a background thread and answers with callbackId
         * so the caller can match the reply. It also refreshes purchasesToConsume and consumes
         * whatever the user already owns.
         */
        public void getProducts(String[] productIds, final int callbackId)
        {
            if(! iabSet)
            {
                inAppPurchasesCallback.getProductsFailed(3, callbackId);
            }
            else {
                // Fixed-size list view of the array; it is only read.
                final List<String> fullSkuList = Arrays.asList(productIds);
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                        //loading iap products
                            final List<Inventory> inventoryList = new ArrayList<Inventory>();
                            // Query inventory in batches
                            List<String> skuList = new ArrayList<String>();
                            for(int i=0;i<fullSkuList.size();i++) {
                                skuList.add(fullSkuList.get(i));
                                // A batch is sent at i = 15, 30, 45 and so on and at the last
                                // index. With 20 SKUs the first query holds indices 0 to 15 (16
                                // SKUs) and the second holds 16 to 19; with one SKU a single query
                                // is sent at i = 0.
                                if((i > 0 && i % 15 == 0) || i == fullSkuList.size()-1 )
                                {
                                    // Each query blocks, so the loop runs on this worker thread
                                    // rather than the UI thread.
                                    inventoryList.add(helper.queryInventory(true, skuList));
                                    skuList.clear();
                                }
                            }
                            //processing result
                            final ArrayList<InAppProduct> products = new ArrayList<InAppProduct>();
                            // Results are processed on the UI thread, so purchasesToConsume and
                            // the callback are touched from one thread.
                            app.get().getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared before refilling, so only purchases found by this
                                    // query remain.
                                    purchasesToConsume.clear();
                                    for (String sku : fullSkuList) {
                                        boolean foundProduct = false;
                                        for(Inventory inv : inventoryList)
                                        {
                                            // A SKU found in several batches yields one product;
                                            // products follow the order of productIds, and SKUs
                                            // without details are left out.
                                            if (!foundProduct && inv.hasDetails(sku)) {
                                                SkuDetails skuDetails = inv.getSkuDetails(sku);
                                                InAppProduct product = getProductFromSkuDetails(skuDetails);
                                                Log.d(TAG, "Product: " + product.id + "/" + product.price + "/" + product.currency);
                                                products.add(product);
                                                foundProduct = true;
                                            }
                                            // Owned purchases are collected here and consumed
                                            // after the products are reported.
                                            if(inv.hasPurchase(sku)) {
                                                purchasesToConsume.add(inv.getPurchase(sku));
                                            }
                                        }
                                    }
                                    inAppPurchasesCallback.getProductsSucceeded(products.toArray(), callbackId);
                                    // Consumption starts only after the product reply has been
                                    // sent.
                                    consumePendingPurchases();
                                }
                            });
                        } catch (IabException e) {
                            // Billing errors pass their own response code; any other exception is
                            // reported as code 6.
                            inAppPurchasesCallback.getProductsFailed(e.getResult().getResponse(), callbackId);
                            e.printStackTrace();
                        }
                        catch(Exception e)
                        {
                            inAppPurchasesCallback.getProductsFailed(6, callbackId);
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

        }

        /**
         * Disposes the helper and clears the field; iabSet keeps its value.
         */
        @Override
        public void onTerminate() {
            if (helper != null) {
                helper.dispose();
            }
            helper = null;
        }

        @Override
        public void handleActivityResult(int requestCode, int resultCode,
                                         Intent data) {

            // Other request codes belong to other flows and are ignored here.
            if (requestCode == RESPONSE_CODE) {
                onPurchaseResult(requestCode, resultCode, data);
            }
        }

        /**
         * Stores the callback and application, creates the helper and starts its asynchronous
         * setup, then registers an AppsFlyer in-app purchase validation listener that only logs
         * its results.
         */
        @Override
        public void initialize(CEBOApplication ap, InAppPurchasesCallback callback) {
            inAppPurchasesCallback = callback;
            app = new WeakReference<CEBOApplication>(ap);

            helper = new IabHelper((Application) ap, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result)
                {

                    // A failed setup is only logged; no callback is told, and iabSet stays false.
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }
                    else
                    {
                        iabSet = true;
                    }
                }
            });

            AppsFlyerLib.getInstance().registerValidatorListener((Application) ap, new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(TAG, "AppsFlyerLib - onValidateInApp called");
                }

                @Override
                public void onValidateInAppFailure(String error) {
                    Log.d(TAG, "AppsFlyerLib - onValidateInAppFailure called: " + (error == null ? "" : error));
                }
            });
        }
    }
