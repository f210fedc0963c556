package com.fenvetro.tos.thinkscript.runtime;

import java.util.TimeZone;

/**
 * Tells the time zone that times are shown in, at the moment they are shown.
 */
@FunctionalInterface
public interface TimeZoneProvider {
    TimeZone getTimeZone();
}
