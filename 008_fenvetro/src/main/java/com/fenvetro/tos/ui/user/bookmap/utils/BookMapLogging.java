/*
 * Wraps a Logging instance for the given class and forwards trace, debug, info, warn and error
 * calls to it unchanged, except that the overloads taking a source object prefix the message with
 * that object's hash code in hexadecimal, which tells apart lines from different instances sharing
 * one logger.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utils class for logging.
 */
public class BookMapLogging {

    private final Logging log;

    public BookMapLogging(@NotNull Class<?> type) {
        log = Logging.getLogging(type);
    }

    public void trace(@NotNull String message) {
        log.trace(message);
    }

    public void debug(@NotNull String message) {
        log.debug(message);
    }

    public void debug(@NotNull Object source, @NotNull String message) {
        log.debug(getMessage(source, message));
    }

    public void debug(@NotNull String message, @Nullable Throwable t) {
        log.debug(message, t);
    }

    public void info(@NotNull String message) {
        log.info(message);
    }

    public void info(@NotNull String message, @Nullable Throwable t) {
        log.info(message, t);
    }

    public void warn(@NotNull String message) {
        log.warn(message);
    }

    public void warn(@NotNull String message, @Nullable Throwable t) {
        log.warn(message, t);
    }

    public void warn(@NotNull Object source, @NotNull String message, @Nullable Throwable t) {
        log.warn(getMessage(source, message), t);
    }

    public void error(@NotNull String message) {
        log.error(message);
    }

    public void error(@NotNull String message, @Nullable Throwable t) {
        log.error(message, t);
    }

    @NotNull
    private static String getMessage(@NotNull Object source, @NotNull String message) {
        // E.g. a source whose hashCode is 255 turns "init" into "ff init"; a negative hash code
        // prints in unsigned 32-bit form, so -1 gives "ffffffff".
        return Integer.toHexString(source.hashCode()) + ' ' + message;
    }

}
