/*
 * Starts one daemon thread per request, with no cache and no queue. Each thread opens the URL,
 * decodes the image, and calls back only on success.
 */
package com.galvera.Galvera.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvera.Galvera.diagnostics.GalveraLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from URLs off the main thread.
 */
public final class ImageLoader {

    /**
     * Decodes the image at url (with the options, when given) on a thread of its own and hands it to
     * the callback there. A null url, or an image that can't be read, gives nothing.
     */
    public static void load(final String url, final BitmapFactory.Options options, final ImageLoadCallback callback) {
        if (url == null) {
            return;
        }
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream whether or not decoding works.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it can't decode, and that case is dropped
                    // silently, while connection and read failures are logged.
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    if (bitmap != null) {
                        callback.onBitmapLoaded(url, bitmap);
                    }
                } catch (IOException e) {
                    GalveraLog.warn("Can't load the image " + url + ": " + e);
                }
            }
        }, "ImageLoader");
        // A daemon thread, so a pending load does not keep the JVM alive.
        loader.setDaemon(true);
        loader.start();
    }
}
