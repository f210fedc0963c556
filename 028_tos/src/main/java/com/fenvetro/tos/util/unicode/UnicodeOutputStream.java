package com.fenvetro.tos.util.unicode;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the byte order mark of an encoding ahead of the data, so that
 * {@link UnicodeInputStream} finds the encoding again when the data is read back. Encodings
 * without a byte order mark (see {@link UnicodeUtil#getBOM(String)}) get none.
 */
public class UnicodeOutputStream extends FilterOutputStream {

    /**
     * Creates an instance of UnicodeOutputStream and writes the byte order mark.
     *
     * @param out     stream to write to.
     * @param charset encoding of the data that will be written.
     * @throws IOException in case of some error during writing byte order mark.
     */
    public UnicodeOutputStream(OutputStream out, String charset) throws IOException {
        super(out);
        byte[] bom = UnicodeUtil.getBOM(charset);
        if (bom != null) {
            out.write(bom);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
