package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+'s people: the signed-in account's person, whose id is the account's
 * player id and whose name parts are the account's "given_name", "middle_name" and
 * "family_name" user data (a part that is not set is absent).
 */
public class People {

    /**
     * Never null here, unlike Google Play services, which can return null.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        return new Person(Games.Players.getCurrentPlayerId(client),
                new Person.Name(client.getAccountData("given_name"), client.getAccountData("middle_name"),
                        client.getAccountData("family_name")));
    }
}
