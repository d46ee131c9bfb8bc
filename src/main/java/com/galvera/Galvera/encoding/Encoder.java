/*
 * A daemon thread polls every 10 ms. The first time output is non-null, it copies that file to
 * path, records the pair in a static map for deleteOutput, and posts onRecordingStarted. It exits
 * when state.status is FINISHED or the thread is interrupted, then posts onRecordingStopped. Other
 * threads set output and state, which is why both are volatile.
 */
package com.galvera.Galvera.encoding;

import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.communication.RecordingCallbacks;
import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.recording.FileUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records one clip into path. The game's frames and the hardware codec are a renderer and a device
 * outside this library: the device hands in its output, an MP4 file, as output. The encoder's
 * thread writes that output to path and reports the start, then runs until its state reads
 * FINISHED and reports the stop. Its listener hears both on the main thread.
 */
public final class Encoder extends Thread {
    public enum Status {
        RECORDING, FINISHED
    }

    public static final class State {
        public volatile Status status = Status.RECORDING;
    }

    /**
     * Maps each written path to the device output it came from and is shared by all encoders; it
     * is a ConcurrentHashMap because encoder threads add to it while deleteOutput removes from it.
     */
    private static final Map<String, String> outputs = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile and read again inside each posted task, so the listener called is the one set when
     * the task runs, and a cleared listener is skipped.
     */
    private volatile RecordingCallbacks listener;
    public final String path;
    public final State state = new State();
    public volatile String output;

    public Encoder(String path) {
        super("GalveraEncoder");
        this.path = path;
        setDaemon(true);
    }

    public void setListener(RecordingCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Deletes the device's output that was written to path.
     */
    public static void deleteOutput(String path) {
        // remove makes a second call for the same path do nothing.
        String output = outputs.remove(path);
        if (output != null) {
            FileUtils.deleteFile(output);
        }
    }

    @Override
    public void run() {
        boolean written = false;
        while (true) {
            // written makes the copy happen once, even though output stays set.
            if (!written && output != null) {
                written = true;
                try {
                    FileUtils.copyFile(output, path);
                    outputs.put(path, output);
                } catch (IOException e) {
                    // A failed copy is logged and the pair is not recorded, but the start is still
                    // reported.
                    GalveraLog.error("Failed to write the recording: " + e);
                }
                main.post(() -> {
                    RecordingCallbacks callbacks = listener;
                    if (callbacks != null) {
                        callbacks.onRecordingStarted();
                    }
                });
            }
            // Checked after the copy, so an output set just before finishing is still written.
            if (state.status == Status.FINISHED) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the loop like FINISHED, and the stop is still reported.
                break;
            }
        }
        main.post(() -> {
            RecordingCallbacks callbacks = listener;
            if (callbacks != null) {
                callbacks.onRecordingStopped(this);
            }
        });
    }
}
