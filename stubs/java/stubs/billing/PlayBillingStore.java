/*
 * Stand-in for Google Play's billing service (the store behind IInAppBillingService): it sells the
 * products a run or test gives it, owns nothing at first, and its purchase screen answers unpaid
 * unless a test's own call (payNextPurchase) makes the next one answer paid.
 */
package stubs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStore extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE_SCREEN = "stubs.billing.PURCHASE_SCREEN";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /** What the purchase screen hands back to the activity that opened it. */
    public static final class ScreenResult {
        public final int resultCode;
        public final Intent data;

        ScreenResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final Context context;
    /** sku -> getSkuDetails JSON. */
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** purchase token -> {sku, purchase JSON, signature}, until consumed. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private Intent openScreen;
    private String paySignature;
    private int purchaseCount;

    public PlayBillingStore(Context context) {
        this.context = context;
    }

    /** Lists a product in the store. */
    public synchronized void giveProduct(String sku, String price, long priceAmountMicros, String currency) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currency).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next purchase screen answers paid, with this signature attached to its purchase data. */
    public synchronized void payNextPurchase(String signature) {
        paySignature = signature;
    }

    /** The store owns a purchase of sku for this app (not yet consumed); returns its token. */
    public synchronized String giveOwnedPurchase(String sku, String developerPayload, String signature) {
        return own(context.getPackageName(), sku, developerPayload, signature);
    }

    /**
     * Closes the open purchase screen and gives its result: RESULT_OK with RESPONSE_CODE 1 and no
     * purchase, unless payNextPurchase was called; then RESPONSE_CODE 0 with the purchase's data
     * and signature, and the store owns the purchase until it is consumed.
     */
    public synchronized ScreenResult purchaseScreenResult() {
        Intent screen = openScreen;
        openScreen = null;
        Intent data = new Intent();
        if (screen == null || paySignature == null) {
            return new ScreenResult(Activity.RESULT_OK, data.putExtra(RESPONSE_CODE, 1));
        }
        String token = own(screen.getStringExtra("packageName"), screen.getStringExtra("sku"),
                screen.getStringExtra("developerPayload"), paySignature);
        paySignature = null;
        data.putExtra(RESPONSE_CODE, 0)
                .putExtra("INAPP_PURCHASE_DATA", owned.get(token)[1])
                .putExtra("INAPP_DATA_SIGNATURE", owned.get(token)[2]);
        return new ScreenResult(Activity.RESULT_OK, data);
    }

    private String own(String packageName, String sku, String developerPayload, String signature) {
        purchaseCount++;
        String token = "token." + purchaseCount + "." + sku;
        try {
            String json = new JSONObject().put("orderId", "order." + purchaseCount).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            owned.put(token, new String[] {sku, json, signature});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return token;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Unknown product -> 4, already owned -> 7, else a purchase screen for sku and payload. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        if (!products.containsKey(sku)) {
            answer.putInt(RESPONSE_CODE, 4);
            return answer;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                answer.putInt(RESPONSE_CODE, 7);
                return answer;
            }
        }
        openScreen = new Intent(ACTION_PURCHASE_SCREEN).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload).putExtra("packageName", packageName);
        answer.putInt(RESPONSE_CODE, 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, openScreen, 0));
        return answer;
    }

    /** Every owned purchase in one page (no continuation token). */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Owned token -> 0 and the purchase is gone; unknown token -> 8. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
