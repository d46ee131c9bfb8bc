package com.galvera.Galvera.view.videoplayer.overlays;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class ThumbnailApplier implements Runnable {
	final ThumbnailLoadCallback parent;
	final Bitmap bitmap;

	ThumbnailApplier(ThumbnailLoadCallback parent, Bitmap bitmap) {
		this.parent = parent;
		this.bitmap = bitmap;
	}

	/**
	 * Posted through the endscreen's root view, so the drawable is set on the UI thread.
	 */
	@Override
	public final void run() {
		parent.imageView.setImageDrawable(new BitmapDrawable(parent.endscreen.getResources(), bitmap));
	}
}
