package com.elmedor.cebo;

/**
 * Callbacks a store implementation uses to report results. InAppPurchases forwards each one to
 * native code. Every getProducts callbackID should be answered by either getProductsSucceeded or
 * getProductsFailed. The two price and currency getters run the other way: they let the
 * implementation read values held by native code.
 */
public interface InAppPurchasesCallback
{
    /***
     * If purchase succeeded this method should be invoked
     * @param id appStore product id
     * @param simpleReceipt base64 data which should be verified on server
     */
    void purchaseSucceeded(String id, String simpleReceipt);

    /***
     * If purchase failed this method should be invoked
     * @param id appStore product id
     * @param simpleReceipt base64 data which should be verified on server
     * @param errorCode error code
     */
    void purchaseFailed(String id, String simpleReceipt, int errorCode);

    /***
     * Save successful purchase information to store with pending while PSpack confirms receipt
     * @param receipt base64 data which should be verified on server
     * @param amount payment amount
     * @param currency payment currency
     * @param productID appStore product id
     * @param orderID appStore transaction id
     * @param signature signature of purchase
     */
    void savePurchaseInfo(String receipt, String amount, String currency, String productID, String orderID, String signature);

    /***
     * Call this method when products successfully downloaded from store
     * @param arrayOfInAppProductInfo associative array of InAppProductInfo objects
     * @param callbackID callback identifier received by getProducts call
     */
    void getProductsSucceeded(Object[] arrayOfInAppProductInfo, int callbackID);

    /***
     * Call this method if products download failed
     * @param errorCode error code
     * @param callbackID callback identifier received by getProducts call
     */
    void getProductsFailed(int errorCode, int callbackID);

    /***
     * Get product price
     * @param id appStore product id
     * @return product price
     */
    String getPurchasedProductPrice(String id);

    /***
     * Get product currency code
     * @param id appStore product id
     * @return product currency
     */
    String getPurchasedProductCurrency(String id);
}
