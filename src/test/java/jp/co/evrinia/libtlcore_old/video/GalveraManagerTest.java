/*
 * Runs one recording end to end through GalveraManager's static API, with its native callbacks
 * shadowed by GameNative; the instrumented package setting lets Robolectric apply that shadow to
 * this package's class. A start before setup fails first, followed by setup and sign-in, two clips
 * recorded across a pause, the stop and upload, the editor and the sharing modal. Clips.await
 * waits for the asynchronous steps, and logged counts the manager's log lines.
 */
package jp.co.evrinia.libtlcore_old.video;

import static com.galvera.Galvera.session.Clips.await;
import static com.galvera.Galvera.session.Clips.copy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.auth.LoginManager;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.session.Clips;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.session.Session.SessionStatus;
import com.galvera.Galvera.view.videoplayer.EditorActivity;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.evrinia.libtlcore_old.video", shadows = GameNative.class)
public class GalveraManagerTest {

    /**
     * Counts the entries under tag TLCORE_GALVERA whose message equals text exactly, so an event
     * can be checked to be logged once.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag("TLCORE_GALVERA").stream().filter(log -> log.msg.equals(text)).count();
    }

    /** One recording as the game makes it: the manager's state is one per process. */
    @Test
    public void recordsPausesResumesStopsAndShowsTheRecording() throws Exception {
        Cocos2dxActivity game = Robolectric.setupActivity(Cocos2dxActivity.class);
        GalveraManager.startRecording();
        // Before setup the start is refused with a failure callback, 0.
        assertEquals(Collections.singletonList("didStart 0"), GameNative.calls);

        GalveraManager.setup("client", "secret", "app://redirect");
        assertTrue(GalveraManager.isReadyForRecording() && GalveraManager.canRecording());
        LoginManager.requireLogin(null);
        Intent signIn = shadowOf(game).getNextStartedActivity();
        assertEquals("client app://redirect", signIn.getStringExtra("client_id") + " " + signIn.getStringExtra("redirect_uri"));
        GalveraManager.setMaxRecordingMinutes(2);
        // Minutes are kept as seconds: 2 becomes 120.
        assertEquals(120, GalveraNativeBridge.getInt("maxRecordingSecondsLength", 0));

        GameNative.calls.clear();
        GalveraManager.startRecording();
        // The second start is refused: the final list has "didStart 0" ahead of "didStart 1",
        // which is awaited only after the encoder is fed.
        GalveraManager.startRecording();
        assertFalse(GalveraManager.canRecording());
        Session session = RecorderHolder.getCurrentSession();
        assertEquals(SessionStatus.RECORDING, session.status);
        session.encoder.output = copy("screen-4s.mp4", null);
        await(() -> GameNative.calls.contains("didStart 1"));
        GalveraManager.takeThumbnail(7);
        GalveraManager.showRecordedVideo();
        // Nothing is shown while still recording.
        assertNull(shadowOf(game).getNextStartedActivity());

        GalveraManager.pauseRecording();
        assertTrue(GalveraManager.isPaused());
        // A thumbnail asked for while paused is dropped: texture 8 never appears in the calls.
        GalveraManager.takeThumbnail(8);
        // Pausing releases the session's encoder; resuming makes a new one, which is then fed a
        // two-second clip.
        await(() -> session.encoder == null);
        GalveraManager.resumeRecording();
        assertFalse(GalveraManager.isPaused());
        session.encoder.output = copy("screen-2s.mp4", null);
        GalveraManager.stopRecording();
        assertEquals(SessionStatus.UPLOADING, session.status);
        await(() -> !GalveraManager.isRecording() && logged("onFileReady") == 1);
        // Texture 7 is reported with portrait mode 1 between the start and stop of thumbnail
        // updates, and the stop succeeds.
        assertEquals("[didStart 0, startThumbnailUpdate, didStart 1, textureId 7, portraitMode 1, "
                + "stopThumbnailUpdate, didStop 1]", GameNative.calls.toString());

        GalveraManager.showRecordedVideo();
        Intent editor = shadowOf(game).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, logged("onGalveraShown"));
        Robolectric.buildActivity(EditorActivity.class, editor).setup().get().onBackPressed();
        assertEquals(1, logged("onGalveraHidden"));

        Galvera.showGalveraSharingModal();
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // About six seconds, within 0.3, is the four-second and two-second clips joined.
        assertEquals(6.0, Clips.seconds(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), 0.3); // both clips
    }
}
