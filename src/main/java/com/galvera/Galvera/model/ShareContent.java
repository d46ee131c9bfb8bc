/*
 * An immutable pair of subject and text, both fixed at construction.
 */
package com.galvera.Galvera.model;

/**
 * What a share carries; either part may be null.
 */
public final class ShareContent {
    public final String subject;
    public final String text;

    public ShareContent(String subject, String text) {
        this.subject = subject;
        this.text = text;
    }
}
