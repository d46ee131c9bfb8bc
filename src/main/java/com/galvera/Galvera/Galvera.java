/*
 * Static entry points that the game calls to record, pause, resume, stop, take a thumbnail, replay
 * and share, all backed by static state shared between calls. startRecording creates a session,
 * attaches RELAY and calls record, which gives the session a new Encoder on its screen file path.
 * pauseRecording and resumeRecording flip paused and the native flags, and a resume calls record
 * again on the same session. RELAY turns the session's start and stop into listener calls and
 * fetches the screen file for onFileReady. initGalvera must run first, because nearly every other
 * method reads listener and the activity held by Graph.
 */
package com.galvera.Galvera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.share.ShareIntents;
import com.galvera.Galvera.encoding.Encoder;
import com.galvera.Galvera.session.FileCallback;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.session.Session.SessionStatus;
import com.galvera.Galvera.session.SessionListener;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.videoplayer.EditorActivity;

import java.io.File;

/**
 * The SDK's facade for the game. Each recording is a new session whose screen is recorded by an
 * Encoder. Pausing ends the encoder's clip and resuming records the next clip into a new file of
 * the same session; the session's listeners hear neither, so the game hears of one start and one
 * stop. Once stopped, the session's screen file (its clips merged) is reported ready.
 */
public final class Galvera {
    /**
     * Set by initGalvera. RELAY, takeThumbnail and playLastRecording call it with no null check,
     * so it must be set before any of them runs.
     */
    private static IGalveraListener listener;
    /**
     * True from pauseRecording until the next resume, start or stop. It keeps a second pause from
     * acting and keeps a resume from acting on a session that was not paused.
     */
    private static boolean paused;
    /**
     * Zero until setThumbnailTargetTextureId is called; takeThumbnail reports whatever id is held
     * at that moment.
     */
    private static int thumbnailTextureId;
    private static int thumbnailWidth;
    private static int thumbnailHeight;

    /**
     * Attached to each new session. Only the start and stop events reach the game; update, clean
     * and close are ignored.
     */
    private static final SessionListener RELAY = new SessionListener() {
        @Override
        public void onUpdate(Session session) {
        }

        @Override
        public void onClean(Session session) {
        }

        @Override
        public void onRecordingStarted(Session session) {
            listener.onGalveraRecordingStarted();
        }

        @Override
        public void onRecordingStopped(Session session) {
            listener.onGalveraRecordingStopped();
            // The screen file is fetched only after the stop has been reported, so onFileReady
            // always comes after onGalveraRecordingStopped. A fetch error is dropped, and the game
            // then hears of no file.
            session.fetchFile(MediaType.SCREEN, new FileCallback() {
                @Override
                public void onFileReady(MediaType type, String path) {
                    listener.onFileReady(path);
                }

                @Override
                public void onFileError(MediaType type, Exception error) {
                }
            });
        }

        @Override
        public void onClose(Session session) {
        }
    };

    /**
     * Keeps the listener and the host's activity, cleans what earlier runs left, and reports
     * whether recording is possible.
     */
    public static void initGalvera(IGalveraListener galveraListener, Activity activity) {
        listener = galveraListener;
        Graph.setActivity(activity);
        // Runs before readiness is reported, so it has finished before the game can start a
        // recording.
        RecorderHolder.restoreSessions();
        // Reported as 1 or 0, not as a boolean. It is 0 when the activity passed in is null or the
        // OS is older than Android 4.3.
        listener.onGalveraReadyForRecording(isRecordingSupported() ? 1 : 0);
    }

