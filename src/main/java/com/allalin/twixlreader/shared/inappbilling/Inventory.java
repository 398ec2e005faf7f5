package com.allalin.twixlreader.shared.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one store query returned: product details and the user's purchases, both by SKU. It is
 * read from any thread, so every access is synchronized.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public synchronized boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public synchronized SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public synchronized boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * Null when the user does not own the SKU, even if the store has details for it.
     */
    public synchronized Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public synchronized List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    synchronized void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public synchronized void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public synchronized void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }
}
