package com.fenvetro.tos.util;

/**
 * A source of the current time, in milliseconds since the epoch, that callers can replace.
 */
@FunctionalInterface
public interface TimeProvider {
    /** The clock of this machine. */
    TimeProvider DEFAULT = System::currentTimeMillis;

    long getTime();
}
