/*
 * Tests Session's file paths, persistence, status JSON, fetching and trimming against real MP4
 * clips. Each test gets a new Session with no recording length limit and an activity in Graph. add
 * fills one of the session's numbered paths with a clip, fetch requests a type's file and waits on
 * the looper until the callback writes a path or an error, and handlers lists the track kinds of a
 * result so merges can be checked. Assertions read back files, their durations and which files
 * still exist.
 */
package com.galvera.Galvera.session;

import static com.galvera.Galvera.session.Clips.await;
import static com.galvera.Galvera.session.Clips.copy;
import static com.galvera.Galvera.session.Clips.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.recording.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Session session;
    private final List<String> events = new ArrayList<>();
    /**
     * A single slot that the anonymous callback writes and await polls. fetch clears it first so
     * that an earlier answer does not end the wait.
     */
    private final String[] fetched = new String[1];

    @Before
    public void setUp() {
        Graph.setActivity(Robolectric.setupActivity(Activity.class));
        GalveraNativeBridge.setInt("maxRecordingSecondsLength", 0);
        session = new Session();
    }

    private String add(MediaType type, String clip) throws Exception {
        // getFilePath hands out the type's next numbered path and records it, so each add gives
        // the session one more file of that type.
        return copy(clip, session.getFilePath(type));
    }

    private String fetch(MediaType type) throws Exception {
        fetched[0] = null;
        session.fetchFile(type, new FileCallback() {
            @Override
            public void onFileReady(MediaType t, String path) {
                fetched[0] = path;
            }

            @Override
            public void onFileError(MediaType t, Exception error) {
                fetched[0] = "error " + error;
            }
        });
        await(() -> fetched[0] != null);
        return fetched[0];
    }

    private static List<String> handlers(String path) throws Exception {
        List<String> handlers = new ArrayList<>();
        try (IsoFile file = new IsoFile(path)) {
            for (TrackBox track : file.getMovieBox().getBoxes(TrackBox.class)) {
                // Handler types are MP4 four-letter codes, soun for audio and vide for video,
                // listed in track order.
                handlers.add(track.getMediaBox().getHandlerBox().getHandlerType());
            }
        }
        return handlers;
    }

    @Test
    public void filePathsCountUpAndALimitDropsTheOldest() {
        String first = session.getFilePath(MediaType.SCREEN_TRIMMED);
        // A path is the directory, the type's name, a count from 0 per type, and the extension.
        // Asking twice lists two paths.
        assertEquals(session.getDirectory() + "/screen-trimmed-0.mp4", first);
        session.getFilePath(MediaType.SCREEN_TRIMMED);
        assertEquals(2, session.getFiles(MediaType.SCREEN_TRIMMED).size());

        FileUtils.writeString(session.getFilePath(MediaType.MICROPHONE), "old");
        // Two calls with limit 1 leave microphone-1 and microphone-2 listed, and the first file,
        // which was written to disk, is deleted.
        session.createFilePath(MediaType.MICROPHONE, 1);
        session.createFilePath(MediaType.MICROPHONE, 1);
        assertEquals(Arrays.asList(session.getDirectory() + "/microphone-1.m4a", session.getDirectory() + "/microphone-2.m4a"),
                session.getFiles(MediaType.MICROPHONE));
        assertFalse(FileUtils.exists(session.getDirectory() + "/microphone-0.m4a"));
    }

    @Test
    public void dataJsonIsRestoredIntoANewSessionWhichCleansIt() throws Exception {
        session.clientMetadata.put("level", 3);
        add(MediaType.SCREEN, "screen-2s.mp4");
        // persist is set so that save leaves data.json for the restoring constructor to read.
        session.persist = true;
        session.status = Session.SessionStatus.STOPPED;
        session.save();

        // Restoring by id brings back the metadata, files and status, and the old directory is
        // deleted afterwards.
        Session restored = new Session(session.sessionId);
        assertEquals(3, restored.clientMetadata.getInt("level"));
        assertEquals(session.getFiles(MediaType.SCREEN), restored.getFiles(MediaType.SCREEN));
        assertEquals(Session.SessionStatus.STOPPED, restored.status);
        assertFalse(FileUtils.exists(session.getDirectory()));
    }

    @Test
    public void aDamagedDataJsonKeepsWhatWasReadBeforeTheDamage() throws Exception {
        String data = session.getDirectory() + "/data.json";
        // The text breaks off after the status key. The restored session stays OPEN, and data.json
        // is rewritten as valid JSON holding that status.
        FileUtils.writeString(data, "{\"created\": 5, \"persist\": false, \"status\"");
        Session unreadable = new Session(session.sessionId);
        assertEquals(Session.SessionStatus.OPEN, unreadable.status);
        assertEquals("OPEN", new JSONObject(FileUtils.readFile(data, true)).getString("status"));

        // From whole JSON, created 5 becomes a date 5 ms after the epoch, STOPPED is read back,
        // and the directory is gone afterwards.
        FileUtils.writeString(data, "{\"created\": 5, \"persist\": true, \"status\": \"STOPPED\"}");
        Session partly = new Session(session.sessionId);
        assertEquals(5, partly.createdDate.getTime());
        assertEquals(Session.SessionStatus.STOPPED, partly.status);
        assertFalse(FileUtils.exists(session.getDirectory()));
    }

    @Test
    public void cleanClosesAnOpenSessionAndKeepsPersistentFiles() {
        session.addListener(new SessionListener() {
            public void onUpdate(Session s) { }
            public void onClean(Session s) { events.add("clean"); }
            public void onRecordingStarted(Session s) { }
            public void onRecordingStopped(Session s) { }
            public void onClose(Session s) { events.add("close"); }
        });
        // Trace: the first clean with persist on closes the session and keeps data.json, and the
        // second adds nothing. With persist off, the third deletes the directory and fires clean,
        // and the fourth adds nothing, leaving close then clean.
        session.persist = true;
        session.clean();
        session.clean();
        assertTrue(FileUtils.exists(session.getDirectory() + "/data.json"));
        session.persist = false;
        session.clean();
        session.clean();
        assertEquals(Arrays.asList("close", "clean"), events);
        assertFalse(FileUtils.exists(session.getDirectory()));
        // A save after the directory is deleted writes nothing back.
        session.save();
        assertFalse(FileUtils.exists(session.getDirectory()));
    }

    @Test
    public void statusJsonTellsTheUpload() throws Exception {
        session.developerMetadata.put("stage", "3");
        JSONObject status = session.getStatusJson();
        assertEquals(session.sessionId, status.getString("id"));
        // A session that was never uploaded reports no upload running and 0 percent, and passes
        // developer metadata through under data.
        assertFalse(status.getBoolean("uploading"));
        JSONObject data = status.getJSONObject("data");
        assertEquals("intial", data.getString("upload_status"));
        assertEquals(0, data.getInt("upload_percentage"));
        assertEquals("3", data.getJSONObject("developer_metadata").getString("stage"));
    }

    @Test
    public void fetchingOneFileHandsItOutAsItIs() throws Exception {
        String screen = add(MediaType.SCREEN, "screen-4s.mp4");
        // A single file comes back by its own path, neither copied nor merged.
        assertEquals(screen, fetch(MediaType.SCREEN));

        // a callback may fetch the same type again
        List<String> ready = new ArrayList<>();
        session.fetchFile(MediaType.SCREEN, new FileCallback() {
            @Override
            public void onFileReady(MediaType t, String path) {
                ready.add(path);
                if (ready.size() == 1) {
                    session.fetchFile(t, this);
                }
            }

            @Override
            public void onFileError(MediaType t, Exception error) {
            }
        });
        // ready is checked without waiting, so both callbacks, including the one from the inner
        // fetch, have run before the outer fetchFile returns.
        assertEquals(Arrays.asList(screen, screen), ready);
    }

    @Test
    public void fetchingSeveralFilesMergesTheLongestSizeAudioFirst() throws Exception {
        add(MediaType.SCREEN, "screen-4s.mp4");
        add(MediaType.SCREEN, "screen-tall-3s.mp4");
        add(MediaType.SCREEN, "screen-2s.mp4");
        // The three clips, one with a different frame size, merge into one file that replaces them
        // in the list and holds its audio track before its video track.
        String merged = fetch(MediaType.SCREEN);
        assertEquals(Arrays.asList(merged), session.getFiles(MediaType.SCREEN));
        assertEquals(Arrays.asList("soun", "vide"), handlers(merged));
        assertEquals(6.0, seconds(merged), 0.3);

        // Two listed microphone paths with no file behind them make the fetch call onFileError.
        session.getFiles(MediaType.MICROPHONE).add(session.getDirectory() + "/missing.m4a");
        session.getFiles(MediaType.MICROPHONE).add(session.getDirectory() + "/missing-too.m4a");
        assertTrue(fetch(MediaType.MICROPHONE).startsWith("error "));
    }

    @Test
    public void aLengthLimitKeepsTheLastSecondsAndCutsAudioToTheScreen() throws Exception {
        String screen = add(MediaType.SCREEN, "screen-4s.mp4");
        add(MediaType.MICROPHONE, "microphone-3s.m4a");
        // Under a 10 s limit, the 4 s screen comes back at its full length.
        GalveraNativeBridge.setInt("maxRecordingSecondsLength", 10);
        assertEquals(4.0, seconds(fetch(MediaType.SCREEN)), 0.2);

        GalveraNativeBridge.setInt("maxRecordingSecondsLength", 2);
        // A 2 s limit trims the screen in place, keeping its path and leaving no SCREEN_TRIM_TMP
        // file.
        assertEquals(screen, fetch(MediaType.SCREEN));
        assertEquals(2.0, seconds(screen), 0.2);
        assertEquals(1, session.getFiles(MediaType.SCREEN).size());
        assertEquals(0, session.getFiles(MediaType.SCREEN_TRIM_TMP).size());
        // The zeroed modification time survives the next fetch, which shows that an already
        // trimmed file is not written again.
        new File(screen).setLastModified(0);
        assertEquals(screen, fetch(MediaType.SCREEN));
        assertEquals(0, new File(screen).lastModified());
        GalveraNativeBridge.setInt("maxRecordingSecondsLength", 10);
        // The 3 s microphone comes back cut to the 2 s trimmed screen, even though the limit is
        // now 10 s.
        assertEquals(2.0, seconds(fetch(MediaType.MICROPHONE)), 0.2);
    }

    @Test
    public void trimTaskCutsARangeIntoTheTargetTypeOrLeavesNothing() throws Exception {
        add(MediaType.SCREEN, "screen-4s.mp4");
        List<String> results = new ArrayList<>();
        TrackListener listener = new TrackListener() {
            public void onTrackEvent(MediaType type, String path) { results.add(type + " " + path); }
            public void onTracksCleared() { results.add("cleared"); }
        };
        // Asked for 1.9 to 3.0 s, the trim runs 3.0 − 1.0 = 2.0 s from the keyframe, and the
        // listener gets one event naming the first SCREEN_TRIMMED path.
        new TrimTask(session, MediaType.SCREEN, MediaType.SCREEN_TRIMMED, 1.9, 3.0, listener).execute();
        await(() -> results.size() == 1);
        String trimmed = session.getDirectory() + "/screen-trimmed-0.mp4";
        assertEquals("SCREEN_TRIMMED " + trimmed, results.get(0));
        assertEquals(2.0, seconds(trimmed), 0.2);
        try (IsoFile file = new IsoFile(trimmed)) {
            List<TrackBox> tracks = file.getMovieBox().getBoxes(TrackBox.class);
            double timescale = file.getMovieBox().getMovieHeaderBox().getTimescale();
            // Audio and video start together, from the keyframe at 1.0 s; each audio end falls on a 0.128 s sample.
            assertEquals(tracks.get(0).getTrackHeaderBox().getDuration() / timescale, tracks.get(1).getTrackHeaderBox().getDuration() / timescale, 0.2);
        }
        // Once a trimmed file exists, it is the best screen file.
        assertEquals(MediaType.SCREEN_TRIMMED, session.getBestScreenFile());

        // A range beyond the 4 s clip trims nothing. The listener gets onTracksCleared, the
        // earlier trimmed file is deleted, and SCREEN is the best screen file again.
        new TrimTask(session, MediaType.SCREEN, MediaType.SCREEN_TRIMMED, 5.0, 9.0, listener).execute();
        await(() -> results.size() == 2);
        assertEquals("cleared", results.get(1));
        assertEquals(MediaType.SCREEN, session.getBestScreenFile());
        assertFalse(new File(trimmed).exists());
    }
}
