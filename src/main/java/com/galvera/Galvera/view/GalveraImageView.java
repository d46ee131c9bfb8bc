/*
 * An ImageView with only the layout-inflation constructor, so it can be declared in XML but not
 * built from a context alone.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The SDK's image view, declared in layouts: it shows its placeholder until an image is set.
 */
public class GalveraImageView extends ImageView {

    public GalveraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
