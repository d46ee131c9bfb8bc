/*
 * Runs Uploader end to end against a local Backend under Robolectric, starting from a stopped
 * session that holds one screen file and one microphone file. The upload helper plays Android's
 * part by running every UploadService intent the host recorded. The tests then read back the bytes
 * the backend stored for each video path, and the method and Content-Range of every call it got,
 * so they check both the result and the sequence of requests.
 */
package com.galvera.Galvera.communication;

import static com.galvera.Galvera.session.Clips.await;
import static com.galvera.Galvera.session.Clips.copy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvera.Galvera.communication.upload.UploadService;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.session.Session.SessionStatus;
import com.galvera.Galvera.settings.Preferences;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
    private Activity host;
    private Backend backend;
    private Session session;
    private String screen;
    private String microphone;

    @Before
    public void setUp() throws Exception {
        // UploadSessionFactory.uploads lasts for the whole process, so closing the sessions it
        // already holds keeps earlier tests' requests out of this backend's calls.
        for (UploadSession left : UploadSessionFactory.uploads) {
            left.session.status = SessionStatus.CLOSED; // other tests' sessions are not for upload
        }
        host = Robolectric.setupActivity(Activity.class);
        Graph.setActivity(host);
        GalveraNativeBridge.setInt("maxRecordingSecondsLength", 0);
        backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        session = RecorderHolder.createSession();
        // getFilePath records the path in the session, so copying a clip over that path gives the
        // session a real file to send.
        screen = copy("screen-4s.mp4", session.getFilePath(MediaType.SCREEN));
        microphone = copy("microphone-3s.m4a", session.getFilePath(MediaType.MICROPHONE));
        session.status = SessionStatus.STOPPED;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Android's part: runs each upload the SDK started, until the session's upload ends. */
    private void upload() throws Exception {
        Uploader.start();
        // Each pass runs at most one recorded service intent, synchronously. The wait ends only
        // when a pass finds no intent pending and the status has left UPLOADING, so services
        // started by earlier services are driven as well.
        await(() -> {
            Intent started = shadowOf(host).getNextStartedService();
            if (started != null) {
                Robolectric.buildIntentService(UploadService.class, started).create().handleIntent();
            }
            return started == null && session.status != SessionStatus.UPLOADING;
        });
    }

    private byte[] held(String file) {
        // Stored files are keyed by a path built from the video id the session's upload was given.
        return backend.files.get("/videos/" + session.upload.video.id + "/files/" + file);
    }

    private List<String> ranges() {
        List<String> ranges = new ArrayList<>();
        for (Backend.Call call : backend.calls) {
            ranges.add(call.method + " " + call.headers.getFirst("Content-Range"));
        }
        return ranges;
    }

    @Test
    public void uploadsEveryFileOfTheSession() throws Exception {
        List<Integer> percentages = new ArrayList<>();
        session.addListener(new com.galvera.Galvera.session.SessionListener() {
            public void onUpdate(Session s) { percentages.add(s.getStatusJson().optJSONObject("data").optInt("upload_percentage")); }
            public void onClean(Session s) { }
            public void onRecordingStarted(Session s) { }
            public void onRecordingStopped(Session s) { }
            public void onClose(Session s) { }
        });
        upload();
        assertEquals(SessionStatus.UPLOADED, session.status);
        assertArrayEquals(Files.readAllBytes(Paths.get(screen)), held("screen.mp4"));
        assertArrayEquals(Files.readAllBytes(Paths.get(microphone)), held("microphone.m4a"));
        JSONObject data = session.getStatusJson().getJSONObject("data");
        assertEquals("completed", data.getString("upload_status"));
        assertEquals(100, data.getInt("upload_percentage"));
        assertEquals(session.upload.video.id, data.getJSONObject("video").getString("id"));
        assertEquals("completed", data.getJSONObject("upload_metadata").getJSONObject("screen.mp4").getString("upload_status"));
        assertTrue(percentages.size() >= 5);
        // the screen's share of both files' bytes once it is sent, before the microphone's
        int share = Math.round(100f * Files.size(Paths.get(screen)) / (Files.size(Paths.get(screen)) + Files.size(Paths.get(microphone))));
        // Worked example: a 600-byte screen and a 400-byte microphone give round(100 × 600 / 1000)
        // = 60. That value must be reported before 100, so progress counts bytes across both files
        // rather than per file.
        assertTrue(percentages.indexOf(share) >= 0 && percentages.indexOf(share) < percentages.indexOf(100));
        // The calls are one POST for the video and then one PUT per file, none with a
        // Content-Range, because each file goes whole.
        assertEquals("[POST null, PUT null, PUT null]", ranges().toString());
    }

    @Test
    public void anInterruptedUploadResumesFromTheBytesTheBackendHolds() throws Exception {
        // The backend keeps only the first 1000 bytes, so the first pass ends in ERROR with the
        // screen item still STARTED.
        backend.dropAfter = 1000;
        upload();
        assertEquals(SessionStatus.ERROR, session.status);
        assertEquals(1000, held("screen.mp4").length);
        assertEquals(UploadSession.Status.STARTED, session.upload.items.get(0).status);

        upload();
        assertEquals(SessionStatus.UPLOADED, session.status);
        assertArrayEquals(Files.readAllBytes(Paths.get(screen)), held("screen.mp4"));
        long size = Files.size(Paths.get(screen));
        assertEquals("[POST null, PUT null, PUT bytes */" + size + ", PUT bytes 1000-" + (size - 1) + "/" + size + ", PUT null]",
                ranges().toString());
        assertEquals("application/octet-stream", backend.calls.get(1).headers.getFirst("Content-Type"));
    }

    @Test
    public void aFileThatCannotBeReadFailsTheUpload() throws Exception {
        // With the screen deleted, reading it fails after the POST. No PUT follows, the whole
        // upload is FAILED, and the error names the session's file screen-0.mp4.
        Files.delete(Paths.get(screen));
        upload();
        assertEquals(SessionStatus.ERROR, session.status);
        assertEquals(UploadSession.Status.FAILED, session.upload.status);
        assertTrue(session.getStatusJson().getJSONObject("data").getString("upload_error").contains("screen-0.mp4"));
        assertEquals("[POST null]", ranges().toString());
    }
}
