/*
 * Adapts the embedded library's log listener to this application's BookMap logging, joining the
 * two message parts and mapping each level to a logger method.
 */
package com.fenvetro.tos.ui.user.bookmap.config;

import com.fenvetro.tos.ui.user.bookmap.utils.BookMapLogging;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velox.api.layer1.common.Log;

@NonNls
class BookMapLog extends BookMapLogging implements Log.LogListener {

    BookMapLog(@NotNull Class<?> c) {
        super(c);
    }

    @Override
    public void log(Log.LogLevel logLevel, String message, String message2, Throwable throwable) {
        var msg = getFullMessage(message, message2);
        switch (logLevel) {
        // TRACE drops the throwable, TRADING is logged as INFO, and any level not listed is
        // discarded.
        case TRACE:
            trace(msg);
            break;
        case DEBUG:
            debug(msg, throwable);
            break;
        case INFO:
        case TRADING:
            info(msg, throwable);
            break;
        case WARN:
            warn(msg, throwable);
            break;
        case ERROR:
            error(msg, throwable);
            break;
        default:
            break;
        }
    }

    @Nullable
    private static String getFullMessage(@Nullable String message1, @Nullable String message2) {
        // Joins the parts with ": " only when both are present; for example, "Load" and "done"
        // give "Load: done". If one part is null the other is returned, and two nulls give null.
        return message1 == null ? message2 : message2 == null ? message1 : message1 + ": " + message2;
    }
}
