// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/** The in-memory tables of one Realm file, by table name. */
public class ImplicitTransaction {
    private final String path;
    private final Map<String, Table> tables = new HashMap<>();

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Returns the table, creating an empty one when it does not exist yet. */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return path;
    }
}
