package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' leaderboards: keeps each account's best (highest) score per
 * leaderboard; the intent that shows a leaderboard carries its id ("leaderboard") and the
 * account's best scores ("scores": leaderboard id to score).
 */
public class Leaderboards {

    private final Map<String, Bundle> best = new HashMap<>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Bundle kept = Games.kept(best, client);
        // Always keeps the higher score, whereas the service keeps the better score by the
        // leaderboard's sort order, which may be the lower one.
        if (!kept.containsKey(leaderboardId) || kept.getLong(leaderboardId) < score) {
            kept.putLong(leaderboardId, score);
        }
    }

    public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboard", leaderboardId)
                .putExtra("scores", new Bundle(Games.kept(best, client)));
    }
}
