package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' saved games: keeps, per account, the bytes of each saved game
 * by name, each commit under a new version. A commit made from an older version than the latest
 * leaves a conflict; while one is left, opening the saved game reports it (status 4004, the
 * latest snapshot, the conflicting one and the conflict's id) until resolveConflict picks the
 * snapshot to keep. Conflicts are always left for the caller to resolve (the manual policy).
 */
public class Snapshots {

    public static final int RESOLUTION_POLICY_MANUAL = -1;

    public static class OpenSnapshotResult {

        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    /** The latest commit of each saved game, by account and name. */
    private final Map<String, Snapshot> saved = new HashMap<>();
    /** The conflicts left on each saved game, by their id, oldest first. */
    private final Map<String, Map<String, Snapshot>> conflicts = new HashMap<>();
    private int versions;

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String uniqueName,
            boolean createIfNotFound, int conflictPolicy) {
        // The callers always create a missing saved game.
        String key = key(client, uniqueName);
        Snapshot latest = saved.computeIfAbsent(key, name -> commit(uniqueName, new byte[0]));
        Iterator<Map.Entry<String, Snapshot>> conflict = conflicts(key).entrySet().iterator();
        if (conflict.hasNext()) {
            Map.Entry<String, Snapshot> first = conflict.next();
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT,
                    copy(latest), copy(first.getValue()), first.getKey()));
        }
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, copy(latest), null, null));
    }

    public synchronized PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        String key = key(client, snapshot.getMetadata().uniqueName);
        // Saved games live only in memory for the process. Every commit takes a new version, even
        // one that ends up as a conflict.
        Snapshot committed = commit(snapshot.getMetadata().uniqueName, snapshot.getSnapshotContents().bytes);
        Snapshot latest = saved.get(key);
        if (latest == null || latest.getMetadata().version == snapshot.getMetadata().version) {
            saved.put(key, committed);
        } else {
            // The conflict id is the committed snapshot's version, for example "4" when this
            // commit was the fourth, whereas the service hands out its own ids.
            conflicts(key).put(Integer.toString(versions), committed);
        }
        return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
    }

    /** Closing without a commit leaves the saved game as it was. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    /**
     * Returns nothing, where the library returns a pending delete result.
     */
    public synchronized void delete(GoogleApiClient client, SnapshotMetadata metadata) {
        saved.remove(key(client, metadata.uniqueName));
        conflicts.remove(key(client, metadata.uniqueName));
    }

    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
            Snapshot snapshot) {
        String name = snapshot.getMetadata().uniqueName;
        conflicts(key(client, name)).remove(conflictId);
        saved.put(key(client, name), commit(name, snapshot.getSnapshotContents().bytes));
        return open(client, name, true, RESOLUTION_POLICY_MANUAL);
    }

    private Snapshot commit(String uniqueName, byte[] bytes) {
        return new Snapshot(new SnapshotMetadata(uniqueName, ++versions), bytes);
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.getMetadata(), snapshot.getSnapshotContents().bytes);
    }

    private Map<String, Snapshot> conflicts(String key) {
        return conflicts.computeIfAbsent(key, name -> new LinkedHashMap<>());
    }

    private static String key(GoogleApiClient client, String uniqueName) {
        return client.getAccountName() + "/" + uniqueName;
    }
}
