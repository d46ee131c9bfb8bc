/*
 * Tracks one media file of an UploadSession. prepareFile fetches the session's file and records
 * its size, and getUploadPath builds the backend path from the upload's video id and the media's
 * file name. Upload code reads and writes the status and byte counts, and UploadSession.toJson
 * saves them.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.recording.FileUtils;
import com.galvera.Galvera.session.FileCallback;
import com.galvera.Galvera.session.MediaType;

/**
 * One file of an upload: the session's file of one media type, its status and byte counts, and the
 * backend's last answer.
 */
public final class UploadItem {
    public final UploadSession session;
    public final Media media;
    /**
     * Starts as INTIAL, which sends the whole file.
     */
    public UploadSession.Status status = UploadSession.Status.INTIAL;
    public long bytesTotal;
    /**
     * Bytes the backend holds; together with bytesTotal it gives this item's part in
     * UploadSession.getProgress.
     */
    public long bytesCompleted;
    public String response;

    UploadItem(UploadSession session, MediaType type) {
        this.session = session;
        this.media = new Media(type);
    }

    public String getUploadPath() {
        // Needs session.video to be set. Example: video id 42 and a file name f give
        // /videos/42/files/f.
        return "/videos/" + session.video.id + "/files/" + media.identifier;
    }

    /**
     * Fetches the session's file of the item's type (merged and trimmed as the session does);
     * its size becomes the bytes to send.
     */
    public void prepareFile(final FileCallback callback) {
        session.session.fetchFile(media.type, new FileCallback() {
            @Override
            public void onFileReady(MediaType type, String path) {
                // The size is stored before the caller is told, so bytesTotal is already set when
                // onFileReady runs.
                bytesTotal = FileUtils.length(path);
                callback.onFileReady(type, path);
            }

            @Override
            public void onFileError(MediaType type, Exception error) {
                callback.onFileError(type, error);
            }
        });
    }

    /**
     * The media type an item uploads, and the file name the backend keeps it under.
     */
    public static final class Media {
        public final MediaType type;
        public final String identifier;

        Media(MediaType type) {
            this.type = type;
            // The file name comes from the media type, so items of the same type share an
            // identifier.
            this.identifier = type.fileName;
        }
    }
}
