package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client: connecting signs in the device's first Google
 * account (type "com.google") and then reports onConnected on the main thread, or, when the
 * device has none, onConnectionFailed with a sign-in-required result whose resolution lets the
 * player choose an account; disconnecting signs it out. Like Play services,
 * it reads the device's accounts, not the caller's context: here the account store of the running
 * application. The games and plus stand-ins act for the signed-in account and read its profile
 * from the account's user data.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connecting;
    private volatile Account account;

    public boolean isConnected() {
        return account != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        connecting = true;
        // Never reaches Play services and never calls onConnectionSuspended. The only outcomes are
        // the account check below and its two callbacks.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            connecting = false;
            Account[] accounts = accounts().getAccountsByType("com.google");
            if (accounts.length == 0) {
                ConnectionResult signInRequired = new ConnectionResult(AccountManager.newChooseAccountIntent(
                        null, null, new String[] {"com.google"}, null, null, null, null));
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(signInRequired);
                }
                return;
            }
            account = accounts[0];
            for (ConnectionCallbacks each : callbacks) {
                each.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        account = null;
    }

    /** The signed-in account's name: the stand-in services keep their data under it. */
    public String getAccountName() {
        return account.name;
    }

    /** A value of the signed-in account's profile, kept in the account's user data. */
    public String getAccountData(String key) {
        return accounts().getUserData(account, key);
    }

    private static AccountManager accounts() {
        return AccountManager.get(ActivityThread.currentApplication());
    }
}
