package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 login behaviours (see Session).
 */
public enum SessionLoginBehavior {
    /**
     * The SDK also has SSO_ONLY and SUPPRESS_SSO.
     */
    SSO_WITH_FALLBACK
}
