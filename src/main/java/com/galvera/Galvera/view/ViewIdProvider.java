/*
 * Static helpers over View: generateId and setBackground pass straight to the platform calls, and
 * unbindDrawables walks a view tree depth first.
 */
package com.galvera.Galvera.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * View helpers: ids for views made in code, backgrounds, and letting go of a finished screen's
 * views.
 */
public final class ViewIdProvider {

    public static int generateId() {
        return View.generateViewId();
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Detaches the drawables of the view and of every view below it from their views, and
     * empties the view groups, so that nothing keeps the finished screen alive.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to its view, so a drawable
            // that outlives the screen no longer holds it.
            view.getBackground().setCallback(null);
        }
        // an AdapterView refuses removeAllViews
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before removeAllViews, since afterwards getChildCount is 0.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
