/*
 * Marks a player view as an overlay: with isControl false, BaseVideoPlayerView shows it in its
 * states whether or not the controls are shown.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.view.View;

/**
 * Base of a player's overlays (spinner, error, end screen): shown by the player's state alone, not
 * hidden with the controls.
 */
public abstract class BaseOverlay extends BaseVideoPlayerView {

	public BaseOverlay(Context context) {
		super(context);
	}

	/** Hides the view until the player is in a state it shows in. */
	protected void init() {
		getView().setVisibility(View.GONE);
	}

	@Override
	protected boolean isControl() {
		return false;
	}
}
