/*
 * Reloads one project from the distribution platform's application endpoint and mirrors the
 * response into the Realm store. reloadProject first saves each stored collection's open mode. It
 * then builds the form parameters on the calling thread and queues a runnable that posts them with
 * the stored etag. On a 200 reply, each object in the response is upserted inside one write
 * transaction, tagged with a fresh session id, and linked to objects parsed earlier through id
 * maps. deleteObjectsOfType then removes the project's stored objects that did not get that id. A
 * 304 reply leaves the store as it is, and every path ends by running the completion callback.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.apprater.TWXAppRater;
import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTimerKit;
import com.allalin.twixlreader.shared.model.TWXCellStyle;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXContentTemplate;
import com.allalin.twixlreader.shared.model.TWXCustomFont;
import com.allalin.twixlreader.shared.model.TWXDuration;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements TDP API: application (get single application information)
 */
@SuppressWarnings("WeakerAccess")
public final class TWXApplicationAPITask extends TWXAPITask {

    /**
     * Private so the task is used only through its static entry point.
     */
    private TWXApplicationAPITask() {
    }

    /**
     * Download or reload entire project
     *
     * @param projectId          project id
     * @param context            context
     * @param completionCallback completion callback
     */
    public static void reloadProject(final String projectId, final Context context, final TWXCallbackCompletion completionCallback) {
        // Read on the calling thread, and null when the project is not stored yet; in that case
        // neither an entitlement token nor an etag is sent.
        final TWXProject project = TWXContentRepository.projectById(projectId, context);

        // remember how each collection was opened before reloading
        Realm realm = TWXContentRepository.getRealm(context);

        // Realm writes need a write transaction; this one is committed before any network work, so
        // the saved open mode stays even if the reload fails or never starts.
        realm.beginTransaction();

        RealmResults<TWXCollection> existingCollections = TWXContentRepository.allCollectionsForProjectId(projectId, context);
        for (int i = 0; i < existingCollections.size(); i++) {
            TWXCollection collection = existingCollections.get(i);
            // Copies the current open mode into the previous slot for every stored collection of
            // the project before the server data is applied.
            collection.setPreviousOpenCollectionAs(collection.getOpenCollectionAs());
        }

        realm.commitTransaction();

        // do the call
        final Map<String, String> parameters = apiParameters(context);
        if (project != null) {
            // The stored token is sent only when a project record exists.
            parameters.put("entitlement_token", project.getEntitlementToken());
        }

        // create session id in order to determine which objects to delete
        final String sessionId = TWXUUID.UUIDString();

        TWXLogger.info("Reload project: " + projectId + " (session " + sessionId + ")");

        // When the network is unreachable, no request is queued and the callback gets the error
        // right away; the open-mode copy made above still stays.
        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to load project: " + projectId + ", no network connection");
            runCompletionCallback(completionCallback, "Failed to load project: " + projectId + ", no network connection");
        } else {

            // get list of installed fonts
            RealmResults<TWXCustomFont> downloadedFonts = TWXContentRepository.allCustomFontsForProjectId(projectId, context);
            // Only fonts with a checksum whose file is already downloaded are reported, e.g. two
            // such fonts give "c1,c2" and none gives an empty string.
            ArrayList<String> fontChecksums = new ArrayList<>();
            if (downloadedFonts.size() > 0) {
                for (int i = 0; i < downloadedFonts.size(); i++) {
                    TWXCustomFont cf = downloadedFonts.get(i);
                    if (cf.getChecksum() != null && cf.isDownloaded(context)) {
                        fontChecksums.add(cf.getChecksum());
                    }
                }
            }
            parameters.put("installed_fonts", TextUtils.join(",", fontChecksums));

            // The action URL gets the project id as its last path segment.
            final String url = apiURLForAction("application", context) + "/" + projectId;

            // An empty etag means no If-None-Match header is sent, so the server returns the full
            // project.
            final String etag = project == null ? "" : project.getEtag();

            // post request
            TWXAPICallQueue.execute(new Runnable() {
                // Realm instances and objects are bound to the thread that obtained them, so run
                // gets its own realm instead of using the one from reloadProject.
                @Override
                public void run() {
                    // actually download stuff from server
                    Realm realm = TWXContentRepository.getRealm(context);
                    // Everything below runs on the queue thread; the callbacks are posted to the
                    // main thread.
                    try {
                        // Start time, passed to logHttpStatistics once a response has been
                        // handled.
                        long start = System.currentTimeMillis();

                        // do the call
                        HttpRequest request = HttpRequest.post(url);
                        // Asks for gzip and lets the library decompress, so body() returns plain
                        // JSON text.
                        request.acceptGzipEncoding().uncompress(true);

                        // handle etag
                        if (!TextUtils.isEmpty(etag)) {
                            TWXLogger.info("Using project etag: " + etag);
                            // With a matching etag the server can answer 304, handled by the
                            // notModified branch below.
                            request.header("If-None-Match", etag);
                        }

                        // Sends the parameters as a URL-encoded form body.
                        request.form(parameters);
                        TWXHttpKit.logHTTPRequest(request, parameters);

                        // ok() is true only for status 200; the library sends the request at this
                        // point if it has not been sent yet. 304 and every other status fall
                        // through to the branches below.
                        if (request.ok()) {
                            // handle response
                            realm.beginTransaction();
                            // The timer is restarted after parsing, so JSON parsing and the store
                            // work are timed separately.
                            TWXTimerKit.startTimer();

                            // initialize json
                            JSONObject jObject = new JSONObject(request.body());

                            TWXTimerKit.printElapsed("JSON parsing from TDP", context);
                            TWXTimerKit.startTimer();

                            // storage maps
                            Map<String, TWXCustomFont> customFonts = new HashMap<>();
                            // The maps key each upserted object by id so later sections can link
                            // to it. This is why the order matters: fonts come before the project
                            // and cell styles, collection styles before collections, and
                            // collections and cell styles before items.
                            Map<String, TWXCellStyle> cellStyles = new HashMap<>();
                            Map<String, TWXCollectionStyle> collectionStyles = new HashMap<>();
                            Map<String, TWXCollection> collections = new HashMap<>();
                            Map<String, TWXContentTemplate> templates = new HashMap<>();

                            // Re-read on this thread; all objects below link to this project
                            // unless the response has a "project" key, which replaces it.
                            TWXProject project = TWXContentRepository.projectById(projectId, context);

                            // process fonts
                            if (jObject.has("fonts")) {
                                TWXLogger.debug("Processing fonts");
                                JSONArray arr = jObject.getJSONArray("fonts");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject font = arr.getJSONObject(i);
                                        // populate & persist
                                        TWXCustomFont customFontObj = realm.createOrUpdateObjectFromJson(TWXCustomFont.class, font);
                                        customFontObj.setProject(project);
                                        // The session id marks the font as seen in this reload.
                                        customFontObj.setSessionId(sessionId);
                                        customFontObj.persistFont(context);
                                        // save id for later
                                        customFonts.put(customFontObj.getId(), customFontObj);
                                    }
                                }
                            }

                            // process project
                            if (jObject.has("project")) {
                                TWXLogger.debug("Processing project");
                                // Upserts the project by its key from the JSON; fields missing
                                // from the JSON keep their stored values.
                                project = realm.createOrUpdateObjectFromJson(TWXProject.class, jObject.getJSONObject("project"));
                                project.setSessionId(sessionId);

                                // link custom fonts
                                if (project.getTitleFontId() != null) {
                                    // An id not found among this response's fonts gives a null
                                    // link.
                                    project.setTitleFont(customFonts.get(project.getTitleFontId()));
                                } else {
                                    // A missing font id clears any font link left from an earlier
                                    // reload.
                                    project.setTitleFont(null);
                                }
                                if (project.getActionsFontId() != null) {
                                    project.setActionsFont(customFonts.get(project.getActionsFontId()));
                                } else {
                                    project.setActionsFont(null);
                                }
                            }

                            // process cell styles
                            if (jObject.has("cellStyles")) {
                                TWXLogger.debug("Processing cell styles");
                                JSONArray arr = jObject.getJSONArray("cellStyles");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject cellStyle = arr.getJSONObject(i);

                                        // populate & persist
                                        TWXCellStyle cellStyleObj = realm.createOrUpdateObjectFromJson(TWXCellStyle.class, cellStyle);
                                        cellStyleObj.setProject(project);
                                        cellStyleObj.setSessionId(sessionId);
                                        // Unlike the project's fonts, a null id here does not
                                        // touch the link the stored style already has.
                                        if (cellStyleObj.getTitleFontId() != null) {
                                            cellStyleObj.setTitleFont(customFonts.get(cellStyleObj.getTitleFontId()));
                                        }
                                        if (cellStyleObj.getSubtitleFontId() != null) {
                                            cellStyleObj.setSubtitleFont(customFonts.get(cellStyleObj.getSubtitleFontId()));
                                        }
                                        // save id for later
                                        cellStyles.put(cellStyleObj.getId(), cellStyleObj);
                                    }
                                }
                            }

                            // process collection styles
                            if (jObject.has("collectionStyles")) {
                                TWXLogger.debug("Processing collection styles");
                                JSONArray arr = jObject.getJSONArray("collectionStyles");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject collectionStyle = arr.getJSONObject(i);

                                        // populate & persist
                                        TWXCollectionStyle collectionStyleObj = realm.createOrUpdateObjectFromJson(TWXCollectionStyle.class, collectionStyle);
                                        collectionStyleObj.setProject(project);
                                        collectionStyleObj.setSessionId(sessionId);
                                        // save id for later
                                        collectionStyles.put(collectionStyleObj.getId(), collectionStyleObj);
                                    }
                                }
                            }

