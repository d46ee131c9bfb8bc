/*
 * A single-method callback; implementations that touch views must move that work to the main
 * thread themselves.
 */
package com.galvera.Galvera.images;

import android.graphics.Bitmap;

/**
 * Receives an image ImageLoader loaded, on the loader's thread.
 */
public interface ImageLoadCallback {
    void onBitmapLoaded(String url, Bitmap bitmap);
}
