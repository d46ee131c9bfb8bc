package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+'s account: the signed-in account's name, its e-mail address.
 */
public class Account {

    public String getAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }
}
