/*
 * Handles the answer to the unlike DELETE; on error it reverses the change UnlikeLoginListener
 * made ahead of the request, setting liked again and raising the count, e.g. 9 back to 10.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.communication.ResponseCallback;

final class UnlikeRequestCallback implements ResponseCallback {
    final UnlikeLoginListener listener;

    UnlikeRequestCallback(UnlikeLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(long progress) {
    }

    @Override
    public final void onError(Exception e) {
        this.listener.control.video.setLiked(true);
        this.listener.control.video.setLikeCount(this.listener.control.video.likeCount + 1);
    };

    @Override
    public final void onSuccess(Object response) {

    }
}
