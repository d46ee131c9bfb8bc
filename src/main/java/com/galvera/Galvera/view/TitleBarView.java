/*
 * Binds to an existing title bar view rather than building one; nothing is shown or clickable
 * until attachTo. The click lambdas read the public listener fields at click time, so listeners
 * may be set or changed after attaching. applyState stores the state and posts refresh to the bar,
 * which reads one snapshot and applies visibility, title and close text together.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.model.TitleBarState;

/**
 * Drives a title bar of a layout (its back button, title and close button). The buttons call the
 * click listeners set here; applyState may be called from any thread and shows the state on the
 * bar's thread, refresh shows the last state at once.
 */
public class TitleBarView {
    public View.OnClickListener closeClickListener;
    public View.OnClickListener backClickListener;
    private View bar;
    private TextView back;
    private TextView title;
    private TextView close;
    private volatile TitleBarState state;

    /**
     * The context is not kept.
     */
    public TitleBarView(Context context) {
    }

    public void attachTo(View bar) {
        this.bar = bar;
        back = bar.findViewById(R.id.galveraTitleBarBack);
        title = bar.findViewById(R.id.galveraTitleBarTitle);
        close = bar.findViewById(R.id.galveraTitleBarClose);
        back.setOnClickListener(view -> {
            if (backClickListener != null) {
                backClickListener.onClick(view);
            }
        });
        close.setOnClickListener(view -> {
            if (closeClickListener != null) {
                closeClickListener.onClick(view);
            }
        });
    }

    public void applyState(TitleBarState state) {
        this.state = state;
        // Before attachTo the state is only stored; a later refresh shows it.
        if (bar != null) {
            bar.post(this::refresh);
        }
    }

    public void refresh() {
        // Read once into a local, so a concurrent applyState cannot mix the fields of two states
        // in one pass.
        TitleBarState shown = state;
        if (bar == null || shown == null) {
            return;
        }
        // A state with visible false hides the whole bar with GONE, freeing its layout space; the
        // other fields are still applied.
        bar.setVisibility(shown.visible ? View.VISIBLE : View.GONE);
        title.setText(shown.title);
        back.setVisibility(shown.showBackButton ? View.VISIBLE : View.GONE);
        close.setVisibility(shown.showCloseButton ? View.VISIBLE : View.GONE);
        close.setText(shown.closeButtonText);
    }
}
