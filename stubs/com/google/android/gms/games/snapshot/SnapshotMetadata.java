package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games' saved game metadata: the saved game's name and the version a
 * snapshot was opened at.
 */
public class SnapshotMetadata {

    final String uniqueName;
    final int version;

    SnapshotMetadata(String uniqueName, int version) {
        this.uniqueName = uniqueName;
        this.version = version;
    }
}
