/*
 * Holds the context and the root view that sign-in views share.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the sign-in screens' views: a root view inflated from a layout.
 */
public class BaseAuthView {
    protected final Context context;
    public View rootView;

    public BaseAuthView(Context context) {
        this.context = context;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View inflateLayout(int layout) {
        // With a null root the layout is built without a parent, so the caller must add it
        // somewhere or pass it to setRootView.
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
