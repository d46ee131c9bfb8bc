/*
 * Runs in three AsyncTask steps. onPreExecute picks the input and clears and names the target on
 * the main thread. doInBackground builds the cropped MP4 with mp4parser. onPostExecute clears the
 * target again on failure, then calls the listener. The range is in seconds and is converted for
 * each track with that track's timescale, so tracks of different rates are cut at the same
 * moments. The limit flag, set for SCREEN_TRIM_TMP and MICROPHONE_TRIM_TMP, turns the rounding
 * from widening the range to narrowing it.
 */
package com.galvera.Galvera.session;

import android.os.AsyncTask;

import com.coremedia.iso.boxes.Container;
import com.galvera.Galvera.recording.FileUtils;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Cuts the session's file of one type (its merged file when it has several) to the range
 * [start, end] in seconds into the session's only file of the target type, then tells the
 * listener. The files are picked and named on the main thread, the cut is made off it. All tracks
 * start together, at the last sync sample at or before start of the tracks that have them. A
 * length-limit cut (into a temporary type) keeps only samples inside [start, end], from the first
 * sync sample at or after start, so that the next fetch finds it within the limit. A range that
 * keeps no sample, or a file that can't be read, leaves no target file and reports onTracksCleared.
 */
public final class TrimTask extends AsyncTask<Void, Void, String> {
	private final Session session;
	private final MediaType source;
	private final MediaType target;
	private final double start;
	private final double end;
	private final TrackListener listener;
	private String input;
	private String path;

	public TrimTask(Session session, MediaType source, MediaType target, double start, double end, TrackListener listener) {
		this.session = session;
		this.source = source;
		this.target = target;
		this.start = start;
		this.end = end;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		List<String> files = session.getFiles(source);
		String merged = session.getDirectory() + "/" + source.getMergedFileName();
		// With several files, the merged file is used if it exists; otherwise, or with a single
		// file, only the first file is cut. The source must have at least one file.
		input = files.size() > 1 && FileUtils.exists(merged) ? merged : files.get(0);
		// Cleared before the cut, so the target type holds no earlier file while the task runs.
		session.clearFiles(target);
		path = session.getFilePath(target);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Movie movie = MovieCreator.build(input);
			List<Track> tracks = movie.getTracks();
			// The tracks are set aside and the movie is emptied, so only the cropped tracks added
			// below end up in it.
			movie.setTracks(new LinkedList<Track>());
			boolean limit = target == MediaType.SCREEN_TRIM_TMP || target == MediaType.MICROPHONE_TRIM_TMP;
			// begin becomes the common start of all tracks: the earliest key frame found when
			// widening, or the latest when narrowing.
			double begin = start;
			for (Track track : tracks) {
				long[] sync = track.getSyncSamples();
				long[] durations = track.getSampleDurations();
				double timescale = track.getTrackMetaData().getTimescale();
				double key = start;
				long time = 0;
				// Walks the samples in time order; sync sample numbers are 1-based, hence i + 1.
				// Without limit it stops past start, and key is the last sync sample at or before
				// it; with limit it stops at the first sync sample at or after start. Example:
				// timescale 1000, samples 500 long, sync samples 1 and 5, start 1.2. Without
				// limit, key is 0.0, because sample 5 starts at 2.0, past 1.2; with limit, key is
				// 2.0. A track with no sync table keeps key = start.
				for (int i = 0; sync != null && i < durations.length && (limit || time <= Math.round(start * timescale)); i++) {
					if (Arrays.binarySearch(sync, i + 1) >= 0) {
						key = time / timescale;
						if (limit && time >= Math.round(start * timescale)) {
							break;
						}
					}
					time += durations[i];
				}
				// Across tracks, begin can only move earlier than start without limit, and only
				// later with it.
				begin = limit ? Math.max(begin, key) : Math.min(begin, key);
			}
			for (Track track : tracks) {
				long[] durations = track.getSampleDurations();
				long[] sync = track.getSyncSamples();
				long timescale = track.getTrackMetaData().getTimescale();
				// first and last are the range in this track's own ticks.
				long first = Math.round(begin * timescale);
				long last = Math.round(end * timescale);
				// With limit, from starts past the end, so the first key sample at or after first
				// sets it once; without limit, every key sample at or before first overwrites it,
				// which leaves the last one.
				int from = limit ? durations.length : 0;
				int to = 0;
				long time = 0;
				for (int i = 0; i < durations.length; i++) {
					// A track without a sync table treats every sample as a key sample.
					boolean key = sync == null || sync.length == 0 || Arrays.binarySearch(sync, i + 1) >= 0;
					if (key && (limit ? from == durations.length && time >= first : time <= first)) {
						from = i;
					}
					// With limit, a sample is kept only if it ends by last; without limit, any
					// sample that starts before last is kept. to is exclusive. Example: samples
					// 500 long and end 1.7 (last 1700). With limit, to is 3 and the cut ends at
					// 1500; without limit, to is 4 and the cut ends at 2000.
					if (limit ? time + durations[i] <= last : time < last) {
						to = i + 1;
					}
					time += durations[i];
				}
				// After the loop, time is the track's full length. A start at or past it, or an
				// empty sample range, fails the whole cut, and no file is written.
				if (to <= from || Math.round(start * timescale) >= time) {
					return null;
				}
				movie.addTrack(new CroppedTrack(track, from, to));
			}
			// DefaultMp4Builder writes the cropped tracks into a new container at the path fixed
			// in onPreExecute.
			Container out = new DefaultMp4Builder().build(movie);
			try (FileOutputStream stream = new FileOutputStream(path)) {
				out.writeContainer(stream.getChannel());
			}
			return path;
		} catch (Exception e) {
			// Any failure, including a file that can't be parsed, returns null.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path == null) {
			// Cleared again so that the target type is left without a file.
			session.clearFiles(target);
			listener.onTracksCleared();
		} else {
			listener.onTrackEvent(target, path);
		}
	}
}
