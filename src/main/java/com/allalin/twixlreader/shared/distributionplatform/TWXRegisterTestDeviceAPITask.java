/*
 * Registers a device as a test device for a project. It posts the standard API parameters to the
 * login action, with the project and device ids appended. The call runs on the API call queue
 * after a reachability check and reports through the callback, where null means success.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.Map;

import org.json.JSONObject;

public final class TWXRegisterTestDeviceAPITask extends TWXAPITask {

    private TWXRegisterTestDeviceAPITask() {
    }

    public static void registerTestDeviceForProject(final String projectId, final String deviceId, final Context context, final TWXCallbackCompletion completionCallback) {
        TWXLogger.info("Registering Test Device: " + deviceId + " project: " + projectId);

        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to register test device, no network connection");
            runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));
            return;
        }

        TWXAPICallQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> parameters = apiParameters(context);

                    // For example, project P and device D post to the ".../login/P/D" action.
                    String url = apiURLForAction("login/" + projectId + "/" + deviceId, context);
                    long startTime = System.currentTimeMillis();
                    HttpRequest request = HttpRequest.post(url);
                    request.acceptGzipEncoding().uncompress(true);
                    request.form(parameters);
                    TWXHttpKit.logHTTPRequest(request, parameters);

                    if (request.ok()) {

                        JSONObject jObject = new JSONObject(request.body());

                        // Only a "result" of exactly "OK" counts as success. A missing key or any
                        // other value is reported with a translated error.
                        if (jObject.has("result") && "OK".equals(jObject.getString("result"))) {
                            runCompletionCallback(completionCallback, null);
                        } else {
                            runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_response_no_api_key));
                        }
                    } else {
                        TWXLogger.error(request.message());
                        runCompletionCallback(completionCallback, request.message());
                    }

                    TWXHttpKit.logHttpStatistics(request, startTime);
                } catch (Exception e) {
                    TWXLogger.error("Failed to register test device: " + deviceId, e);
                    runCompletionCallback(completionCallback, "Failed to register test device");
                }
            }
        });
    }

}
