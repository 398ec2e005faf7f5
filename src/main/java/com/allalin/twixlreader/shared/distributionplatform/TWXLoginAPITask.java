/*
 * Logs a user in to the platform API and keeps the session details in TWXUserSession's static
 * fields. After a reachability check the session is reset. The username and password are then
 * added to the standard API parameters and posted to the login action on the API call queue. The
 * callback receives null on success or an error text otherwise.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TWXLoginAPITask extends TWXAPITask {

    private TWXLoginAPITask() {
    }

    public static void loginWithUser(final TWXUser user, final Context context, final TWXCallbackCompletion completionCallback) {
        TWXLogger.info("Login as: " + user.getUsername());

        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to login, no network connection");
            runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));
            return;
        }

        // The reset runs before the request is queued, so whatever it clears stays cleared if the
        // login then fails.
        TWXUserSession.reset(context);

        TWXAPICallQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> additionalParameters = new HashMap<>();
                    additionalParameters.put("username", user.getUsername());
                    additionalParameters.put("password", user.getPassword());

                    Map<String, String> parameters = apiParameters(context, additionalParameters);

                    String url = apiURLForAction("login", context);
                    long startTime = System.currentTimeMillis();
                    HttpRequest request = HttpRequest.post(url);
                    request.acceptGzipEncoding().uncompress(true);
                    request.form(parameters);
                    TWXHttpKit.logHTTPRequest(request, parameters);

                    if (request.ok()) {
                        JSONObject jObject = new JSONObject(request.body());

                        // Success requires an admin_api_key. The fullname and user_type fields
                        // must then also be present, or getString or getInt throws and the catch
                        // reports a failure.
                        if (jObject.has("admin_api_key") && jObject.getString("admin_api_key") != null) {
                            TWXUserSession.user = user;
                            TWXUserSession.fullName = jObject.getString("fullname");
                            TWXUserSession.adminApiKey = jObject.getString("admin_api_key");
                            TWXUserSession.userType = jObject.getInt("user_type");

                            // The session fields are set before the callback runs, so the callback
                            // can read them.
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
                    TWXLogger.error("Failed to login as: " + user.getUsername(), e);
                    runCompletionCallback(completionCallback, "Failed to login as: " + user.getUsername());
                }
            }
        });
    }

}
