package com.fenvetro.tos.util.unicode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * <code>UnicodeUtil</code> contains static methods for determination of unicode encoding.
 */
public final class UnicodeUtil {

    /**
     * This is the length of the longest BOM (UTF-32). UnicodeInputStream sizes its probe array and
     * pushback buffer with it, so it must not be smaller than any BOM below.
     */
    public static final int MAX_BOM_SIZE = 4;

    /**
     * These arrays are package-private and mutable. getBOM hands out copies so callers cannot
     * alter them.
     */
    static final byte[] BOM_UTF_8 = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    static final byte[] BOM_UTF_16BE = new byte[]{(byte) 0xFE, (byte) 0xFF};
    static final byte[] BOM_UTF_16LE = new byte[]{(byte) 0xFF, (byte) 0xFE};
    static final byte[] BOM_UTF_32BE = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF};
    static final byte[] BOM_UTF_32LE = new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00};

    private static final int BUFFER_SIZE = 4096;

    /**
     * In BOM-less input, bytes outside the ASCII range become replacement characters through
     * InputStreamReader instead of raising an error.
     */
    static final String DEFAULT_CHARSET = "ASCII";

    /**
     * There is no need to create instances of this class because it contains static methods only.
     */
    private UnicodeUtil() {
    }

    /**
     * Determines encoding of input data.
     *
     * @param bytes input data.
     * @return string representation of input data using {@link UnicodeUtil#DEFAULT_CHARSET} if unicode byte order
     * mark was not found, otherwise its encoding is determined automatically.
     */
    public static String readUnicodeString(byte[] bytes) throws IOException {
        return readUnicodeString(bytes, DEFAULT_CHARSET);
    }

    /**
     * Determines encoding of input data.
     *
     * @param bytes          input data.
     * @param defaultCharset charset used in case of unicode byte order mark was not found in
     *                       the input data.
     * @return string representation of input data using {@code defaultCharset} if unicode byte order mark
     * was not found, otherwise its encoding is determined automatically.
     * @throws IOException in case of some error during reading data.
     */
    public static String readUnicodeString(byte[] bytes, String defaultCharset) throws IOException {
        // A BOM, if found, is consumed by UnicodeInputStream and does not appear in the returned
        // string.
        UnicodeInputStream uis = new UnicodeInputStream(new ByteArrayInputStream(bytes), defaultCharset);
        BufferedReader reader = new BufferedReader(new InputStreamReader(uis, uis.getCharset()));
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[BUFFER_SIZE];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, len);
        }
        return sb.toString();
    }

    /**
     * Converts array of bytes containing text to the array of bytes in specified charset. Charset of the
     * source array of bytes is determined automatically by searching unicode byte order mark in the array.
     *
     * @param bytes   source array of bytes containing text in some unknown unicode encoding.
     * @param charset name of target unicode charset (encoding).
     * @return array of bytes containing text encoded in the target charset.
     * @throws IOException in case of some error during reading source data or writing to target charset.
     */
    public static byte[] convert(byte[] bytes, String charset) throws IOException {
        // The source default is ASCII here, so BOM-less input is read as ASCII.
        return convert(bytes, DEFAULT_CHARSET, charset);
    }

    /**
     * Converts array of bytes containing text to the array of bytes in specified charset. Charset of the
     * source array of bytes is determined automatically by searching unicode byte order mark in the array.
     *
     * @param bytes       source array of bytes containing text in some unknown unicode encoding.
     * @param fromCharset default charset used in case of unicode byte order mark was not found in the
     *                    source array of bytes.
     * @param toCharset   target charset (encoding).
     * @return array of bytes containing text encoded in the target charset.
     * @throws IOException in case of some error during reading source data or writing to target charset.
     */
    public static byte[] convert(byte[] bytes, String fromCharset, String toCharset) throws IOException {
        UnicodeInputStream uis = new UnicodeInputStream(new ByteArrayInputStream(bytes), fromCharset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The source charset comes from the BOM, or fromCharset when none is found.
        Reader reader = new BufferedReader(new InputStreamReader(uis, uis.getCharset()));
        Writer writer = new BufferedWriter(
            new OutputStreamWriter(new UnicodeOutputStream(out, toCharset), toCharset)
        );
        char[] buffer = new char[BUFFER_SIZE];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, len);
        }
        reader.close();
        // Closing the writer flushes BufferedWriter and the encoder into out. toByteArray must
        // come after it, or the tail of the text is lost.
        writer.close();
        return out.toByteArray();
    }

    /**
     * Gets unicode byte order mark corresponding to specified encoding.
     *
     * @param enc charset for which byte order mark is searched.
     * @return byte order mark corresponding to specified encoding or null if specified encoding is
     * unknown (or does not have byte order mark).
     */
    public static byte[] getBOM(String enc) {
        byte[] bom = null;
        // Names are matched exactly after upper-casing, so aliases such as "UTF8" or the
        // endian-neutral "UTF-16" return null. A null enc throws NullPointerException.
        enc = enc.toUpperCase();
        if ("UTF-8".equals(enc)) {
            bom = BOM_UTF_8;
        } else if ("UTF-16BE".equals(enc)) {
            bom = BOM_UTF_16BE;
        } else if ("UTF-16LE".equals(enc)) {
            bom = BOM_UTF_16LE;
        } else if ("UTF-32BE".equals(enc)) {
            bom = BOM_UTF_32BE;
        } else if ("UTF-32LE".equals(enc)) {
            bom = BOM_UTF_32LE;
        }
        // clone to prevent modifications of private data
        return (bom != null ? bom.clone() : null);
    }
}
