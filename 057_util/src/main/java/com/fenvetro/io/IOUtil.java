package com.fenvetro.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UTFDataFormatException;

/**
 * Reads and writes the client's compact binary forms.
 * <p>
 * A compact number is written in zig-zag form (small negative and positive numbers both stay
 * small), seven bits a byte, lowest bits first, with the top bit of each byte telling that
 * another byte follows. Characters are written in UTF-8. Arrays and strings start with their
 * length as a compact number; length -1 stands for {@code null}.
 */
public class IOUtil {
    private IOUtil() {
    }

    public static void writeCompactInt(DataOutput out, int v) throws IOException {
        writeCompactLong(out, v);
    }

    public static void writeCompactLong(DataOutput out, long v) throws IOException {
        long u = (v << 1) ^ (v >> 63);
        while ((u & ~0x7fL) != 0) {
            out.writeByte((int) (u & 0x7f) | 0x80);
            u >>>= 7;
        }
        out.writeByte((int) u);
    }

    /**
     * Reads a compact number written by {@link #writeCompactInt} or {@link #writeCompactLong}; a
     * value outside the int range is an error.
     */
    public static int readCompactInt(DataInput in) throws IOException {
        long v = readCompactLong(in);
        if (v != (int) v)
            throw new IOException("Compact value out of int range: " + v);
        return (int) v;
    }

    public static long readCompactLong(DataInput in) throws IOException {
        long u = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 63)
                throw new IOException("Malformed compact number");
            int b = in.readUnsignedByte();
            u |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0)
                break;
        }
        return (u >>> 1) ^ -(u & 1);
    }

    /**
     * Writes one Unicode code point in UTF-8.
     */
    public static void writeUTFChar(DataOutput out, int codePoint) throws IOException {
        if (codePoint < 0x80) {
            out.writeByte(codePoint);
        } else if (codePoint < 0x800) {
            out.writeByte(0xc0 | codePoint >> 6);
            out.writeByte(0x80 | codePoint & 0x3f);
        } else if (codePoint < 0x10000) {
            out.writeByte(0xe0 | codePoint >> 12);
            out.writeByte(0x80 | codePoint >> 6 & 0x3f);
            out.writeByte(0x80 | codePoint & 0x3f);
        } else if (codePoint <= Character.MAX_CODE_POINT) {
            out.writeByte(0xf0 | codePoint >> 18);
            out.writeByte(0x80 | codePoint >> 12 & 0x3f);
            out.writeByte(0x80 | codePoint >> 6 & 0x3f);
            out.writeByte(0x80 | codePoint & 0x3f);
        } else {
            throw new UTFDataFormatException("Code point out of range: " + codePoint);
        }
    }

    /**
     * Reads one Unicode code point written by {@link #writeUTFChar}.
     */
    public static int readUTFChar(DataInput in) throws IOException {
        int b = in.readUnsignedByte();
        if (b < 0x80)
            return b;
        int count;
        int cp;
        if ((b & 0xe0) == 0xc0) {
            count = 1;
            cp = b & 0x1f;
        } else if ((b & 0xf0) == 0xe0) {
            count = 2;
            cp = b & 0x0f;
        } else if ((b & 0xf8) == 0xf0) {
            count = 3;
            cp = b & 0x07;
        } else {
            throw new UTFDataFormatException("Malformed UTF-8 lead byte: " + b);
        }
        for (int i = 0; i < count; i++) {
            int c = in.readUnsignedByte();
            if ((c & 0xc0) != 0x80)
                throw new UTFDataFormatException("Malformed UTF-8 continuation byte: " + c);
            cp = cp << 6 | c & 0x3f;
        }
        return cp;
    }

    /**
     * Writes the string's length in code points and then each code point in UTF-8.
     */
    public static void writeUTFString(DataOutput out, String s) throws IOException {
        if (s == null) {
            writeCompactInt(out, -1);
            return;
        }
        writeCompactInt(out, s.codePointCount(0, s.length()));
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            writeUTFChar(out, cp);
            i += Character.charCount(cp);
        }
    }

    public static String readUTFString(DataInput in) throws IOException {
        int length = readCompactInt(in);
        if (length < -1)
            throw new IOException("Illegal length: " + length);
        if (length == -1)
            return null;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.appendCodePoint(readUTFChar(in));
        return sb.toString();
    }

    /**
     * Writes the string's length in chars and then each char in UTF-8.
     */
    public static void writeCharArray(DataOutput out, String s) throws IOException {
        if (s == null) {
            writeCompactInt(out, -1);
            return;
        }
        writeCompactInt(out, s.length());
        for (int i = 0; i < s.length(); i++)
            writeUTFChar(out, s.charAt(i));
    }

    public static char[] readCharArray(DataInput in) throws IOException {
        int length = readCompactInt(in);
        if (length < -1)
            throw new IOException("Illegal length: " + length);
        if (length == -1)
            return null;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int c = readUTFChar(in);
            if (c > 0xffff)
                throw new UTFDataFormatException("Not a char: " + c);
            chars[i] = (char) c;
        }
        return chars;
    }

    public static String readCharArrayString(DataInput in) throws IOException {
        char[] chars = readCharArray(in);
        return chars == null ? null : new String(chars);
    }

    public static void writeByteArray(DataOutput out, byte[] bytes) throws IOException {
        if (bytes == null) {
            writeCompactInt(out, -1);
            return;
        }
        writeCompactInt(out, bytes.length);
        out.write(bytes);
    }

    public static byte[] readByteArray(DataInput in) throws IOException {
        int length = readCompactInt(in);
        if (length < -1)
            throw new IOException("Illegal length: " + length);
        if (length == -1)
            return null;
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * Writes the object in Java serialized form as a byte array.
     */
    public static void writeObject(DataOutput out, Object object) throws IOException {
        writeByteArray(out, object == null ? null : objectToBytes(object));
    }

    public static Object readObject(DataInput in) throws IOException {
        byte[] bytes = readByteArray(in);
        return bytes == null ? null : bytesToObject(bytes);
    }

    static byte[] objectToBytes(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    public static Object bytesToObject(byte[] bytes) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
