// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
