package com.fenvetro.media.util;

import java.io.IOException;

/**
 * Bytes that one thread appends and others read at any offset, kept outside the heap.
 */
public abstract class SharedTempStream {
    /**
     * Appends {@code b[off, off + len)}.
     */
    public abstract void write(byte[] b, int off, int len) throws IOException;

    /**
     * Reads {@code len} bytes from {@code position} into {@code b} at {@code off}.
     */
    public abstract void read(long position, byte[] b, int off, int len) throws IOException;

    /**
     * How many bytes were appended.
     */
    public abstract long size();

    /**
     * Drops the bytes.
     */
    public abstract void close();
}
