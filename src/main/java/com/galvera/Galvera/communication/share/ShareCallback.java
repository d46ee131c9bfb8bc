/*
 * Notified when a share screen returns, regardless of its result.
 */
package com.galvera.Galvera.communication.share;

public interface ShareCallback {
    void onComplete();
}
