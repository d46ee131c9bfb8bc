/*
 * A package-private link from merging to trimming that holds only the session it reports to.
 */
package com.galvera.Galvera.session;

/**
 * Hands a SessionMerger's merged file on to the session: a copy of it becomes the session's only
 * file of its type, which is trimmed to the length limit before it is dispatched; a merge error is
 * dispatched as it is.
 */
final class MergeCallback implements FileCallback {
	private final Session session;

	MergeCallback(Session session) {
		this.session = session;
	}

	@Override
	public void onFileReady(MediaType type, String path) {
		// saveFileTo runs first, so the trim works on the session's copy, not on the merger's
		// output path.
		session.trimRecording(type, session.saveFileTo(type, path));
	}

	@Override
	public void onFileError(MediaType type, Exception error) {
		session.dispatchError(type, error);
	}
}
