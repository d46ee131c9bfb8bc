/*
 * Adapts an activity result to a ShareCallback: every result, whatever its code, intent or extras,
 * calls onComplete once.
 */
package com.galvera.Galvera.communication.share;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

public final class ShareDismissListener implements ActivityResultCallback {
    final ShareCallback callback;

    public ShareDismissListener(final ShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final int resultCode, final Intent intent, final Bundle extras) {
        this.callback.onComplete();
    }
}
