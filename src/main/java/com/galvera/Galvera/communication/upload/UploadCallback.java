/*
 * Bridges file preparation and the upload service: a preparation error goes straight to the
 * listener, and a ready file becomes an intent that starts UploadService. The intent carries the
 * upload URL, token, file path, byte counts, status and a result receiver, so the service needs
 * nothing more from this object once started.
 */
package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galvera.Galvera.auth.AuthManager;
import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.communication.UploadItem;
import com.galvera.Galvera.session.FileCallback;
import com.galvera.Galvera.session.MediaType;

final class UploadCallback implements FileCallback {
    final UploadService.UploadResultListener listener;
    final UploadItem item;
    final Activity activity;

    UploadCallback(UploadService.UploadResultListener listener, UploadItem item, Activity activity) {
        this.listener = listener;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onFileError(MediaType type, Exception exception) {
        listener.onError(exception);
    }

    @Override
    public final void onFileReady(MediaType type, String file) {
        Intent uploadIntent = new Intent(activity.getBaseContext(), UploadService.class);

        if(AuthManager.isLoggedIn()) {
            // Added only when logged in; otherwise the service reads null for this key.
            uploadIntent.putExtra("access_token", AuthManager.getCredentials().accessToken);
        }

        uploadIntent.putExtra("id", item.session.video.id);
        uploadIntent.putExtra("target", GraphRequest.buildUrl(item.getUploadPath()));
        uploadIntent.putExtra("file", file);
        // new Handler() binds to the looper of the thread calling onFileReady. That thread needs a
        // looper, and listener calls are delivered on it.
        uploadIntent.putExtra("result_receiver", new UploadService.UploadResultReceiver(new Handler(), item, listener));
        uploadIntent.putExtra("bytes_total", item.bytesTotal);
        uploadIntent.putExtra("bytes_completed", item.bytesCompleted);
        // Sent as the enum's name and turned back into UploadSession.Status with valueOf in the
        // service.
        uploadIntent.putExtra("status", item.status.name());
        // Each key here must match, letter for letter, the key onHandleIntent reads, including the
        // mixed case of "item_Identifier".
        uploadIntent.putExtra("item_Identifier", item.media.identifier);

        activity.startService(uploadIntent);
    }
}
