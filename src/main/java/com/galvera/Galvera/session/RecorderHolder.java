/*
 * Keeps the current session in a static field that createSession replaces. restoreSessions
 * rebuilds sessions from the directory names under the base directory.
 */
package com.galvera.Galvera.session;

import com.galvera.Galvera.communication.Graph;

import java.io.File;

/**
 * Holds the recording sessions: their base directory in the host's files, and the current
 * session, the one created last.
 */
public final class RecorderHolder {
	private static Session currentSession;

	public static String getBaseDirectory() {
		// Graph's context must be set before this call; the path lies in the app's private files
		// directory.
		return Graph.getContext().getFilesDir() + "/galvera/sessions";
	}

	public static Session getCurrentSession() {
		return currentSession;
	}

	/**
	 * A new session, which becomes the current one.
	 */
	public static Session createSession() {
		// The previous current session is only unreferenced here; this method does not close it.
		currentSession = new Session();
		return currentSession;
	}

	/**
	 * Restores each session left in the base directory by an earlier run; restoring cleans it.
	 * Once this run has a session, there is nothing left to restore.
	 */
	public static void restoreSessions() {
		if (currentSession != null) {
			return;
		}
		// Only subdirectories are taken and stray files are ignored; a missing base directory
		// gives null, and then nothing happens.
		File[] directories = new File(getBaseDirectory()).listFiles(File::isDirectory);
		if (directories != null) {
			for (File directory : directories) {
				// The Session constructor is given the directory name, and the new session is not
				// kept here.
				new Session(directory.getName());
			}
		}
	}
}
