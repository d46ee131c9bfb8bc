/*
 * Writes messages to Android's Log under the tag Galvera, prefixed with the class, method and line
 * of the code that called info, warn or error. log checks the level flags, looks up the LogTarget
 * for the level, walks the current stack to find that caller, and wraps it all in a LogRecord. The
 * Log method named by the target is then found and called by reflection, and any failure in that
 * lookup or call drops the message.
 */
package com.galvera.Galvera.diagnostics;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GalveraLog {
    /**
     * These flags are public and checked on every call, so they can be changed at run time.
     */
    public static boolean infoEnabled;
    public static boolean errorEnabled;
    public static boolean warningEnabled;
    public static boolean debugEnabled;
    public static boolean enabled;
    private static HashMap<GalveraLog.LogLevel, LogTarget> targets;

    public GalveraLog() {}

    private static void log(GalveraLog.LogLevel level, String message) {
        // infoEnabled is checked first for every level, and if it is false nothing is logged. INFO
        // messages then also need enabled, while the other levels need their own flag.
        boolean ok = infoEnabled;
        if(ok) {
            switch(level) {
                case INFO:
                    ok = enabled;
                    break;
                case DEBUG:
                    ok = debugEnabled;
                    break;
                case WARNING:
                    ok = warningEnabled;
                    break;
                case ERROR:
                    ok = errorEnabled;
                    break;
                default:
                    break;
            }
        }

        if(ok) {
            StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
            boolean logFrameSeen = false;
            StackTraceElement chosenElement = null;
            LogRecord toLog = null;
            // A level without a target logs nothing.
            LogTarget target = targets.get(level);
            if(target != null) {
                int i;
                StackTraceElement e;
                // find the first caller frame after the frames of this class
                for(i = 0; i < stackElements.length; ++i) {
                    e = stackElements[i];
                    if(e.getClassName().equals(GalveraLog.class.getName())) {
                        logFrameSeen = true;
                    }

                    // Stops at the first frame after this class's own frames, which is the caller
                    // of info, warn or error; frames before them, such as getStackTrace itself,
                    // are passed over.
                    if(!e.getClassName().equals(GalveraLog.class.getName()) && logFrameSeen) {
                        break;
                    }
                }

                // If no such frame exists the loop ends with i equal to the length, and nothing is
                // logged.
                if(i < stackElements.length) {
                    chosenElement = stackElements[i];
                }

                if(chosenElement != null) {
                    toLog = new LogRecord(target, message, chosenElement);
                }
            }

            if(toLog != null && toLog.target != null) {
                Method logMethod = null;

                try {
                    // methodName is "i", "d", "w" or "e", which selects Log.i(String, String) and
                    // its siblings.
                    logMethod = Log.class.getMethod(toLog.target.methodName, new Class[]{String.class, String.class});
                } catch(Exception e) {
                    ;
                }

                if(logMethod != null) {
                    try {
                        logMethod.invoke(null, new Object[]{toLog.target.tag, formMessage(toLog)});
                    } catch(Exception e) {
                        ;
                    }
                }
            }
        }

    }

    public static void info(String message) {
        log(GalveraLog.LogLevel.INFO, checkMessage(message));
    }

    public static void warn(String message) {
        log(GalveraLog.LogLevel.WARNING, checkMessage(message));
    }

    public static void error(String message) {
        log(GalveraLog.LogLevel.ERROR, checkMessage(message));
    }

    private static String checkMessage(String message) {
        // Null or empty messages are replaced by a fixed text instead of being dropped.
        return message != null && message.length() != 0?message:"DO NOT USE EMPTY MESSAGES, use GalveraDeviceLog.entered() instead";
    }

    private static String formMessage(LogRecord record) {
        String className = "UnknownClass";
        String methodName = "unknownMethod";
        int lineNumber = -1;
        if(record.element != null) {
            className = record.element.getClassName();
            methodName = record.element.getMethodName();
            lineNumber = record.element.getLineNumber();
        }

        String message = "";
        if(record.message != null && record.message.length() > 0) {
            message = " :: " + record.message;
        }

        String line = " (line:" + lineNumber + ")";
        return className + "." + methodName + "()" + line + message;
    }

    static {
        // All levels start enabled, and every target logs under the tag "Galvera".
        infoEnabled = true;
        errorEnabled = true;
        warningEnabled = true;
        debugEnabled = true;
        enabled = true;
        targets = new HashMap<>();
        targets.put(GalveraLog.LogLevel.INFO, new LogTarget(GalveraLog.LogLevel.INFO, "Galvera", "i"));
        targets.put(GalveraLog.LogLevel.DEBUG, new LogTarget(GalveraLog.LogLevel.DEBUG, "Galvera", "d"));
        targets.put(GalveraLog.LogLevel.WARNING, new LogTarget(GalveraLog.LogLevel.WARNING, "Galvera", "w"));
        targets.put(GalveraLog.LogLevel.ERROR, new LogTarget(GalveraLog.LogLevel.ERROR, "Galvera", "e"));
    }

    public enum LogLevel {
        INFO,
        DEBUG,
        WARNING,
        ERROR
    }
}
