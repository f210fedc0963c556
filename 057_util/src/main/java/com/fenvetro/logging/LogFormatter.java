package com.fenvetro.logging;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Writes a log record as one line: level letter, local date and time, thread, logger and message,
 * e.g. {@code I 250120 093015.123 [main] com.fenvetro.Foo - started}.
 */
public class LogFormatter {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyMMdd HHmmss.SSS")
        .withZone(ZoneId.systemDefault());

    public String format(char level, long timeMillis, String threadName, String loggerName, String message) {
        return level + " " + TIME.format(Instant.ofEpochMilli(timeMillis)) + " [" + threadName + "] "
            + loggerName + " - " + message + System.lineSeparator();
    }
}
