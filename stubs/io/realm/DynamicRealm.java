// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import org.json.JSONObject;

/** The stored data of an older file, handed to the RealmMigration while the file is opened. */
public class DynamicRealm extends BaseRealm {
    DynamicRealm(RealmStore store, JSONObject classes) {
        super(store);
        this.schema = new RealmSchema(this, classes);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
