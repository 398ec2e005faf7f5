package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.inappbilling.Inventory;
import com.allalin.twixlreader.shared.inappbilling.Purchase;

/**
 * Static-only task class that registers a store purchase with the platform.
 */
public final class TWXPurchaseAPITask extends TWXAPITask {

    private TWXPurchaseAPITask() {
    }

    /**
     * Registers the purchase the way a restore registers each one (locally, then as a transaction
     * posted to "purchase"). The paywall's callback gets "OK" on success, otherwise an error
     * message.
     */
    public static void registerPurchase(Purchase purchase, Context context, final TWXCallbackCompletion completionCallback) {
        TWXLogger.info("Register Purchase: " + purchase.getSku());
        Inventory inventory = new Inventory();
        inventory.addPurchase(purchase);
        TWXRestorePurchasesAPITask.restorePurchases(inventory, context, new TWXCallbackCompletion() {
            @Override
            public void complete(String error) {
                completionCallback.complete(error == null ? "OK" : error);
            }
        });
    }
}
