/*
 * Handles the /me/connections reply for AuthActivity. A JSON body with authorize_url swaps in
 * AuthWebViewClient, puts the web view into AUTH mode and loads that page. A request error, a
 * missing authorize_url or an unreadable value each finish the activity with result code 1 and an
 * error extra.
 */
package com.galvera.Galvera.view.auth;

import android.os.Bundle;

import com.galvera.Galvera.communication.JsonRequestCallback;
import com.galvera.Galvera.view.GalveraWebView;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthConnectionCallback implements JsonRequestCallback {
    final AuthActivity activity;

    AuthConnectionCallback(final AuthActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public final void onProgress(long elapsedTime) {
    }

    @Override
    public final void onError(Exception e) {
        e.printStackTrace();
        Bundle extras = new Bundle();
        // getMessage may return null, and the error extra then holds null.
        extras.putString("error", e.getMessage());
        activity.finishWithResult(1, extras);
    }

    @Override
    public final void onSuccess(Object result) {
        final JSONObject json = (JSONObject) result;
        if (json.has("authorize_url")) {
            try {
                // The client is swapped before loading, so the x-galvera callback from the
                // authorize page is caught.
                activity.authView.webView.setWebViewClient(new AuthWebViewClient(activity));
                activity.authView.webView.setMode(GalveraWebView.Mode.AUTH);
                activity.authView.webView.loadUrl(json.getString("authorize_url"));
            } catch (JSONException e) {
                e.printStackTrace();
                Bundle extras = new Bundle();
                extras.putString("error", e.getMessage());
                activity.finishWithResult(1, extras);
            }
        } else {
            // Example: a reply of {} reaches this branch and ends the activity with code 1 and the
            // text below.
            Bundle extras = new Bundle();
            extras.putString("error", "No authorize_url received");
            activity.finishWithResult(1, extras);
        }
    }
}
