package com.galvera.Galvera.view.videoplayer.overlays;

final class TimelineUpdater implements Runnable {
	final TimelineView timeline;
	final int elapsedMs;
	final int durationMs;

	TimelineUpdater(TimelineView parent, int ms, int dur)
	{
		this.timeline = parent;
		this.elapsedMs = ms;
		this.durationMs = dur;
	}

	@Override
	public final void run() {
		String s;
		if (timeline.elapsedText != null) {
			// Whole seconds, truncated, and minutes are not capped at 59. For example, 125,400 ms
			// elapsed shows 02:05. With a duration of 200,000 ms, the remaining 74,600 ms shows
			// -01:14.
			int elapsedSec = elapsedMs / 1000;
			int e_mins = elapsedSec / 60;
			int e_secs = elapsedSec % 60;
			s = String.format("%02d:%02d", e_mins, e_secs);
			timeline.elapsedText.setText(s);
		}
		if (timeline.leftText != null) {
			int leftSec = (durationMs - elapsedMs) / 1000;
			int l_mins = leftSec / 60;
			int l_secs = leftSec % 60;
			s = String.format("-%02d:%02d", l_mins, l_secs);
			timeline.leftText.setText(s);
		}
	}
}
