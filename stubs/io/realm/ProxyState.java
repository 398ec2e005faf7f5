// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.internal.Row;

/** The Realm and table row behind a generated proxy object. */
public final class ProxyState<E extends RealmModel> {
    private BaseRealm realm;
    private Row row;

    /** The class and the proxy object it serves; the Realm and row are set afterwards. */
    public ProxyState(Class<? extends RealmModel> clazz, E model) {
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }
}
