// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.exceptions.RealmException;

import java.util.IdentityHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handle on the store of one configuration. Every instance of the same configuration in the
 * process works on the same stored objects; the store is read from its file on the first open and
 * written at each commit.
 */
public class Realm extends BaseRealm {
    private static RealmConfiguration defaultConfiguration;

    private Realm(RealmStore store) {
        super(store);
        this.schema = new RealmSchema(this, null);
    }

    /** Opens the configuration's file, migrating an older one, or creates it. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.open(configuration));
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** Deletes the file; instances still open on it become invalid. False if the file could not be deleted. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        return store.create(clazz, null, false);
    }

    /** Throws RealmPrimaryKeyConstraintException when an object with this key exists. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return store.create(clazz, primaryKeyValue, true);
    }

    public <E extends RealmModel> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        return fromJson(clazz, json, false);
    }

    /** Updates the object with the JSON's primary key, or creates it. */
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return fromJson(clazz, json, true);
    }

    private <E extends RealmModel> E fromJson(Class<E> clazz, JSONObject json, boolean update) {
        checkIfValid();
        if (clazz == null || json == null) {
            return null;
        }
        try {
            return store.importJson(clazz, json, update);
        } catch (JSONException e) {
            throw new RealmException("Could not map JSON", e);
        }
    }

    /** Returns the managed copy; an object already managed by this Realm is returned as it is. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object != null && ModelInfo.of(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copy(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update) {
        checkIfValid();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) store.copy((RealmObject) object, update, new IdentityHashMap<>());
    }

    @Override
    public void close() {
        if (!isClosed()) {
            super.close();
            store.release();
        }
    }
}
