package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.text.TextUtils;

import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.inappbilling.IabHelper;
import com.allalin.twixlreader.shared.inappbilling.IabResult;
import com.allalin.twixlreader.shared.inappbilling.Inventory;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import java.util.List;

/**
 * Static front to the store's billing helper. It keeps the last inventory the store returned, so
 * purchase checks on any thread can ask whether a product is owned.
 */
public final class TWXInAppPurchasesKit {
    /**
     * Created once by setupInAppBilling at startup, with the app's public key.
     */
    public static IabHelper inAppBillingHelper = null;

    private static final int kPurchaseRequestCode = 10001;
    private static volatile Inventory inventory = new Inventory();

    private TWXInAppPurchasesKit() {
    }

    public static void setupInAppBilling(Context context) {
        if (inAppBillingHelper != null) {
            return;
        }
        final IabHelper helper = new IabHelper(TWXReaderSettings.publicKey(context));
        inAppBillingHelper = helper;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    TWXLogger.error("In-app billing setup failed: " + result.getMessage());
                    return;
                }
                // The products the user owns are known from the start, not only once a paywall
                // has asked the store.
                helper.queryInventoryAsync(false, null, cachingListener(null));
            }
        });
    }

    /**
     * Simulated purchases are recorded on the device, without the store. Only debug builds with no
     * billing key simulate.
     */
    public static boolean shouldSimulateInAppPurchases(Context context) {
        return TWXDebugKit.isDebugMode() && TextUtils.isEmpty(TWXReaderSettings.publicKey(context));
    }

    public static void purchaseProductWithIdentifier(String sku, Context context) {
        if (!shouldSimulateInAppPurchases(context)) {
            TWXLogger.warn("Not simulating in-app purchases, ignoring: " + sku);
            return;
        }
        TWXPreferences.registerPurchase(sku, context);
    }

    public static void launchPurchaseFlow(TWXBaseActivity activity, String sku, final IabHelper.OnIabPurchaseFinishedListener listener) {
        if (inAppBillingHelper == null || !inAppBillingHelper.isSetupDone()) {
            listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing helper is not setup"), null);
            return;
        }
        inAppBillingHelper.launchPurchaseFlow(activity, sku, kPurchaseRequestCode, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isSuccess() && info != null) {
                    inventory.addPurchase(info);
                }
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    /**
     * Throws IllegalStateException when the billing helper is missing or not set up.
     */
    public static void queryInventoryAsync(List<String> skus, IabHelper.QueryInventoryFinishedListener listener) {
        if (inAppBillingHelper == null) {
            throw new IllegalStateException("Cannot query inventory, in-app billing helper is not setup");
        }
        inAppBillingHelper.queryInventoryAsync(true, skus, cachingListener(listener));
    }

    public static void consumeAsync(Purchase purchase) {
        // The store may have details for a SKU the user does not own.
        if (purchase == null || inAppBillingHelper == null || !inAppBillingHelper.isSetupDone()) {
            return;
        }
        inAppBillingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase consumed, IabResult result) {
                TWXLogger.info(result.getMessage());
                if (result.isSuccess()) {
                    inventory.erasePurchase(consumed.getSku());
                }
            }
        });
    }

    public static boolean productIdentiferIsPurchased(String sku) {
        return sku != null && inventory.hasPurchase(sku);
    }

    private static IabHelper.QueryInventoryFinishedListener cachingListener(final IabHelper.QueryInventoryFinishedListener listener) {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    inventory = inv;
                } else if (listener == null) {
                    TWXLogger.error("Query inventory failed: " + result.getMessage());
                }
                if (listener != null) {
                    listener.onQueryInventoryFinished(result, inv);
                }
            }
        };
    }
}
