// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The objects a query found, as a read-only list. It is a snapshot: objects deleted later stay in
 * it (invalid), objects added later are not in it; run the query again for fresh results.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final BaseRealm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(BaseRealm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    /** A new results list in this order; the sort is stable, so equal objects keep their order. */
    private RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<E> order = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            ModelInfo.of(clazz).field(fieldName.split("\\.")[0]);
            Comparator<E> byField = (a, b) -> RealmQuery.compare(RealmQuery.value(a, fieldName), RealmQuery.value(b, fieldName));
            order = order.thenComparing(sortOrders[i] == Sort.DESCENDING ? byField.reversed() : byField);
        }
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort(order);
        return new RealmResults<>(realm, clazz, sorted);
    }

    /** Deletes the (still valid) objects from the Realm; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.store.checkInTransaction();
        for (E object : objects) {
            if (RealmObject.isValid(object)) {
                ((RealmObject) object).deleteFromRealm();
            }
        }
        return !objects.isEmpty();
    }
}
