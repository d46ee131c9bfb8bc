/*
 * Holds one pending log message with the target that will write it and the stack frame it is
 * reported against.
 */
package com.galvera.Galvera.diagnostics;

public final class LogRecord {
    LogTarget target = null;
    String message = null;
    StackTraceElement element = null;

    public LogRecord(LogTarget target, String message, StackTraceElement element) {
        this.target = target;
        this.message = message;
        this.element = element;
    }
}
