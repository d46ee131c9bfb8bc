/*
 * A GraphRequest caller gets exactly one final call, either onSuccess or onError.
 */
package com.galvera.Galvera.communication;

/**
 * Answer to a GraphRequest, delivered on the main thread: the parsed JSON reply (a JSONObject, a
 * JSONArray, or null for an empty body), or the failure.
 */
public interface RequestCallback {
    void onSuccess(Object result);

    /**
     * A running byte count, as ProgressHttpEntity reports it, made on the writing thread rather
     * than the main thread.
     */
    void onProgress(long progress);

    void onError(Exception error);
}
