/*
 * Receives the result of OAuthActivity's back-key script. A value of 'true', in any case, runs
 * OAuthGoBackRunnable on the UI thread; other values are ignored.
 */
package com.galvera.Galvera.view.auth;

import com.galvera.Galvera.communication.StringCallback;

final class OAuthBackKeyCallback implements StringCallback {
  final OAuthActivity activity;

  OAuthBackKeyCallback(final OAuthActivity authActivity) {
    activity = authActivity;
  }

  @Override
  public final void onReceiveValue(String result) {
    if (result.equalsIgnoreCase("true")) {
      activity.runOnUiThread(new OAuthGoBackRunnable(this));
    }
  }
}
