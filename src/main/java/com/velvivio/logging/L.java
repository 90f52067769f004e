package com.velvivio.logging;

import android.util.Log;

public final class L {

    public static void e(String e, Throwable th) {
        Log.e(getLogTag(), "[" + e + "]", th);
    }

    public static void e(String e) {
        Log.e(getLogTag(), e);
    }
    public static void w(String w, Throwable th) {
        Log.w(getLogTag(), "[" + w + "]", th);
    }

    public static void w(String w) {
        Log.w(getLogTag(), w);
    }

    public static void i(String i, Throwable th) {
        Log.i(getLogTag(), "[" + i + "]", th);
    }

    public static void i(String i) {
        Log.i(getLogTag(), i);
    }

    // Verbose and debug output is discarded.
    public static void v(String info) {
    }

    public static void v(String i, Throwable th) {
    }

    public static void d(String debug) {
    }

    public static void d(String i, Throwable th) {
    }

    /**
     * Builds a "File.java:line" tag for the calling site, e.g. "Foo.java:42". Frame 0 is this
     * method, 1 the public L method and 2 its caller, so only call it straight from a public L
     * method.
     */
    private static String getLogTag() {
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        return ste[2].getFileName() + ":" + ste[2].getLineNumber();
    }
}
