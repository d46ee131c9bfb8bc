/*
 * Thin wrappers around java.io.File and java.nio.file.Files that take string paths. The boolean
 * results of the File calls are passed back, read and write failures are logged through
 * GalveraLog, and only copyFile throws.
 */
package com.galvera.Galvera.recording;

import com.galvera.Galvera.diagnostics.GalveraLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The file helpers of the recording sessions, on paths.
 */
public final class FileUtils {

	public static File getFile(String path) {
		return new File(path);
	}

	public static boolean exists(String path) {
		return getFile(path).exists();
	}

	public static long length(String path) {
		// 0 for a missing file, as File.length gives.
		return getFile(path).length();
	}

	public static boolean makeDirectory(String path) {
		// mkdirs also creates missing parents, and it returns false when the directory already
		// exists.
		return getFile(path).mkdirs();
	}

	public static boolean deleteFile(String path) {
		return getFile(path).delete();
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public static void deleteDirectory(String path) {
		// listFiles returns null for a path that is not a directory or can't be listed; then only
		// the path itself is deleted.
		File[] children = getFile(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Subdirectories are emptied first, because File.delete can't remove a
					// directory that is not empty.
					deleteDirectory(child.getPath());
				} else {
					child.delete();
				}
			}
		}
		deleteFile(path);
	}

	public static void copyFile(String from, String to) throws IOException {
		// Overwrites an existing target instead of failing.
		Files.copy(getFile(from).toPath(), getFile(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The file's text, or null when it is missing or unreadable; with logErrors such a failure is
	 * also logged.
	 */
	public static String readFile(String path, boolean logErrors) {
		try {
			return new String(Files.readAllBytes(getFile(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			if (logErrors) {
				GalveraLog.error("Failed to read " + path + ": " + e);
			}
			return null;
		}
	}

	/**
	 * Writes the text over the file; a failure is logged.
	 */
	public static void writeString(String path, String data) {
		try {
			// Creates the file when it is missing; its parent directory must already exist.
			Files.write(getFile(path).toPath(), data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			GalveraLog.error("Failed to write " + path + ": " + e);
		}
	}
}
