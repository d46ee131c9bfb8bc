/*
 * Click listener holding one suggested Video; a click asks its EndscreenView to play that video
 * through playSuggestedVideo.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

import com.galvera.Galvera.models.Video;

final class SuggestedVideoClickListener implements View.OnClickListener {
	final EndscreenView endscreen;
	final Video video;

	SuggestedVideoClickListener(EndscreenView parent, Video video) {
		this.endscreen = parent;
		this.video = video;
	}

	@Override
	public final void onClick(View v) {
		endscreen.playSuggestedVideo(video);
	}
}
