package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result: what a client hands its failure
 * listeners when it cannot connect (here: the device has no Google account). Nothing reads it.
 */
public class ConnectionResult {
}
