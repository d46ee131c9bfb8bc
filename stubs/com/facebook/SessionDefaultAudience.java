package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 audience of published posts (see Session).
 */
public enum SessionDefaultAudience {
    /**
     * The SDK also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
