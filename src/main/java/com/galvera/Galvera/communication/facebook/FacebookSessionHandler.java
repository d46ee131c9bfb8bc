/*
 * Backs the proxy StatusCallback that FacebookLoginActivity adds to its session, turning each
 * call(session, state, exception) into an outcome. Cancellation and other exceptions finish with
 * code 0 and a message. OPENED or OPENED_TOKEN_UPDATED either triggers one reauthorize for missing
 * permissions or returns the session result. Other states are ignored, and nothing happens once
 * the activity has cleared its active flag.
 */
package com.galvera.Galvera.communication.facebook;

import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class FacebookSessionHandler implements InvocationHandler {
    final FacebookLoginActivity activity;

    FacebookSessionHandler(final FacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object proxy, final Method method, final Object[] args) {
        // Any other method called on the proxy does nothing and returns null.
        if (method.getName().equalsIgnoreCase("call")) {
            final Object session = args[0];
            final Object sessionState = args[1];
            final Exception exception = (Exception) args[2];
            if (this.activity.active) {
                final Bundle bundle;
                final String value;
                if (FacebookLoginActivity.isCancellation(exception)) {
                    bundle = new Bundle();
                    value = "User cancelled";
                } else if (exception != null) {
                    bundle = new Bundle();
                    value = exception.toString();
                } else {
                    final String state = (String) FacebookLoginActivity.callMethod(sessionState, "name", new Object[0]);
                    if (state != null) {
                        if (!state.equalsIgnoreCase("OPENED") && !state.equalsIgnoreCase("OPENED_TOKEN_UPDATED")) {
                            return null;
                        }
                        // Example: in permissions mode with publish_actions missing and
                        // loginInProgress false, the flag is set and reauthorize runs; the next
                        // opened state returns the result.
                        if (!FacebookLoginActivity.hasRequestedPermissions(this.activity, session) && !this.activity.loginInProgress) {
                            FacebookLoginActivity.markLoginInProgress(this.activity);
                            this.activity.reauthorize();
                            return null;
                        }
                        this.activity.returnSessionResult();
                        return null;
                    }
                    bundle = new Bundle();
                    value = "Could not read session state";
                }
                bundle.putString("error", value);
                this.activity.finishWithResult(0, bundle);
            }
        }
        return null;
    }
}
