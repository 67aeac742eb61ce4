/*
 * Connects native purchase code to a store implementation chosen at runtime. The constructor
 * builds the class named in InAppPurchasesUtils by reflection and hands it a callback whose
 * methods each forward to a native method. Calls bound for the store go the other way, from buy,
 * getProducts, handleActivityResult and onTerminate into the implementation. If the class cannot
 * be built, impl stays null. buy and getProducts then fail at once with error code 6, while the
 * other two do nothing.
 */
package com.elmedor.cebo;

import android.content.Intent;

public class InAppPurchases extends NativeInvoker
{
    private static String TAG = "InAppPurchases";
    /**
     * Lets the anonymous callback reach the outer native price and currency methods. An
     * unqualified getPurchasedProductPrice call inside the callback would resolve to the
     * callback's own method and recurse without end.
     */
    private InAppPurchases self = this;
    private InAppPurchasesInterface impl;

    public InAppPurchases(CEBOApplication application)
    {
        super(application);
        try
        {
            // The named class needs a public no-argument constructor and must implement
            // InAppPurchasesInterface. A missing class, missing constructor or wrong type throws,
            // is printed, and leaves impl null.
            impl = (InAppPurchasesInterface)Class.forName(InAppPurchasesUtils.InAppPurchasesImplName)
                    .getConstructor()
                    .newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (impl != null)
        {
            // Runs only when reflection succeeded; the implementation receives the application and
            // this forwarding callback once, here.
            impl.initialize(application, new InAppPurchasesCallback() {
                @Override
                public void purchaseSucceeded(String id, String simpleReceipt) {
                    purchaseCallbackSuccess(id, simpleReceipt);
                }

                @Override
                public void purchaseFailed(String id, String simpleReceipt, int errorCode) {
                    purchaseCallbackFail(id, simpleReceipt, errorCode);
                }

                @Override
                public void savePurchaseInfo(String receipt, String amount, String currency, String productID, String orderID, String signature) {
                    savePurchaseNative(receipt, amount, currency, productID, orderID, signature);
                }

                @Override
                public void getProductsSucceeded(Object[] arrayOfInAppProductInfo, int callbackID) {
                    getProductsCallback(arrayOfInAppProductInfo, callbackID);
                }

                @Override
                public void getProductsFailed(int errorCode, int callbackID) {
                    getProductsCallbackWithError(errorCode, callbackID);
                }

                @Override
                public String getPurchasedProductPrice(String productID)
                {
                    return self.getPurchasedProductPrice(productID);
                }

                @Override
                public String getPurchasedProductCurrency(String productID) {
                    return self.getPurchasedProductCurrency(productID);
                }
            });
        }
    }

    /***********************************************************************************************
     * JNI interface
     **********************************************************************************************/

    public native void getProductsCallback(Object[] arrayOfInAppProductInfo, int callbackID);
    public native void getProductsCallbackWithError(int errorCode, int callbackID);
    public native void purchaseCallbackSuccess(String productId, String simpleReceipt);
    public native void purchaseCallbackFail(String productId, String simpleReceipt, int errorCode);
    public native void savePurchaseNative(String receipt, String amount, String currency, String productID, String orderID, String signature);
    public native String getPurchasedProductPrice(String productID);
    public native String getPurchasedProductCurrency(String productID);
    public native void initSellerNative();
    public native void initMarketerNative();

    /***********************************************************************************************
     * NativeInvoker
     **********************************************************************************************/
    @Override
    public void initLinker()
    {
        initSellerNative();
        initMarketerNative();
    }

    @Override
    public void onTerminate()
    {
        if (impl != null)
            impl.onTerminate();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (impl != null)
            impl.handleActivityResult(requestCode, resultCode, data);
    }

    /***********************************************************************************************
     * InAppPurchasesInterface
     **********************************************************************************************/

    private void buy(String productId, String dataToVerify)
    {
        if (impl != null)
            impl.buy(productId, dataToVerify);
        else
            purchaseCallbackFail(productId, "", 6);
    }

    private void getProducts(String[] idsArray, int callbackID)
    {
        if (impl != null)
            impl.getProducts(idsArray, callbackID);
        else
            getProductsCallbackWithError(6, callbackID);
    }
}
