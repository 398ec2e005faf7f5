// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.internal.Table;

import java.io.Closeable;

/** What Realm and DynamicRealm share: the store of one configuration and its write transaction. */
public abstract class BaseRealm implements Closeable {
    final RealmStore store;
    final long threadId = Thread.currentThread().getId();
    RealmSchema schema;
    private volatile boolean closed;

    BaseRealm(RealmStore store) {
        this.store = store;
    }

    /** Waits while another thread writes; a second begin on the same thread throws. */
    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    /** Writes the whole store to its file. */
    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    /** Restores every object, field and list as they were at beginTransaction. */
    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    public boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    public String getPath() {
        return store.file.getPath();
    }

    public boolean isClosed() {
        return closed || store.closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    void checkIfValid() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The in-memory table of a model class, created (through its proxy's initTable if any) on first use. */
    Table getTable(Class<? extends RealmModel> clazz) {
        return RealmTables.initTable(store.transaction, clazz);
    }

    /** The object for a row of the class's table. */
    <E extends RealmModel> E get(Class<E> clazz, long rowIndex) {
        return RealmTables.get(this, clazz, rowIndex);
    }
}
