/*
 * The callbacks a player makes on its components. Every player-scoped callback passes the player,
 * so one component can tell players apart, while the media player moments carry no arguments.
 */
package com.galvera.Galvera.view.videoplayer;

/**
 * What a player tells the components attached to it: its state, the playback position and how much
 * of the stream is loaded, each seek that lands, each video it loads, and the media player's
 * moments.
 */
public interface VideoPlayerListener {
	void onStateChanged(GalveraGenericVideoPlayerView player, GalveraGenericVideoPlayerView.PlayerState state);

	/**
	 * Both values arrive in one call, so a position and duration shown together come from the same
	 * moment.
	 */
	void onPlaybackProgress(GalveraGenericVideoPlayerView player, int position, int duration);

	/** @param percent how much of the stream is loaded, 0 to 100 */
	void onStreamProgress(GalveraGenericVideoPlayerView player, int percent);

	/** A seek the player was asked for has landed. */
	void onSeekCompleted(GalveraGenericVideoPlayerView player);

	/** A video was handed to the player: it is loading. */
	void onVideoAttached(GalveraGenericVideoPlayerView player);

	void onVideoPrepared();

	/** The first frame of the video is shown. */
	void onVideoReady();

	void onVideoStopped();
}
