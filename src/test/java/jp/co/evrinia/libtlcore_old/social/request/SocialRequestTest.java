/*
 * Calls SocialRequest's static share and availability check inside a Robolectric activity and
 * reads the started intents from that activity's shadow. USER_SELECT needs no installed app and
 * sends plain text to no particular component. A named SocialType is offered and shared to only
 * after the package manager holds an activity with a matching send filter.
 */
package jp.co.evrinia.libtlcore_old.social.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialRequestTest {
    private Cocos2dxActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @Test
    public void userSelectSharesTheTextWithItsDescription() {
        assertTrue(SocialRequest.hasActivity(SocialType.USER_SELECT.ordinal()));
        SocialRequest.share("Hi", "Score 10", null, null, SocialType.USER_SELECT.ordinal());
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Title and description are joined by a newline: "Hi" and "Score 10" give "Hi\nScore 10".
        assertEquals("Hi\nScore 10", sent.getStringExtra(Intent.EXTRA_TEXT));
        // No component means the intent is left for the system to resolve rather than aimed at one
        // app.
        assertNull(sent.getComponent());
    }

    @Test
    public void aNamedAppGetsTheImageOnlyWhenInstalled() throws Exception {
        File image = File.createTempFile("shot", ".jpg");
        Files.write(image.toPath(), new byte[2500]);
        ShadowActivity shadow = shadowOf(game);
        assertFalse(SocialRequest.hasActivity(SocialType.LINE.ordinal()));
        SocialRequest.share("Hi", null, image.getPath(), null, SocialType.LINE.ordinal());
        // With no matching activity the share is dropped quietly: no intent starts and nothing is
        // thrown.
        assertNull(shadow.getNextStartedActivity());

        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.ShareActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addDataType("image/jpeg");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(line, filter);
        assertTrue(SocialRequest.hasActivity(SocialType.LINE.ordinal()));
        // Availability is checked per SocialType, so registering one target leaves TWITTER
        // unavailable.
        assertFalse(SocialRequest.hasActivity(SocialType.TWITTER.ordinal()));

        SocialRequest.share("Hi", null, image.getPath(), null, SocialType.LINE.ordinal());
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(line, sent.getComponent());
        assertEquals("image/jpeg", sent.getType());
        // With a null description the text is the title alone, with no trailing newline.
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is compared by content, not by path, so the assertion holds whether the image
        // is attached in place or from another file.
        File attached = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(new byte[2500], Files.readAllBytes(attached.toPath()));
    }
}
