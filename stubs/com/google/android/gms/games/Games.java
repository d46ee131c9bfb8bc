package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Map;

/**
 * Stand-in for Google Play Games' entry point: the service's parts, which keep their data for the
 * client's signed-in account (achievements, leaderboard scores, the player, saved games), and
 * signing out.
 */
public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();
    public static final Snapshots Snapshots = new Snapshots();

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    /** What one of the service's stores keeps for the client's account. */
    static Bundle kept(Map<String, Bundle> store, GoogleApiClient client) {
        // Stores live only in memory, keyed by account name, so nothing survives the process,
        // unlike the service.
        return store.computeIfAbsent(client.getAccountName(), name -> new Bundle());
    }
}
