/*
 * Runnable that writes elapsed and remaining time as minutes and seconds into the timeline's text
 * views, skipping either view when it is null.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

final class TimelineUpdater implements Runnable {
	final TimelineView timeline;
	final int elapsedMs;
	final int durationMs;

	TimelineUpdater(TimelineView timeline, int elapsedMs, int durationMs)
	{
		this.timeline = timeline;
		this.elapsedMs = elapsedMs;
		this.durationMs = durationMs;
	}

	@Override
	public final void run() {
		String s;
		if (timeline.elapsedText != null) {
			int elapsedSec = elapsedMs / 1000;
			int elapsedMins = elapsedSec / 60;
			int elapsedSecs = elapsedSec % 60;
			s = String.format("%02d:%02d", elapsedMins, elapsedSecs);
			timeline.elapsedText.setText(s);
		}
		if (timeline.leftText != null) {
			// Partial seconds are truncated: duration 300000 ms with elapsed 125400 ms shows
			// "02:05" and "-02:54".
			int leftSec = (durationMs - elapsedMs) / 1000;
			int leftMins = leftSec / 60;
			int leftSecs = leftSec % 60;
			s = String.format("-%02d:%02d", leftMins, leftSecs);
			timeline.leftText.setText(s);
		}
	}
}
