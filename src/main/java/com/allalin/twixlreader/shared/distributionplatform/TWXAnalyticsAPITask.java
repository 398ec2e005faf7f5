/*
 * sendData first checks reachability on the calling thread and then runs the HTTP post on
 * TWXAPICallQueue. Results go back through runCompletionCallback, with null on success and an
 * error message otherwise. Every failure is logged before the callback is given its message.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static-only task class that uploads analytics sessions and views to the platform.
 */
public final class TWXAnalyticsAPITask extends TWXAPITask {

    private TWXAnalyticsAPITask() {
    }

    /**
     * Posts the payload as the "data" parameter. The callback gets null on success, otherwise an
     * error message.
     */
    public static void sendData(final JSONObject data, final Context context, final TWXCallbackCompletion completionCallback) {
        // With no network nothing is queued, but the callback still gets the error, so the caller
        // learns of it.
        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to send analytics data, no network connection");
            runCompletionCallback(completionCallback, "Failed to send analytics data, no network connection");
            return;
        }

        TWXAPICallQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> additionalParameters = new HashMap<>();
                    // The whole JSON payload goes into one form field, next to the common
                    // parameters from apiParameters.
                    additionalParameters.put("data", data.toString());
                    Map<String, String> parameters = apiParameters(context, additionalParameters);

                    String url = apiURLForAction("analytics", context);
                    // Taken before the request is built, so the statistics cover sending the form
                    // and reading the response.
                    long startTime = System.currentTimeMillis();
                    HttpRequest request = HttpRequest.post(url);
                    // Asks for gzip and has the reply decompressed transparently when it is read.
                    request.acceptGzipEncoding().uncompress(true);
                    request.form(parameters);
                    TWXHttpKit.logHTTPRequest(request, parameters);

                    if (request.ok()) {
                        runCompletionCallback(completionCallback, null);
                    } else {
                        TWXLogger.error(request.message());
                        runCompletionCallback(completionCallback, request.message());
                    }

                    TWXHttpKit.logHttpStatistics(request, startTime);
                } catch (Exception e) {
                    TWXLogger.error("Failed to send analytics data", e);
                    runCompletionCallback(completionCallback, "Failed to send analytics data");
                }
            }
        });
    }

}
