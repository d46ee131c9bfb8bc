/*
 * Holds the current video, pushes it to every attached component that is an Overlay, then loads
 * one of its stream URLs. Subclasses pick the URL by overriding streamUrl.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.PlayerComponent;

/**
 * A player of the service's videos: setVideo hands the video to the overlays that show its details
 * and plays its stream.
 */
public class GalveraVideoPlayerView extends GalveraGenericVideoPlayerView {

	/** A component that shows a video's details. */
	public interface Overlay {
		void setVideo(Video video);
	}

	protected Video video;

	public GalveraVideoPlayerView(Context context) {
		super(context);
	}

	public void setVideo(Video video) {
		this.video = video;
		for (PlayerComponent component : getComponents()) {
			if (component instanceof Overlay) {
				((Overlay) component).setVideo(video);
			}
		}
		// Loaded from position 0 and flagged to play once ready.
		load(streamUrl(video), 0, true);
	}

	public Video getVideo() {
		return video;
	}

	/** The stream played: the video's first. */
	protected String streamUrl(Video video) {
		// The first entry in the map's iteration order; an empty map yields null.
		return video.streamUrls.isEmpty() ? null : video.streamUrls.values().iterator().next();
	}
}
