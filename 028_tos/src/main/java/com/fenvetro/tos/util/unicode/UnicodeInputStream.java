package com.fenvetro.tos.util.unicode;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Determines encoding of data in stream.
 */
public class UnicodeInputStream extends InputStream {

    /**
     * Raw input stream.
     */
    private final PushbackInputStream in;
    /**
     * Default encoding. If charset cannot be determined it is used as final charset value.
     */
    private final String defaultCharset;
    /**
     * Determined charset.
     */
    private String charset;

    /**
     * Creates an instance of UnicodeInputStream.
     *
     * @param in stream to read.
     * @throws IOException in case of some error during reading byte order mark.
     */
    public UnicodeInputStream(InputStream in) throws IOException {
        this(in, UnicodeUtil.DEFAULT_CHARSET);
    }

    /**
     * Creates an instance of UnicodeInputStream.
     *
     * @param in             stream to read.
     * @param defaultCharset default encoding used if no byte order mark is found.
     * @throws IOException in case of some error during reading byte order mark.
     */
    public UnicodeInputStream(InputStream in, String defaultCharset) throws IOException {
        // The pushback buffer must hold MAX_BOM_SIZE bytes, because init may push back everything
        // it read.
        this.in = new PushbackInputStream(in, UnicodeUtil.MAX_BOM_SIZE);
        this.defaultCharset = defaultCharset;
        // init runs from the constructor, so an override in a subclass sees that subclass's fields
        // still unset.
        init();
    }

    /**
     * Gets charset of processed input data. If charset cannot be determined, default charset will be returned.
     *
     * @return charset of processed input data or {@code defaultCharset} if charset could not be determined.
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Reads byte order mark and initializes {@code charset} field using determined BOM or {@code defaultCharset}
     * if none could be found. If encoding could be determined, BOM is skipped.
     */
    protected void init() throws IOException {
        byte[] bom = new byte[UnicodeUtil.MAX_BOM_SIZE];

        // read first several bytes (fill all BOM array)
        int n = in.read(bom, 0, bom.length);

        // calculate number of bytes to which stream has to be pushed back
        // pushback occurs if BOM is not found or BOM is found but not all read bytes belong to it
        // (for example only 2 bytes are used by BOM_16BE, but 4 bytes are read)
        int unread;

        if (arrayStartsWith(bom, UnicodeUtil.BOM_UTF_32BE)) {
            charset = "UTF-32BE";
            unread = n - UnicodeUtil.BOM_UTF_32BE.length;
        } else if (arrayStartsWith(bom, UnicodeUtil.BOM_UTF_32LE)) {
            charset = "UTF-32LE";
            unread = n - UnicodeUtil.BOM_UTF_32LE.length;
        } else if (arrayStartsWith(bom, UnicodeUtil.BOM_UTF_8)) {
            charset = "UTF-8";
            unread = n - UnicodeUtil.BOM_UTF_8.length;
        } else if (arrayStartsWith(bom, UnicodeUtil.BOM_UTF_16BE)) {
            charset = "UTF-16BE";
            unread = n - UnicodeUtil.BOM_UTF_16BE.length;
        } else if (arrayStartsWith(bom, UnicodeUtil.BOM_UTF_16LE)) {
            charset = "UTF-16LE";
            unread = n - UnicodeUtil.BOM_UTF_16LE.length;
        } else {
            // BOM not found, using default charset
            charset = defaultCharset;
            // For an empty stream n is -1, so the check below pushes nothing back.
            unread = n;
        }

        // Pushback extra bytes
        if (unread > 0) {
            // Only the bytes after the BOM are pushed back, in their original order. Example:
            // reading FE FF 00 41 matches UTF-16BE, unread = 4 - 2 = 2, and 00 41 are read next.
            in.unread(bom, (n - unread), unread);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    /**
     * Checks if beginning of some array is equal to some sub-array.
     *
     * @param arr       an array to check.
     * @param startWith an array which must be equal to beginning of {@code arr}.
     * @return {@code true} if {@code arr} starts with {@code startWith} (or, in other words, if {@code startWith} is
     * equal to the beginning of {@code arr}), {@code false} otherwise.
     */
    private static boolean arrayStartsWith(byte[] arr, byte[] startWith) {
        if (arr.length < startWith.length) {
            return false;
        }
        for (int i = 0; i < startWith.length; i++) {
            if (arr[i] != startWith[i]) {
                return false;
            }
        }
        return true;
    }
}
