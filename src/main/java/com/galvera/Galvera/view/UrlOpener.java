/*
 * Builds the intent for GalveraWebActivity, with the URL and the signed-in flag as extras, and
 * launches it with a result callback. A relative path is turned into a backend URL by
 * GraphRequest.buildUrl. OLD_OR_NEW_ACTIVITY adds flags so that an open web activity is reused
 * instead of stacking a new one.
 */
package com.galvera.Galvera.view;

import android.content.Intent;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.GraphRequest;

/**
 * Shows a page in the SDK's web activity (GalveraWebActivity), started through ActivityLauncher;
 * the callback receives the activity's result.
 */
public final class UrlOpener {
    public enum UrlOpenMode {
        /** always a new web activity */
        NEW_ACTIVITY,
        /** the web activity already open, brought back with the page, else a new one */
        OLD_OR_NEW_ACTIVITY
    }

    /**
     * A page of the backend, shown with the signed-in user's token.
     */
    public static void open(String path, UrlOpenMode mode, ActivityResultCallback callback) {
        // absolute false and signedIn true: the path is resolved on the backend, and the page is
        // requested with the token when someone is signed in.
        open(path, mode, false, true, callback);
    }

    /**
     * @param absolute whether url is a whole URL; otherwise it is a path on the backend
     * @param signedIn whether the page is asked for with the signed-in user's token
     */
    public static void open(String url, UrlOpenMode mode, boolean absolute, boolean signedIn,
            ActivityResultCallback callback) {
        Intent intent = new Intent(Graph.getActivity(), GalveraWebActivity.class)
                .putExtra(GalveraWebActivity.URL, absolute ? url : GraphRequest.buildUrl(url))
                .putExtra(GalveraWebActivity.SIGNED_IN, signedIn);
        if (mode == UrlOpenMode.OLD_OR_NEW_ACTIVITY) {
            // CLEAR_TOP with SINGLE_TOP closes the activities above an existing GalveraWebActivity
            // and hands it the intent through onNewIntent instead of creating it again; getIntent
            // then carries this launch's callback id.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // The callback is registered on every launch, whether the activity is new or reused.
        ActivityLauncher.launch(intent, callback);
    }
}
