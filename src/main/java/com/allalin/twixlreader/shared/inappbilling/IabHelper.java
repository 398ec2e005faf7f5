/*
 * Wraps InAppBillingService for one-time in-app items: setup, purchases, inventory queries and
 * consumption. startSetup must succeed first, because every other operation calls checkSetupDone
 * and throws otherwise. Each operation makes its store call on the caller's thread and only posts
 * the listener call through the main-thread handler. A purchase flow is remembered by request code
 * and listener until handleActivityResult matches and clears it. Each purchase passes
 * verifyPurchase before it becomes a Purchase.
 */
package com.allalin.twixlreader.shared.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the store's in-app billing service. Every listener runs on the main thread. A purchase
 * counts only when its signature verifies against the app's public key, so with no key nothing
 * the store reports is accepted.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_RESULT = -1008;

    /**
     * Every store call here passes this type, so only this kind of item is bought, queried or
     * consumed.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These extras carry a purchase result inside the Intent that launchPurchaseFlow builds and
     * handleActivityResult reads.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final String signatureBase64;
    /**
     * Posting through this handler also delays each listener until the starting method has
     * returned, even when that method itself runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;

    // The purchase flow in progress, answered through handleActivityResult.
    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(String base64PublicKey) {
        signatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result;
        if (InAppBillingService.isBillingSupported(ITEM_TYPE_INAPP)) {
            // setupDone is set right away, so isSetupDone is already true before the listener
            // runs; on failure it stays false and every later operation throws
            // IllegalStateException.
            setupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing v3 not supported.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * The store answers with an activity result for requestCode, which the activity hands to
     * handleActivityResult. The stand-in store answers at once, so its result is delivered here.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        // Stored before buy so handleActivityResult can match this flow; starting a second flow
        // before the first has finished replaces the listener, and the first listener is never
        // called.
        this.requestCode = requestCode;
        this.purchaseListener = listener;

        // The code treats a null answer as a cancelled purchase; otherwise element 0 is the
        // purchase JSON and element 1 its signature.
        String[] purchase = InAppBillingService.buy(sku, ITEM_TYPE_INAPP);
        final Intent data = new Intent();
        // This is always OK, so on this path only whether buy returned a purchase decides between
        // success and cancel in handleActivityResult.
        data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (purchase != null) {
            data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchase[0]);
            data.putExtra(RESPONSE_INAPP_SIGNATURE, purchase[1]);
        }
        final int resultCode = (purchase != null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * True when the result belongs to the purchase flow in progress (and was handled).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or any result when no flow is pending, returns false
        // and is left for the caller to handle.
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener is called, so a listener that starts a new purchase keeps
        // its own state, and a repeated result for the same code returns false.
        purchaseListener = null;
        this.requestCode = -1;

        // For example, a null answer from buy arrives here as RESULT_CANCELED and gives response
        // -1005 with a null Purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_RESULT, "Unknown purchase response."), null);
            return true;
        }
        // A missing response code counts as OK.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Both extras are required; if either is missing the result is -1002.
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature."), null);
            return true;
        }
        if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        // The Purchase constructor throws JSONException when the JSON has no productId, which
        // gives -1002 instead of success.
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            TWXLogger.error(e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Purchases whose signature does not verify are left out. Details are asked for only when
     * querySkuDetails is set and skus is given.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        IabResult queryResult;
        try {
            // Each entry holds the purchase JSON at index 0 and its signature at index 1, the same
            // layout buy returns.
            for (String[] purchase : InAppBillingService.getPurchases(ITEM_TYPE_INAPP)) {
                if (verifyPurchase(purchase[0], purchase[1])) {
                    inventory.addPurchase(new Purchase(purchase[0]));
                } else {
                    TWXLogger.warn("Purchase signature verification failed, not adding item: " + purchase[0]);
                }
            }
            if (querySkuDetails && skus != null) {
                for (String details : InAppBillingService.getSkuDetails(ITEM_TYPE_INAPP, skus)) {
                    inventory.addSkuDetails(new SkuDetails(details));
                }
            }
            queryResult = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (JSONException e) {
            TWXLogger.error(e);
            queryResult = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult result = queryResult;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        // The store's response is passed on unchanged as the result code, so any non-zero value
        // reports as failure in IabResult.
        int response = InAppBillingService.consume(purchase.getToken());
        final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK) ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * SHA1withRSA over the purchase JSON, checked with the app's X.509 public key (Base64). False
     * when any part is missing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            TWXLogger.warn("Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string as the store sent it,
            // so the text must not be re-serialized before it is checked.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            TWXLogger.error("Purchase verification failed", e);
            return false;
        }
    }
}
