/*
 * Each callback receives the session it concerns, so one listener can watch several sessions.
 */
package com.galvera.Galvera.session;

/**
 * Told of a session's changes: any update of its state, its files cleaned, a recording started or
 * stopped, and the session closed.
 */
public interface SessionListener {
	void onUpdate(Session session);

	void onClean(Session session);

	void onRecordingStarted(Session session);

	void onRecordingStopped(Session session);

	void onClose(Session session);
}