    /**
     * The hardware encoder records from a surface since Android 4.3.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Recording also needs the host's activity, given to initGalvera.
     */
    public static boolean isRecordingSupported() {
        return isSupported() && Graph.getActivity() != null;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void startRecording() {
        Session session = RecorderHolder.createSession();
        session.addListener(RELAY);
        paused = false;
        // Both flags are cleared so that a new session carries no pause state left over from the
        // previous one.
        GalveraNativeBridge.setBoolean("keep-current-session", false);
        GalveraNativeBridge.setBoolean("had-keep-current-session", false);
        record(session);
    }

    private static void record(Session session) {
        // Every call opens a new Encoder on the same screen path of the session. The session is
        // the encoder's listener, so it hears each clip start and stop.
        Encoder encoder = new Encoder(session.getFilePath(MediaType.SCREEN));
        encoder.setListener(session);
        session.encoder = encoder;
        session.status = SessionStatus.RECORDING;
        encoder.start();
    }

    public static void pauseRecording() {
        Session session = RecorderHolder.getCurrentSession();
        // Returns without effect when there is no session, when no encoder has been made yet, or
        // when already paused, so repeated pauses change nothing.
        if (session == null || session.encoder == null || paused) {
            return;
        }
        paused = true;
        // Set before the encoder is told to finish, so the flag is already up when the clip ends.
        GalveraNativeBridge.setBoolean("keep-current-session", true);
        // The encoder is not stopped directly: setting its state to FINISHED ends the clip. A
        // later resume calls record, which puts a new encoder into session.encoder.
        session.encoder.state.status = Encoder.Status.FINISHED;
    }

    public static void resumeRecording() {
        Session session = RecorderHolder.getCurrentSession();
        if (session == null || !paused) {
            return;
        }
        paused = false;
        // Marks the session as resumed after a pause; startRecording clears this flag again.
        GalveraNativeBridge.setBoolean("had-keep-current-session", true);
        record(session);
    }

    /**
     * Stops the session. Stopped while paused, with the paused clip's encoder already gone, the
     * stop is reported at once.
     */
    public static void stopRecording() {
        Session session = RecorderHolder.getCurrentSession();
        if (session == null) {
            return;
        }
        // Cleared before session.stopRecording(), so the flag set by a pause is already down when
        // the session stops.
        GalveraNativeBridge.setBoolean("keep-current-session", false);
        session.stopRecording();
        // paused is reset even when an encoder is still present. In that case the stop report is
        // left to that encoder.
        if (paused) {
            paused = false;
            if (session.encoder == null) {
                session.onRecordingStopped(null);
            }
        }
    }

    public static void setMaxRecordingMinutesLength(int minutes) {
        // Stored in seconds, so 5 minutes becomes 300. Values above about 35 million minutes
        // overflow int.
        GalveraNativeBridge.setInt("maxRecordingSecondsLength", minutes * 60);
    }

    public static void setThumbnailTargetTextureId(int textureId) {
        thumbnailTextureId = textureId;
    }

    public static void setThumbnailTargetTextureWidth(int width) {
        thumbnailWidth = width;
    }

    public static void setThumbnailTargetTextureHeight(int height) {
        thumbnailHeight = height;
    }

    /**
     * Drawing the frame into the target texture (thumbnailWidth by thumbnailHeight) is the
     * renderer's; this reports the texture with the host's orientation.
     */
    public static void takeThumbnail() {
        // Needs the activity from initGalvera; with none set, this dereferences null.
        int orientation = Graph.getActivity().getResources().getConfiguration().orientation;
        // portraitMode is 1 only for ORIENTATION_PORTRAIT; landscape and undefined orientation
        // both give 0.
        listener.onGalveraThumbnailReadyAtTextureId(thumbnailTextureId, orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0);
    }

    /**
     * Opens the editor on the current session's recording; hidden is reported when it closes.
     */
    public static void playLastRecording() {
        Session session = RecorderHolder.getCurrentSession();
        // Nothing opens when there is no session or the session has no screen file yet.
        if (session == null || session.getBestScreenFile() == null) {
            return;
        }
        ActivityLauncher.launch(new Intent(Graph.getActivity(), EditorActivity.class),
                (resultCode, data, extras) -> listener.onGalveraHidden());
        // Shown is reported right after the launch call, before the editor returns a result, so
        // hidden can only come after shown.
        listener.onGalveraShown();
    }

    /**
     * Shares the current session's recording.
     */
    public static void showGalveraSharingModal() {
        Session session = RecorderHolder.getCurrentSession();
        MediaType type = session == null ? null : session.getBestScreenFile();
        if (type != null) {
            ShareIntents.shareVideo(Uri.fromFile(new File(session.getFiles(type).get(0))).toString());
        }
    }
}
