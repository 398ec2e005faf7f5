/*
 * Static access point to one Realm database, holding no per-instance state. performStartupTasks
 * must run first and keeps a fixed order: checkSchemaVersion may delete the file when the stored
 * version is newer, migrate then builds the shared configuration and records its version, and
 * resetFlags clears the reload date on every project. Every query opens its Realm through
 * getRealm, which builds the configuration on demand if startup was skipped. Content-item queries
 * for a collection share one sort step that uses the collection's own sort field and direction.
 * The preload methods hand article downloads to TWXDownloadAPITask and cover images to Picasso,
 * but only when the network is reachable, the project allows it and the stored preload mode
 * matches the connection.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

/**
 * Entry point for interacting with the Realm database.
 */
@SuppressWarnings("WeakerAccess")
public final class TWXContentRepository {
    /**
     * Null until migrate first runs; after that every getRealm call and the default Realm
     * configuration use this one object.
     */
    private static RealmConfiguration realmConfiguration;

    /**
     * Only static members are used, so no instances are created.
     */
    private TWXContentRepository() {
    }

    // MARK: ********************* [ App lifecycle ] ********************************************************************

    public static void performStartupTasks(Context context) throws Exception {
        // Order matters: the version check compares against the preferences value before migrate
        // overwrites it with the current schema version.
        TWXContentRepository.checkSchemaVersion(context);
        TWXContentRepository.migrate(context);
        TWXContentRepository.resetFlags(context);
    }

    @SuppressWarnings({"EmptyMethod", "unused", "RedundantSuppression"})
    public static void performShutdownTasks(Context context) {
        // Call when the app is going to exit / terminate
    }

    public static long schemaVersion() {
        // Realm runs TWXContentRepositoryMigration when a file stored at a lower version is opened
        // with this configuration; a stored value above this number makes checkSchemaVersion
        // delete the database instead.
        return 16;
    }

    public static void checkSchemaVersion(Context context) throws Exception {
        long storedSchemaVersion = TWXPreferences.schemaVersion(context);
        long targetSchemaVersion = TWXContentRepository.schemaVersion();

        if (storedSchemaVersion != targetSchemaVersion)
            TWXLogger.info("Stored schema version: " + storedSchemaVersion + ", target schema version: " + targetSchemaVersion);

        // Example: stored 17, target 16 deletes the file; stored 15, target 16 only logs here and
        // leaves the upgrade to the Realm migration.
        if (targetSchemaVersion < storedSchemaVersion) {
            // The database is currently at a version higher than our target schema
            // version; this indicates we just downgraded the app.
            TWXLogger.warn("Detected downgrade of the database, clearing the database content");
            // The file is removed before migrate builds its configuration, so the next open
            // creates an empty database at the target version.
            TWXContentRepository.deleteFromDisk(context);
        }
    }

    /**
     * Builds the configuration, installs it as Realm's default and records its schema version in
     * preferences so the next checkSchemaVersion sees the current value.
     */
    private static void migrate(Context context) {
        // The configuration is built once per process; later calls only reinstall it as the
        // default and rewrite the stored version.
        if (realmConfiguration == null) {
            // Instantiate the migration class
            TWXContentRepositoryMigration migration = new TWXContentRepositoryMigration();
            // The migration receives the context before Realm can run it.
            migration.setContext(context);

            // Define the configuration
            realmConfiguration = new RealmConfiguration.Builder(context)
                    .schemaVersion(TWXContentRepository.schemaVersion())
                    .migration(migration)
                    .build();
        }

        // Override the configuration
        Realm.setDefaultConfiguration(realmConfiguration);

        // Update the schemaVersion in the defaults
        TWXPreferences.setSchemaVersion(realmConfiguration.getSchemaVersion(), context);
    }

