package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 token sources (see Session).
 */
public enum AccessTokenSource {
    /**
     * The SDK's enum has further sources.
     */
    WEB_VIEW
}
