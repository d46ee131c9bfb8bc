/*
 * Test helpers shared by the session and upload tests. copy puts a bundled clip where code expects
 * a recording, seconds reads a file's length, and await polls a condition until it holds.
 */
package com.galvera.Galvera.session;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.coremedia.iso.IsoFile;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** The MP4 clips of src/test/resources/clips, made once with ffmpeg, and waiting on the main looper. */
public final class Clips {

    /** Copies the clip to the path (a new temporary file when null), as the device's output or a session's file. */
    public static String copy(String clip, String path) throws Exception {
        File to = path == null ? File.createTempFile("device", ".mp4") : new File(path);
        try (InputStream in = Clips.class.getResourceAsStream("/clips/" + clip)) {
            // Replacing an existing file lets a session's own path be filled in place.
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to.getPath();
    }

    public static double seconds(String path) throws Exception {
        try (IsoFile file = new IsoFile(path)) {
            // Length is the movie header's duration divided by its timescale; for example, 4000
            // units at 1000 per second is 4.0 s.
            return (double) file.getMovieBox().getMovieHeaderBox().getDuration() / file.getMovieBox().getMovieHeaderBox().getTimescale();
        }
    }

    /** Lets the main looper run until done, for at most 20 s. */
    public static void await(BooleanSupplier done) throws Exception {
        // The final check lets a condition met on the last idle still pass.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