                            // process collection
                            if (jObject.has("collections")) {
                                TWXLogger.debug("Processing collections");
                                JSONArray arr = jObject.getJSONArray("collections");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject collection = arr.getJSONObject(i);
                                        // The array position is written into the JSON before the
                                        // upsert so the server's order is stored, e.g. the third
                                        // collection gets sortOrder 2.
                                        collection.put("sortOrder", i);

                                        // populate & persist
                                        TWXCollection collectionObj = realm.createOrUpdateObjectFromJson(TWXCollection.class, collection);
                                        collectionObj.setProject(project);
                                        collectionObj.setSessionId(sessionId);

                                        // link collection style
                                        collectionObj.setCollectionStyle(collectionStyles.get(collectionObj.getCollectionStyleId()));

                                        // save id for later
                                        collections.put(collectionObj.getId(), collectionObj);
                                    }
                                }
                            }

                            // process templates
                            if (jObject.has("templates")) {
                                TWXLogger.debug("Processing templates");
                                JSONArray arr = jObject.getJSONArray("templates");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject template = arr.getJSONObject(i);

                                        // populate & persist
                                        TWXContentTemplate contentTemplateObj = realm.createOrUpdateObjectFromJson(TWXContentTemplate.class, template);
                                        contentTemplateObj.setProject(project);
                                        contentTemplateObj.setSessionId(sessionId);

                                        // save id for later
                                        templates.put(contentTemplateObj.getId(), contentTemplateObj);
                                    }
                                }
                            }

                            // process content items
                            if (jObject.has("items")) {
                                TWXLogger.debug("Processing content items");
                                JSONArray arr = jObject.getJSONArray("items");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject item = arr.getJSONObject(i);

                                        // populate & persist
                                        TWXContentItem itemObj = realm.createOrUpdateObjectFromJson(TWXContentItem.class, item);
                                        itemObj.setProject(project);
                                        itemObj.setSessionId(sessionId);

                                        // link collection
                                        itemObj.setCollection(collections.get(itemObj.getCollectionId()));

                                        // link style
                                        itemObj.setCellStyle(cellStyles.get(itemObj.getCellStyleId()));

                                        // The target collection is set only when the item names
                                        // one, otherwise the stored link is left as it is.
                                        if (itemObj.getTargetCollectionId() != null) {
                                            itemObj.setTargetCollection(collections.get(itemObj.getTargetCollectionId()));
                                        }
                                    }
                                }
                            }

                            // process durations
                            if (jObject.has("durations")) {
                                TWXLogger.debug("Processing durations");
                                JSONArray arr = jObject.getJSONArray("durations");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject duration = arr.getJSONObject(i);

                                        // populate & persist
                                        TWXDuration durationObj = realm.createOrUpdateObjectFromJson(TWXDuration.class, duration);

                                        // link project
                                        durationObj.setProject(project);
                                        // The session id keeps the duration out of the cleanup
                                        // below.
                                        durationObj.setSessionId(sessionId);
                                    }
                                }
                            }

                            // clean everything that is left
                            TWXLogger.debug("Cleaning up");
                            // Each call removes the project's stored objects whose session id
                            // differs from this reload's. For example, collections A and B stored
                            // earlier and a response containing only A: A now carries the new id,
                            // and B is deleted. Custom fonts and the project are not in this list.
                            deleteObjectsOfType(TWXCellStyle.class, sessionId, projectId, context);
                            deleteObjectsOfType(TWXCollectionStyle.class, sessionId, projectId, context);
                            deleteObjectsOfType(TWXCollection.class, sessionId, projectId, context);
                            deleteObjectsOfType(TWXContentItem.class, sessionId, projectId, context);
                            deleteObjectsOfType(TWXContentTemplate.class, sessionId, projectId, context);
                            deleteObjectsOfType(TWXDuration.class, sessionId, projectId, context);

                            // store entitlement token if present
                            try {
                                // The nested try lets a malformed entitlements block be logged
                                // without cancelling the commit of the content.
                                if (jObject.has("entitlements")) {
                                    JSONObject entitlements = jObject.getJSONObject("entitlements");
                                    if (entitlements.has("token")) {
                                        String token = entitlements.getString("token");
                                        project.setEntitlementToken(token);
                                    }
                                }
                            } catch (Exception ex) {
                                TWXLogger.error(ex);
                            }

                            // get etag
                            List<String> etags = request.headers().get("Etag");
                            // Only the first Etag value is stored; a missing or empty header keeps
                            // the previous etag.
                            if (etags != null && etags.size() > 0) {
                                String receivedEtag = etags.get(0);
                                if (!TextUtils.isEmpty(receivedEtag)) {
                                    TWXLogger.info("Storing project etag: " + receivedEtag);
                                    project.setEtag(receivedEtag);
                                }
                            }

                            // Everything parsed above becomes visible at once, in a single commit.
                            realm.commitTransaction();
                            TWXTimerKit.printElapsed("Application Reload from TDP", context);

                            // configure app rater after the project has been saved
                            TWXAppRater.configureWithProject(project, context);

                            // preload stuff for project we just reloaded
                            TWXContentRepository.preloadProjectId(projectId, context);

                            // completion
                            runCompletionCallback(completionCallback, null);
                        } else if (request.notModified()) {
                            // etag match
                            TWXLogger.info("Got 304 response, just reloading project");
                            // Nothing was written, because a write transaction is only begun in
                            // the 200 branch.
                            runCompletionCallback(completionCallback, null);
                        } else {
                            // http error
                            TWXLogger.error(request.message() + request.body());
                            // The callback gets only the status message; the body goes to the log.
                            runCompletionCallback(completionCallback, request.message());
                        }

                        // Logged for the 200, 304 and error branches, but skipped when an
                        // exception is thrown.
                        TWXHttpKit.logHttpStatistics(request, start);
                    } catch (Exception ex) {
                        // any other error
                        TWXLogger.error("Failed to load app: " + projectId, ex);
                        // The check is needed because the exception can come before
                        // beginTransaction, e.g. from the connection. Cancelling discards every
                        // upsert and delete of this reload, so the store keeps its earlier state.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        runCompletionCallback(completionCallback, "Failed to load project, no network connection");
                    }
                }
            });
        }
    }

    /**
     * Remove objects of type
     *
     * @param realmClass  realm class
     * @param sessionId   current session id
     * @param projectId   current project id
     * @param context     context
     */
    private static void deleteObjectsOfType(Class realmClass, String sessionId, String projectId, Context context) {
        // Runs while reloadProject's write transaction is open, which Realm requires for
        // deleteFromRealm.
        TWXLogger.debug("Delete objects of type:" + realmClass.toString());
        Realm realm = TWXContentRepository.getRealm(context);
        // Matches the project's objects from other sessions, e.g. with session s2 an object tagged
        // s1 is selected and one tagged s2 is kept.
        RealmResults<RealmObject> objects = realm.where(realmClass).notEqualTo("sessionId", sessionId).equalTo("projectId", projectId).findAll();
        if (objects.size() > 0) {
            for (RealmObject obj : objects) {
                obj.deleteFromRealm();
            }
        }
    }

}
