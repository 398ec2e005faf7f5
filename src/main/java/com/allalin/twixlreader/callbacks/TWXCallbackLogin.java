package com.allalin.twixlreader.callbacks;

import com.allalin.twixlreader.shared.model.TWXUser;

/**
 * Receives the outcome of a login attempt.
 */
public interface TWXCallbackLogin {

    public void didSucceedWithUser(TWXUser user);

    public void failedWithError(String error);

}
