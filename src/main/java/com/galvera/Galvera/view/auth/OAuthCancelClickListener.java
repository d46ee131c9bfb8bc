package com.galvera.Galvera.view.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Title bar close button, also used as the back button. Ends the activity with RESULT_CANCELED
 * (0) and empty extras.
 */
final class OAuthCancelClickListener implements View.OnClickListener {
  final OAuthActivity activity;

  OAuthCancelClickListener(final OAuthActivity authActivity) {
    activity = authActivity;
  }

  @Override
  public final void onClick(final View view) {
    activity.finishWithResult(Activity.RESULT_CANCELED, new Bundle());
  }

}
