/*
 * Runnable posted by ThumbnailLoadCallback; it sets the loaded bitmap on its image view, wrapped
 * in a BitmapDrawable built with the endscreen's resources.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class ThumbnailApplier implements Runnable {
	final ThumbnailLoadCallback callback;
	final Bitmap bitmap;

	ThumbnailApplier(ThumbnailLoadCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		callback.imageView.setImageDrawable(new BitmapDrawable(callback.endscreen.getResources(), bitmap));
	}
}
