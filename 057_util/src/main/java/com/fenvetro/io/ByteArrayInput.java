/*
 * Reads a byte array both as a plain InputStream and through DataInput methods. The typed reads go
 * to a DataInputStream wrapped around this object, which pulls its bytes back through read() and
 * read(byte[], int, int), so typed and raw reads advance one shared position. setBuffer and
 * setPosition let one instance be refilled or rewound without copying.
 */
package com.fenvetro.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over a byte array that is also a {@link DataInput}. The read position can be
 * moved with {@link #setPosition(int)}.
 */
public class ByteArrayInput extends InputStream implements DataInput {
    private byte[] buffer;
    private int position;
    /**
     * Holds no position of its own; each typed read takes its bytes from this object's read
     * methods.
     */
    private final DataInputStream data = new DataInputStream(this);

    public ByteArrayInput() {
        this(new byte[0]);
    }

    public ByteArrayInput(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Reads the given bytes from their start.
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
    }

    public int getPosition() {
        return position;
    }

    /**
     * No bounds check: a position past the end makes read return -1 and available 0, while a
     * negative one makes the next read throw an index exception.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int read() {
        // Masking to 0..255 keeps a byte of 0xff from reading as -1, which would look like the end
        // of the stream.
        return position < buffer.length ? buffer[position++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // A zero-length request returns 0 even at the end, as InputStream requires; only a
        // positive request with nothing left gives -1.
        if (len == 0)
            return 0;
        // Copies what is left when less than len remains: with 10 bytes, position 7 and len 8, it
        // copies 3 and returns 3.
        int n = Math.min(len, buffer.length - position);
        if (n <= 0)
            return -1;
        System.arraycopy(buffer, position, b, off, n);
        position += n;
        return n;
    }

    @Override
    public int available() {
        return Math.max(0, buffer.length - position);
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        // Unlike read, copies nothing when fewer than len bytes remain: it throws EOFException and
        // leaves the position unchanged.
        if (len > buffer.length - position)
            throw new EOFException();
        System.arraycopy(buffer, position, b, off, len);
        position += len;
    }

    @Override
    public int skipBytes(int n) {
        // Clamped to 0 for a negative n and to the bytes left, so the position never moves
        // backwards or past the end.
        int skipped = Math.max(0, Math.min(n, buffer.length - position));
        position += skipped;
        return skipped;
    }

    @Override
    public boolean readBoolean() throws IOException {
        return data.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return data.readByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return data.readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        return data.readShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return data.readUnsignedShort();
    }

    @Override
    public char readChar() throws IOException {
        return data.readChar();
    }

    @Override
    public int readInt() throws IOException {
        return data.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return data.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        return data.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return data.readDouble();
    }

    @SuppressWarnings("deprecation")
    @Override
    public String readLine() throws IOException {
        return data.readLine();
    }

    @Override
    public String readUTF() throws IOException {
        return data.readUTF();
    }
}
