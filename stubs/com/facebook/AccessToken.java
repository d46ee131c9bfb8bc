package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 access token (see Session): the token, its expiry (none when
 * not given) and its permissions.
 */
public final class AccessToken {
    final String token;
    final Date expires;
    final List<String> permissions;

    AccessToken(String token, Date expires, List<String> permissions) {
        this.token = token;
        this.expires = expires != null ? expires : new Date(Long.MAX_VALUE);
        this.permissions = permissions != null ? permissions : new ArrayList<>();
    }

    public static AccessToken createFromExistingAccessToken(String token, Date expires, Date lastRefresh,
            AccessTokenSource source, List<String> permissions) {
        // Drops lastRefresh and source, which the SDK's token keeps alongside the token, expiry
        // and permissions.
        return new AccessToken(token, expires, permissions);
    }
}
