package com.allalin.twixlreader.shared.networking;

import java.util.Observable;

/**
 * The one observable that download notifications are posted to; observers get the notification
 * on the posting thread.
 */
@SuppressWarnings("deprecation")
public final class TWXObservableObject extends Observable {

    private static final TWXObservableObject instance = new TWXObservableObject();

    private TWXObservableObject() {
    }

    public static TWXObservableObject getInstance() {
        return instance;
    }

    public void updateValue(Object value) {
        setChanged();
        notifyObservers(value);
    }
}
