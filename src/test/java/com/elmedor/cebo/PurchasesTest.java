/*
 * Tests in-app purchases against PlayBillingStore, a billing service stub that Robolectric's
 * shadows hand to the app when it binds. launchWithStore registers the stub for the billing bind
 * intent before launching. buy then makes the game's purchase call and feeds back the store's
 * purchase screen result, and owned lists what the store still holds as owned. The subclassed
 * store records each product query's batch size in batches. Two tests launch without the store, or
 * with a class name that cannot be loaded, to check the error codes reported to the game.
 */
package com.elmedor.cebo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.billing.PlayBillingStore;
import stubs.billing.PlayBillingStore.ScreenResult;

public class PurchasesTest extends AppTestBase {
    /**
     * Size of each ITEM_ID_LIST query, in call order.
     */
    private final List<Integer> batches = new ArrayList<Integer>();
    private final Application host = RuntimeEnvironment.getApplication();
    /**
     * The anonymous subclass records each batch size and then delegates to the stub's normal
     * answer.
     */
    private final PlayBillingStore store = new PlayBillingStore(host) {
        @Override
        public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
            batches.add(skus.getStringArrayList("ITEM_ID_LIST").size());
            return super.getSkuDetails(v, pkg, type, skus);
        }
    };

    /** Android's part: Google Play's billing service is installed and hands over the store. */
    private void launchWithStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        ComponentName cn = new ComponentName("com.android.vending", "stubs.billing.PlayBillingStore");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = cn.getPackageName();
        ri.serviceInfo.name = cn.getClassName();
        // The resolve info lets the app find a service for the intent, and the next line hands
        // back the store when that intent is bound; both registrations come before launch().
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(bind, ri);
        shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(bind, cn, store);
        launch();
    }

    /** Buys through the game's call and closes the store's purchase screen as the user would. */
    private void buy(String sku) throws Exception {
        call(worker("googleBilling"), "buy", sku, "payload");
        ScreenResult r = store.purchaseScreenResult();
        // The screen result is delivered through the activity's onActivityResult with request code
        // 1001.
        activity.onActivityResult(1001, r.resultCode, r.data);
    }

    private List<String> owned() throws Exception {
        // API version 3, in-app type and no continuation token; the list holds the SKUs still
        // owned and not yet consumed.
        return store.getPurchases(3, host.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void listsProductsAndReportsAnUnpaidBuyFailed() throws Exception {
        store.giveProduct("coins", "$1.99", 1990000, "USD");
        store.giveProduct("chips", "2,49 €", 2490000, "EUR");
        launchWithStore();

        // "none" is not in the store, so it is left out of the callback; prices come from micros,
        // so 1990000 becomes 1.99.
        call(worker("googleBilling"), "getProducts", new String[] {"coins", "none", "chips"}, 7);
        assertEquals("InAppPurchases.getProductsCallback(["
                + "InAppProduct{id=coins, price=1.99, fullPrice=$1.99, currency=USD}, "
                + "InAppProduct{id=chips, price=2.49, fullPrice=2,49 €, currency=EUR}], 7)",
                awaitGame("InAppPurchases.getProductsCallback("));

        buy("coins");
        // Without payNextPurchase the screen result is unpaid, which is reported as a failure with
        // an empty second field and code 1.
        assertEquals("InAppPurchases.purchaseCallbackFail(coins, , 1)",
                awaitGame("InAppPurchases.purchaseCallback"));
    }

    @Test
    public void paidPurchaseIsSavedConsumedAndReported() throws Exception {
        store.giveProduct("coins", "$1.99", 1990000, "USD");
        launchWithStore();

        // Makes the next purchase succeed, with "sig" as its signature.
        store.payNextPurchase("sig");
        buy("coins");
        awaitGame("InAppPurchases.purchaseCallbackSuccess(");
        List<String> calls = game();
        // The game is asked for price and currency before the purchase is saved; the saved 0.99
        // differs from the store's 1.99, so the saved price is not the store listing.
        assertEquals(asList("InAppPurchases.getPurchasedProductPrice(coins)",
                "InAppPurchases.getPurchasedProductCurrency(coins)",
                "InAppPurchases.savePurchaseNative({}, 0.99, USD, coins, order.1, sig)",
                "InAppPurchases.purchaseCallbackSuccess(coins, {})"),
                calls.subList(calls.size() - 4, calls.size()));
        // An empty owned list proves the purchase was consumed after it was saved.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void withoutAStoreServiceBuyAndProductsAnswerThree() throws Exception {
        // No billing service is registered, so both calls answer with code 3.
        launch();
        call(worker("googleBilling"), "buy", "coins", "payload");
        call(worker("googleBilling"), "getProducts", new String[] {"coins"}, 5);
        List<String> calls = game();
        assertEquals(asList("InAppPurchases.purchaseCallbackFail(coins, , 3)",
                "InAppPurchases.getProductsCallbackWithError(3, 5)"),
                calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void withoutTheImplementationClassBuyAndProductsAnswerSix() throws Exception {
        String impl = InAppPurchasesUtils.InAppPurchasesImplName;
        // The static name is read during launch, so it is swapped only for the launch and restored
        // in finally, keeping other tests unaffected.
        InAppPurchasesUtils.InAppPurchasesImplName = "com.elmedor.cebo.googlePlay.Missing";
        try {
            launchWithStore();
        } finally {
            InAppPurchasesUtils.InAppPurchasesImplName = impl;
        }
        call(worker("googleBilling"), "buy", "coins", "payload");
        call(worker("googleBilling"), "getProducts", new String[] {"coins"}, 5);
        List<String> calls = game();
        assertEquals(asList("InAppPurchases.purchaseCallbackFail(coins, , 6)",
                "InAppPurchases.getProductsCallbackWithError(6, 5)"),
                calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void queriesInBatchesOfSixteenAndConsumesPendingPurchases() throws Exception {
        // Seventeen SKUs, one more than a batch of 16, so the queries split into batches of 16 and
        // 1.
        String[] skus = new String[17];
        for (int i = 0; i < skus.length; i++) {
            skus[i] = "sku" + i;
            store.giveProduct(skus[i], "$1.00", 1000000, "USD");
        }
        // sku16 is owned before launch, so the product query also finds it pending, saves it and
        // consumes it.
        store.giveOwnedPurchase("sku16", "payload", "psig");
        launchWithStore();

        call(worker("googleBilling"), "getProducts", skus, 9);
        String products = awaitGame("InAppPurchases.getProductsCallback(");
        assertEquals(asList(16, 1), batches);
        assertTrue(products, products.contains("id=sku0,") && products.contains("id=sku16,"));
        assertEquals("InAppPurchases.savePurchaseNative({}, 0.99, USD, sku16, order.1, psig)",
                awaitGame("InAppPurchases.savePurchaseNative("));
        // Consumption finishes asynchronously; this polls up to 200 times at 25 ms, about 5
        // seconds.
        for (int i = 0; i < 200 && !owned().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(owned().isEmpty());
    }
}
