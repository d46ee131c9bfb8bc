/*
 * Pairs a log level with the Android Log tag and the name of the Log method that writes it.
 */
package com.galvera.Galvera.diagnostics;

public final class LogTarget {
    private GalveraLog.LogLevel level = null;
    String methodName = null;
    String tag = null;

    public LogTarget(GalveraLog.LogLevel level, String tag, String methodName) {
        this.level = level;
        this.tag = tag;
        this.methodName = methodName;
    }
}
