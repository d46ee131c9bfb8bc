/*
 * Callbacks for requireLogin: each call ends in either a login or an error.
 */
package com.galvera.Galvera.auth;

/**
 * Told by LoginManager.requireLogin whether the user is signed in.
 */
public interface LoginListener {
    boolean onLogin(LoginResult result);

    boolean onError(Exception exception);
}
