/*
 * Adapter that builds one ThumbnailLoadCallback for the given end screen and image view, then
 * hands each loaded bitmap to it with the url unchanged.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.graphics.Bitmap;

import com.galvera.Galvera.images.ImageLoadCallback;
import com.galvera.Galvera.view.GalveraImageView;

/**
 * Shows a suggested video's thumbnail once loaded, on the UI thread as the game avatar is shown.
 */
final class SuggestedThumbnailCallback implements ImageLoadCallback {
	final ThumbnailLoadCallback thumbnailCallback;

	SuggestedThumbnailCallback(EndscreenView parent, GalveraImageView thumb) {
		// Built once here, so every load through this callback reaches the same image view.
		this.thumbnailCallback = new ThumbnailLoadCallback(parent, thumb);
	}

	@Override
	public final void onBitmapLoaded(String url, Bitmap bitmap) {
		thumbnailCallback.onBitmapLoaded(url, bitmap);
	}
}
