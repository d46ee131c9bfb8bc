/*
 * Shared base of player components: it holds the context, the player it was attached to, the set
 * of player states its view shows in, and its own listeners. onStateChanged is the one event it
 * acts on: it sets the view's visibility from that set and, for controls, from the player's
 * controlsShown flag, then relays the event to its listeners. The other player events do nothing
 * here, for subclasses to override, and applyLayout is the hook attach calls to place the view.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galvera.Galvera.view.PlayerComponent;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Base of a player's controls: a view shown in the player states of its set (every state until the
 * component takes some out), and hidden with the player's other controls while a video plays
 * untouched. Its listeners hear the player's states from it.
 */
public abstract class BaseVideoPlayerView implements PlayerComponent {
	protected final Context context;
	public GalveraGenericVideoPlayerView player;
	/**
	 * An EnumSet, so adding a state already present or removing one that is absent changes
	 * nothing.
	 */
	protected final EnumSet<PlayerState> states = EnumSet.allOf(PlayerState.class);
	protected final List<VideoPlayerListener> listeners = new ArrayList<VideoPlayerListener>();

	public BaseVideoPlayerView(Context context) {
		this.context = context;
	}

	/** Shows the view in that state. */
	protected void addState(PlayerState state) {
		states.add(state);
	}

	/** The same as addState. */
	protected void setState(PlayerState state) {
		addState(state);
	}

	/**
	 * Removes the state from the set, so onStateChanged hides the view in it.
	 */
	protected void addHiddenState(PlayerState state) {
		states.remove(state);
	}

	protected View inflate(int layout) {
		// A throwaway FrameLayout as root with attach false gives the layout's root view its
		// layout params without adding it anywhere.
		return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
	}

	protected String getString(int id) {
		return context.getString(id);
	}

	public Resources getResources() {
		return context.getResources();
	}

	public void addListener(VideoPlayerListener listener) {
		// Guarded by the list's lock, the same lock onStateChanged iterates under.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(VideoPlayerListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void attach(GalveraGenericVideoPlayerView player) {
		this.player = player;
		// Runs on every attach, including the player's attach of all components again after a
		// configuration change.
		applyLayout(player);
	}

	/** Sets the view's place among the player's components; by default it keeps its own. */
	public void applyLayout(GalveraGenericVideoPlayerView player) {
	}

	@Override
	public void refresh() {
	}

	/** Whether the view hides with the player's controls. */
	protected boolean isControl() {
		return true;
	}

	@Override
	public void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {
		// A control with STARTED in its set, while the controls are hidden, gets GONE; an overlay
		// in the same case gets VISIBLE; any state outside the set gives GONE.
		boolean shown = states.contains(state) && (player.controlsShown || !isControl());
		getView().setVisibility(shown ? View.VISIBLE : View.GONE);
		synchronized (listeners) {
			// Listeners hear the state after this view's visibility is already set.
			for (VideoPlayerListener listener : listeners) {
				listener.onStateChanged(player, state);
			}
		}
	}

	@Override
	public void onPlaybackProgress(GalveraGenericVideoPlayerView player, int position, int duration) {
	}

	@Override
	public void onStreamProgress(GalveraGenericVideoPlayerView player, int percent) {
	}

	@Override
	public void onSeekCompleted(GalveraGenericVideoPlayerView player) {
	}

	@Override
	public void onVideoAttached(GalveraGenericVideoPlayerView player) {
	}

	@Override
	public void onVideoPrepared() {
	}

	@Override
	public void onVideoReady() {
	}

	@Override
	public void onVideoStopped() {
	}
}
