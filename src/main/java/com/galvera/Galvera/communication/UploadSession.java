/*
 * Holds the state of uploading one recording: its status, the backend video, its items and its
 * listeners. toJson and restore write and read that state as JSON, so an upload can be picked up
 * again. Byte totals and progress are summed over the items on every call, never cached.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload of one recording session: the video created for it on the backend, one item per file
 * and the listeners told of its progress. Its state is kept in the session's data.json.
 */
public final class UploadSession {
    /**
     * Of the upload, and of each item, where it also tells UploadService what to send: INTIAL the
     * whole file, STARTED a query of how many bytes the backend holds, RESUMED the bytes after those.
     */
    public enum Status {
        INTIAL, STARTED, RESUMED, COMPLETED, FAILED
    }

    public final Session session;
    public Status status = Status.INTIAL;
    public Video video;
    public final ArrayList<UploadItem> items = new ArrayList<>();
    /**
     * Not saved by toJson, so listeners must be added again after a restore.
     */
    final ArrayList<UploadListener> listeners = new ArrayList<>();

    UploadSession(Session session) {
        this.session = session;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    /**
     * Recomputed on every call; an item whose file has not been prepared counts as 0.
     */
    public long getBytesTotal() {
        long total = 0;
        for (UploadItem item : items) {
            total += item.bytesTotal;
        }
        return total;
    }

    public long getBytesCompleted() {
        long completed = 0;
        for (UploadItem item : items) {
            completed += item.bytesCompleted;
        }
        return completed;
    }

    /**
     * The share of the bytes sent, from 0 to 1; 0 while no file size is known.
     */
    public double getProgress() {
        long total = getBytesTotal();
        // Example: items of 600 and 400 bytes with 300 and 100 sent give 400 / 1000 = 0.4.
        return total == 0 ? 0 : (double) getBytesCompleted() / total;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (UploadItem item : items) {
            // Each item is saved under its type's enum name and its status name, so restore can
            // rebuild both with valueOf.
            list.put(new JSONObject().put("type", item.media.type.name()).put("status", item.status.name())
                    .put("bytes_total", item.bytesTotal).put("bytes_completed", item.bytesCompleted)
                    .putOpt("response", item.response));
        }
        // putOpt leaves video out while it is null, and restore reads a missing video as null.
        return new JSONObject().put("status", status.name()).putOpt("video", video == null ? null : video.toJson())
                .put("items", list);
    }

    public void restore(JSONObject json) throws JSONException {
        // An unknown status name throws IllegalArgumentException, not JSONException.
        status = Status.valueOf(json.getString("status"));
        video = json.has("video") ? new Video(json.getJSONObject("video")) : null;
        JSONArray list = json.getJSONArray("items");
        // Existing items are replaced, not merged, so restoring twice does not duplicate them.
        items.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject data = list.getJSONObject(i);
            UploadItem item = new UploadItem(this, MediaType.valueOf(data.getString("type")));
            item.status = Status.valueOf(data.getString("status"));
            item.bytesTotal = data.getLong("bytes_total");
            item.bytesCompleted = data.getLong("bytes_completed");
            // A missing response stays null rather than becoming empty text.
            item.response = data.optString("response", null);
            items.add(item);
        }
    }

    /**
     * Drops the items; the upload is no longer started by Uploader.
     */
    public void clean() {
        items.clear();
        UploadSessionFactory.uploads.remove(this);
    }

    /**
     * The video the backend created for the upload, as it answered.
     */
    public static final class Video {
        public final String id;
        private final JSONObject json;

        Video(JSONObject json) {
            this.json = json;
            // optString gives an empty id when the answer has none, and getUploadPath then builds
            // a path with an empty segment.
            this.id = json.optString("id");
        }

        public JSONObject toJson() {
            // Returns the same object that was stored, not a copy, so changes made to it show up
            // in later toJson output.
            return json;
        }
    }
}
