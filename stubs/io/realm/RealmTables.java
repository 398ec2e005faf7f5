// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.annotations.Index;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The in-memory tables ("class_" + model name) that generated proxies work on. They are kept per
 * store but are not wired to its stored objects. A model class's table comes from the static
 * initTable of io.realm.&lt;Model&gt;RealmProxy when that class exists, else from the model's fields.
 */
final class RealmTables {
    private RealmTables() {
    }

    static String tableName(Class<?> clazz) {
        return "class_" + ModelInfo.of(clazz).name;
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + ModelInfo.of(clazz).name + "RealmProxy", true, RealmTables.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object invoke(Class<?> proxy, String name, ImplicitTransaction transaction) {
        try {
            Method method = proxy.getMethod(name, ImplicitTransaction.class);
            return method.invoke(null, transaction);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Table initTable(ImplicitTransaction transaction, Class<?> clazz) {
        if (!transaction.hasTable(tableName(clazz))) {
            Class<?> proxy = proxyClass(clazz);
            if (proxy == null || invoke(proxy, "initTable", transaction) == null) {
                createTable(transaction, clazz);
            }
        }
        return transaction.getTable(tableName(clazz));
    }

    /** Creates the table with a column per persisted field of the model, when it does not exist. */
    static Table createTable(ImplicitTransaction transaction, Class<?> clazz) {
        String name = tableName(clazz);
        if (transaction.hasTable(name)) {
            return transaction.getTable(name);
        }
        Table table = transaction.getTable(name);
        ModelInfo info = ModelInfo.of(clazz);
        for (Field f : info.fields) {
            long column;
            if (ModelInfo.isLink(f)) {
                column = table.addColumnLink(RealmFieldType.OBJECT, f.getName(), initTable(transaction, f.getType()));
            } else if (ModelInfo.isList(f)) {
                column = table.addColumnLink(RealmFieldType.LIST, f.getName(), initTable(transaction, ModelInfo.elementType(f)));
            } else {
                column = table.addColumn(fieldType(f.getType()), f.getName(), ModelInfo.isNullable(f));
            }
            if (f == info.primaryKey || f.isAnnotationPresent(Index.class)) {
                table.addSearchIndex(column);
            }
        }
        if (info.primaryKey != null) {
            table.setPrimaryKey(info.primaryKey.getName());
        }
        return table;
    }

    private static RealmFieldType fieldType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return RealmFieldType.BOOLEAN;
        if (type == float.class || type == Float.class) return RealmFieldType.FLOAT;
        if (type == double.class || type == Double.class) return RealmFieldType.DOUBLE;
        if (type == String.class) return RealmFieldType.STRING;
        if (type == Date.class) return RealmFieldType.DATE;
        if (type == byte[].class) return RealmFieldType.BINARY;
        return RealmFieldType.INTEGER;
    }

    static ColumnInfo columnInfo(BaseRealm realm, Class<?> clazz) {
        Class<?> key = ModelInfo.of(clazz).type;
        synchronized (realm.store.columnInfos) {
            ColumnInfo info = realm.store.columnInfos.get(key);
            if (info == null) {
                initTable(realm.store.transaction, key);
                Class<?> proxy = proxyClass(key);
                info = proxy == null ? null : (ColumnInfo) invoke(proxy, "validateTable", realm.store.transaction);
                if (info == null) {
                    throw new IllegalArgumentException(key + " has no generated proxy with validateTable");
                }
                realm.store.columnInfos.put(key, info);
            }
            return info;
        }
    }

    /** An unmanaged object holding the row's values (links are left null). */
    static <E extends RealmModel> E get(BaseRealm realm, Class<E> clazz, long rowIndex) {
        Table table = realm.getTable(clazz);
        ModelInfo info = ModelInfo.of(clazz);
        RealmObject object = info.newInstance();
        for (Field f : info.fields) {
            long column = table.getColumnIndex(f.getName());
            if (column != Table.NO_MATCH && !ModelInfo.isLink(f) && !ModelInfo.isList(f)) {
                info.set(object, f, table.get(column, rowIndex));
            }
        }
        return clazz.cast(object);
    }

    /** Writes an object (and what it links to) into the tables; returns its row. */
    static long insert(BaseRealm realm, RealmModel object, Map<RealmModel, Long> cache, boolean update) {
        Long done = cache.get(object);
        if (done != null) {
            return done;
        }
        if (object instanceof RealmObjectProxy) {
            ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
            if (state.getRealm$realm() != null && state.getRealm$realm().getPath().equals(realm.getPath())) {
                return state.getRow$realm().getIndex();
            }
        }
        ModelInfo info = ModelInfo.of(object.getClass());
        Table table = realm.getTable(info.type.asSubclass(RealmModel.class));
        long row = Table.NO_MATCH;
        if (info.primaryKey != null && table.getPrimaryKey() != Table.NO_MATCH) {
            Object primaryKey = info.get(object, info.primaryKey);
            row = table.findFirst(table.getPrimaryKey(), primaryKey);
            if (row != Table.NO_MATCH && !update) {
                Table.throwDuplicatePrimaryKeyException(primaryKey);
            }
        }
        if (row == Table.NO_MATCH) {
            row = table.addEmptyRow();
        }
        cache.put(object, row);
        for (Field f : info.fields) {
            long column = table.getColumnIndex(f.getName());
            if (column == Table.NO_MATCH) {
                continue;
            }
            Object value = info.get(object, f);
            if (value instanceof RealmModel) {
                value = insert(realm, (RealmModel) value, cache, update);
            } else if (value instanceof RealmList) {
                List<Long> rows = new ArrayList<>();
                for (Object element : (List<?>) value) {
                    rows.add(insert(realm, (RealmModel) element, cache, update));
                }
                value = rows;
            }
            table.set(column, row, value);
        }
        return row;
    }

    /** An unmanaged copy following links up to maxDepth; an object met twice is copied once. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E detachedCopy(E object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (object == null || currentDepth > maxDepth) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(object);
        // A cached copy is returned whatever depth it was first made at, and minDepth is never
        // read or updated. Realm's generated copies differ: when an object already copied at a
        // deeper level is met again at a shallower one, they refill that same copy and lower its
        // minDepth. So here the result can hold fewer linked levels than maxDepth allows when the
        // shallower path is reached second.
        if (cached != null) {
            return (E) cached.object;
        }
        ModelInfo info = ModelInfo.of(object.getClass());
        RealmModel copy = info.newInstance();
        cache.put(object, new RealmObjectProxy.CacheData<>(currentDepth, copy));
        for (Field f : info.fields) {
            Object value = info.get(object, f);
            if (value instanceof RealmModel) {
                value = detachedCopy((RealmModel) value, currentDepth + 1, maxDepth, cache);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                // At maxDepth a list field becomes a new empty RealmList. Realm's generated copies
                // set such a list to null instead.
                for (Object element : currentDepth < maxDepth ? (List<?>) value : new ArrayList<>()) {
                    list.add(detachedCopy((RealmModel) element, currentDepth + 1, maxDepth, cache));
                }
                value = list;
            }
            info.set(copy, f, value);
        }
        return (E) copy;
    }
}
