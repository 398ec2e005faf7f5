// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on the fields of one class (a field name may be a path through links, "project.id").
 * Conditions are ANDed; or() starts an alternative within the current group.
 */
public class RealmQuery<E extends RealmModel> {
    private final BaseRealm realm;
    private final Class<E> clazz;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        ModelInfo.of(clazz);
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> term : group) {
            if (term.stream().allMatch(p -> p.test(object))) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> add(Predicate<Object> predicate) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(predicate);
        return this;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        ModelInfo.of(clazz).field(fieldName.split("\\.")[0]);
        return add(object -> test.test(value(object, fieldName)));
    }

    static Object value(Object object, String path) {
        for (String part : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            object = ModelInfo.of(object.getClass()).get(object, part);
        }
        return object;
    }

    /** Orders null first, then numbers, strings, dates and booleans by their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean equal(Object a, Object b) {
        return (a instanceof Number && b instanceof Number) ? compare(a, b) == 0 : a == null ? b == null : a.equals(b);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        return add(object -> matches(group, object));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !equal(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && compare(v, value) > 0);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // This only checks that the Realm is still open, while the Realm library also throws
        // IllegalStateException when a query runs on a thread other than the one that opened the
        // Realm.
        realm.checkIfValid();
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        List<E> found = new ArrayList<>();
        for (Object object : realm.store.snapshot(clazz)) {
            if (matches(groups.peek(), object)) {
                found.add((E) object);
            }
        }
        // The list holds the matches as they were at this moment, while the Realm library's
        // RealmResults can update themselves as the stored data changes.
        return new RealmResults<>(realm, clazz, found);
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return findAll().sort(fieldName1, sortOrder1, fieldName2, sortOrder2);
    }
}
