/*
 * Click listener for the header's install button; it forwards every click to
 * HeaderView.handleInstallClick with the stored header.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

final class InstallClickListener implements View.OnClickListener {
	final HeaderView overlay;

	InstallClickListener(HeaderView parent) {
		this.overlay = parent;
	}

	@Override
	public final void onClick(View v) {
		HeaderView.handleInstallClick(this.overlay);
	}
}
