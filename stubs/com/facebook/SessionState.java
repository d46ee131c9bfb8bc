package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 session states (see Session).
 */
public enum SessionState {
    /**
     * Lacks the SDK's CREATED_TOKEN_LOADED, OPENING and CLOSED states.
     */
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED;

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED;
    }
}
