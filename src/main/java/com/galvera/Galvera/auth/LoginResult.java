/*
 * Carries the stored credentials into onLogin. Its constructor is package-private, so it is built
 * only in this package.
 */
package com.galvera.Galvera.auth;

/**
 * A login: the credentials it stored.
 */
public final class LoginResult {
    public final AuthManager.Credentials credentials;

    LoginResult(AuthManager.Credentials credentials) {
        this.credentials = credentials;
    }
}
