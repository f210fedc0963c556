package com.fenvetro.qd.util;

import com.fenvetro.io.IOUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes ints in the compact form of {@link IOUtil#writeCompactInt}: small numbers,
 * negative or positive, take one byte.
 */
public class CompactInt {
    private CompactInt() {
    }

    public static void writeInt(DataOutput out, int value) throws IOException {
        IOUtil.writeCompactInt(out, value);
    }

    public static int readInt(DataInput in) throws IOException {
        return IOUtil.readCompactInt(in);
    }
}
