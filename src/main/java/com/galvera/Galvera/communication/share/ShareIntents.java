/*
 * Builds or launches system share intents: an email draft limited to mailto handlers with an
 * optional subject and body, and a chooser that sends a single video stream URI.
 */
package com.galvera.Galvera.communication.share;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.model.ShareContent;
import com.galvera.Galvera.view.ActivityLauncher;

public final class ShareIntents {
    public static Intent createEmailIntent(final ShareContent content) {
        // A bare mailto: URI with SENDTO lets only email apps respond and leaves the recipient
        // empty.
        final Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
        if (content.subject != null) {
            emailIntent.putExtra("android.intent.extra.SUBJECT", content.subject);
        }
        if (content.text != null) {
            emailIntent.putExtra("android.intent.extra.TEXT", content.text);
        }

        return emailIntent;
    }

    public static void shareVideo(String url) {
        final Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("video/mp4");
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse(url));
        Intent chooser = Intent.createChooser(sendIntent, "Choose destination :");
        // setFlags replaces the chooser's own flags with the same read and write URI grants set on
        // the wrapped intent.
        chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ActivityLauncher.launch(chooser);
    }
}
