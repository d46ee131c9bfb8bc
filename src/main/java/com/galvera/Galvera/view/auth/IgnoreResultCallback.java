/*
 * Result callback for the privacy policy and terms pages that AuthWebViewClient opens in a new
 * activity. The result code, intent and state it receives are dropped.
 */
package com.galvera.Galvera.view.auth;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

final class IgnoreResultCallback implements ActivityResultCallback {
  final AuthWebViewClient webViewClient;

  IgnoreResultCallback(final AuthWebViewClient client) {
    webViewClient = client;
  }

  @Override
  public final void onResult(int resultCode, Intent data, Bundle clientState) {
    // ignore result
  }
}
