/*
 * Builds the editor screen in code: a TrimmableVideoPlayerView for the current session, with four
 * components added before the player is set as content, then asks the session for its best screen
 * file. When the file is ready the player is told whether it is the trimmed recording and loads it
 * from the start; a file error puts the player in ERROR. Back sends RESULT_CANCELED to the
 * launching callback.
 */
package com.galvera.Galvera.view.videoplayer;

import android.os.Bundle;

import com.galvera.Galvera.session.FileCallback;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.view.BaseGalveraActivity;
import com.galvera.Galvera.view.videoplayer.overlays.EditorButtonsView;
import com.galvera.Galvera.view.videoplayer.overlays.PlaybackControlsView;
import com.galvera.Galvera.view.videoplayer.overlays.ProcessingView;
import com.galvera.Galvera.view.videoplayer.overlays.TrimmerControl;

/**
 * The editor: the current session's screen recording (its trimmed one when there is one) in a
 * trimmable player with its trimmer, share button, playback controls and processing view, which
 * shows until the recording's clips are merged. Back closes it with a result.
 */
public class EditorActivity extends BaseGalveraActivity {
	TrimmableVideoPlayerView player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session session = RecorderHolder.getCurrentSession();
		player = new TrimmableVideoPlayerView(this, session);
		// The order here is also the order in which the components are stacked, later ones above
		// earlier, and the order in which they hear player events.
		player.addComponent(new TrimmerControl(this));
		player.addComponent(new EditorButtonsView(this));
		player.addComponent(new PlaybackControlsView(this));
		player.addComponent(new ProcessingView(this));
		setContentView(player);
		session.fetchFile(session.getBestScreenFile(), new FileCallback() {
			@Override
			public void onFileReady(MediaType type, String path) {
				// Only MediaType.SCREEN_TRIMMED counts as trimmed; any other type loads as
				// untrimmed.
				player.trimmed = type == MediaType.SCREEN_TRIMMED;
				// Position 0 starts the video from its beginning.
				player.loadVideo(path, player.trimmed, 0);
			}

			@Override
			public void onFileError(MediaType type, Exception error) {
				player.setState(GalveraGenericVideoPlayerView.PlayerState.ERROR);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back, so the result goes to the caller through finishWithResult.
		finishWithResult(RESULT_CANCELED, new Bundle());
	}
}
