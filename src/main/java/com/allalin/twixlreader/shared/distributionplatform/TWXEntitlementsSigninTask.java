/*
 * Signs the device in to a project's entitlements service and stores the returned token on the
 * project. The call runs on the API call queue after a reachability check. Its form combines fixed
 * app and device fields with every query parameter of the given URI. The result goes to the
 * completion callback: null on success, an error text otherwise.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class TWXEntitlementsSigninTask extends TWXAPITask {

    private TWXEntitlementsSigninTask() {
    }

    /**
     * When offline, the call fails at once through the callback, before anything is queued.
     */
    public static void signin(final String projectId, final Uri uri, final Context context, final TWXCallbackCompletion completionCallback) {
        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to send history data, no network connection");
            runCompletionCallback(completionCallback, "No network connection");
        } else {
            TWXAPICallQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("do", "signin");
                        parameters.put("app_id", TWXReaderSettings.appIdentifier(context));
                        parameters.put("udid", TWXDeviceKit.getUUID(context));
                        parameters.put("device_model", TWXDeviceKit.twxDeviceModel());
                        parameters.put("app_version", TWXReaderSettings.appVersion(context));

                        // Query parameters are copied after the fixed fields, so a query key such
                        // as "app_id" replaces the value set above. A key that appears more than
                        // once contributes only its first value.
                        Set<String> queryStringKeys = uri.getQueryParameterNames();
                        for (String key : queryStringKeys) {
                            String value = uri.getQueryParameter(key);
                            parameters.put(key, value);
                        }

                        TWXProject project = TWXContentRepository.projectById(projectId, context);
                        // The endpoint comes from the project's entitlements settings rather than
                        // from apiURLForAction.
                        String url = TWXEntitlementsUtil.urlForAction(project, "signin", context);
                        long startTime = System.currentTimeMillis();

                        HttpRequest request = HttpRequest.post(url);
                        request.acceptGzipEncoding().uncompress(true);
                        request.form(parameters);
                        TWXHttpKit.logHTTPRequest(request, parameters);

                        // Server-error responses are parsed as well as successes, so an error text
                        // in a 5xx body reaches the callback. A body that is not JSON throws and
                        // ends in the catch.
                        if (request.ok()||request.serverError()) {
                            JSONObject jObject = new JSONObject(request.body());
                            // A non-empty token takes precedence over any error field. A response
                            // with neither key non-empty is reported as "Token is missing".
                            if (jObject.has("token") && !TextUtils.isEmpty(jObject.getString("token"))) {
                                String token = jObject.getString("token");
                                project.setEntitlementToken(token, context);
                                runCompletionCallback(completionCallback, null);
                            } else if (jObject.has("error") && !TextUtils.isEmpty(jObject.getString("error"))) {
                                String error = jObject.getString("error");
                                runCompletionCallback(completionCallback, error);
                            } else {
                                runCompletionCallback(completionCallback, "Token is missing");
                            }
                        } else {
                            TWXLogger.error(request.message());
                            runCompletionCallback(completionCallback, request.message());
                        }

                        TWXHttpKit.logHttpStatistics(request, startTime);

                    } catch (Exception e) {
                        TWXLogger.error("Failed to sign in", e);
                        runCompletionCallback(completionCallback, "Failed to sign in");
                    }
                }
            });
        }
    }

}
