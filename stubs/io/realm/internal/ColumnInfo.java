// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Collections;
import java.util.Map;

/** Column indices of one model class's table, by field name. */
public abstract class ColumnInfo {
    private Map<String, Long> indicesMap = Collections.emptyMap();

    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == Table.NO_MATCH) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }

    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }
}
