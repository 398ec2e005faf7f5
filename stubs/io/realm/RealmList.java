// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/** A to-many link field of a model; the store saves it as the list of the linked objects. */
public class RealmList<E extends RealmModel> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
