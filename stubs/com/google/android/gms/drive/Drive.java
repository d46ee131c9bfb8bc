package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Drive's entry point: only the API and the app-folder scope a client is
 * built with (saved games are kept by the games stand-in's Snapshots).
 */
public final class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_APPFOLDER = new Scope();
}
