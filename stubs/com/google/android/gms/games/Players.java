package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games' players: the signed-in account's player, whose id is made from
 * the account's name and whose display name is the account's "display_name" user data.
 */
public class Players {

    public String getCurrentPlayerId(GoogleApiClient client) {
        // Derived from the account name's hash, not assigned by the service.
        return Integer.toUnsignedString(client.getAccountName().hashCode());
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return new Player(client.getAccountData("display_name"));
    }
}
