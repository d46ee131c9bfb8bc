/*
 * Creates one UploadSession per recording session and adds it to a shared static list, which
 * Uploader walks on every start; release drops a title bar's two click listeners.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.view.TitleBarView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates each session's upload and keeps it, for Uploader, until the session is cleaned.
 */
public final class UploadSessionFactory {
    /**
     * A copy-on-write list, so Uploader can iterate it while create adds to it, without a
     * ConcurrentModificationException.
     */
    static final List<UploadSession> uploads = new CopyOnWriteArrayList<>();

    public static UploadSession create(Session session) {
        UploadSession upload = new UploadSession(session);
        uploads.add(upload);
        return upload;
    }

    /**
     * Releases what the title bar holds: its click listeners, which hold its screen.
     */
    public static void release(TitleBarView titleBar) {
        titleBar.closeClickListener = null;
        titleBar.backClickListener = null;
    }
}
