/*
 * Gives the utilities Android-style d, v, w and e calls taking a tag, a message and an optional
 * throwable, so callers such as AlarmHelper can log without writing output.
 */
package com.garnolio.valentinesweek.utils;

// Logging facade; all calls are no-ops
public class Log {
    public static void d(String tag, String s) {
    }

    public static void d(String tag, String s, Throwable throwable) {
    }

    public static void v(String tag, String s) {
    }

    public static void v(String tag, String s, Throwable throwable) {
    }

    public static void w(String tag, String s) {
    }

    public static void w(String tag, String s, Throwable throwable) {
    }

    public static void e(String tag, String s) {
    }

    public static void e(String tag, String s, Throwable throwable) {
    }

    /**
     * Takes an Exception, unlike the level methods, which take a Throwable.
     */
    public static void printStackTrace(Exception e) {
    }
}
