/*
 * Receives the result of AuthActivity's back-key script. A value of 'true', in any case, runs
 * GoBackRunnable on the UI thread; any other value does nothing.
 */
package com.galvera.Galvera.view.auth;

import com.galvera.Galvera.communication.StringCallback;

final class BackKeyCallback implements StringCallback {
    final AuthActivity activity;

    BackKeyCallback(final AuthActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public final void onReceiveValue(String result) {
        if (result.equalsIgnoreCase("true")) {
            activity.runOnUiThread(new GoBackRunnable(this));
        }
    }
}
