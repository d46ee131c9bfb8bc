/*
 * Click listener that forwards every click, whatever view it comes from, to its EndscreenView's
 * handleInstallClick.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

final class EndscreenInstallClickListener implements View.OnClickListener {
	final EndscreenView endscreen;

	EndscreenInstallClickListener(EndscreenView parent) {
		this.endscreen = parent;
	}

	@Override
	public final void onClick(View v) {
		endscreen.handleInstallClick();
	}
}
