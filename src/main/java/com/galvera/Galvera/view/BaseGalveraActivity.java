/*
 * Ties the closing of a screen to ActivityLauncher.deliver, so the launching callback is reached
 * whether the screen ends through finishWithResult or any other way.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the SDK's screens: finishWithResult hands the result to the callback the screen was
 * launched with through ActivityLauncher; a screen that closes otherwise hands it RESULT_CANCELED.
 */
public class BaseGalveraActivity extends Activity {

    public void finishWithResult(int resultCode, Bundle extras) {
        Intent data = new Intent().putExtras(extras);
        setResult(resultCode, data);
        finish();
        // Delivered here first, so the RESULT_CANCELED delivery in onDestroy finds the callback
        // already removed.
        ActivityLauncher.deliver(getIntent(), resultCode, data, extras);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a finishing activity delivers; one destroyed for a configuration change keeps its
        // callback for the instance that replaces it.
        if (isFinishing()) {
            ActivityLauncher.deliver(getIntent(), RESULT_CANCELED, new Intent(), new Bundle());
        }
    }
}
