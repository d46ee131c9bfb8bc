/*
 * Handles the answer to the like PUT; on error it reverses the change LikeLoginListener made ahead
 * of the request, clearing liked and lowering the count, e.g. 11 back to 10.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.communication.ResponseCallback;

final class LikeRequestCallback implements ResponseCallback {
    final LikeLoginListener listener;

    LikeRequestCallback(LikeLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(long progress) {
    }

    @Override
    public final void onError(Exception e) {
        this.listener.control.video.setLiked(false);
        this.listener.control.video.setLikeCount(this.listener.control.video.likeCount - 1);
    };

    @Override
    public final void onSuccess(Object response) {

    }
}
