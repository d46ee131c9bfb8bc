package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' status: the code a call ended with (see GamesStatusCodes).
 */
public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
