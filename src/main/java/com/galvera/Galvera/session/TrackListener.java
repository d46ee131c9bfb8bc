/*
 * onTrackEvent gets the target type and the path of the written file; onTracksCleared carries
 * nothing.
 */
package com.galvera.Galvera.session;

/**
 * Told by a TrimTask of the trimmed file of a type, or, when the trim failed, that no track was
 * written.
 */
public interface TrackListener {
	void onTrackEvent(MediaType type, String path);

	void onTracksCleared();
}
