/*
 * Holds process-wide credentials in a static field that LoginManager sets and GraphRequest reads
 * for its bearer header.
 */
package com.galvera.Galvera.auth;

/**
 * The signed-in user's credentials, kept for this process once a login stores them.
 */
public final class AuthManager {
    /**
     * Null until a login stores it. Being package-private, it can be assigned only by code in this
     * package.
     */
    static Credentials credentials;

    public static boolean isLoggedIn() {
        return credentials != null;
    }

    public static Credentials getCredentials() {
        return credentials;
    }

    public static final class Credentials {
        public final String accessToken;

        Credentials(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
