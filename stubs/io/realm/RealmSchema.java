// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.internal.ColumnInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The classes of a Realm. In a migration (DynamicRealm) it works on the stored data of the older
 * file; a class the file does not hold yet is added, empty, when asked for.
 */
public class RealmSchema {
    private final BaseRealm realm;
    private final JSONObject classes;

    RealmSchema(BaseRealm realm, JSONObject classes) {
        this.realm = realm;
        this.classes = classes;
    }

    public RealmObjectSchema get(String className) {
        if (classes == null) {
            return null;
        }
        try {
            JSONObject node = classes.optJSONObject(className);
            if (node == null) {
                node = new JSONObject().put("fields", new JSONObject()).put("objects", new JSONArray());
                classes.put(className, node);
            }
            return new RealmObjectSchema(className, node);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The column indices of a model class's table, validated by its proxy's validateTable if it has one. */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return RealmTables.columnInfo(realm, clazz);
    }
}
