// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm.internal;

public class UncheckedRow extends Row {
    UncheckedRow(Table table, long index) {
        super(table, index);
    }
}
