// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
