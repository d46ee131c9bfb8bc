/*
 * Parses the JSON once, in its constructor, into mostly final fields. Only likeCount and liked
 * change afterwards, through setters that each notify the single listener. id, user, the user's id
 * and streams are required, and the constructor throws JSONException when they are absent;
 * everything else falls back to a default.
 */
package com.galvera.Galvera.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A video of the service, built from the backend's JSON: id, title, its uploader ("user"), its game,
 * likes, thumbnails (paths below thumbnail_base_url, by size) and streams (URLs by quality). A
 * listener hears when its likes change.
 */
public final class Video {

    public enum ThumbnailSize {
        MEDIUM
    }

    public interface Listener {
        void onVideoChanged(Video video);
    }

    /** An account of the service: a user's or a game's. */
    public static final class Profile {
        public final String username;
        public final String avatarUrl;

        Profile(JSONObject json) {
            username = json.optString("username");
            // null rather than an empty string when absent, so callers can tell there is no
            // avatar.
            avatarUrl = json.optString("avatar_url", null);
        }
    }

    public final long id;
    public final String title;
    public final long userId;
    public final Profile uploader;
    public final GameInfo game;
    public int likeCount;
    public boolean liked;
    public final String thumbnailBaseUrl;
    /**
     * Only sizes that the JSON lists get an entry, so a lookup can return null.
     */
    public final HashMap<ThumbnailSize, String> thumbnailUrls = new HashMap<ThumbnailSize, String>();
    /**
     * A linked map, so qualities keep the order in which the JSON's key iterator returned them.
     */
    public final LinkedHashMap<String, String> streamUrls = new LinkedHashMap<String, String>();
    private Listener listener;

    public Video(JSONObject json) throws JSONException {
        id = json.getLong("id");
        title = json.optString("title");
        JSONObject user = json.getJSONObject("user");
        userId = user.getLong("id");
        uploader = new Profile(user);
        // A video without a game gets null here, unlike the profile inside GameInfo.
        game = json.has("game") ? new GameInfo(json.getJSONObject("game")) : null;
        likeCount = json.optInt("like_count");
        liked = json.optBoolean("liked");
        thumbnailBaseUrl = json.optString("thumbnail_base_url");
        JSONObject thumbnails = json.optJSONObject("thumbnails");
        for (ThumbnailSize size : ThumbnailSize.values()) {
            // The JSON key is the enum name in lower case, so MEDIUM reads "medium"; the fixed
            // locale keeps that lowering the same on every device.
            String key = size.name().toLowerCase(Locale.ENGLISH);
            if (thumbnails != null && thumbnails.has(key)) {
                thumbnailUrls.put(size, thumbnails.getString(key));
            }
        }
        JSONObject streams = json.getJSONObject("streams");
        for (Iterator<String> qualities = streams.keys(); qualities.hasNext(); ) {
            String quality = qualities.next();
            streamUrls.put(quality, streams.getString(quality));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // Each setter notifies the listener even when the value is unchanged.
        changed();
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        changed();
    }

    private void changed() {
        if (listener != null) {
            listener.onVideoChanged(this);
        }
    }
}
