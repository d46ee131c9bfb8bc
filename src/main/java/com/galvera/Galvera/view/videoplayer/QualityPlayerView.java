/*
 * Builds the full viewer by adding seven overlay components at construction. It chooses the stream
 * by a quality key, looked up in the video's streamUrls map. Changing the quality reloads the
 * current video at the current position and keeps its play intent. With no video yet, the key only
 * waits for the next setVideo, whose load goes through the overridden streamUrl.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.videoplayer.overlays.BottomBarControl;
import com.galvera.Galvera.view.videoplayer.overlays.ControlButtonsView;
import com.galvera.Galvera.view.videoplayer.overlays.EndscreenView;
import com.galvera.Galvera.view.videoplayer.overlays.ErrorView;
import com.galvera.Galvera.view.videoplayer.overlays.HeaderView;
import com.galvera.Galvera.view.videoplayer.overlays.LoadingSpinnerView;
import com.galvera.Galvera.view.videoplayer.overlays.TimelineView;

/**
 * The viewer a host embeds: a player of the service's videos with its bottom bar, timeline, header,
 * play and pause buttons, loading spinner, error indicator and end screen. It plays a video's
 * stream in one of two qualities (keys of the video's streams), the first until toggled.
 */
public class QualityPlayerView extends GalveraVideoPlayerView {
	/**
	 * Public and not final, and copied into quality only when a view is built, so changing it
	 * affects later views only.
	 */
	public static String firstQuality = "sd";
	public static String secondQuality = "hd";
	private String quality = firstQuality;

	public QualityPlayerView(Context context) {
		super(context);
		addComponent(new BottomBarControl(context));
		addComponent(new TimelineView(context));
		addComponent(new HeaderView(context));
		addComponent(new ControlButtonsView(context));
		addComponent(new LoadingSpinnerView(context));
		addComponent(new ErrorView(context));
		addComponent(new EndscreenView(context));
	}

	public String getQuality() {
		return quality;
	}

	/**
	 * Plays the video's stream of that quality on from where it stands, playing if it played or was
	 * to play once loaded.
	 */
	public void setQuality(String quality) {
		this.quality = quality;
		if (video != null) {
			// Plays again if playing now, or if still preparing with playWhenPrepared set (&&
			// binds before ||). Choosing the same quality still reloads.
			load(streamUrl(video), getCurrentPosition(), isPlaying() || !prepared && playWhenPrepared);
		}
	}

	/** The stream of the quality; the first when the video has none of it. */
	@Override
	protected String streamUrl(Video video) {
		String url = video.streamUrls.get(quality);
		return url != null ? url : super.streamUrl(video);
	}
}
