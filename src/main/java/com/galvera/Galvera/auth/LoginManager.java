/*
 * Makes sure a user is signed in before a task continues, either from the credentials AuthManager
 * already holds or from a sign-in screen launched through ActivityLauncher.
 */
package com.galvera.Galvera.auth;

import android.content.Intent;

import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.auth.OAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs what needs a signed-in user.
 */
public final class LoginManager {

    /**
     * Answers at once when a user is signed in. Otherwise runs the OAuth sign-in (OAuthActivity,
     * with the client id, secret and redirect URI of the settings) and stores the access token it
     * returns (result 2, the token reply under "data"); any other end is an error.
     */
    public static void requireLogin(final LoginListener listener) {
        if (AuthManager.isLoggedIn()) {
            // When credentials are already held, the listener is called synchronously here; after
            // a sign-in it is called later, from the result callback.
            listener.onLogin(new LoginResult(AuthManager.getCredentials()));
            return;
        }
        Intent intent = new Intent(Graph.getActivity(), OAuthActivity.class)
                .putExtra("client_id", Preferences.get("kGalveraClientIdKey"))
                .putExtra("client_secret", Preferences.get("kGalveraClientSecretKey"))
                .putExtra("redirect_uri", Preferences.get("kGalveraRedirectURIKey"));
        ActivityLauncher.launch(intent, (resultCode, data, extras) -> {
            if (resultCode != 2) {
                // When no "error" extra is present, for example when the user backs out, the
                // message is "login cancelled".
                listener.onError(new Exception(extras.getString("error", "login cancelled")));
                return;
            }
            try {
                // Example: data of {"access_token":"abc"} stores credentials with token abc. A
                // missing key or malformed JSON throws JSONException, and nothing is stored.
                String token = new JSONObject(extras.getString("data")).getString("access_token");
                AuthManager.credentials = new AuthManager.Credentials(token);
            } catch (JSONException e) {
                listener.onError(e);
                return;
            }
            // Reached only after credentials are stored, so a later requireLogin answers at once.
            listener.onLogin(new LoginResult(AuthManager.credentials));
        });
    }
}
