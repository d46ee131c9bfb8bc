/*
 * Drives each UploadSession through a chain of asynchronous callbacks. start sets the session's
 * status and either creates the backend video or goes straight to next. next sends the first item
 * that is not COMPLETED, and each item's reply or error leads back to next or to failed. The
 * shared state is the session's status, video and items, plus each item's status and byte counts.
 * A reply for an item whose status is STARTED is read as a count of received bytes, and any other
 * successful reply completes the item.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.GraphRequest.HttpMethod;
import com.galvera.Galvera.communication.UploadSession.Status;
import com.galvera.Galvera.communication.upload.UploadService;
import com.galvera.Galvera.recording.FileUtils;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.session.Session.SessionStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the recordings. start() takes each session whose recording has stopped, or whose upload
 * failed: it creates the session's video on the backend (POST /videos with the session's
 * metadata), then sends its files one after another through UploadService, each first whole. A
 * file whose sending failed is resumed on the next start: the backend is asked how many of its
 * bytes it holds, and the rest follows. Listeners hear of it all on the main thread.
 */
public final class Uploader {
    /**
     * Each pair is tried in order: the trimmed type when the session has files of it, otherwise
     * the untrimmed one. Items are created, and so sent, screen first, then camera, then
     * microphone.
     */
    private static final MediaType[][] TYPES = {
            {MediaType.SCREEN_TRIMMED, MediaType.SCREEN},
            {MediaType.CAMERA_TRIMMED, MediaType.CAMERA},
            {MediaType.MICROPHONE_TRIMMED, MediaType.MICROPHONE}};

    /**
     * Only sessions whose status is STOPPED or ERROR are started; the others wait for a later
     * call.
     */
    public static void start() {
        for (UploadSession upload : UploadSessionFactory.uploads) {
            if (upload.session.status == SessionStatus.STOPPED || upload.session.status == SessionStatus.ERROR) {
                start(upload);
            }
        }
    }

    private static void start(final UploadSession upload) {
        // The first start (status INTIAL) becomes STARTED, and any later one, such as after a
        // failure, becomes RESUMED.
        upload.status = upload.status == Status.INTIAL ? Status.STARTED : Status.RESUMED;
        for (UploadListener listener : upload.listeners) {
            listener.onUploadStarted(upload);
        }
        // Once the backend video exists, the items were built with it, so the upload continues
        // with the first unfinished item instead of posting a second video.
        if (upload.video != null) {
            next(upload);
            return;
        }
        Session session = upload.session;
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("client_metadata", session.clientMetadata).put("developer_metadata", session.developerMetadata);
        } catch (JSONException e) {
            // not thrown: both are objects under fixed names
        }
        GraphRequest.sendJson(HttpMethod.POST, "/videos", metadata, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                upload.video = new UploadSession.Video((JSONObject) result);
                for (UploadListener listener : upload.listeners) {
                    listener.onUploadSessionReceived(upload);
                }
                for (MediaType[] pair : TYPES) {
                    // For example, when SCREEN_TRIMMED files exist, only they form the screen item
                    // and the raw SCREEN files are ignored; a pair with files of neither type
                    // gives no item.
                    MediaType type = upload.session.getFiles(pair[0]).size() > 0 ? pair[0] : pair[1];
                    if (upload.session.getFiles(type).size() > 0) {
                        UploadItem item = new UploadItem(upload, type);
                        // counted from the start; the prepared (merged, cut) file's size replaces it
                        for (String path : upload.session.getFiles(type)) {
                            // bytesTotal sums the lengths of all files of the type; a missing file
                            // adds 0, as File.length gives.
                            item.bytesTotal += FileUtils.length(path);
                        }
                        upload.items.add(item);
                    }
                }
                next(upload);
            }

            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onError(Exception error) {
                // A failure to create the video passes no item, so listeners hear only
                // onUploadFailed, and the next start posts /videos again.
                failed(upload, null, error);
            }
        });
    }

    /**
     * Items are sent strictly one at a time: each reply calls next again, which finds the
     * following unfinished item. Only when every item is COMPLETED, or there are none, is the
     * upload completed.
     */
    private static void next(UploadSession upload) {
        for (UploadItem item : upload.items) {
            if (item.status != Status.COMPLETED) {
                send(item);
                return;
            }
        }
        upload.status = Status.COMPLETED;
        for (UploadListener listener : upload.listeners) {
            listener.onUploadCompleted(upload);
        }
    }

    private static void send(final UploadItem item) {
        final UploadSession upload = item.session;
        // Progress counts only the bytes of this send, so the bytes held before it are added back;
        // for example, 400 held plus 100 reported gives 500.
        final long offset = item.bytesCompleted;
        UploadService.startUpload(item, new UploadService.UploadResultListener() {
            @Override
            public void onProgress(long progress) {
                item.bytesCompleted = offset + progress;
                for (UploadListener listener : upload.listeners) {
                    listener.onItemUploadProgress(item);
                    listener.onUploadProgress(upload);
                }
            }

            @Override
            public void onError(Exception exception) {
                failed(upload, item, exception);
            }

            @Override
            public void onResponse(int statusCode, String body) {
                // Any status of 300 or above is a failure, with the code and body as its message.
                if (statusCode >= 300) {
                    failed(upload, item, new Exception(statusCode + " " + body));
                    return;
                }
                item.response = body;
                if (item.status == Status.STARTED) {
                    try {
                        // For a STARTED item the reply holds the backend's byte count:
                        // {"received": 700} of 1000 makes the item RESUMED, so next sends the
                        // remaining 300, while 1000 of 1000 completes it.
                        item.bytesCompleted = new JSONObject(body).getLong("received");
                    } catch (Exception e) {
                        failed(upload, item, e);
                        return;
                    }
                    item.status = item.bytesCompleted < item.bytesTotal ? Status.RESUMED : Status.COMPLETED;
                } else {
                    // Any other successful reply means the whole file arrived.
                    item.bytesCompleted = item.bytesTotal;
                    item.status = Status.COMPLETED;
                }
                if (item.status == Status.COMPLETED) {
                    for (UploadListener listener : upload.listeners) {
                        listener.onItemUploadCompleted(item);
                    }
                }
                // next also runs for an item just made RESUMED, and it picks that same item again
                // to send the rest.
                next(upload);
            }
        });
    }

    /**
     * A failed file is asked about first when the upload is started again.
     */
    private static void failed(UploadSession upload, UploadItem item, Exception error) {
        // Setting the item back to STARTED makes onResponse read its next reply as a byte count;
        // the upload stays FAILED until start is called.
        upload.status = Status.FAILED;
        if (item != null) {
            item.status = Status.STARTED;
        }
        // Each listener hears of the item's failure before the upload's.
        for (UploadListener listener : upload.listeners) {
            if (item != null) {
                listener.onItemUploadFailed(item, error);
            }
            listener.onUploadFailed(upload, error);
        }
    }
}
