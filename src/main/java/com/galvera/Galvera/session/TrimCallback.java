/*
 * Holds the session, the untrimmed file's name, and the recorded type it reports for.
 */
package com.galvera.Galvera.session;

/**
 * Receives a length-limit trim made into the temporary type's file: the trimmed file becomes the
 * session's only file of the recorded type, the temporary file is removed, and the result is
 * dispatched. When the trim failed, the untrimmed file is dispatched.
 */
final class TrimCallback implements TrackListener {
	private final Session session;
	private final String fileName;
	private final MediaType type;

	TrimCallback(Session session, String fileName, MediaType type) {
		this.session = session;
		this.fileName = fileName;
		this.type = type;
	}

	@Override
	public void onTrackEvent(MediaType trimType, String path) {
		// The file is saved before clearFiles runs, because the trimmed file lives under trimType,
		// the temporary type, which clearFiles then empties; type is the recorded one.
		String saved = session.saveFileTo(type, path);
		session.clearFiles(trimType);
		session.dispatchResult(type, saved);
	}

	@Override
	public void onTracksCleared() {
		// The untrimmed file given at construction is dispatched, so the consumer still gets a
		// file.
		session.dispatchResult(type, fileName);
	}
}
