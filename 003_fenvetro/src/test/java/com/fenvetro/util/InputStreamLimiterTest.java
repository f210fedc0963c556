/*
 * Checks that the limiter counts each single-byte read as one byte and throws once the limit is
 * used up.
 */
package com.fenvetro.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class InputStreamLimiterTest {
    @Test
    void singleByteReadsCountOneByteEach() throws IOException {
        // With a limit of 2 over three bytes, byte 200 must come back unsigned as 200, and the
        // third read throws.
        InputStream in = new InputStreamLimiter(new ByteArrayInputStream(new byte[] {(byte) 200, 0, 0}), 2);
        assertEquals(200, in.read());
        assertEquals(0, in.read());
        assertThrows(IOException.class, in::read);
    }
}
