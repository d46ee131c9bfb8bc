package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games' saved game as opened: the version it was opened at (in its
 * metadata) and its contents, which the holder may change before committing (see Snapshots).
 */
public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
