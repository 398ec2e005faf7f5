package com.allalin.twixlreader.callbacks;

/**
 * A no-argument "done" notification.
 */
public interface TWXCallback {

    public void callback();

}