    /**
     * Sets nextFullReload to null on every project at startup.
     */
    private static void resetFlags(Context context) {
        RealmResults<TWXProject> projects = TWXContentRepository.allProjects(context);
        for (TWXProject project : projects)
            try {
                // Objects that are no longer valid are skipped, and any exception is swallowed so
                // one failing project neither stops the loop nor fails startup.
                if (project.isValid())
                    project.setNextFullReload(null, context);
            } catch (Exception ignored) {
            }
    }

    // MARK: ********************* [ Realm context ] ********************************************************************

    public static Realm getRealm(Context context) {
        // Builds the configuration lazily, so queries still work when performStartupTasks has not
        // run.
        if (realmConfiguration == null)
            TWXContentRepository.migrate(context);

        return Realm.getInstance(realmConfiguration);
    }

    @SuppressWarnings("WeakerAccess")
    public static void deleteFromDisk(Context context) throws Exception {
        TWXLogger.info("Deleting Realm database from the file system");
        // Built with no schema version or migration; it names no file, so it points at the same
        // default file that the configuration built in migrate uses.
        RealmConfiguration config = new RealmConfiguration.Builder(context).build();
        Realm.deleteRealm(config);
    }

    // MARK: ********************* [ Realm data retrieval ] *************************************************************

    public static TWXCollection rootCollectionForProjectId(String projectId, Context context) {
        // findFirst returns null when the project has no collection flagged as root.
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXCollection.class).
                equalTo("isRoot", true).
                equalTo("projectId", projectId).
                findFirst();
    }

    public static RealmResults<TWXCollection> allCollectionsForProjectId(String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXCollection.class).
                equalTo("projectId", projectId).
                findAll();
    }

    public static RealmResults<TWXCustomFont> allCustomFontsForProjectId(String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXCustomFont.class).
                equalTo("projectId", projectId).
                findAll();
    }

    /**
     * Sorted by sortName, with name breaking ties between equal sort names.
     */
    public static RealmResults<TWXProject> allProjects(Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXProject.class).
                findAllSorted("sortName", Sort.ASCENDING, "name", Sort.ASCENDING);
    }

    public static RealmResults<TWXProject> allProjects(String filter, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXProject.class).
                equalTo("filter", filter).
                findAllSorted("sortName", Sort.ASCENDING, "name", Sort.ASCENDING);
    }

    /**
     * Only items that use disk space, with the one visited longest ago first.
     */
    public static RealmResults<TWXContentItem> leastVisitedContentItems(Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXContentItem.class).
                greaterThan("diskUsage", 0).
                findAllSorted("lastVisit", Sort.ASCENDING);
    }

    public static TWXProject projectById(String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXProject.class).equalTo("id", projectId).findFirst();
    }

    public static TWXCollection collectionById(String collectionId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXCollection.class).equalTo("id", collectionId).findFirst();
    }

    @SuppressWarnings("WeakerAccess")
    public static RealmResults<TWXContentItem> allContentItemsForCollectionId(String collectionId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);

        RealmResults<TWXContentItem> items = realm.where(TWXContentItem.class).
                equalTo("collectionId", collectionId).
                findAll();

        return TWXContentRepository.sortContentItemsWithCollection(items, collectionId, context);
    }

    @SuppressWarnings("WeakerAccess")
    public static RealmResults<TWXContentItem> allBrowseContentItemsForCollectionId(String collectionId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);

        RealmResults<TWXContentItem> items =  realm.where(TWXContentItem.class).
                equalTo("collectionId", collectionId).
                equalTo("showInBrowse", true).
                findAll();

        return TWXContentRepository.sortContentItemsWithCollection(items, collectionId, context);
    }

    @SuppressWarnings("WeakerAccess")
    public static RealmResults<TWXContentItem> allDetailContentItemsForCollectionId(String collectionId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);

        RealmResults<TWXContentItem> items =  realm.where(TWXContentItem.class).
                equalTo("collectionId", collectionId).
                equalTo("showInDetail", true).
                findAll();

        return TWXContentRepository.sortContentItemsWithCollection(items, collectionId, context);
    }

    @SuppressWarnings("WeakerAccess")
    public static RealmResults<TWXContentItem> allTocContentItemsForCollectionId(String collectionId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);

        // A TOC entry must be flagged for both the detail view and the TOC.
        RealmResults<TWXContentItem> items =  realm.where(TWXContentItem.class).
                equalTo("collectionId", collectionId).
                equalTo("showInDetail", true).
                equalTo("showInToc", true).
                findAll();

        return TWXContentRepository.sortContentItemsWithCollection(items, collectionId, context);
    }

    /**
     * Returns the results unchanged when they are null or empty, or when the collection cannot be
     * found, so callers then get the order findAll produced.
     */
    private static RealmResults<TWXContentItem> sortContentItemsWithCollection(RealmResults<TWXContentItem> items, String collectionId, Context context) {
        if ((items != null) && (items.size() > 0)) {
            TWXCollection collection = TWXContentRepository.collectionById(collectionId, context);
            // sort returns new results; the reassignment is what makes the caller see the sorted
            // order.
            if (collection != null) {
                // Secondary sort on creation date keeps the order stable for equal sort values
                items = items.sort(collection.sortField(), collection.sortDirection(), "createdOn", Sort.ASCENDING);
            }
        }

        return items;
    }

    public static RealmResults<TWXDuration> allDurationsForProjectId(String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        // Durations are returned shortest first.
        RealmResults<TWXDuration> items = realm.where(TWXDuration.class).equalTo("projectId", projectId).findAll();
        if (items != null)
            items = items.sort("duration", Sort.ASCENDING);

        return items;
    }

    public static String fontsPath(Context context) {
        return TWXFileKit.cachesPath("AllalinCustomFonts", context);
    }

    public static String localPath(Context context) {
        return TWXFileKit.cachesPath("AllalinContentRepository", context);
    }

    public static String cachePath(Context context) {
        return TWXFileKit.cachesPath("AllalinCache", context);
    }

    public static void updateLastVisitDateForContentItemId(String contentItemId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        // The write happens inside the transaction; when no item matches, an empty transaction is
        // committed.
        realm.beginTransaction();

        TWXContentItem contentItem = contentItemById(contentItemId, context);
        if (contentItem != null)
            contentItem.setLastVisit(new Date());

        realm.commitTransaction();
    }

    public static void preloadProjectId(String projectId, Context context) {
        // Without a network connection nothing is preloaded.
        if (TWXHttpKit.isReachable(context)) {
            TWXProject project = TWXContentRepository.projectById(projectId, context);
            if (project != null) {
                // The project's own flag overrides the user's preload preference.
                if (!project.getAllowArticlePreloading()) {
                    TWXLogger.debug("Preloading disabled on the application level");
                    return;
                }

                RealmResults<TWXCollection> collections = TWXContentRepository.allCollectionsForProjectId(projectId, context);

                if ((collections == null) || (collections.size() == 0))
                    return;

                String articlePreloadMode = TWXPreferences.articlePreloadMode(context);
                TWXLogger.debug("Preload mode: " + articlePreloadMode);

                // && binds tighter than ||, so this reads: a mode ending in the WiFi constant
                // while on WiFi, or the Always mode.
                if (articlePreloadMode.endsWith(TWXAppConstants.kPreferencePreloadModeWiFi) && TWXHttpKit.isReachableViaWiFi(context) ||
                        articlePreloadMode.equals(TWXAppConstants.kPreferencePreloadModeAlways)) {
                    // Every collection of the project is processed, each sorted the same way as
                    // its item list.
                    for (TWXCollection collection : collections) {
                        RealmResults<TWXContentItem> items = TWXContentRepository.allContentItemsForCollectionId(collection.getId(), context);
                        if ((items == null) || (items.size() == 0))
                            continue;

                        TWXLogger.info("Preloading collection: " + collection.getId());

                        for (TWXContentItem item : items) {
                            // Preload the article content
                            if (item.isHasContent())
                                TWXDownloadAPITask.reloadContentItem(item.getId(), true, context.getApplicationContext());

                            // Preload the image
                            String coverImageURL = item.getCoverImageUrl();
                            TWXLogger.debug("Preloading: " + coverImageURL);
                            // Each item's cover image is fetched into Picasso's cache even when
                            // the item has no article content.
                            Picasso.with(context).load(coverImageURL).fetch();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rules as preloadProjectId but for a single collection; the items are loaded first so an
     * empty collection returns before the collection and project are read.
     */
    public static void preloadCollectionId(String collectionId, Context context) {
        if (TWXHttpKit.isReachable(context)) {
            RealmResults<TWXContentItem> items = TWXContentRepository.allContentItemsForCollectionId(collectionId, context);

            if ((items == null) || (items.size() == 0))
                return;

            // The project is reached through the collection's link, so a collection without a
            // project skips preloading.
            TWXCollection collection = TWXContentRepository.collectionById(collectionId, context);
            if (collection != null) {
                TWXProject project = collection.getProject();
                if (project != null) {
                    if (!project.getAllowArticlePreloading()) {
                        TWXLogger.debug("Preloading disabled on the application level");
                        return;
                    }

                    String articlePreloadMode = TWXPreferences.articlePreloadMode(context);
                    TWXLogger.debug("Preload mode: " + articlePreloadMode);

                    // An explicit None mode skips preloading before the WiFi and Always checks
                    // run.
                    if (!articlePreloadMode.equals(TWXAppConstants.kPreferencePreloadModeNone)) {
                        if (articlePreloadMode.endsWith(TWXAppConstants.kPreferencePreloadModeWiFi) && TWXHttpKit.isReachableViaWiFi(context) ||
                                articlePreloadMode.equals(TWXAppConstants.kPreferencePreloadModeAlways)) {

                            TWXLogger.info("Preloading collection: " + collection.getId());

                            for (int i = 0; i < items.size(); i++) {
                                TWXContentItem item = items.get(i);

                                // Preload the article content
                                if (item.isHasContent())
                                    TWXDownloadAPITask.reloadContentItem(item.getId(), true, context.getApplicationContext());

                                // Preload the image
                                String coverImageURL = item.getCoverImageUrl();
                                TWXLogger.debug("Preloading: " + coverImageURL);
                                Picasso.with(context).load(coverImageURL).fetch();
                            } // for items
                        } // Wifi
                    } // None
                } // Project
            } // Collection
        } // Reachable
    } // Function

    /**
     * The group keeps the projectId condition on both alternatives, so this matches (id OR name)
     * only within the given project.
     */
    public static TWXCollection collectionByNameOrId(String collectionNameOrId, String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXCollection.class).
                equalTo("projectId", projectId).
                beginGroup().
                equalTo("id", collectionNameOrId).
                or().
                equalTo("name", collectionNameOrId).
                endGroup().
                findFirst();
    }

    @SuppressWarnings("WeakerAccess")
    public static TWXContentItem contentItemById(String contentItemId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXContentItem.class).
                equalTo("id", contentItemId).
                findFirst();
    }

    /**
     * Same grouping as collectionByNameOrId: the project filter applies whether the match is on id
     * or on name.
     */
    public static TWXContentItem contentItemByNameOrId(String contentItemIdOrName, String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXContentItem.class).
                equalTo("projectId", projectId).
                beginGroup().
                equalTo("id", contentItemIdOrName).
                or().
                equalTo("name", contentItemIdOrName).
                endGroup().
                findFirst();
    }

    /**
     * Both the name and the project must match.
     */
    public static TWXContentTemplate contentTemplateByName(String contentTemplateName, String projectId, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXContentTemplate.class).
                equalTo("name", contentTemplateName).
                equalTo("projectId", projectId).
                findFirst();
    }

    /**
     * Clears nextFullReload on every project in a fresh query with no sort, without the validity
     * check or exception guard used in resetFlags.
     */
    public static void forceFullRefresh(Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        for (TWXProject project : realm.where(TWXProject.class).findAll()) {
            project.setNextFullReload(null, context);
        }
    }
}
