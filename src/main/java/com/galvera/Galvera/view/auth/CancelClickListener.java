package com.galvera.Galvera.view.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Title bar close button. Ends the auth activity with RESULT_CANCELED (0) and empty extras.
 */
final class CancelClickListener implements View.OnClickListener {
    final AuthActivity activity;

    CancelClickListener(final AuthActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finishWithResult(Activity.RESULT_CANCELED, new Bundle());
    }
}
