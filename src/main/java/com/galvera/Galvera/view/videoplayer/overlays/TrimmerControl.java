/*
 * Overlay for a trimmable player that lets the user pick a start and end fraction of the clip on a
 * range slider, then trims the session's recordings to that range. Playback progress moves the
 * slider's play head and the time labels, and dragging either handle seeks the player through a
 * throttled seekTo. updateTrimButton enables the trim button only once the range differs from the
 * full clip. Confirming builds a queue of source and trimmed media type pairs and runs one
 * TrimTask at a time, each TrimStateCallback handing the rest back to processTrimQueue. The
 * interacting and seeking flags and the last seek time are the state these steps share.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.session.IsoReader;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.session.TrimTask;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.TrimmableVideoPlayerView;
import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class TrimmerControl extends BaseVideoPlayerView implements
		GalveraRangeSlider.RangeSliderListener {

	GalveraRangeSlider rangeSlider;

	TextView elapsedTextView;
	TextView leftTextView;
	ImageButton trimButton;
	ImageButton undoTrimButton;

	// CONFIG
	// Display update interval
	private int updateIntervalMs = 500;
	// Seek min interval
	private int seekIntervalMs = 220;

	// Next time display update time
	private long nextUpdateTime;
	// Last seek time
	private long lastSeekTime = 0;

	/**
	 * Set by onScrubStarted from whether the player was playing, so onEndDragStopped knows whether
	 * to resume playback.
	 */
	private boolean resumeAfterDrag = false;

	/**
	 * Whether the seek made when a start or end drag began went through; if it was throttled, the
	 * matching drag-stopped handler repeats it with force.
	 */
	private boolean startSeeked;
	private boolean endSeeked;

	private View rootView;

	public TrimmerControl(Context context) {
		super(context);

		setState(PlayerState.ERROR);
		setState(PlayerState.IDLE);

		rootView = this.inflate(R.layout.galvera_editor_trimmer);

		rangeSlider = rootView.findViewById(R.id.editorRangeSlider);
		rangeSlider.setAllowMinMaxExceedValue(true);
		rangeSlider.setListener(this);

		elapsedTextView = rootView.findViewById(R.id.editorTimeElapsedTextView);
		leftTextView = rootView.findViewById(R.id.editorTimeLeftTextView);

		trimButton = rootView.findViewById(R.id.editorTrimButton);
		trimButton.setOnClickListener(new TrimButtonClickListener(this));
		// Starts disabled at 0.3 alpha; updateTrimButton enables it at full alpha once a handle
		// moves.
		trimButton.setEnabled(false);
		trimButton.setAlpha(0.3f);

		undoTrimButton = rootView.findViewById(R.id.editorUndoTrimButton);
		undoTrimButton.setOnClickListener(new UndoTrimClickListener(this));

		// If the session already has trimmed files then show the UNDO button
		Session session = RecorderHolder.getCurrentSession();
		// Takes the first non-empty type in the order camera trimmed, camera, microphone trimmed,
		// microphone; below, only whether one was found is used.
		MediaType mediaType = null;
		if(session.files.containsKey(MediaType.CAMERA_TRIMMED) && session.getFiles(MediaType.CAMERA_TRIMMED).size() > 0) {
			mediaType = MediaType.CAMERA_TRIMMED;
		}
		else if(session.files.containsKey(MediaType.CAMERA) && session.getFiles(MediaType.CAMERA).size() > 0) {
			mediaType = MediaType.CAMERA;
		}
		else if(session.files.containsKey(MediaType.MICROPHONE_TRIMMED) && session.getFiles(MediaType.MICROPHONE_TRIMMED).size() > 0) {
			mediaType = MediaType.MICROPHONE_TRIMMED;
		}
		else if(session.files.containsKey(MediaType.MICROPHONE) && session.getFiles(MediaType.MICROPHONE).size() > 0) {
			mediaType = MediaType.MICROPHONE;
		}

		// A trimmed screen file plus any camera or microphone file marks the session as already
		// trimmed, so the trim button is hidden and the undo button shown.
		if (mediaType != null && session.getFiles(MediaType.SCREEN_TRIMMED).size() != 0) {
			trimButton.setEnabled(true);
			trimButton.setVisibility(View.GONE);
			undoTrimButton.setVisibility(View.VISIBLE);

			if(this.player != null) {
				((TrimmableVideoPlayerView) this.player).enterTrimmedState();
				EventTracker.trackEvent(this.player, "enterTrimmedState", null);
			}
		}

		this.seeking = false;
		this.interacting = false;
	}

	// Trims the first queued media type; the callback continues with the rest of the queue
	void processTrimQueue(final ArrayList<Pair<MediaType, MediaType>> queue, final double start, final double end) {
		Session session = ((TrimmableVideoPlayerView) this.player).getSession();
		// Returns on an empty queue, which is how the chain of TrimStateCallbacks ends.
		if(session == null || queue == null || queue.size() <= 0) {
			return;
		}

		Pair<MediaType, MediaType> pair = queue.get(0);
		// The head is removed before its task starts, so the callback receives only the pairs
		// still waiting and this pair is not queued again.
		queue.remove(0);

		TrimTask task = new TrimTask(session, pair.first, pair.second, start, end, new TrimStateCallback(this, queue, start, end));
		task.execute();
	}

	// Queues the session's recordings for trimming to the selected range,
	// skipping commentary tracks that would end up shorter than 2 seconds
	void startTrim() {
		Session session = ((TrimmableVideoPlayerView) this.player).getSession();
		// Refuses to start while any trimmed file exists, so a second trim cannot be layered on
		// the first.
		if (session == null
				|| session.getFiles(MediaType.CAMERA_TRIMMED).size() > 0
				|| session.getFiles(MediaType.MICROPHONE_TRIMMED).size() > 0
				|| session.getFiles(MediaType.SCREEN_TRIMMED).size() > 0) {
			return;
		}

		// Slider values are fractions and getDuration is in ms: a 60000 ms clip with handles at
		// 0.25 and 0.75 gives start 15 s and end 45 s.
		double start = this.player.getDuration() * rangeSlider.getMinValue() / 1000f;
		double end = this.player.getDuration() * rangeSlider.getMaxValue() / 1000f;

		ArrayList<Pair<MediaType, MediaType>> queue = new ArrayList<>();

		if (session.getFiles(MediaType.CAMERA).size() > 0) {
			FileDataSourceImpl dataSource;
			try {
				dataSource = new FileDataSourceImpl(new File(session.getFiles(MediaType.CAMERA).get(0)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dataSource = null;
			}
			IsoFile isoFile;
			try {
				isoFile = dataSource != null ? new IsoReader(dataSource) : null;
			} catch (IOException e) {
				e.printStackTrace();
				isoFile = null;
			}
			// A missing or unreadable file counts as length 0, so it is not queued.
			double length = 0;
			if (isoFile != null && isoFile.getMovieBox() != null) {
				// Length is what remains of the recording after the trim start: a header duration
				// of 90000 at timescale 1000 is 90 s, less a 15 s start gives 75 s, so the track
				// is queued.
				double duration = isoFile.getMovieBox().getMovieHeaderBox().getDuration();
				double timescale = isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
				length = duration / timescale - start;
			}
			try {
				if (dataSource != null) {
					dataSource.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A track with under 2 s left after start stays out of the queue; the other tracks are
			// still trimmed.
			if (length < 2.0) {
				new StringBuilder("Facecam commentary length is under 2 seconds. Duration: ").append(length);
			}
			else {
				queue.add(new Pair<>(MediaType.CAMERA, MediaType.CAMERA_TRIMMED));
			}
		}

		if (session.getFiles(MediaType.MICROPHONE).size() > 0) {
			FileDataSourceImpl dataSource;
			try {
				dataSource = new FileDataSourceImpl(new File(session.getFiles(MediaType.MICROPHONE).get(0)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dataSource = null;
			}
			IsoFile isoFile;
			try {
				isoFile = dataSource != null ? new IsoReader(dataSource) : null;
			} catch (IOException e) {
				e.printStackTrace();
				isoFile = null;
			}
			// A missing or unreadable file counts as length 0, so it is not queued.
			double length = 0;
			if (isoFile != null && isoFile.getMovieBox() != null) {
				double duration = isoFile.getMovieBox().getMovieHeaderBox().getDuration();
				double timescale = isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
				length = duration / timescale - start;
			}
			try {
				if (dataSource != null) {
					dataSource.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (length < 2.0) {
				new StringBuilder("Microphone commentary length is under 2 seconds. Duration: ").append(length);
			}
			else {
				queue.add(new Pair<>(MediaType.MICROPHONE, MediaType.MICROPHONE_TRIMMED));
			}
		}

		// The screen track is queued last and has no length check.
		if (session.getFiles(MediaType.SCREEN).size() > 0) {
			queue.add(new Pair<>(MediaType.SCREEN, MediaType.SCREEN_TRIMMED));
		}

		if (queue.size() > 0) {
			processTrimQueue(queue, start, end);
		}
	}

	/**
	 * interacting is true while the user handles the slider and stops progress updates from moving
	 * its value; seeking is true from a sent seek until onSeekCompleted and blocks further
	 * unforced seeks.
	 */
	private boolean interacting;
	private boolean seeking;


	@Override
	public final void onVideoAttached(GalveraGenericVideoPlayerView player) {
		super.onVideoAttached(player);

		// A newly attached video starts with no seek pending, so a flag left from the previous
		// video cannot block seeks.
		this.seeking = false;
	}

	@Override
	public final void onSeekCompleted(GalveraGenericVideoPlayerView player) {
		this.seeking = false;
	}

	@Override
	public final void onPlaybackProgress(GalveraGenericVideoPlayerView player,
			int position, int duration) {
		if (!this.interacting) {
			// Set rangeSlider position
			float fraction = (float) position / (float) duration;
			rangeSlider.setValue(fraction);
			// Once playback reaches the end handle, an EnterTrimmedStateTask for the player is
			// posted to the root view's message queue.
			if (fraction >= rangeSlider.getMaxValue()) {
				rootView.post(new EnterTrimmedStateTask(this, (TrimmableVideoPlayerView) player));
			}
		}

		// The time labels refresh at most once per updateIntervalMs, 500 ms, however often
		// progress arrives.
		if (System.currentTimeMillis() >= nextUpdateTime) {
			rootView.post(new TrimTimeUpdateTask(this, position, duration));
			nextUpdateTime = System.currentTimeMillis() + updateIntervalMs;
		}
	}

	@Override
	public final void onStateChanged(GalveraGenericVideoPlayerView player,
			PlayerState state) {
		super.onStateChanged(player, state);

		if (state == PlayerState.PREPARED) {
			float duration = player.getDuration() / 1000f;
			// Trimming is offered only for clips of at least 10 s whose player is not trim locked.
			boolean canTrim = duration >= 10f;

			boolean videoTrimmed = ((TrimmableVideoPlayerView)player).trimLocked;

			canTrim = canTrim && !videoTrimmed;
			// Show hide rangeslider buttons
			rangeSlider.setShowMinMaxButtons(canTrim);

			// Show hide trimButton
			trimButton.setVisibility(canTrim ? View.VISIBLE : View.GONE);
			trimButton.setAlpha(0.3f);

			// minSelection keeps the selected range at least 4.01 s long, as a fraction of the
			// clip, with a floor of 0.025: 100 s gives 0.0401, 300 s gives 0.0134 raised to 0.025,
			// and a clip under 4.01 s gets 1, the whole clip.
			float minDelta = 4.01f;
			float minSelection = minDelta / duration;

			if (duration < minDelta) {
				minSelection = 1.0f;
			}
			else if (minSelection > 0.025f) {
				minSelection = Math.min(minSelection, 1.0f);
			}
			else {
				minSelection = 0.025f;
			}
			rangeSlider.setMinSelection(minSelection);
		}
	}

	@Override
	public final void onStartDragStarted(
			final GalveraRangeSlider galveraRangeSlider) {
		// Moves the play head to the start handle and seeks there, keeping whether the seek went
		// through for onStartDragStopped.
		galveraRangeSlider.setValue(galveraRangeSlider.getMinValue());
		startSeeked = seekTo(galveraRangeSlider.getValue(), false);
		updateTrimButton();
	}

	@Override
	public final void onStartDragStopped(
			GalveraRangeSlider galveraRangeSlider) {
		if (!this.startSeeked) {
			seekTo(galveraRangeSlider.getValue(), true);
		}

		interacting = false;
	}

	@Override
	public final void onRangeChanged(
			final GalveraRangeSlider galveraRangeSlider) {
		// Seek rangeSlider value
		galveraRangeSlider.setValue(galveraRangeSlider.getMaxValue());
		seekTo(galveraRangeSlider.getValue(), false);
		updateTrimButton();
	}

	/**
	 * Sends a seek unless one is pending, which force overrides, or the last seek was under
	 * seekIntervalMs (220 ms) ago, which force does not override; the return value tells whether
	 * the seek was sent. Example: a forced call 100 ms after the last seek still returns false.
	 */
	private boolean seekTo(final float fraction, final boolean force) {
		if ((this.seeking && !force)
				|| (System.currentTimeMillis() < (this.lastSeekTime + this.seekIntervalMs))) {
			return false;
		}

		this.seeking = true;
		// Fraction times duration in ms, e.g. 0.5 of 60000 seeks to 30000.
		this.player.seekTo((int) (fraction * this.player.getDuration()));
		this.lastSeekTime = System.currentTimeMillis();
		return true;
	}

	@Override
	public final void onScrubStarted() {
		// Only a scrub records whether to resume; onTouchStarted and onTouchRestarted pause
		// without changing resumeAfterDrag.
		if (player.isPlaying()) {
			resumeAfterDrag = true;
			player.pause();
		}
		else {
			resumeAfterDrag = false;
		}
		interacting = true;
	}

	@Override
	public final void onTouchStarted() {
		if (player.isPlaying()) {
			player.pause();
		}
		interacting = true;
	}

	@Override
	public final void onTouchRestarted() {
		if (player.isPlaying()) {
			player.pause();
		}
		interacting = true;
	}

	private void updateTrimButton() {
		// Counts as changed when either handle has moved from 0..1 and minSelection is not 1. A
		// minSelection of 1 is what clips under 4.01 s get.
		boolean active = ((rangeSlider.getMaxValue() != 1f)
				|| (rangeSlider.getMinValue() != 0f))
				&& (rangeSlider.getMinSelection() != 1f);

		// The button changes only when its state must flip, keeping alpha 0.3 while disabled and 1
		// while enabled.
		if (trimButton.isEnabled() && !active) {
			trimButton.setEnabled(false);
			trimButton.setAlpha(0.3f);
		}
		else if (!trimButton.isEnabled() && active) {
			trimButton.setEnabled(true);
			trimButton.setAlpha(1f);
		}
	}

	@Override
	public final View getView() {
		return rootView;
	}

	// Overlay Layouts
	@Override
	public final void applyLayout(GalveraGenericVideoPlayerView player) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the overlay to the bottom of the player at full width and content height.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootView.setLayoutParams(params);

		rangeSlider.requestLayout();
	}

	@Override
	public final void onEndDragStopped(
			GalveraRangeSlider galveraRangeSlider) {
		// Repeats the seek with force if the drag-start seek was throttled, so the player lands on
		// the handle's final position, unless the last seek was under 220 ms ago.
		if (!endSeeked) {
			seekTo(galveraRangeSlider.getValue(), true);
		}
		// Playback resumes only if it was playing when the scrub started.
		if (resumeAfterDrag) {
			player.play();
		}

		interacting = false;
	}

	@Override
	public final void onEndDragStarted(
			GalveraRangeSlider galveraRangeSlider) {
		endSeeked = seekTo(galveraRangeSlider.getValue(), false);
	}

	// trim confirmation
	@Override
	public final void onTrimConfirmed() {
		((TrimmableVideoPlayerView) this.player).confirmTrim();
		// Runs after the player's own confirmTrim, and queues the file trims for the selected
		// range.
		startTrim();

		interacting = false;
	}

	@Override
	public final String getName() {
		return "trimmer";
	}
}
