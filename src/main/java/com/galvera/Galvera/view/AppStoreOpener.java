/*
 * A Runnable that opens the Play Store page of the game's package through ActivityLauncher, with
 * no result callback.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.models.GameInfo;

/**
 * Opens the store's page of a video's game from the host's activity.
 */
public final class AppStoreOpener implements Runnable {
    private final GameInfo game;

    public AppStoreOpener(GameInfo game) {
        this.game = game;
    }

    @Override
    public void run() {
        ActivityLauncher.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + game.packageName)));
    }
}
