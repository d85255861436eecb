/*
 * Static facade whose d, e, i, v and w methods all feed one shared instance's circular array of
 * "tag message" strings, optionally echoing them to Android's logcat. The array holds maxLines
 * entries and overwrites the oldest once full. lineNo always points at the next slot to write,
 * which is also the oldest entry. The reading methods copy the newest entries, oldest first, into
 * a caller's StringBuilder.
 */
package com.obnefen.r10k;

/**
 * Keeps last n line of output, for retrieval after an uncaught exception.
 * 
 */
public class Log {
    private static boolean myDebugLogStatusCache;
    private static int maxLines = 1000;
    private static Log log = new Log();
    private String[] lines = new String[maxLines];
    private int lineNo = 0;

    /**
     * Replaces the buffer with a 20000-slot one, discarding every line logged so far; lineNo keeps
     * its value, which stays a valid index because the new array is never smaller.
     */
    public static void setDeveloperDebuggingLevel() {
        Log.maxLines = 20000;

        synchronized (log) {
            log.lines = new String[Log.maxLines];
        }
    }

    public static void setMyDebugLogStatusCache(boolean myDebugLogStatus) {
        Log.myDebugLogStatusCache = myDebugLogStatus;
    }

    public static StringBuilder getStringBuilderWithFullContent() {
        StringBuilder builder = new StringBuilder();
        // A size above 1000 arises only after setDeveloperDebuggingLevel, and then the whole
        // buffer is returned; otherwise only the newest 100 lines are.
        if (Log.maxLines > 1000) {
            log.appendLines(builder, Log.maxLines);
        }
        else {
            log.appendLines(builder, 100);
        }
        return builder;
    }

    public static void appendToUncaughtException(StringBuilder builder) {
        log.appendLines(builder, 15);
    }

    private synchronized void appendLines(StringBuilder builder, int lines) {
        // May not have that many lines.
        lines = maxLines - (lines > maxLines ? maxLines : lines);
        for (int i = lines; i < maxLines; i++) {
            String line = this.lines[(lineNo + i) % maxLines];
            // Slots stay null until the buffer has wrapped once, so early on fewer lines than
            // requested are appended.
            if (line != null) {
                builder.append(line);
                builder.append("\n");
            }
        }
    }

    // ========================================================================
    // Log methods that store everything in a circular buffer.
    // ========================================================================
    private synchronized void addLine(String type, String tag, String msg) {
        // The echo always uses debug level, whichever method was called.
        if (myDebugLogStatusCache) {
            android.util.Log.d(tag, msg);
        }

        lines[lineNo] = tag + " " + msg;
        lineNo = (lineNo + 1) % maxLines;
    }

    private synchronized void addLine(String type, String tag, String msg, Throwable tr) {
        if (myDebugLogStatusCache) {
            android.util.Log.d(tag, msg, tr);
        }

        lines[lineNo] = tag + " " + msg;
        lineNo = (lineNo + 1) % maxLines;

        // The stack trace takes a second slot, as one string that may span many lines, right after
        // the message line.
        String line = android.util.Log.getStackTraceString(tr);
        lines[lineNo] = line;
        lineNo = (lineNo + 1) % maxLines;
    }

    public static void d(String tag, String msg) {
        log.addLine("D", tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log.addLine("D", tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log.addLine("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log.addLine("E", tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log.addLine("I", tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log.addLine("I", tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        log.addLine("V", tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log.addLine("V", tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log.addLine("W", tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log.addLine("W", tag, msg, tr);
    }
}
