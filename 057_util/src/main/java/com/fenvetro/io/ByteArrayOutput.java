/*
 * Collects written bytes in an array that grows as needed. The DataOutput methods go through a
 * DataOutputStream wrapped around this object, which hands its bytes back to write, so typed and
 * raw writes share one position. clear lets the array be reused, and toByteArray copies out only
 * the written part.
 */
package com.fenvetro.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An output stream into a growing byte array that is also a {@link DataOutput}. The bytes
 * written so far are {@code getBuffer()[0 .. getPosition())}.
 */
public class ByteArrayOutput extends OutputStream implements DataOutput {
    private byte[] buffer;
    private int position;
    private final DataOutputStream data = new DataOutputStream(this);

    public ByteArrayOutput() {
        this(32);
    }

    public ByteArrayOutput(int initialCapacity) {
        buffer = new byte[initialCapacity];
    }

    public byte[] getBuffer() {
        // The live array, usually longer than the data and replaced whenever it grows; only its
        // first getPosition() bytes hold written data.
        return buffer;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Forgets the bytes written so far; the buffer is kept for reuse.
     */
    public void clear() {
        position = 0;
    }

    public byte[] toByteArray() {
        // A copy trimmed to the written length, not changed by later writes or clear.
        return Arrays.copyOf(buffer, position);
    }

    private void ensureCapacity(int capacity) {
        // At least doubles the array, so a long run of small writes copies it only a few times:
        // with capacity 32 and position 32, writing 5 bytes grows it to 64. With capacity 0 the
        // doubled size is 0, so the needed size wins.
        if (capacity > buffer.length)
            buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length * 2));
    }

    @Override
    public void write(int b) {
        ensureCapacity(position + 1);
        buffer[position++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        ensureCapacity(position + len);
        System.arraycopy(b, off, buffer, position, len);
        position += len;
    }

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        data.writeBoolean(v);
    }

    @Override
    public void writeByte(int v) throws IOException {
        data.writeByte(v);
    }

    @Override
    public void writeShort(int v) throws IOException {
        data.writeShort(v);
    }

    @Override
    public void writeChar(int v) throws IOException {
        data.writeChar(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        data.writeInt(v);
    }

    @Override
    public void writeLong(long v) throws IOException {
        data.writeLong(v);
    }

    @Override
    public void writeFloat(float v) throws IOException {
        data.writeFloat(v);
    }

    @Override
    public void writeDouble(double v) throws IOException {
        data.writeDouble(v);
    }

    @Override
    public void writeBytes(String s) throws IOException {
        data.writeBytes(s);
    }

    @Override
    public void writeChars(String s) throws IOException {
        data.writeChars(s);
    }

    @Override
    public void writeUTF(String s) throws IOException {
        data.writeUTF(s);
    }
}
