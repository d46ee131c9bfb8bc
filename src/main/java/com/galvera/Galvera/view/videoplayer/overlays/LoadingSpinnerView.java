/*
 * Overlay whose state set holds only INIT and BUFFERING; its view is a plain ProgressBar centred
 * in the parent.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

/**
 * Shows a loading spinner in the middle of the screen.
 */
public final class LoadingSpinnerView extends BaseOverlay {
	private ProgressBar spinner;

	/**
	 * Creates the view.
	 * @param context Context to use.    
	 */
	public LoadingSpinnerView(Context context) {
		super(context);

		// Clears BaseOverlay's default states first, so only these two remain.
		states.clear();
		addState(GalveraGenericVideoPlayerView.PlayerState.INIT);
		addState(GalveraGenericVideoPlayerView.PlayerState.BUFFERING);
		
		// Built in code instead of inflated. A default-styled ProgressBar is an indeterminate
		// spinner, and getView() returns it directly.
		spinner = new ProgressBar(context);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);

		spinner.setLayoutParams(p);
	}

	@Override
	public final View getView() {
		return spinner;
	}

	@Override
	public final String getName() {
		return "loadingspinner";
	}
}
