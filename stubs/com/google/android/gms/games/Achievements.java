package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' achievements: keeps, per account, the achievements unlocked and
 * the steps taken towards incremental ones; the intent that shows them carries both ("unlocked":
 * id to true, "steps": id to steps).
 */
public class Achievements {

    private final Map<String, Bundle> unlocked = new HashMap<>();
    private final Map<String, Bundle> steps = new HashMap<>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        Games.kept(unlocked, client).putBoolean(id, true);
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        Bundle kept = Games.kept(steps, client);
        // Steps grow without limit and never unlock the achievement. The service caps them at the
        // achievement's total and unlocks it there.
        kept.putInt(id, kept.getInt(id) + numSteps);
    }

    public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra("unlocked", new Bundle(Games.kept(unlocked, client)))
                .putExtra("steps", new Bundle(Games.kept(steps, client)));
    }
}
