/*
 * Starts activities from the host's activity and routes a started screen's result back to the
 * callback it was launched with. A launch with a callback stamps the intent with a fresh id and
 * stores the callback under that id in a static map. The screen later passes its own intent to
 * deliver, which takes the callback out by that id and calls it. The map and the id counter are
 * read and changed only under the map's lock.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.Graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts activities from the host's activity (Graph.getActivity()). A callback given with the
 * intent is kept under an id the intent carries, and receives the result once the started
 * BaseGalveraActivity finishes with one.
 */
public final class ActivityLauncher {
    private static final String CALLBACK_ID = "com.galvera.Galvera.callback_id";
    /**
     * Ids start at 1, so an intent without the extra reads as 0 in deliver and matches no
     * callback.
     */
    private static final Map<Integer, ActivityResultCallback> callbacks = new HashMap<>();
    private static int nextId = 1;

    public static void launch(Intent intent) {
        Graph.getActivity().startActivity(intent);
    }

    public static void launch(Intent intent, ActivityResultCallback callback) {
        synchronized (callbacks) {
            // The id is written and the counter advanced under one lock, so two launches never
            // share an id: the first gets 1 and leaves the counter at 2.
            intent.putExtra(CALLBACK_ID, nextId);
            callbacks.put(nextId++, callback);
        }
        launch(intent);
    }

    /**
     * Opens the installed app's launcher activity; does nothing when the package has none.
     */
    public static void launch(String packageName) {
        Intent intent = Graph.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            launch(intent);
        }
    }

    static void deliver(Intent launched, int resultCode, Intent data, Bundle extras) {
        ActivityResultCallback callback;
        synchronized (callbacks) {
            // The callback is removed, not just read, so a second deliver for the same intent
            // finds nothing and the callback runs at most once.
            callback = callbacks.remove(launched.getIntExtra(CALLBACK_ID, 0));
        }
        if (callback != null) {
            // Called after the lock is released, so the lock is not held while the callback runs.
            callback.onResult(resultCode, data, extras);
        }
    }
}
