/*
 * Callbacks of an UploadSession, registered with addListener. Item callbacks carry the UploadItem,
 * whose session field leads to the whole upload.
 */
package com.galvera.Galvera.communication;

/**
 * Told, on the main thread, how an upload goes: the video created on the backend, the upload
 * started, each file's progress, completion and failure, and the whole upload's.
 */
public interface UploadListener {
    void onUploadSessionReceived(UploadSession upload);

    void onUploadStarted(UploadSession upload);

    void onUploadProgress(UploadSession upload);

    void onUploadCompleted(UploadSession upload);

    /**
     * Given the exception that ended the upload.
     */
    void onUploadFailed(UploadSession upload, Exception e);

    void onItemUploadProgress(UploadItem item);

    void onItemUploadCompleted(UploadItem item);

    void onItemUploadFailed(UploadItem item, Exception e);
}
