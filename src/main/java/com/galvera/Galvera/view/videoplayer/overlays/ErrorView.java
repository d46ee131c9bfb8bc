/*
 * Overlay whose state set holds only ERROR; its view is the inflated error layout, sized to its
 * content and centred in the parent.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

/**
 * Overlay that shows the error indicator.
 */
public final class ErrorView extends BaseOverlay {
	private View rootView;

	/**
	 * Creates the error view overlay.
	 * @param context parent activity.
	 */
	public ErrorView(Context context) {
		super(context);

		// Replaces BaseOverlay's default states so that ERROR is the only one.
		states.clear();
		addState(GalveraGenericVideoPlayerView.PlayerState.ERROR);

		rootView = inflate(R.layout.galvera_video_error);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);

		rootView.setLayoutParams(p);

		// Called last, once rootView and its layout params are set, so getView() already returns
		// the finished view.
		init();
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final String getName() {
		return "errorindicator";
	}
}
