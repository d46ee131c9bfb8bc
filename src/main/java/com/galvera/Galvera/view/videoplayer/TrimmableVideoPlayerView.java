/*
 * Wraps the generic player around one Session fixed at construction and adds the trim steps.
 * loadVideo puts a file in place paused, enterTrimmedState stops at the range end,
 * applyTrimmedState swaps in the first SCREEN_TRIMMED file, and confirmTrim pauses.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.Session;

/**
 * The editor's player: plays a session's screen recording, which its trimmer cuts to a range.
 * trimmed: the loaded recording is the trimmed one; trimLocked: it is not offered for trimming.
 */
public class TrimmableVideoPlayerView extends GalveraGenericVideoPlayerView {
	public final Session session;
	public boolean trimmed;
	public boolean trimLocked;

	public TrimmableVideoPlayerView(Context context, Session session) {
		super(context);
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	/** Loads the recording at path, standing at position (ms) until played. */
	public void loadVideo(String path, boolean trimLocked, int position) {
		this.trimLocked = trimLocked;
		load(path, position, false);
	}

	/** Playback reached the end of the chosen range: it ends there, as at the end of the video. */
	public void enterTrimmedState() {
		if (isPlaying()) {
			// Pauses the media player directly, and only when it is playing, before the state
			// moves to COMPLETED.
			mediaPlayer.pause();
		}
		setState(PlayerState.COMPLETED);
	}

	/** Every track is trimmed: the trimmed screen recording takes the original's place. */
	public void applyTrimmedState() {
		trimmed = true;
		// Takes index 0 of the trimmed screen files, locked against further trimming and loaded
		// from the start.
		loadVideo(session.getFiles(MediaType.SCREEN_TRIMMED).get(0), true, 0);
	}

	/** The range is confirmed: playback stops while the trimmer cuts the session's files. */
	public void confirmTrim() {
		pause();
	}
}
