// Realm-generated statics for TWXProject that TWXCollectionStyleRealmProxy calls; they hand the work to the Realm store.
package io.realm;

import android.util.JsonReader;

import com.allalin.twixlreader.shared.model.TWXProject;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmObjectProxy.CacheData;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method does no work of its own and hands the call straight to Realm or RealmTables.
 */
public class TWXProjectRealmProxy {

    /**
     * Creates the class_TWXProject table, a column per field of TWXProject, the first time it is
     * needed; an existing table is returned unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        return RealmTables.createTable(transaction, TWXProject.class);
    }

    /**
     * update chooses between create-or-update and plain create of one TWXProject from the JSON
     * object.
     */
    public static TWXProject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        return update ? realm.createOrUpdateObjectFromJson(TWXProject.class, json) : realm.createObjectFromJson(TWXProject.class, json);
    }

    /**
     * The stream is first read into a JSONObject tree, so the top value must be a JSON object or
     * the cast throws ClassCastException; a JSONException comes back wrapped as an IOException.
     */
    public static TWXProject createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        try {
            return realm.createObjectFromJson(TWXProject.class, (JSONObject) read(reader));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads one value of any kind, recursing into objects and arrays, and leaves the reader just
     * after that value.
     */
    private static Object read(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    object.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(read(reader));
                }
                reader.endArray();
                return array;
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                // Every number becomes a Double, so 3 is stored as 3.0, and integers above 2^53
                // lose precision.
                return Double.parseDouble(reader.nextString());
            case NULL:
                reader.nextNull();
                // JSONObject.NULL rather than Java null, because put with null would drop the key
                // instead of keeping it with a null value.
                return JSONObject.NULL;
            default:
                // Reached for JSON strings, which come back as String.
                return reader.nextString();
        }
    }

    public static TWXProject copyOrUpdate(Realm realm, TWXProject object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // update picks copyToRealmOrUpdate over copyToRealm.
        return update ? realm.copyToRealmOrUpdate(object) : realm.copyToRealm(object);
    }

    public static long insert(Realm realm, TWXProject object, Map<RealmModel, Long> cache) {
        return RealmTables.insert(realm, object, cache, false);
    }

    /**
     * Differs from insert only in the last flag, which RealmTables.insert uses to allow an update.
     */
    public static long insertOrUpdate(Realm realm, TWXProject object, Map<RealmModel, Long> cache) {
        return RealmTables.insert(realm, object, cache, true);
    }

    /**
     * The depth arguments and the cache are passed on to RealmTables.detachedCopy unchanged.
     */
    public static TWXProject createDetachedCopy(TWXProject realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return RealmTables.detachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
