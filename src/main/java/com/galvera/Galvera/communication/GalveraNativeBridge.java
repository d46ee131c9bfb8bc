/*
 * A synchronized in-memory key-value store shared between the Java and native sides. Each getter
 * returns its default when the key is missing or holds a value of another type.
 */
package com.galvera.Galvera.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed values kept for the native side by name, e.g. "maxRecordingSecondsLength" and the
 * recording flags "encoding", "keep-current-session" and "had-keep-current-session".
 */
public final class GalveraNativeBridge {
    /**
     * Holds boxed Integer and Boolean values; nothing is kept beyond the process.
     */
    private static final Map<String, Object> values = new HashMap<>();

    public static synchronized int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        // Example: after setBoolean("x", true), getInt("x", 7) gives 7, because the stored value
        // is not an Integer.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static synchronized void setInt(String key, int value) {
        values.put(key, value);
    }

    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static synchronized void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
