/*
 * Merges every recording of one media type into the file named by getMergedFileName, running off
 * the UI thread as an AsyncTask. doInBackground runs merge, which records any failure in the error
 * field. onPostExecute then calls the callback with either the error or the written path. merge
 * reads each input as a Movie and groups their tracks by the video resolution of the file they
 * came from. It keeps the group with the longest total video and appends its audio and video
 * tracks in file order.
 */
package com.galvera.Galvera.session;

import android.os.AsyncTask;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class SessionMerger extends AsyncTask<Void, Long, String> {

	private Exception error;
	private MediaType fileType;
	private Session session;
	private FileCallback callback;
	
	public SessionMerger(Session session, MediaType fileType, FileCallback callback) {
		this.session = session;
		this.fileType = fileType;
		this.callback = callback;
	}
	
	private static Movie readMovie(String path) throws IOException {
		// The readers list is always empty, so each track is built with no extra readers. A
		// NullPointerException, for example from a file with no movie box, returns null so merge
		// skips that file.
		try {
			FileDataSourceImpl dataSource = new FileDataSourceImpl(new File(path));
			IsoFile isoFile = new IsoReader(dataSource);
			List<IsoReader> readers = new LinkedList<IsoReader>();
			Movie movie = new Movie();
			for (TrackBox trackBox : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
				movie.addTrack(new Mp4TrackImpl(path, trackBox, readers.toArray(new IsoReader[readers.size()])));
			}
			movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());
			return movie;
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
			return null;
		}
	}

	
	private String merge() {
		try {
			String fileName = session.getDirectory() + "/" + fileType.getMergedFileName();
			ArrayList<String> inputFiles = session.getFiles(fileType);
			ArrayList<Movie> inputMovies = new ArrayList<Movie>();
			for (String input : inputFiles) {
				Movie inputMovie = null;
				try {
					inputMovie = readMovie(input);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				if(inputMovie != null) {
					inputMovies.add(inputMovie);
				}
			}
			HashMap<String, HashMap<String, List<Track>>> map = new HashMap<String, HashMap<String, List<Track>>>(); 
			for (Movie movie : inputMovies) {
				// Files with no video track, such as m4a audio, all fall into the group keyed "".
				String key = "";
				for (Track t : movie.getTracks()) {
					if (t.getHandler() != null && t.getHandler().equals("vide")) {
						TrackMetaData meta = t.getTrackMetaData();
						// For example, a 1280x720 recording is keyed "1280x720". Files at another
						// resolution form their own group and are left out of the output unless
						// that group wins.
						key = String.format("%dx%d", (int)meta.getWidth(), (int)meta.getHeight());
						break;
					}
				}
				for (Track t : movie.getTracks()) {
					HashMap<String, List<Track>> groups = null;
					if (map.containsKey(key)) {
						groups = map.get(key);
					} else {
						groups = new HashMap<String, List<Track>>();
						groups.put("soun", new LinkedList<Track>());
						groups.put("vide", new LinkedList<Track>());
						map.put(key, groups);
					}
					// Tracks with no handler, or with a handler other than "soun" or "vide", are
					// not grouped.
					if (t.getHandler() == null) {
						continue;
					}

					if (t.getHandler().equals("soun")) {
						groups.get("soun").add(t);
					} else if (t.getHandler().equals("vide")) {
						groups.get("vide").add(t);
					}
				}
			}
			
			// For audio-only input no group has any video length, so the key stays "", which is
			// the group holding the audio tracks. With no readable input the map is empty, so the
			// lookup below throws a NullPointerException that is caught and reported as the error.
			String key = findLongestVideoKey(map);
			
			List<Track> videoTracks = map.get(key).get("vide");
			List<Track> audioTracks = map.get(key).get("soun");
			Movie outputMovie = new Movie();
			
			boolean appended = false;
			// Audio is added before video, and each AppendTrack joins that kind's tracks in file
			// order.
			if (audioTracks != null && audioTracks.size() > 0) {
				appended = true;
				outputMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			}
			if (videoTracks != null && videoTracks.size() > 0) {
				appended = true;
				outputMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			}

			if(appended) {
				Container out = new DefaultMp4Builder().build(outputMovie);
				RandomAccessFile file = new RandomAccessFile(fileName, "rw");
				FileChannel channel = file.getChannel();
				try {
					out.writeContainer(channel);
				} finally {
					channel.close();
					file.close();
					// Closing a track closes the input file it was read from.
					for (Movie movie : inputMovies) {
						for (Track t : movie.getTracks()) {
							t.close();
						}
					}
				}
				
				return fileName;	
			} else {
				// Reached when the chosen group has neither audio nor video tracks; the error is
				// reported through onPostExecute.
				error = new Exception("Nothing to write to the file");
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			error = e;
			return null;
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
			error = npe;
			return null;
		}
	}
	
	// Picks the resolution group whose video tracks have the longest total duration
	private static String findLongestVideoKey(HashMap<String, HashMap<String, List<Track>>> map) {
		String key = "";
		long longest = 0;
		for (String k : map.keySet()) {
			List<Track> videoTracks = map.get(k).get("vide");
			if (videoTracks != null) {
				long videoLength = 0;
				for (Track t : videoTracks) {
					long[] durations = t.getSampleDurations();
					long duration = 0;
					for (long d : durations) {
						duration += d;
					}
					videoLength += duration;
				}
				if (videoLength > longest) {
					key = k;
					longest = videoLength;
				}
			}
		}
		return key;
	}
	
	@Override
	protected final String doInBackground(Void... params) {
		return merge();
	}
	
	@Override
	protected final void onPostExecute(String path) {
		// merge sets error on every failure path, so a null error means the path points at a
		// written file.
		if(error != null) {
			callback.onFileError(fileType, error);
		} else {
			callback.onFileReady(fileType, path);
		}
	}
}
