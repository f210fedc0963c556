/*
 * Wraps a stream and counts every byte actually returned by reads, failing with an IOException
 * once the running total passes the limit. Bulk reads through FilterInputStream.read(byte[]) reach
 * the three-argument read and are counted too.
 */
package com.fenvetro.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Apply limit to total number of bytes read from stream (for security - DOS).
 */
public class InputStreamLimiter extends FilterInputStream {
    private final int limit;
    private int totalBytesRead;

    public InputStreamLimiter(InputStream in, int limit) {
        super(in);
        this.limit = limit;
    }

    public int read() throws IOException {
        int b = super.read();
        // A single-byte read counts as 1, and end of stream as -1, which checkLimitAndGet ignores.
        checkLimitAndGet(b == -1 ? -1 : 1);
        return b;
    }

    public int read(byte b[], int off, int len) throws IOException {
        return checkLimitAndGet(super.read(b, off, len));
    }

    private int checkLimitAndGet(int bytesRead) throws IOException {
        if (bytesRead > 0) {
            totalBytesRead += bytesRead;
            // The check runs after the data was read, so reaching exactly the limit is allowed.
            // With limit 10, reads of 6 and then 6 give a total of 12, and the second read throws.
            if (totalBytesRead > limit)
                throw new IOException("Exceeded size limit of " + limit + " bytes.");
        }
        return bytesRead;
    }
}
