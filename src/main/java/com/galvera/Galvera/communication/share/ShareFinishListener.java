/*
 * Adapts an activity result to a ShareCallback by calling onComplete for each result, ignoring the
 * result code, intent and extras.
 */
package com.galvera.Galvera.communication.share;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

public final class ShareFinishListener implements ActivityResultCallback {
    final ShareCallback callback;

    public ShareFinishListener(final ShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final int resultCode, final Intent intent, final Bundle extras) {
        this.callback.onComplete();
    }
}
