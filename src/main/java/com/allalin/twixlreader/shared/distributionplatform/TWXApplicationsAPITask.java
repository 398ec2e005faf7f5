/*
 * Fetches the list of projects available to the logged-in user for a given filter and mirrors it
 * into the Realm store. reloadProjects checks for a user and for network access, then queues a
 * runnable that posts the request. That runnable upserts each returned project with a fresh
 * session id and deletes stored projects for the same filter that this response did not include.
 * The completion callback gets null on success or an error message otherwise.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements TDP API: applications (get list of applications)
 */
public final class TWXApplicationsAPITask extends TWXAPITask {

    /**
     * Private so the task is used only through its static entry point.
     */
    private TWXApplicationsAPITask() {
    }

    /**
     * Get list of available projects
     *
     * @param filter             filter to apply
     * @param context            context
     * @param completionCallback completion callback
     */
    public static void reloadProjects(final String filter, final Context context, final TWXCallbackCompletion completionCallback) {
        TWXLogger.info("Loading projects: " + filter);
        // Without a logged-in user, the app goes to the login screen and the completion callback
        // is not run in this branch.
        if (TWXUserSession.user == null) {
            TWXNavigator.navigateToLogin(context);
        } else if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to load projects, no network connection");
            runCompletionCallback(completionCallback, "Failed to load projects, no network connection");
        } else {
            // post request
            TWXAPICallQueue.execute(new Runnable() {
                @Override
                public void run() {
                    // URL and parameters are built on the queue thread, reading the user from the
                    // session at that moment.
                    final String url = apiURLForAction("applications", context);

                    Map<String, String> additionalParameters = new HashMap<>();
                    additionalParameters.put("username", TWXUserSession.user.getUsername());
                    additionalParameters.put("filter", filter);
                    // The username and filter are added on top of the common API parameters.
                    Map<String, String> parameters = apiParameters(context, additionalParameters);

                    // Fresh id per call, written into each returned project so the cleanup below
                    // can tell them apart from stored ones.
                    final String sessionId = TWXUUID.UUIDString();
                    // Start time, passed to logHttpStatistics after the response is handled.
                    long start = System.currentTimeMillis();

                    try {
                        HttpRequest request = HttpRequest.post(url);
                        request.acceptGzipEncoding().uncompress(true);
                        request.form(parameters);
                        TWXHttpKit.logHTTPRequest(request, parameters);

                        // Only status 200 is parsed; any other status logs the message and body
                        // and passes the message to the callback.
                        if (request.ok()) {
                            Realm realm = TWXContentRepository.getRealm(context);
                            realm.beginTransaction();
                            // handle response
                            try {
                                JSONArray jsonArray = new JSONArray(request.body());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject project = jsonArray.getJSONObject(i);
                                    // calculate sort name
                                    project.put("sortName", project.getString("name").toLowerCase());
                                    project.put("sessionId", sessionId);
                                    // populate & persist
                                    realm.createOrUpdateObjectFromJson(TWXProject.class, project);
                                }
                                // clean old projects
                                RealmResults<TWXProject> oldProjects = realm.where(TWXProject.class).notEqualTo("sessionId", sessionId).equalTo("filter", filter).findAll();
                                if (oldProjects.size() > 0) {
                                    for (int i = 0; i < oldProjects.size(); i++) {
                                        TWXProject oldProject = oldProjects.get(i);
                                        oldProject.deleteFromRealm();
                                    }
                                }
                                realm.commitTransaction();
                                // completion
                                runCompletionCallback(completionCallback, null);
                            } catch (Exception ex) {
                                TWXLogger.error("Failed to load projects", ex);
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                runCompletionCallback(completionCallback, "Failed to load projects");
                            }
                        } else {
                            TWXLogger.error(request.message() + request.body());
                            runCompletionCallback(completionCallback, request.message());
                        }
                        // Logged after both the 200 and non-200 branches, including when parsing
                        // failed.
                        TWXHttpKit.logHttpStatistics(request, start);
                    } catch (Exception ex) {
                        // The connection failed or timed out; nothing was written.
                        TWXLogger.error("Failed to load projects", ex);
                        runCompletionCallback(completionCallback, "Failed to load projects");
                    }
                }
            });
        }
    }

}
