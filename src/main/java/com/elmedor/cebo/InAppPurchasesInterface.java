package com.elmedor.cebo;

import android.content.Intent;

/**
 * Implemented per store and created through reflection by InAppPurchases, so the class needs a
 * public no-argument constructor.
 */
public interface InAppPurchasesInterface
{
    /**
     * Called once, right after construction, before any buy or getProducts.
     */
    void initialize(CEBOApplication application, InAppPurchasesCallback callback);
    /***
     * Implement this method to send startBuy message to the store
     * @param productId - in store product identification
     * @param dataToVerify data to be verified on server after purchase
     */
    void buy(String productId, String dataToVerify);

    /***
     * Implement this method to initiate product details download from app store
     * @param idsArray array containing product ids which details should be loaded from app store
     * @param callbackID callback identifier which will be passed to success or fail callback
     */
    void getProducts(String[] idsArray, int callbackID);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Called from InAppPurchases.onTerminate.
     */
    void onTerminate();
}
