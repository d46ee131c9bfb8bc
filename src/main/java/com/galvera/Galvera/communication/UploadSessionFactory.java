package com.galvera.Galvera.communication;

import com.galvera.Galvera.view.TitleBarView;

public final class UploadSessionFactory {

    /**
     * Releases what the title bar holds: its click listeners, which hold its screen.
     */
    public static void release(TitleBarView titleBar) {
        titleBar.closeClickListener = null;
        titleBar.backClickListener = null;
    }
}
