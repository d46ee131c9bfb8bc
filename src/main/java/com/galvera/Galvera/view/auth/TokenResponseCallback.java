/*
 * Receives the access token response. On success it ends OAuthActivity with result code 2 and the
 * whole JSON body, as a string, under data. A request error ends it with code 1 and the exception
 * message under error.
 */
package com.galvera.Galvera.view.auth;

import android.os.Bundle;

import com.galvera.Galvera.communication.JsonRequestCallback;

import org.json.JSONObject;

final class TokenResponseCallback implements JsonRequestCallback {
    final OAuthActivity activity;

    TokenResponseCallback(final OAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(long elapsedTime) {
    }

    @Override
    public final void onError(Exception e) {
        e.printStackTrace();
        Bundle extras = new Bundle();
        extras.putString("error", e.getMessage());
        activity.finishWithResult(1, extras);
    }

    @Override
    public final void onSuccess(Object result) {
        final JSONObject json = (JSONObject) result;
        final Bundle extras = new Bundle();
        extras.putString("data", json.toString());
        activity.finishWithResult(2, extras);
    }
}
