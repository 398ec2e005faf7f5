package com.allalin.twixlreader.callbacks;

/**
 * Reports the end of an asynchronous job with a message (see the caller for its meaning).
 */
public interface TWXCallbackCompletion {

    public void complete(String message);

}
