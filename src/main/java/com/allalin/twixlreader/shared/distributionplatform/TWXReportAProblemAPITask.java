/*
 * Sends a user's problem report, with the app log attached, to the platform's report-a-problem
 * action. On the API call queue it picks a support address from the project when one is set, and
 * otherwise uses a default. It then builds the email fields and subject and merges them into the
 * standard API parameters. The callback receives null on success, the server's "error" value, or a
 * failure text.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TWXReportAProblemAPITask extends TWXAPITask {

    private TWXReportAProblemAPITask() {
    }

    public static void reportAProblem(final String email, final String text, final String projectId, final Context context, final TWXCallbackCompletion completionCallback) {
        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to report a problem, no network connection");
            runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));
            return;
        }

        TWXAPICallQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TWXProject project = null;

                    // A null or empty project id skips the lookup, leaving the project null and
                    // the support address unset.
                    if (!TextUtils.isEmpty(projectId)) {
                        project = TWXContentRepository.projectById(projectId, context);
                    }

                    String supportEmail = null;
                    if (project != null) {
                        supportEmail = project.getSupportEmail();
                    }

                    // When no project address is available, the fixed default address is used.
                    if (TextUtils.isEmpty(supportEmail)) {
                        supportEmail = "support@app.example";
                    }

                    String subject = TWXTranslationKit.translate(context, R.string.report_a_problem_email_subject);

                    Map<String, String> additionalParameters = new HashMap<>();
                    additionalParameters.put("support_email", supportEmail);
                    // The user's email and text, and the log text, go through
                    // TWXString.safeEmptyString before being added to the form.
                    additionalParameters.put("email", TWXString.safeEmptyString(email));
                    additionalParameters.put("report_text", TWXString.safeEmptyString(text));
                    additionalParameters.put("log", TWXString.safeEmptyString(TWXLogger.getLogText()));
                    // The subject is the translated text prefixed with the bracketed full app
                    // name. For example, app name "Reader" and subject "Problem" give "[Reader]
                    // Problem".
                    additionalParameters.put("subject", "[" + TWXReaderSettings.fullAppName(context) + "] " + subject);

                    Map<String, String> parameters = apiParameters(context, additionalParameters);

                    String url = apiURLForAction("report-a-problem", context);
                    long startTime = System.currentTimeMillis();
                    HttpRequest request = HttpRequest.post(url);
                    request.acceptGzipEncoding().uncompress(true);
                    request.form(parameters);
                    TWXHttpKit.logHTTPRequest(request, parameters);

                    if (request.ok()) {
                        JSONObject jObject = new JSONObject(request.body());

                        // The presence of an "error" key is enough to report a failure, even when
                        // its value is empty.
                        if (jObject.has("error")) {
                            runCompletionCallback(completionCallback, jObject.getString("error"));
                        } else {
                            runCompletionCallback(completionCallback, null);
                        }
                    } else {
                        TWXLogger.error(request.message());
                        runCompletionCallback(completionCallback, request.message());
                    }

                    TWXHttpKit.logHttpStatistics(request, startTime);
                } catch (Exception e) {
                    // Any exception, including a body that is not JSON, is reported with a fixed
                    // message rather than the exception text.
                    TWXLogger.error("Failed to report a problem", e);
                    runCompletionCallback(completionCallback, "Failed to report a problem");
                }
            }
        });
    }

}
