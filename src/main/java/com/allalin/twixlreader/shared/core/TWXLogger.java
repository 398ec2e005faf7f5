/*
 * Every public method funnels into log, which writes to logcat under one tag and appends a
 * timestamped, level-marked copy to an in-memory buffer; getLogText reads that buffer back. The
 * buffer is one static ArrayDeque shared by all callers, so both writing and reading lock on it.
 * Formatting overloads only format when arguments are given, and the Throwable overloads append
 * the stack trace.
 */
package com.allalin.twixlreader.shared.core;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logs to android.util.Log and keeps the most recent lines for problem reports.
 */
public final class TWXLogger {

    private static final String TAG = "TWXReader";
    private static final int kMaxLines = 500;
    /**
     * ArrayDeque is not thread-safe, so every access synchronizes on this deque; its lines live
     * only as long as the process.
     */
    private static final ArrayDeque<String> recentLines = new ArrayDeque<>();

    private TWXLogger() {
    }

    public static void debug(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void info(String message) {
        log(Log.INFO, message, null);
    }

    public static void info(String format, Object... args) {
        log(Log.INFO, format(format, args), null);
    }

    // The context is not needed to log; the message is logged as it is.
    public static void info(String message, Context context) {
        log(Log.INFO, message, null);
    }

    public static void warn(String message) {
        log(Log.WARN, message, null);
    }

    public static void warn(String format, Object... args) {
        log(Log.WARN, format(format, args), null);
    }

    public static void error(String message) {
        log(Log.ERROR, message, null);
    }

    public static void error(Throwable throwable) {
        // String.valueOf gives the throwable's class and message, with "null" for a null
        // throwable, and log appends the stack trace.
        log(Log.ERROR, String.valueOf(throwable), throwable);
    }

    public static void error(String message, Throwable throwable) {
        log(Log.ERROR, message, throwable);
    }

    /**
     * The two parts are joined with a space; a null detail shows as "null".
     */
    public static void error(String message, String detail) {
        log(Log.ERROR, message + " " + detail, null);
    }

    /**
     * The recent log lines, oldest first, one per line.
     */
    public static String getLogText() {
        // The lock is held for the whole copy, so no line is added or dropped in the middle of a
        // read.
        synchronized (recentLines) {
            StringBuilder text = new StringBuilder();
            for (String line : recentLines) {
                text.append(line).append('\n');
            }
            return text.toString();
        }
    }

    // Formats only when args are given; text that is no valid format (e.g. a URL with a
    // literal %) is logged as it is.
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    private static void log(int priority, String message, Throwable throwable) {
        // A null message is logged as "null".
        String text = String.valueOf(message);
        if (throwable != null) {
            text = text + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, text);

        // Any priority other than debug, info or warn is marked E.
        String level = priority == Log.DEBUG ? "D" : priority == Log.INFO ? "I" : priority == Log.WARN ? "W" : "E";
        // A new formatter is made on each call because this runs outside the lock and
        // SimpleDateFormat instances are not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (recentLines) {
            recentLines.addLast(time + " " + level + " " + text);
            while (recentLines.size() > kMaxLines) {
                recentLines.removeFirst();
            }
        }
    }
}
