/*
 * Describes each kind of recorded media: its file extension, the file name it is stored under, and
 * whether several recordings of that kind may be merged into one. The boolean constructor builds
 * the name from the constant's name. The string constructor takes a fixed name and always makes
 * the type unmergeable.
 */
package com.galvera.Galvera.session;

import java.util.Locale;

public enum MediaType {
	SCREEN("mp4", true),
	SCREEN_TRIM_TMP("mp4","screen-tmp.mp4"),
	SCREEN_TRIMMED("mp4",false),
	CAMERA("mp4", true),
	CAMERA_TRIMMED("mp4",false),
	MICROPHONE("m4a", true),
	MICROPHONE_TRIMMED("m4a",false),
	MICROPHONE_TRIM_TMP("m4a","microphone-tmp.m4a"),
	THUMBNAIL("jpg","thumb.jpg");

	String extension;
	public String fileName;
	boolean mergeable;
	
	MediaType(String extension, boolean mergeable) {
		this.extension = extension;
		// For example, SCREEN_TRIMMED gives "screen-trimmed.mp4", lowercased with a fixed locale
		// as the merged names are.
		this.fileName = toString().replaceAll("_", "-").toLowerCase(Locale.ENGLISH) + "." + this.extension;
		this.mergeable = mergeable;
	}
	
	MediaType(String extension, String fileName) {
		this.extension = extension;
		this.fileName = fileName;
		this.mergeable = false;
	}
	
	public final String getMergedFileName() {
		// For example, SCREEN gives "screen-merged.mp4" and MICROPHONE gives
		// "microphone-merged.m4a".
		return (toString().replaceAll("_", "-") + "-merged." + extension).toLowerCase(Locale.ENGLISH);
	}
}
