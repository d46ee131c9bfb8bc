package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galvera.Galvera.images.ImageLoadCallback;
import com.galvera.Galvera.images.ImageLoader;

/**
 * The SDK's image button, declared in layouts: it shows its placeholder until the image of its
 * normal state is loaded from a URL.
 */
public class GalveraImageButton extends ImageButton {

    public GalveraImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalStateUrl(String url) {
        ImageLoader.load(url, null, new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(String loaded, final Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
