/*
 * An ImageButton that keeps the drawable it was inflated with as a placeholder and swaps in the
 * bitmap ImageLoader loads for its normal-state URL. Each call resets the button to the
 * placeholder and starts a load. The result is posted to the view's thread and applied only if its
 * URL is still the latest one set, so a slow earlier load cannot cover a newer image.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galvera.Galvera.images.ImageLoadCallback;
import com.galvera.Galvera.images.ImageLoader;

/**
 * The SDK's image button, declared in layouts: it shows its placeholder until the image of its
 * normal state, the latest URL set (none for a null URL), is loaded.
 */
public class GalveraImageButton extends ImageButton {
    private final Drawable placeholder;
    private String url;

    public GalveraImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, when the button is constructed.
        placeholder = getDrawable();
    }

    public void setNormalStateUrl(String url) {
        this.url = url;
        setImageDrawable(placeholder);
        ImageLoader.load(url, null, new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(final String loaded, final Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // After setNormalStateUrl(null) the field is null, no loaded URL equals
                        // it, and the placeholder stays.
                        if (loaded.equals(GalveraImageButton.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
