/*
 * The result code, intent and extras of a finished activity, all handed over in a single call.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the result of an activity started through ActivityLauncher: its result code, the
 * result intent and that intent's extras.
 */
public interface ActivityResultCallback {
    void onResult(int resultCode, Intent data, Bundle extras);
}
