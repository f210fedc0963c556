package com.fenvetro.jnlp.utils;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log of the launcher side: each line goes to the current standard output with a time stamp, and
 * a throwable is followed by its stack trace. Debug lines are written only while debug output is
 * enabled.
 */
public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static volatile boolean defaultDebugEnabled;

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * Turns debug output on or off for every caller of the shared logger.
     */
    public static void setDefaultDebugEnabled(boolean enabled) {
        defaultDebugEnabled = enabled;
    }

    public void out(String message) {
        out(message, null);
    }

    /**
     * System.out is read on every call, so a stream redirected after start-up receives the lines.
     */
    public void out(String message, Throwable throwable) {
        String time = new SimpleDateFormat(TIME_FORMAT).format(new Date());
        PrintStream stream = System.out;
        synchronized (stream) {
            stream.println(time + " [" + Thread.currentThread().getName() + "] " + message);
            if (throwable != null) {
                throwable.printStackTrace(stream);
            }
        }
    }

    public void debug(String message) {
        if (defaultDebugEnabled) {
            out(message);
        }
    }
}
