/*
 * Maps a zero-based index to a long time value; Timeline builds on it.
 */
package com.fenvetro.tos.thinkscript.runtime;

public interface TimeSource {
    long getTime(int index);
}
