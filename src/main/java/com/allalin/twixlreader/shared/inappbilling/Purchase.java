package com.allalin.twixlreader.shared.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it. The store's JSON is kept as it came, because it is the
 * receipt sent to the platform.
 */
public class Purchase {
    private final String originalJson;
    private final String sku;
    private final long purchaseTime;
    private final String token;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.getString("productId");
        // Milliseconds since the epoch, 0 when the store sent none.
        purchaseTime = json.optLong("purchaseTime");
        token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: " + originalJson;
    }
}
