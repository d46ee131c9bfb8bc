package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' OAuth scope: a permission a client asks for. The stand-in's
 * sign-in grants every scope, so it carries nothing.
 */
public final class Scope {
}
