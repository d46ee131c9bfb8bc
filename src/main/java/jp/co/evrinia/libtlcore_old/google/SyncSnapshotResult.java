/*
 * Carries an opened snapshot together with a flag saying its cloud data must replace the local
 * copy; the flag can be set later with markRestoreLocal but never cleared.
 */
package jp.co.evrinia.libtlcore_old.google;

import com.google.android.gms.games.snapshot.Snapshot;

public class SyncSnapshotResult {
    private boolean restoreLocal;//ローカルデータ復元が必要か
    private Snapshot snapshot;

    public SyncSnapshotResult(Snapshot aSnapshot, boolean aRestoreLocal) {
        this.restoreLocal = false;
        this.snapshot = aSnapshot;
        this.restoreLocal = aRestoreLocal;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }

    public boolean isRestoreLocal() {
        return restoreLocal;
    }

    public void markRestoreLocal() {
        this.restoreLocal = true;
    }
}
