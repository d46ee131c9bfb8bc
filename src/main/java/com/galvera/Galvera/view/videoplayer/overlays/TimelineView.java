/*
 * Seek bar overlay that follows the playback position and lets the user scrub. Playback progress
 * moves the slider handle unless a scrub is under way. At most every 500 ms it posts a
 * TimelineUpdater to refresh the time labels. A scrub runs through pauseForScrub, onSeekStarted
 * and onSeekCommitted, which share the scrubbing, resume and seek flags. Seeks are throttled, and
 * onSeekCompleted or onVideoAttached clears the in-progress flag.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;

/**
 * Timeline scrubber (seekbar) that shows elapsed and remaining time. 
 */
public final class TimelineView extends BaseVideoPlayerView implements GalveraRangeSlider.Listener {
	private View rootView;
	private GalveraRangeSlider slider;
	TextView elapsedText;
	TextView leftText;

	private int updateIntervalMs = 500;
	/**
	 * Minimum gap between seeks; any seek inside this window after the last one is refused, forced
	 * or not.
	 */
	private int seekIntervalMs = 220;
	private long nextUpdateTime;
	private long lastSeekTime = 0;
	/**
	 * seekInProgress blocks unforced seeks until the seek lands or a video is attached.
	 * seekAccepted records whether the seek at scrub start went through.
	 */
	private boolean seekInProgress;
	/**
	 * Records whether playback was running when the scrub began, so onSeekCommitted can restart
	 * it.
	 */
	private boolean resumeAfterScrub = false;
	/**
	 * While true, onPlaybackProgress leaves the slider handle where the user put it.
	 */
	private boolean scrubbing;
	private boolean seekAccepted;

	/**
	 * Creates the component.
	 * @param context Context.    
	 */
	public TimelineView(Context context) {
		super(context);

		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.ERROR);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.IDLE);

		rootView = inflate(R.layout.galvera_video_timeline);
		slider = rootView.findViewById(R.id.videoRangeSlider);
		slider.setListener(this);

		elapsedText = rootView.findViewById(R.id.videoTimeElapsedTextView);
		leftText = rootView.findViewById(R.id.videoTimeLeftTextView);

		seekInProgress = false;
		scrubbing = false;
	}

	/**
	 * Seeks to chosen fraction in video. Does nothing if seek happened too recently.
	 * @param fraction position to seek to, from 0.0 (start) to 1.0 (end)    
	 */
	private boolean seekToFraction(float fraction, boolean force)
	{
		if (!force && seekInProgress) {
			return false;
		}
		
		// lastSeekTime starts at 0, so the first seek always passes this check; force does not
		// bypass it.
		if (System.currentTimeMillis() < lastSeekTime + seekIntervalMs) {
			return false;
		}
		
		seekInProgress = true;

		// The fraction maps onto the duration, e.g. 0.25 of a 200000 ms video seeks to 50000 ms.
		player.seekTo((int)(fraction * player.getDuration()));

		lastSeekTime = System.currentTimeMillis();

		return true;
	}

	@Override
	public final void onVideoAttached(GalveraGenericVideoPlayerView player)
	{
		super.onVideoAttached(player);
		seekInProgress = false;
	}

	@Override
	public final void onSeekCompleted(GalveraGenericVideoPlayerView player) {
		seekInProgress = false;
	}

	@Override
	public final void onStreamProgress(GalveraGenericVideoPlayerView player, int percent) {
		super.onStreamProgress(player, percent);
		slider.setStreamProgress(percent / 100.0f);
	}

	@Override
	public final void onHandleDragged(GalveraRangeSlider slider) {
	}

	@Override
	public final void onHandleReleased(GalveraRangeSlider slider) {
	}

	@Override
	public final void onRangeChanged(GalveraRangeSlider slider) {
	}

	@Override
	public final void onSeekStarted(GalveraRangeSlider slider) {
		// If this early seek is refused, seekAccepted makes the commit retry with force.
		seekAccepted = seekToFraction(slider.getValue(), false);
	}

	@Override
	public final void onSeekCommitted(GalveraRangeSlider slider) {
		if (!seekAccepted) {
			// Forcing skips only the in-progress check; the interval check still applies.
			seekToFraction(slider.getValue(), true);
		}
		if(resumeAfterScrub) player.play();
		scrubbing = false;
	}

	@Override
	public final void onVideoPrepared() {
	}

	@Override
	public final void onPlaybackProgress(GalveraGenericVideoPlayerView player, int position, int duration)
	{
		// Position over duration gives the handle fraction, e.g. 30000 of 120000 ms is 0.25.
		if (!scrubbing)
			this.slider.setValue((float)position / duration);
		
		// nextUpdateTime starts at 0, so the labels update on the first progress call. The
		// runnable is posted so the text views change on the UI thread.
		if (System.currentTimeMillis() >= this.nextUpdateTime) {
			this.rootView.post(new TimelineUpdater(this, position, duration));
			this.nextUpdateTime = System.currentTimeMillis() + updateIntervalMs;
		}
	}

	@Override
	public final void onVideoStopped() {
	}

	/**
	 * Pauses the video player if it is playing.
	 */
	@Override
	public final void pauseForScrub()
	{
		// resumeAfterScrub is set on both branches, so a value from an earlier scrub never carries
		// over.
		if(player.isPlaying()){
			resumeAfterScrub = true;
			player.pause();
		}
		else resumeAfterScrub = false;

		scrubbing = true;
	}
	
	@Override
	public final void onVideoReady() {
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final String getName() {
		return "timeline";
	}

	@Override
	public final void applyLayout(GalveraGenericVideoPlayerView player) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		getView().setLayoutParams(p);
	} 
}
