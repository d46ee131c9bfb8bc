/*
 * Click listener for the header's avatar button; it forwards every click to
 * HeaderView.openUploaderProfile with the stored header.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

final class UserProfileClickListener implements View.OnClickListener {
	final HeaderView overlay;

	UserProfileClickListener(HeaderView parent)
	{
		this.overlay = parent;
	}

	@Override
	public final void onClick(View v) {
		HeaderView.openUploaderProfile(this.overlay);
	}
}
