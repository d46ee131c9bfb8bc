/*
 * A static holder for one activity: setActivity replaces it, and getContext derives the
 * application context from it, returning null while none is set.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;
import android.content.Context;

/**
 * The host's activity, handed in by the SDK's init; the SDK starts its screens from it and reads
 * the device through it.
 */
public final class Graph {
    private static Activity activity;

    public static void setActivity(Activity activity) {
        Graph.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity != null ? activity.getApplicationContext() : null;
    }
}
