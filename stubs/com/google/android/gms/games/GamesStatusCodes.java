package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' status codes: the ones the stand-in's calls end with.
 */
public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
