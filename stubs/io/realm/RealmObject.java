// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.internal.RealmObjectProxy;

/**
 * Base class of the models. A managed object is the stored instance itself: it belongs to the
 * store that created or loaded it until it is deleted (or the store is closed or deleted).
 */
public abstract class RealmObject implements RealmModel {
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    /** Unmanaged objects are always valid; managed ones until deleted or their Realm is gone. */
    public final boolean isValid() {
        return realm$store == null || (!realm$deleted && !realm$store.closed);
    }

    /** Removes the object from its Realm; needs a write transaction. Links to it become null on commit. */
    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!isValid()) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$store.remove(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
            return state.getRow$realm() != null && state.getRealm$realm() != null && !state.getRealm$realm().isClosed();
        }
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }
}
