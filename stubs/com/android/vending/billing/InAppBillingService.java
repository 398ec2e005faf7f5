// Stand-in for the Google Play in-app billing service that IabHelper talks to (billing is not
// rebuilt here). It answers unpaid: every product is offered at one price, nothing is owned and a
// purchase flow ends cancelled. Only a test's own grantPurchase call makes it report a purchase.
// Purchases are signed with a key pair made in this process, so the app accepts them only from a
// helper that a test built with publicKey().
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String PRICE = "€0.99";

    // sku -> {purchase JSON, signature}
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();
    private static KeyPair keyPair;
    private static int orderCount = 0;

    private InAppBillingService() {
    }

    public static boolean isBillingSupported(String itemType) {
        return "inapp".equals(itemType) || "subs".equals(itemType);
    }

    /**
     * Details for every SKU asked for; an empty or null SKU is no product.
     */
    public static List<String> getSkuDetails(String itemType, List<String> skus) throws JSONException {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (sku != null && !sku.isEmpty()) {
                details.add(new JSONObject().put("productId", sku).put("type", itemType).put("price", PRICE).put("title", sku).toString());
            }
        }
        return details;
    }

    public static synchronized List<String[]> getPurchases(String itemType) {
        return new ArrayList<>(purchases.values());
    }

    /**
     * The purchase flow: {purchase JSON, signature} for a SKU a test granted, else null (the user
     * did not pay).
     */
    public static synchronized String[] buy(String sku, String itemType) {
        return purchases.get(sku);
    }

    public static synchronized int consume(String purchaseToken) {
        for (Iterator<String[]> it = purchases.values().iterator(); it.hasNext(); ) {
            try {
                if (new JSONObject(it.next()[0]).getString("purchaseToken").equals(purchaseToken)) {
                    it.remove();
                    return RESULT_OK;
                }
            } catch (JSONException ignored) {
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // ---- For tests only ----

    public static synchronized void grantPurchase(String sku) throws JSONException, GeneralSecurityException {
        orderCount++;
        String json = new JSONObject().put("orderId", "stand-in." + orderCount).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token." + orderCount).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys().getPrivate());
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        purchases.put(sku, new String[]{json, Base64.getEncoder().encodeToString(signature.sign())});
    }

    public static synchronized void reset() {
        purchases.clear();
    }

    public static synchronized String publicKey() throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    private static KeyPair keys() throws GeneralSecurityException {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }
}
