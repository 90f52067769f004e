/*
 * Wraps android.util.Log, tagging each message with the caller's file name and line number; e, w
 * and i write to the log, while v and d discard everything.
 */
package com.velvivio.logging;

import android.util.Log;

public final class L {

    /**
     * The throwable overloads wrap the message in square brackets.
     */
    public static void e(String message, Throwable th) {
        Log.e(getLogTag(), "[" + message + "]", th);
    }

    public static void e(String message) {
        Log.e(getLogTag(), message);
    }
    public static void w(String message, Throwable th) {
        Log.w(getLogTag(), "[" + message + "]", th);
    }

    public static void w(String message) {
        Log.w(getLogTag(), message);
    }

    public static void i(String message, Throwable th) {
        Log.i(getLogTag(), "[" + message + "]", th);
    }

    public static void i(String message) {
        Log.i(getLogTag(), message);
    }

    // Verbose and debug output is discarded.
    public static void v(String message) {
    }

    public static void v(String message, Throwable th) {
    }

    public static void d(String message) {
    }

    public static void d(String message, Throwable th) {
    }

    /**
     * Frame 0 is this method, frame 1 the L method and frame 2 its caller, so calling getLogTag
     * through any extra layer would tag the wrong line.
     */
    private static String getLogTag() {
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        return ste[2].getFileName() + ":" + ste[2].getLineNumber();
    }
}
