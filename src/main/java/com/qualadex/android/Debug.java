package com.qualadex.android;

import android.util.Log;

import java.util.Locale;

/**
 * Logcat logging, tagged with the calling class and method.
 */
public final class Debug {

    private static final String TAG = "Qualadex";

    private Debug() {
    }

    /**
     * Logs the calling method, as a trace.
     */
    public static void v() {
        Log.v(TAG, caller());
    }

    /**
     * Logs a message; with arguments the message is a format string.
     */
    public static void v(Object message, Object... args) {
        String text = String.valueOf(message);
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps numbers formatted the same whatever the device's locale.
                text = String.format(Locale.US, text, args);
            } catch (RuntimeException e) {
                // A format that doesn't fit its arguments is logged with them appended instead of
                // throwing.
                text = text + " " + java.util.Arrays.toString(args);
            }
        }
        Log.v(TAG, caller() + ": " + text);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, caller(), throwable);
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 0 is caller(), 1 the logging method, 2 the code that called it; a shorter stack
        // falls back to its last frame.
        StackTraceElement element = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
    }
}
