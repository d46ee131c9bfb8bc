package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' player: the name it shows (see Players).
 */
public class Player {

    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
