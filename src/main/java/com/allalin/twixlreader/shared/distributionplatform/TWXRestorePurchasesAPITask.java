/*
 * Restores in-app purchases. It takes every purchase from a billing inventory, records each SKU
 * locally, and posts them all as one JSON transaction list to the "purchase" API action. The
 * network check runs on the caller's thread, and all the remaining work runs on TWXAPICallQueue.
 * The outcome goes through runCompletionCallback: null means success, and any other value is a
 * message to show.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.inappbilling.Inventory;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWXRestorePurchasesAPITask extends TWXAPITask {

    /**
     * Only the static entry point is used, so no instances are created.
     */
    private TWXRestorePurchasesAPITask() {
    }

    /**
     * The inventory is read only inside the queued task, so a null inventory fails there and is
     * reported as "Purchase failed".
     */
    public static void restorePurchases(final Inventory inv, final Context context, final TWXCallbackCompletion completionCallback) {
        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to restore purchases, no network connection");
            // With no network the caller gets the translated message at once, nothing is queued
            // and no SKU is registered.
            runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));
        } else TWXAPICallQueue.execute(new Runnable() {
            // Runs on the API queue rather than on the billing listener's main thread.
            @Override
            public void run() {
            try {
                List<Purchase> list = inv.getAllPurchases();
                // An empty inventory sends no request and reports "Nothing restored".
                if (list.size() > 0) {
                    JSONArray transactions = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);

                        String sku = purchase.getSku();
                        // A purchase time of zero or less falls back to the current timestamp, so
                        // a purchase reporting 0 is sent with "now".
                        long purchasedOn = purchase.getPurchaseTime() > 0 ? purchase.getPurchaseTime() : TWXDateKit.getUnixTimestamp();

                        TWXLogger.info("Register Purchase: " + sku);
                        // The SKU is registered before the server call, so it stays registered
                        // even if the request below fails.
                        TWXPreferences.registerPurchase(sku, context);

                        JSONObject transaction = new JSONObject();
                        transaction.put("product_identifier", sku);
                        transaction.put("purchased_on", purchasedOn);
                        transaction.put("receipt", purchase.getOriginalJson());

                        transactions.put(transaction);
                    }

                    Map<String, String> additionalParameters = new HashMap<>();
                    additionalParameters.put("app_key", TWXReaderSettings.applicationId(context));
                    // The whole array travels as one form field, for example
                    // [{"product_identifier":..., "purchased_on":..., "receipt":...}].
                    additionalParameters.put("transactions", transactions.toString());

                    Map<String, String> parameters = apiParameters(context, additionalParameters);
                    String url = apiURLForAction("purchase", context);

                    long startTime = System.currentTimeMillis();

                    HttpRequest request = HttpRequest.post(url);
                    // Gzip acceptance has to be set before form() writes the body and the
                    // connection is opened.
                    request.acceptGzipEncoding().uncompress(true);
                    request.form(parameters);

                    TWXHttpKit.logHTTPRequest(request, parameters);

                    // ok() is true only for HTTP 200, so any other status reports the response
                    // message instead.
                    if (request.ok()) {
                        runCompletionCallback(completionCallback, null);
                    } else {
                        TWXLogger.error(request.message());
                        runCompletionCallback(completionCallback, request.message());
                    }

                    // The time is measured from before the request was built, so it covers sending
                    // and receiving.
                    TWXHttpKit.logHttpStatistics(request, startTime);

                } else {
                    runCompletionCallback(completionCallback, "Nothing restored");
                }

            } catch (Exception e) {
                // Any exception, such as a JSON or connection error, is reduced to the generic
                // "Purchase failed" message.
                TWXLogger.error("Failed to restore purchases", e);
                runCompletionCallback(completionCallback, "Purchase failed");
            }
        }});
    }
}
