/*
 * Handles the suggested-videos response by parsing each array element into a Video and adding it
 * to the endscreen.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.communication.ResponseCallback;
import com.galvera.Galvera.models.Video;

import org.json.JSONArray;
import org.json.JSONException;

final class SuggestedVideosCallback implements ResponseCallback {
	final EndscreenView endscreen;

	SuggestedVideosCallback(EndscreenView parent) {
		this.endscreen = parent;
	}

	@Override
	public final void onProgress(long bytesWritten) {
	}

	@Override
	public final void onSuccess(Object response) {
		// The response must be a JSONArray. Elements that fail to parse are skipped and not
		// counted, so 8 elements with one bad one give suggestionCount 7.
		JSONArray videos = (JSONArray) response;

		for (int i = 0; i < videos.length(); i++) {
			try {
				endscreen.addSuggestedVideo(new Video(videos.getJSONObject(i)));
				endscreen.suggestionCount++;

			} catch (JSONException e) {
			}
		}

		// everything loaded, allow another load
		endscreen.suggestionsRequested = false;
	}

	@Override
	public final void onError(Exception e) {
	}
}
