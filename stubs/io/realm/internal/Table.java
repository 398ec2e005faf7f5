// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * An in-memory table: typed columns and rows of values. Integers are kept as Long, links as the
 * target row index (Long) and lists as a List of row indices. The "native pointer" is a handle
 * that the static native* methods resolve back to the table.
 */
public class Table {
    public static final long NO_MATCH = -1;
    public static final boolean NULLABLE = true;
    public static final boolean NOT_NULLABLE = false;

    private static final List<Table> HANDLES = new ArrayList<>();

    private final String name;
    private final long handle;
    private final List<String> names = new ArrayList<>();
    private final List<RealmFieldType> types = new ArrayList<>();
    private final List<Boolean> nullable = new ArrayList<>();
    private final List<Table> linkTargets = new ArrayList<>();
    private final Set<Long> searchIndices = new HashSet<>();
    /**
     * Rows exist only in this process's memory and are lost when it ends, unlike Realm, which
     * keeps them in a database file.
     */
    private final List<Object[]> rows = new ArrayList<>();
    private long primaryKey = NO_MATCH;

    public Table(String name) {
        this.name = name;
        synchronized (HANDLES) {
            HANDLES.add(this);
            // The handle is this table's 1-based position in a static list, which of(long) turns
            // back into the table (handle 3 resolves to HANDLES.get(2)). In Realm, by contrast,
            // the native table pointer addresses a table held in native memory.
            handle = HANDLES.size();
        }
    }

    private static Table of(long nativeTablePointer) {
        synchronized (HANDLES) {
            return HANDLES.get((int) nativeTablePointer - 1);
        }
    }

    public String getName() {
        return name;
    }

    public long getNativeTablePointer() {
        return handle;
    }

    public synchronized long addColumn(RealmFieldType type, String columnName, boolean isNullable) {
        return addColumn(type, columnName, isNullable, null);
    }

    public synchronized long addColumnLink(RealmFieldType type, String columnName, Table target) {
        return addColumn(type, columnName, true, target);
    }

    private long addColumn(RealmFieldType type, String columnName, boolean isNullable, Table target) {
        if (names.contains(columnName)) {
            throw new IllegalArgumentException("Column '" + columnName + "' already exists in " + name);
        }
        names.add(columnName);
        types.add(type);
        nullable.add(isNullable);
        linkTargets.add(target);
        int column = names.size() - 1;
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = Arrays.copyOf(rows.get(i), names.size());
            row[column] = defaultValue(column);
            rows.set(i, row);
        }
        return column;
    }

    public synchronized long getColumnCount() {
        return names.size();
    }

    public synchronized long getColumnIndex(String columnName) {
        return names.indexOf(columnName);
    }

    public synchronized String getColumnName(long columnIndex) {
        return names.get((int) columnIndex);
    }

    public synchronized RealmFieldType getColumnType(long columnIndex) {
        return types.get((int) columnIndex);
    }

    public synchronized boolean isColumnNullable(long columnIndex) {
        return nullable.get((int) columnIndex);
    }

    public synchronized Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    /**
     * Only records the column number: findFirst still scans every row in order. Realm, by
     * contrast, builds a search index that speeds lookups on the column.
     */
    public synchronized void addSearchIndex(long columnIndex) {
        searchIndices.add(columnIndex);
    }

    public synchronized boolean hasSearchIndex(long columnIndex) {
        return searchIndices.contains(columnIndex);
    }

    public synchronized void setPrimaryKey(String columnName) {
        long column = getColumnIndex(columnName);
        if (column == NO_MATCH) {
            throw new IllegalArgumentException("No column '" + columnName + "' in " + name);
        }
        primaryKey = column;
    }

    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    /** Same column names, types and nullability, in the same order. */
    public synchronized boolean hasSameSchema(Table other) {
        return other == this || (names.equals(other.names) && types.equals(other.types) && nullable.equals(other.nullable));
    }

    public synchronized long addEmptyRow() {
        Object[] row = new Object[names.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = defaultValue(i);
        }
        rows.add(row);
        return rows.size() - 1;
    }

    private Object defaultValue(int column) {
        if (nullable.get(column)) {
            return types.get(column) == RealmFieldType.LIST ? new ArrayList<Long>() : null;
        }
        switch (types.get(column)) {
            case INTEGER: return 0L;
            case BOOLEAN: return false;
            case FLOAT: return 0f;
            case DOUBLE: return 0d;
            case STRING: return "";
            case DATE: return new Date(0);
            default: return null;
        }
    }

    public synchronized Object get(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    /** Stores a value, converted to the column's type; null only goes into nullable columns. */
    public synchronized void set(long columnIndex, long rowIndex, Object value) {
        int column = (int) columnIndex;
        if (value == null && !nullable.get(column)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + names.get(column) + "' to null.");
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            switch (types.get(column)) {
                case FLOAT: value = number.floatValue(); break;
                case DOUBLE: value = number.doubleValue(); break;
                default: value = number.longValue();
            }
        }
        rows.get((int) rowIndex)[column] = value;
    }

    public synchronized long findFirst(long columnIndex, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i)[(int) columnIndex];
            if (Objects.equals(cell, value) || (cell instanceof Number && value instanceof Number
                    && ((Number) cell).doubleValue() == ((Number) value).doubleValue())) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstString(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstNull(long columnIndex) {
        return findFirst(columnIndex, null);
    }

    public UncheckedRow getUncheckedRow(long rowIndex) {
        return new UncheckedRow(this, rowIndex);
    }

    public void setLink(long columnIndex, long rowIndex, long value) {
        set(columnIndex, rowIndex, value);
    }

    public static long nativeFindFirstString(long nativeTablePointer, long columnIndex, String value) {
        return of(nativeTablePointer).findFirst(columnIndex, value);
    }

    public static long nativeAddEmptyRow(long nativeTablePointer, long rows) {
        Table table = of(nativeTablePointer);
        long index = NO_MATCH;
        for (long i = 0; i < rows; i++) {
            index = table.addEmptyRow();
        }
        return index;
    }

    public static void nativeSetString(long nativeTablePointer, long columnIndex, long rowIndex, String value) {
        of(nativeTablePointer).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetLong(long nativeTablePointer, long columnIndex, long rowIndex, long value) {
        of(nativeTablePointer).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetBoolean(long nativeTablePointer, long columnIndex, long rowIndex, boolean value) {
        of(nativeTablePointer).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetFloat(long nativeTablePointer, long columnIndex, long rowIndex, float value) {
        of(nativeTablePointer).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetLink(long nativeTablePointer, long columnIndex, long rowIndex, long value) {
        of(nativeTablePointer).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetNull(long nativeTablePointer, long columnIndex, long rowIndex) {
        of(nativeTablePointer).set(columnIndex, rowIndex, null);
    }

    public static void nativeNullifyLink(long nativeTablePointer, long columnIndex, long rowIndex) {
        of(nativeTablePointer).set(columnIndex, rowIndex, null);
    }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new RealmPrimaryKeyConstraintException("Value already exists: " + value);
    }
}
