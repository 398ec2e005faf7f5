/*
 * Realm migration that brings an older stored schema to the current model by adding and removing
 * single fields. Each step is guarded by hasField and none branches on oldVersion, so every step
 * runs whenever Realm calls migrate, and running it again on an already current schema changes
 * nothing. Removed fields lose their stored values, and no data is copied between fields.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class TWXContentRepositoryMigration implements RealmMigration {
    /**
     * Set by TWXContentRepository.migrate before the configuration is built.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Realm only calls this when the stored version is lower, so the log shows the jump, for
        // example from 15 to 16.
        if (oldVersion != newVersion)
            TWXLogger.info("Migrating DB from version " + oldVersion + " to " + newVersion);

        // Get the schemas for each class
        RealmObjectSchema collectionStyleSchema = schema.get("TWXCollectionStyle");
        // These class schemas must exist, because the steps below use them without a null check.
        RealmObjectSchema projectSchema = schema.get("TWXProject");
        RealmObjectSchema collectionSchema = schema.get("TWXCollection");
        RealmObjectSchema contentItemSchema = schema.get("TWXContentItem");
        RealmObjectSchema cellStyleSchema = schema.get("TWXCellStyle");

        if (!projectSchema.hasField("mode"))
            projectSchema.addField("mode", String.class);

        if (!projectSchema.hasField("etag"))
            projectSchema.addField("etag", String.class);

        // Removing a field drops its values in every stored content item.
        if (contentItemSchema.hasField("isDownloading"))
            contentItemSchema.removeField("isDownloading");

        if (!projectSchema.hasField("googleAnalyticsKeyAndroid"))
            projectSchema.addField("googleAnalyticsKeyAndroid", String.class);

        // nextFullReload is kept on projects; the collection copy removed just below is dropped
        // without moving its values.
        if (!projectSchema.hasField("nextFullReload"))
            projectSchema.addField("nextFullReload", Date.class);

        if (collectionSchema.hasField("nextFullReload"))
            collectionSchema.removeField("nextFullReload");

        if (!projectSchema.hasField("promptForAppStoreRating"))
            projectSchema.addField("promptForAppStoreRating", Boolean.TYPE);

        if (!projectSchema.hasField("entitlementsUrl"))
            projectSchema.addField("entitlementsUrl", String.class);

        if (!projectSchema.hasField("entitlementsUrlStyle"))
            projectSchema.addField("entitlementsUrlStyle", String.class);

        if (!projectSchema.hasField("entitlementsRequired"))
            projectSchema.addField("entitlementsRequired", Boolean.TYPE);

        if (!projectSchema.hasField("entitlementsAutoLogout"))
            projectSchema.addField("entitlementsAutoLogout", Boolean.TYPE);

        if (!projectSchema.hasField("entitlementsLoginTitle"))
            projectSchema.addField("entitlementsLoginTitle", String.class);

        if (!projectSchema.hasField("entitlementsLogoutTitle"))
            projectSchema.addField("entitlementsLogoutTitle", String.class);

        // The temporary spacing fields are removed from the collection style without being read.
        if (collectionStyleSchema.hasField("spacingHorizontal_tmp"))
            collectionStyleSchema.removeField("spacingHorizontal_tmp");

        if (collectionStyleSchema.hasField("spacingVertical_tmp"))
            collectionStyleSchema.removeField("spacingVertical_tmp");

        if (!projectSchema.hasField("entitlementToken"))
            projectSchema.addField("entitlementToken", String.class);

        if (projectSchema.hasField("projectUrl"))
            projectSchema.removeField("projectUrl");

        if (!collectionSchema.hasField("requiresEntitlements"))
            collectionSchema.addField("requiresEntitlements", Boolean.TYPE);

        if (!projectSchema.hasField("offlineMode"))
            projectSchema.addField("offlineMode", Boolean.TYPE);

        if (!cellStyleSchema.hasField("cellBackgroundColor"))
            cellStyleSchema.addField("cellBackgroundColor", String.class);

        if (!contentItemSchema.hasField("targetContentItemId"))
            contentItemSchema.addField("targetContentItemId", String.class);

        if (!contentItemSchema.hasField("showInBrowse"))
            contentItemSchema.addField("showInBrowse", Boolean.TYPE);

        if (!projectSchema.hasField("sortName"))
            projectSchema.addField("sortName", String.class);

        if (!contentItemSchema.hasField("tocImageUrl"))
            contentItemSchema.addField("tocImageUrl", String.class);

    } // Func

    /**
     * All instances compare equal, so configurations built with different migration instances
     * still compare as equal.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof TWXContentRepositoryMigration);
    }
}
