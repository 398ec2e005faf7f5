// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm.internal;

/** One row of a Table, read and written by column index. */
public class Row {
    /**
     * Each read and write goes straight to the owning Table's in-memory row arrays, whereas a
     * Realm row reads and writes the database's native storage.
     */
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    public void setString(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    public long getLong(long columnIndex) {
        return ((Number) table.get(columnIndex, index)).longValue();
    }

    public void setLong(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) table.get(columnIndex, index);
    }

    public void setBoolean(long columnIndex, boolean value) {
        table.set(columnIndex, index, value);
    }

    public float getFloat(long columnIndex) {
        return ((Number) table.get(columnIndex, index)).floatValue();
    }

    public void setFloat(long columnIndex, float value) {
        table.set(columnIndex, index, value);
    }

    public void setNull(long columnIndex) {
        table.set(columnIndex, index, null);
    }

    public boolean isNullLink(long columnIndex) {
        return table.get(columnIndex, index) == null;
    }

    public long getLink(long columnIndex) {
        Object link = table.get(columnIndex, index);
        return link == null ? Table.NO_MATCH : (Long) link;
    }

    public void setLink(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public void nullifyLink(long columnIndex) {
        table.set(columnIndex, index, null);
    }
}
