/*
 * Two callbacks per recording: one when it starts, and one when it stops, carrying the encoder
 * that stopped.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.encoding.Encoder;

/**
 * Told by an Encoder, on the main thread, that its recording started and that it stopped.
 */
public interface RecordingCallbacks {
    void onRecordingStarted();

    void onRecordingStopped(Encoder encoder);
}
