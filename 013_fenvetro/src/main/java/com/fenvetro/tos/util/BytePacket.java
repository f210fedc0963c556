package com.fenvetro.tos.util;

/**
 * A run of bytes within a buffer: the bytes from the offset, as many as the length.
 */
public class BytePacket {
    private final byte[] buffer;
    private final int offset;
    private final int length;

    public BytePacket(byte[] buffer, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > buffer.length)
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + " in " + buffer.length);
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
