/*
 * Wraps one MediaPlayer drawn on a SurfaceView that fills the layout, and fans its events out to
 * named components stacked above it. load resets the player and prepares it asynchronously;
 * onPrepared seeks to the start position, announces PREPARED and plays if asked. Every state
 * change goes through setState, which also updates controlsShown and tells each component in the
 * order it was added. A main-looper handler runs two timers: a progress tick every 250 ms while
 * playing, and a 3 s controls hide that takes effect only in STARTED. Detaching from the window
 * releases the MediaPlayer for good.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.view.PlayerComponent;
import com.galvera.Galvera.view.ViewIdProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A video player: Android's MediaPlayer on a surface, with components (controls and overlays) laid
 * out over it and found by their names. The components hear the player's state, the playback
 * position while it plays and how much of the stream is loaded. While a video plays, the controls
 * hide a few seconds after the last touch; touching the player shows them again.
 */
public class GalveraGenericVideoPlayerView extends RelativeLayout implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

	public enum PlayerState {
		/** no video loaded */
		IDLE,
		/** a video loading */
		INIT,
		PREPARED,
		BUFFERING,
		STARTED,
		PAUSED,
		/** the player let go of its video */
		STOPPED,
		COMPLETED,
		ERROR,
		RECORDING
	}

	private static final int PROGRESS_INTERVAL_MS = 250;
	private static final int CONTROLS_TIMEOUT_MS = 3000;

	/**
	 * One per view; once it is released in onDetachedFromWindow, the released flag keeps load from
	 * using it again.
	 */
	protected final MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * A LinkedHashMap keeps the order of addition, so components hear events in the order they
	 * were added; a second component under the same name replaces the first in lookups and
	 * dispatch, while the first one's view stays in the layout.
	 */
	private final Map<String, PlayerComponent> components = new LinkedHashMap<String, PlayerComponent>();
	/**
	 * Bound to the main looper, so both timers run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerState state = PlayerState.IDLE;
	/**
	 * True only from onPrepared until the next load, error or detach; the playback calls check it
	 * because MediaPlayer rejects those calls in other states.
	 */
	boolean prepared;
	private int startPosition;
	boolean playWhenPrepared;
	private boolean released;
	/**
	 * Starts true; only hideControls sets it false, and setState with any state but STARTED sets
	 * it back to true.
	 */
	boolean controlsShown = true;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// The tick schedules itself again only while playing, so a pause, completion or error
			// ends it without an explicit cancel.
			if (isPlaying()) {
				for (PlayerComponent component : components.values()) {
					component.onPlaybackProgress(GalveraGenericVideoPlayerView.this, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
				}
				// At 250 ms a 10 s video gets about 40 progress calls.
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	private final Runnable hideControls = new Runnable() {
		@Override
		public void run() {
			// Checked when the timer fires: if playback was paused within the 3 s, the controls
			// stay shown.
			if (state == PlayerState.STARTED) {
				controlsShown = false;
				// Sending the current state again makes each control work out its visibility with
				// controlsShown now false.
				setState(state);
			}
		}
	};

	public GalveraGenericVideoPlayerView(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.galvera_player_background));
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		// Added first, so it lies below every component view added later.
		addView(surface, params);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		// A tap on the player itself shows the controls and restarts the hide timer.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				resetControlsTimer();
			}
		});
	}

	/**
	 * Lays the component's view over the video. A component placed by another's view comes after it.
	 */
	public void addComponent(PlayerComponent component) {
		components.put(component.getName(), component);
		// attach runs before the view is added, so layout rules set in applyLayout take effect
		// when addView lays it out.
		component.attach(this);
		View view = component.getView();
		// Views without an id get a generated one, since RelativeLayout rules refer to the views
		// they anchor to by id.
		if (view.getId() == View.NO_ID) {
			view.setId(ViewIdProvider.generateId());
		}
		addView(view);
		// The new component hears the current state at once, so it starts with the right
		// visibility.
		component.onStateChanged(this, state);
	}

	public PlayerComponent getComponent(String name) {
		return components.get(name);
	}

	protected Collection<PlayerComponent> getComponents() {
		return components.values();
	}

	/**
	 * Loads the video at path (a file or a URL); once prepared, it stands at position (ms) and plays
	 * when asked to. Once released, the player loads nothing.
	 */
	protected void load(String path, int position, boolean play) {
		// After release the MediaPlayer cannot be used, so load returns without changing the
		// state.
		if (released) {
			return;
		}
		// The progress tick is stopped and prepared cleared before reset, so no tick or playback
		// call reaches the player between reset and the next onPrepared.
		handler.removeCallbacks(progress);
		prepared = false;
		mediaPlayer.reset();
		startPosition = position;
		playWhenPrepared = play;
		// INIT is announced before setDataSource, so a failure just after it turns INIT into
		// ERROR.
		setState(PlayerState.INIT);
		for (PlayerComponent component : components.values()) {
			component.onVideoAttached(this);
		}
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			GalveraLog.error("Can't play " + path + ": " + e);
			setState(PlayerState.ERROR);
		}
	}

	public void play() {
		// Before onPrepared this does nothing; load's play flag is how to start as soon as
		// preparation ends.
		if (!prepared) {
			return;
		}
		mediaPlayer.start();
		setState(PlayerState.STARTED);
		// Removed before posting, so repeated play calls leave one progress tick running, not
		// several.
		handler.removeCallbacks(progress);
		handler.post(progress);
		resetControlsTimer();
	}

	public void pause() {
		// Only a playing video pauses; in any other state the call leaves the state as it was.
		if (isPlaying()) {
			mediaPlayer.pause();
			setState(PlayerState.PAUSED);
		}
	}

	public void seekTo(int position) {
		// Seeks before preparation are dropped, not queued; load's position covers the starting
		// point.
		if (prepared) {
			mediaPlayer.seekTo(position);
		}
	}

	/** In ms; 0 until a video is prepared. */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * Also 0 before preparation, after an error and after detach.
	 */
	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public PlayerState getState() {
		return state;
	}

	/** Tells the components the state. Any state but playing shows the controls. */
	protected void setState(PlayerState state) {
		this.state = state;
		// With the controls hidden while STARTED, BUFFERING or PAUSED sets the flag true and shows
		// them; STARTED again leaves the flag as it was.
		controlsShown = controlsShown || state != PlayerState.STARTED;
		for (PlayerComponent component : components.values()) {
			component.onStateChanged(this, state);
		}
	}

	/** Shows the controls, and hides them again after a while if the video still plays. */
	public void resetControlsTimer() {
		// Removed and posted again, so only the latest touch counts: two taps 2 s apart hide the
		// controls 3 s after the second one.
		handler.removeCallbacks(hideControls);
		handler.postDelayed(hideControls, CONTROLS_TIMEOUT_MS);
		// setState runs only when the flag changes, so taps while the controls are visible
		// dispatch nothing.
		if (!controlsShown) {
			controlsShown = true;
			setState(state);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;
		// At 0 the prepared player already stands at the start, so no seek is issued.
		if (startPosition > 0) {
			mediaPlayer.seekTo(startPosition);
		}
		// PREPARED is announced before play, so with playWhenPrepared set the components see
		// PREPARED and then STARTED.
		setState(PlayerState.PREPARED);
		for (PlayerComponent component : components.values()) {
			component.onVideoPrepared();
		}
		if (playWhenPrepared) {
			// prepared is true by now, so play passes its check.
			play();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		setState(PlayerState.COMPLETED);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		GalveraLog.error("Playback failed: " + what + ", " + extra);
		// Unprepared again, so play, seekTo and the getters do nothing until the next load.
		prepared = false;
		setState(PlayerState.ERROR);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		// BUFFERING replaces STARTED, and setState then shows the controls.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			setState(PlayerState.BUFFERING);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			// After buffering the state follows the player: STARTED if it plays again, otherwise
			// PAUSED.
			setState(isPlaying() ? PlayerState.STARTED : PlayerState.PAUSED);
		} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			for (PlayerComponent component : components.values()) {
				component.onVideoReady();
			}
		}
		// true for every info code, including those not handled here.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		for (PlayerComponent component : components.values()) {
			// percent is the share of the stream buffered so far, from 0 to 100.
			component.onStreamProgress(this, percent);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
		for (PlayerComponent component : components.values()) {
			component.onSeekCompleted(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The video is drawn only while this surface exists.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the player does not draw into a surface that is gone.
		mediaPlayer.setDisplay(null);
	}

	/** The components build their views again and take their places anew. */
	@Override
	protected void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Two passes: every component refreshes before any is attached again, so each applyLayout
		// sees the others already rebuilt.
		for (PlayerComponent component : components.values()) {
			component.refresh();
		}
		for (PlayerComponent component : components.values()) {
			component.attach(this);
		}
	}

	/** Taken off its window, the player lets go of its video. */
	@Override
	protected void onDetachedFromWindow() {
		// A null token clears both the progress tick and the controls timer.
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		// Set before release, so a later load never touches the released MediaPlayer.
		released = true;
		mediaPlayer.release();
		// prepared is already false, so a component that reacts to STOPPED by calling play or
		// seekTo reaches nothing.
		setState(PlayerState.STOPPED);
		for (PlayerComponent component : components.values()) {
			component.onVideoStopped();
		}
		super.onDetachedFromWindow();
	}
}
