package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API token: names a service a client is built with. The
 * stand-in's services all act for the client's signed-in account, so it carries nothing.
 */
public final class Api {
}
