package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Stand-in for Google Play Games' saved game contents: the bytes of an opened saved game.
 */
public class SnapshotContents {

    byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public void writeBytes(byte[] content) {
        this.bytes = content.clone();
    }
}
