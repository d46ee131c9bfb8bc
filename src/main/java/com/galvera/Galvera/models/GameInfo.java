/*
 * Parsed from the "game" object of a video's JSON; the constructor is package-private, so Video
 * builds it.
 */
package com.galvera.Galvera.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game a video shows, from the video's JSON: its Android package and its profile on the service.
 */
public final class GameInfo {
    public final String packageName;
    public final Video.Profile profile;

    GameInfo(JSONObject json) throws JSONException {
        packageName = json.optString("package_name");
        // A missing profile is read from an empty object, so profile is never null and its
        // username is empty.
        profile = new Video.Profile(json.has("profile") ? json.getJSONObject("profile") : new JSONObject());
    }
}
