/*
 * The contract between a video player and the parts it lays over its video: the player keys each
 * part by getName, adds getView to its layout, calls attach so the part can place itself, and
 * forwards its events through the inherited listener methods.
 */
package com.galvera.Galvera.view;

import android.view.View;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerListener;

/**
 * A part of a video player (a control or an overlay): a view the player holds, found by its name,
 * and told what the player does.
 */
public interface PlayerComponent extends VideoPlayerListener {
    /**
     * A second component with the same name takes the first one's place in the player's lookup.
     */
    String getName();

    View getView();

    /** The player takes the component: it lays out its view among the player's others. */
    void attach(GalveraGenericVideoPlayerView player);

    /** Builds the component's view again, as after a configuration change. */
    void refresh();
}
