// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
