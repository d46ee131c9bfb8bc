/*
 * Builds a JSON event from the player and hands it to GraphRequest.sendJson, which sends it on a
 * background thread. Failures are only logged, through UNANSWERED.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts what the user does in a player to the backend (POST /events): the event's name, the id of
 * the video a GalveraVideoPlayerView plays, and the event's extras. Nothing waits for the answer.
 */
public final class EventTracker {
    /**
     * Shared by every event: success and progress are ignored, and an error only logs a warning.
     */
    private static final RequestCallback UNANSWERED = new RequestCallback() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onProgress(long progress) {
        }

        @Override
        public void onError(Exception error) {
            GalveraLog.warn("An event was not posted: " + error);
        }
    };

    public static void trackEvent(GalveraGenericVideoPlayerView player, String name, JSONObject extras) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            // Only a GalveraVideoPlayerView exposes a video. Any other player type, or a player
            // with no video, sends the event without video_id.
            Video video = player instanceof GalveraVideoPlayerView ? ((GalveraVideoPlayerView) player).getVideo() : null;
            if (video != null) {
                event.put("video_id", video.id);
            }
            // putOpt skips a null extras, so the key is left out rather than holding null.
            event.putOpt("extras", extras);
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked, so trackEvent declares no exceptions.
            throw new IllegalStateException(e);
        }
        GraphRequest.sendJson(GraphRequest.HttpMethod.POST, "/events", event, UNANSWERED);
    }
}
