/*
 * Image-load callback for an endscreen image view. It hands each loaded bitmap to a
 * ThumbnailApplier posted on the endscreen root view, so the image view is updated on the UI
 * thread.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.graphics.Bitmap;

import com.galvera.Galvera.images.ImageLoadCallback;
import com.galvera.Galvera.view.GalveraImageView;

final class ThumbnailLoadCallback implements ImageLoadCallback {
	final EndscreenView endscreen;
	final GalveraImageView imageView;

	ThumbnailLoadCallback(EndscreenView parent, GalveraImageView view)
	{
		this.endscreen = parent;
		this.imageView = view;
	}

	@Override
	public final void onBitmapLoaded(String url, Bitmap bitmap) {
		endscreen.rootView.post(new ThumbnailApplier(this, bitmap));
	}
}
