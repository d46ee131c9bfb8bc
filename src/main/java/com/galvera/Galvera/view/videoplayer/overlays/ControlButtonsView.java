/*
 * Overlay with play and pause buttons centred over the player. Player state changes decide which
 * of the two is visible. Clicks call pause() or play() on the attached player, sending a tracking
 * event first when that player is a GalveraVideoPlayerView. The layout's replay button stays
 * hidden here and gets no listener.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerView;

/**
 * A set of play/pause buttons.
 *
 */
public final class ControlButtonsView extends BaseVideoPlayerView implements View.OnClickListener {
	private View rootView;
	private View playButton;
	private View pauseButton;
	private View replayButton;

	/**
	 * Creates the component.
	 * @param context Context.    
	 */
	public ControlButtonsView(Context context) {
		super(context);

		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.ERROR);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.IDLE);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.BUFFERING);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.INIT);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.COMPLETED);
		
		rootView = inflate(R.layout.galvera_video_control_buttons);
		playButton = rootView.findViewById(R.id.galveraControlPlayButton);
		pauseButton = rootView.findViewById(R.id.galveraControlPauseButton);
		replayButton = rootView.findViewById(R.id.galveraControlReplayButton);

		// The shared layout also holds a replay button, which this overlay never shows.
		replayButton.setVisibility(View.GONE);

		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);

		// Wrap-content size, centred in the parent; these params only take effect when the parent
		// is a RelativeLayout.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);

		rootView.setLayoutParams(p);
	}

	@Override
	public final void onStateChanged(GalveraGenericVideoPlayerView view, GalveraGenericVideoPlayerView.PlayerState newState)
	{
		// At most one of play and pause is shown: PAUSED, PREPARED and STOPPED offer play, STARTED
		// offers pause, and any other state leaves both buttons as they were.
		switch (newState) {
		case PAUSED:
		case PREPARED:
		case STOPPED:
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			break;
		case STARTED:
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			break;
		default:break;
		}

		// The base handling runs only after the buttons have been swapped.
		super.onStateChanged(view, newState);
	}

	@Override
	public final View getView() {
		return rootView;		
	}

	@Override
	public final String getName() {
		return "playpausebutton";
	}

	@Override
	public final void onClick(View v) {
		// Buttons are matched by identity, so clicks from any other view are ignored.
		if (v == pauseButton) {
			if (player instanceof GalveraVideoPlayerView) {
				EventTracker.trackEvent((GalveraVideoPlayerView) player, "pauseButtonPressed", null);
			}
			player.pause();
		} else if (v == playButton) {
			if (player instanceof GalveraVideoPlayerView) {
				EventTracker.trackEvent((GalveraVideoPlayerView) player, "playButtonPressed", null);
			}
			player.play();
		}
	}
}
