/*
 * Checks ShareIntents and the share result listeners, with the host activity given to Graph so
 * that started activities can be read back from its shadow. The email intent is built and
 * inspected directly, and the video share is read from the host's started activities. Each
 * listener is run by building the launched BaseGalveraActivity and finishing it with a result
 * code.
 */
package com.galvera.Galvera.communication.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.model.ShareContent;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.BaseGalveraActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentsTest {
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Activity.class);
        Graph.setActivity(host);
    }

    @Test
    public void emailIntentCarriesOnlyTheGivenParts() {
        Intent email = ShareIntents.createEmailIntent(new ShareContent("Look", "My run"));
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:"), email.getData());
        assertEquals("Look", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My run", email.getStringExtra(Intent.EXTRA_TEXT));

        // A null subject or text leaves its extra out entirely rather than storing null.
        Intent bare = ShareIntents.createEmailIntent(new ShareContent(null, null));
        assertFalse(bare.hasExtra(Intent.EXTRA_SUBJECT));
        assertFalse(bare.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoShareOpensAChooserOverTheStreamWithUriGrants() {
        ShareIntents.shareVideo("content://videos/1.mp4");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // getFlags is compared exactly, so both the chooser and the inner SEND intent must carry
        // the two URI grants and no other flag.
        assertEquals(grants, chooser.getFlags());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(grants, send.getFlags());
        assertEquals(Uri.parse("content://videos/1.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareListenersReportCompletionForAnyResult() {
        AtomicInteger completed = new AtomicInteger();
        // Each listener reports completion whatever the result code, so OK and CANCELED each add
        // one.
        ActivityLauncher.launch(new Intent(host, BaseGalveraActivity.class), new ShareFinishListener(completed::incrementAndGet));
        finishLaunched(Activity.RESULT_OK);
        ActivityLauncher.launch(new Intent(host, BaseGalveraActivity.class), new ShareDismissListener(completed::incrementAndGet));
        finishLaunched(Activity.RESULT_CANCELED);
        assertEquals(2, completed.get());
    }

    private void finishLaunched(int resultCode) {
        // Builds the activity ActivityLauncher started last and finishes it with the given code
        // and an empty bundle, which hands the result to the listener passed at launch.
        Intent launched = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(BaseGalveraActivity.class, launched).create().get().finishWithResult(resultCode, new Bundle());
    }
}
