/*
 * Click listener bound to one EndscreenView, acting on that end screen's player.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

/**
 * The end screen's replay button: plays the video again from its start.
 */
final class ReplayClickListener implements View.OnClickListener {
	final EndscreenView endscreen;

	ReplayClickListener(EndscreenView parent) {
		this.endscreen = parent;
	}

	@Override
	public final void onClick(View v) {
		// Seeking before play makes playback resume at 0, not where it stopped.
		endscreen.player.seekTo(0);
		endscreen.player.play();
	}
}
