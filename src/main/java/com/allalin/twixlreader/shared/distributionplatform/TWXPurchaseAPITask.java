package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only task class that registers a store purchase with the platform.
 */
public final class TWXPurchaseAPITask extends TWXAPITask {

    private TWXPurchaseAPITask() {
    }

    /**
     * Records the purchase locally, then posts it as one transaction to "purchase". The paywall's
     * callback gets "OK" on success, otherwise an error message.
     */
    public static void registerPurchase(final Purchase purchase, final Context context, final TWXCallbackCompletion completionCallback) {
        final String sku = purchase.getSku();
        TWXLogger.info("Register Purchase: " + sku);
        TWXPreferences.registerPurchase(sku, context);

        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to register purchase, no network connection");
            runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));
            return;
        }

        TWXAPICallQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject transaction = new JSONObject();
                    transaction.put("product_identifier", sku);
                    transaction.put("purchased_on", purchase.getPurchaseTime() > 0 ? purchase.getPurchaseTime() : TWXDateKit.getUnixTimestamp());
                    transaction.put("receipt", purchase.getOriginalJson());
                    JSONArray transactions = new JSONArray();
                    transactions.put(transaction);

                    Map<String, String> additionalParameters = new HashMap<>();
                    additionalParameters.put("app_key", TWXReaderSettings.applicationId(context));
                    additionalParameters.put("transactions", transactions.toString());
                    Map<String, String> parameters = apiParameters(context, additionalParameters);

                    String url = apiURLForAction("purchase", context);
                    long startTime = System.currentTimeMillis();
                    HttpRequest request = HttpRequest.post(url);
                    request.acceptGzipEncoding().uncompress(true);
                    request.form(parameters);
                    TWXHttpKit.logHTTPRequest(request, parameters);

                    if (request.ok()) {
                        runCompletionCallback(completionCallback, "OK");
                    } else {
                        TWXLogger.error(request.message());
                        runCompletionCallback(completionCallback, request.message());
                    }

                    TWXHttpKit.logHttpStatistics(request, startTime);
                } catch (Exception e) {
                    TWXLogger.error("Failed to register purchase: " + sku, e);
                    runCompletionCallback(completionCallback, "Purchase failed");
                }
            }
        });
    }

}
