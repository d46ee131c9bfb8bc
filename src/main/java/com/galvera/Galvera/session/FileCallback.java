/*
 * A callback with two outcomes, keyed by MediaType, so one implementation can serve several types.
 */
package com.galvera.Galvera.session;

/**
 * Receives a session's file of one type once it is ready (merged and trimmed as needed), or the
 * error that kept it from being made.
 */
public interface FileCallback {
	void onFileReady(MediaType type, String path);

	void onFileError(MediaType type, Exception error);
}
