package com.allalin.twixlreader.shared.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store offers it, with its localized price.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.getString("productId");
        price = json.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
